package com.evvador.datas;

import android.content.Context;

import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;

import java.util.Calendar;

/**
 * A paper meal voucher read by the scanner. Its code is 24 digits: the voucher number (9), the
 * value in cents (5), the last digit of the year it was issued for (1), the issuer (2) and a
 * control part (7). A voucher can be used through the end of February of the year after.
 */
public class TicketScan {
    private final String code;
    private float amount;
    private int year;
    private int issuer;

    public TicketScan(String code) {
        this.code = code == null ? "" : code.trim();
    }

    /** Whether the code is a voucher's; reads its value, year and issuer. */
    public boolean analyze() {
        if (!code.matches("\\d{24}")) {
            return false;
        }
        amount = Integer.parseInt(code.substring(9, 14)) / 100f;
        int digit = code.charAt(14) - '0';
        int now = Calendar.getInstance().get(Calendar.YEAR);
        year = now - now % 10 + digit;
        if (year > now) {
            year -= 10;
        }
        issuer = Integer.parseInt(code.substring(15, 17));
        return amount > 0;
    }

    public boolean isExpired() {
        Calendar limit = Calendar.getInstance();
        limit.clear();
        limit.set(year + 1, Calendar.MARCH, 1);
        return !Calendar.getInstance().before(limit);
    }

    public float getAmount() {
        return amount;
    }

    /** The meal voucher mean of the issuer. */
    public PaymentMean getType(Context context) {
        switch (issuer) {
            case 2:
                return MovementConstant.getChequeDejeuner(context);
            case 3:
                return MovementConstant.getChequeTable(context);
            case 4:
                return MovementConstant.getPassRestaurant(context);
            default:
                return MovementConstant.getTicketRestaurant(context);
        }
    }
}
