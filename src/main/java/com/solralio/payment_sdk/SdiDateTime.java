/*
 * Immutable value pairing a result code with a date and time split into year, month, day, hour,
 * minute and second. Every field is set once in the constructor and read back through a matching
 * getter.
 */
package com.solralio.payment_sdk;

import androidx.annotation.NonNull;

public final class SdiDateTime {
    
    /**
     * The constructor stores the date fields whatever this code holds, so nothing in the class
     * ties their meaning to it.
     */
    final SdiResultCode mResult;
    
    final short mYear;
    
    final byte mMonth;
    
    final byte mDay;
    
    final byte mHour;
    
    final byte mMinute;
    
    final byte mSecond;
    
    public SdiDateTime(
            @NonNull SdiResultCode result,
            short year,
            byte month,
            byte day,
            byte hour,
            byte minute,
            byte second) {
        // No range check is made. A month of 13 is stored exactly as passed, and since byte is
        // signed in Java, a raw value of 200 would read back as -56.
        this.mResult = result;
        this.mYear = year;
        this.mMonth = month;
        this.mDay = day;
        this.mHour = hour;
        this.mMinute = minute;
        this.mSecond = second;
    }
    
    public @NonNull SdiResultCode getResult() {
        return mResult;
    }
    
    public short getYear() {
        return mYear;
    }
    
    public byte getMonth() {
        return mMonth;
    }
    
    public byte getDay() {
        return mDay;
    }
    
    public byte getHour() {
        return mHour;
    }
    
    public byte getMinute() {
        return mMinute;
    }
    
    public byte getSecond() {
        return mSecond;
    }

    @Override
    public String toString() {
        return "SdiDateTime{" +
                "mResult=" + mResult +
                ",mYear=" + mYear +
                ",mMonth=" + mMonth +
                ",mDay=" + mDay +
                ",mHour=" + mHour +
                ",mMinute=" + mMinute +
                ",mSecond=" + mSecond +
                "}";
    }
    
}
