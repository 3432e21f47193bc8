/*
 * Checks that a cash movement placed in a CashFlowEdit survives a Gson round trip that writes and
 * reads only @Expose fields. The edit is turned into a JSON tree and read back as a new
 * CashFlowEdit, then every field of its single output movement is compared with the original.
 */
package com.evvador.datas;

import static org.junit.Assert.assertEquals;

import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.PaymentMean;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

/** The day's cash movements as a client till gets them from the server till (cashflow_edit). */
public class CashFlowEditTest {

    @Test
    public void cashMovementsCrossTillsWhole() {
        Movement deposit = new Movement(2, 1, new PaymentMean(-9, "ESPECES", true), -150.5f, "2024-03-01 18:00:00", "2024-03-01", "Banque", 3, null);
        deposit.setType(MovementType.MOVEMENT_BANK);
        deposit.setBank(7);
        deposit.setId(12);
        CashFlowEdit edit = new CashFlowEdit("2024-03-01", new ArrayList<>(), Collections.singletonList(deposit));

        // Fields without @Expose are neither written nor read, so any field compared below that
        // lacked the annotation would come back at its default and fail.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        CashFlowEdit read = gson.fromJson(gson.toJsonTree(edit).toString(), CashFlowEdit.class);

        Movement back = read.getOutputPayments().get(0);
        assertEquals(-150.5f, back.getSum(), 0);
        assertEquals(-9, back.getPaymentMean().getId());
        assertEquals("ESPECES", back.getPaymentMean().getName());
        assertEquals(MovementType.MOVEMENT_BANK, back.getType());
        assertEquals(7, back.getBank());
        assertEquals(12, back.getId());
        assertEquals(2, back.getAction());
        assertEquals("Banque", back.getComment());
        assertEquals(deposit.getUuid(), back.getUuid());
        // An empty input list must stay an empty list, not become null.
        assertEquals(0, read.getInputPayments().size());
    }
}
