package com.evvador.datas.end_of_period;

import android.content.Context;

import com.evvador.R;
import com.evvador.tools.Tools;

/**
 * An article line of a ticket in the end-of-period report: "2  BURGER" and its amount, or the
 * word for free when it was given away.
 */
public class EndOfPeriodDetail {
    public final String label;
    public final float amount;
    public final boolean free;
    public final String value;

    public EndOfPeriodDetail(Context context, String label, float amount, boolean free) {
        this.label = label;
        this.amount = amount;
        this.free = free;
        this.value = free ? context.getString(R.string.free) : Tools.roundDecimals(context, amount);
    }
}
