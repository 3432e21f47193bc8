/*
 * Holds a float value and an optional Currency. Equality and hashing go through the value rounded
 * to cents, so float noise does not split equal amounts. It travels between components as a
 * Parcelable of the value and then the ISO code.
 */
package com.solvovex.utility.cash;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A coin or note value in a currency. Two denominations are equal when they have the same value
 * to the cent and the same currency code.
 */
public class Denomination implements Parcelable {

    protected float value;
    protected Currency currency;

    public Denomination(float value, Currency currency) {
        this.value = value;
        this.currency = currency;
    }

    protected Denomination(Parcel in) {
        value = in.readFloat();
        String code = in.readString();
        // A null code, as writeToParcel writes for a currency-less value, comes back as a null
        // currency, so such values survive the round trip.
        currency = code == null ? null : new Currency(code);
    }

    public float getValue() {
        return value;
    }

    /**
     * Value in cents, as the machines count it: 0.5 gives 50.
     */
    public int getCents() {
        // A value such as 0.1f is not exact in binary, so the product can land just off a whole
        // number. Rounding to nearest keeps it on the intended cent.
        return Math.round(value * 100);
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public String getCurrencySymbol() {
        return currency == null ? "" : currency.getSymbol();
    }

    private String code() {
        return currency == null ? null : currency.getISO4217();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Denomination)) {
            return false;
        }
        Denomination other = (Denomination) o;
        // Values that round to the same cent are equal. Two null codes match each other, but a
        // null code never matches a non-null one.
        return getCents() == other.getCents() && (code() == null ? other.code() == null : code().equals(other.code()));
    }

    @Override
    public int hashCode() {
        // Uses cents alone, which keeps it consistent with equals. The same value in two
        // currencies just shares a hash.
        return getCents();
    }

    @Override
    public String toString() {
        // Float text followed by the symbol: 0.5 in a currency whose symbol is € gives 0.5€.
        return value + getCurrencySymbol();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(value);
        // Order must mirror the Parcel constructor: the float first, then the code string.
        dest.writeString(code());
    }

    public static final Creator<Denomination> CREATOR = new Creator<Denomination>() {
        @Override
        public Denomination createFromParcel(Parcel in) {
            return new Denomination(in);
        }

        @Override
        public Denomination[] newArray(int size) {
            return new Denomination[size];
        }
    };
}
