package com.velrelin;

import com.evvador.datas.payment.Movement;

import java.util.ArrayList;

/**
 * What a card-terminal integration hands back to its caller: the movements it recorded, a code
 * (0 when the terminal settled the payment) and an optional comment such as a refusal reason.
 */
public class PaymentResult {

    private final ArrayList<Movement> movements;
    private int code = 0;
    private String comment;

    public PaymentResult(ArrayList<Movement> movements) {
        this.movements = movements;
    }

    public ArrayList<Movement> getMovements() {
        return movements;
    }

    public int getCode() {
        return code;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
