/*
 * Tracks one denomination's count against a fixed capacity, plus an error flag. isLow and the flag
 * choose a status icon, and two methods build French status texts for screens. It is Parcelable,
 * writing denomination, capacity, count and flag in the order its Parcel constructor reads them
 * back.
 */
package com.solvovex.utility.cash;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvador.R;

/**
 * A recycling stacker of the machine: the pieces of one denomination it holds, up to its
 * capacity, and whether the machine flagged it in error.
 */
public class Stacker implements Parcelable {

    private final Denomination denomination;
    private final int quantityDenominationMax;
    /**
     * Starts at 0 until setQuantityDenomination stores a value, which it takes exactly as given.
     */
    private int quantityDenomination;
    private boolean hasErrorOccur;

    public Stacker(Denomination denomination, int quantityDenominationMax) {
        this.denomination = denomination;
        this.quantityDenominationMax = quantityDenominationMax;
    }

    protected Stacker(Parcel in) {
        // Needs the Denomination class loader to rebuild the nested Parcelable. Every read here
        // must follow the order of writeToParcel.
        denomination = in.readParcelable(Denomination.class.getClassLoader());
        quantityDenominationMax = in.readInt();
        quantityDenomination = in.readInt();
        hasErrorOccur = in.readByte() != 0;
    }

    public Denomination getDenomination() {
        return denomination;
    }

    public int getQuantityDenomination() {
        return quantityDenomination;
    }

    public void setQuantityDenomination(int quantityDenomination) {
        this.quantityDenomination = quantityDenomination;
    }

    public int getQuantityDenominationMax() {
        return quantityDenominationMax;
    }

    public boolean getHasErrorOccur() {
        return hasErrorOccur;
    }

    public void setHasErrorOccur(boolean hasErrorOccur) {
        this.hasErrorOccur = hasErrorOccur;
    }

    public float getTotalAmountInStacker() {
        // Float product: a 0.2 value with 15 pieces gives about 3.0, subject to float rounding.
        return denomination.getValue() * quantityDenomination;
    }

    /**
     * Low when it holds less than a tenth of its capacity: under 10 pieces for 100.
     */
    public boolean isLow() {
        // Multiplying instead of dividing avoids integer truncation. With capacity 30, 2 pieces
        // give 20 < 30, so it is low, while 3 pieces give 30, so it is not. With capacity 0, a
        // non-negative count is never low.
        return quantityDenomination * 10 < quantityDenominationMax;
    }

    public int getStatusRessources() {
        // Either condition shows the uncheck icon. Only an unflagged stacker at or above a tenth
        // of its capacity gets the check icon.
        return hasErrorOccur || isLow() ? R.drawable.uncheck_icon_material : R.drawable.check_icon_material;
    }

    public String getErrorLowDenomination() {
        // The denomination text comes from its toString, for example "Stacker 5.0€ : niveau bas
        // (3/60)".
        return "Stacker " + denomination + " : niveau bas (" + quantityDenomination + "/" + quantityDenominationMax + ")";
    }

    public String getErrorStackerFlaged() {
        return "Stacker " + denomination + " : en défaut";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(denomination, flags);
        dest.writeInt(quantityDenominationMax);
        dest.writeInt(quantityDenomination);
        // The boolean is written as a byte, 1 or 0, because the Parcel constructor reads it back
        // with != 0.
        dest.writeByte((byte) (hasErrorOccur ? 1 : 0));
    }

    public static final Creator<Stacker> CREATOR = new Creator<Stacker>() {
        @Override
        public Stacker createFromParcel(Parcel in) {
            return new Stacker(in);
        }

        @Override
        public Stacker[] newArray(int size) {
            return new Stacker[size];
        }
    };
}
