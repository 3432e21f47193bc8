package com.solvovex.glory;

import android.os.Parcel;

import com.solvovex.utility.cash.Currency;
import com.solvovex.utility.cash.Denomination;

/**
 * A denomination as the machine names it: currency code (cc), face value in cents (fv) and the
 * module that handles it (devid 1 for notes, 2 for coins).
 */
public class DenominationGlory extends Denomination {

    public static final int DEVID_NOTES = 1;
    public static final int DEVID_COINS = 2;

    public DenominationGlory(Denomination denomination) {
        super(denomination.getValue(), denomination.getCurrency());
    }

    /**
     * @param fv the face value in cents, as the machine writes it: 2000 for 20.00
     */
    public DenominationGlory(String cc, int fv) {
        super(fv / 100f, new Currency(cc));
    }

    /**
     * @param fv the face value in cents, read as a number: 50.0 for 0.50
     */
    public DenominationGlory(String cc, float fv) {
        super(fv / 100f, new Currency(cc));
    }

    protected DenominationGlory(Parcel in) {
        super(in);
    }

    public Currency getDevise() {
        return currency;
    }

    /**
     * Notes go to the note module: 5.00 and more.
     */
    public int getDevid() {
        return getCents() >= 500 ? DEVID_NOTES : DEVID_COINS;
    }

    public static final Creator<DenominationGlory> CREATOR = new Creator<DenominationGlory>() {
        @Override
        public DenominationGlory createFromParcel(Parcel in) {
            return new DenominationGlory(in);
        }

        @Override
        public DenominationGlory[] newArray(int size) {
            return new DenominationGlory[size];
        }
    };
}
