/*
 * Carries the inputs of one card payment or refund from the sale to the terminal managers: amount,
 * tips, payment mean, note and document, dates and operator, plus protocol-specific extras. Amount
 * and payment mean can be changed after construction; the other core fields are fixed.
 */
package com.velrelin;

import com.evvador.datas.payment.PaymentMean;

public class PaymentParams {

    /**
     * The sign of the amount drives the managers in this package. A negative amount marks a refund
     * for the terminal dialog, and only a positive one is sent as a payment by the bridge and CCV
     * managers.
     */
    private float amount;
    private PaymentMean paymentMean;
    private final long idNote;
    private final String date;
    private final String serviceDate;
    private final String document;
    private final long idOperator;
    /**
     * Tips are kept apart from the amount; each manager either adds them to the total or sends
     * them as their own field.
     */
    private final float tips;

    // **********************************************
    // Parameters for Concert protocol
    // **********************************************
    private String mail;
    /**
     * mail and phone start as empty strings, so they stay non-null unless a setter is passed null.
     */
    private String phone;
    // **********************************************
    // Parameters for CCV protocol
    // **********************************************
    private String comment;
    // **********************************************
    // Others
    // **********************************************
    private long isOriginRefund;

    /**
     * Note the parameter order: serviceDate comes before date, the reverse of the field order, so
     * the two strings are easy to swap. comment stays null and isOriginRefund stays 0 until set.
     */
    public PaymentParams(PaymentMean paymentMean, float amount, long idNote, String serviceDate, String date, String document, long idOperator, float tips) {
        this.amount = amount;
        mail = "";
        phone = "";
        this.document = document;
        this.paymentMean = paymentMean;
        this.idNote = idNote;
        this.idOperator = idOperator;
        this.serviceDate = serviceDate;
        this.date = date;
        this.tips = tips;
    }

    public long getIdOperator() {
        return idOperator;
    }

    public void setPaymentMean(PaymentMean paymentMean) {
        this.paymentMean = paymentMean;
    }

    public PaymentMean getPaymentMean() {
        return paymentMean;
    }

    public long getIdNote() {
        return idNote;
    }

    public String getDate() {
        return date;
    }

    public String getServiceDate() {
        return serviceDate;
    }

    public String getDocument() {
        return document;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    // **********************************************
    // Concert protocol
    // **********************************************

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    // **********************************************
    // CCV protocol
    // **********************************************

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    // **********************************************
    // Others
    // **********************************************

    public long getIsOriginRefund() {
        return isOriginRefund;
    }

    public void setIsOriginRefund(long isOriginRefund) {
        this.isOriginRefund = isOriginRefund;
    }

    public float getTips() {
        return tips;
    }
}
