/*
 * Builds the payment request sent to the terminal as an ordered list of tags and turns that list
 * into a frame. The constructor appends the three tags inherited from ECRRequest to the inherited
 * tag list, then the transaction tags in a fixed order that is never changed later. Tags created
 * with a code, a name and a value start with that default; tags created with only a code get no
 * value here. getFrameRequest hands the list, in that order, to Tag.toFrame.
 */
package com.torterio;

import com.torterio.domain.ECR_DEFINE;
import com.torterio.domain.Tag;

import java.util.Arrays;
import java.util.List;

public class TransactionRequest extends ECRRequest {

    /**
     * Default values such as "0", "100", "000" and "978" stay in the frame unless a caller changes
     * them on the Tag objects held in the list.
     */
    private Tag actionType = new Tag(ECR_DEFINE.ECR_TAG.CD, "CD", "0");
    private Tag amount = new Tag(ECR_DEFINE.ECR_TAG.CB, "CB", "100");
    private Tag appSelectionName = new Tag(ECR_DEFINE.ECR_TAG.CC, "CC", "000");
    private Tag autoType = new Tag(ECR_DEFINE.ECR_TAG.BB, "BB", "0");
    private Tag currency = new Tag(ECR_DEFINE.ECR_TAG.CE, "CE", "978");
    private Tag mail = new Tag(ECR_DEFINE.ECR_TAG.BI);
    private Tag merchantContractNumber = new Tag(ECR_DEFINE.ECR_TAG.CG);
    private Tag partialPayment = new Tag(ECR_DEFINE.ECR_TAG.BF, "BF", "0");
    private Tag phoneNumber = new Tag(ECR_DEFINE.ECR_TAG.BH);
    private Tag privateField = new Tag(ECR_DEFINE.ECR_TAG.CF);
    private Tag readMode = new Tag(ECR_DEFINE.ECR_TAG.CI, "CI", "0");
    private Tag refNumber = new Tag(ECR_DEFINE.ECR_TAG.CH);
    private Tag responseDelay = new Tag(ECR_DEFINE.ECR_TAG.BA, "BA", "0");
    private Tag ticketManagement = new Tag(ECR_DEFINE.ECR_TAG.CK, "CK", "000");

    public TransactionRequest() {
        // The type passed up marks this request as a transaction for ECRRequest.
        super(REQUEST_TYPE.TRANSACTION);

        // The list keeps the Tag objects present at this point, so a Tag given later to a setter
        // replaces the field but not the entry in the list that getFrameRequest serializes.
        getTagsList().addAll(Arrays.asList(this.getVersion(), this.getConcertID(), this.getNumCaisse(), amount, appSelectionName, actionType,
                currency, readMode, responseDelay, autoType, partialPayment,
                privateField, merchantContractNumber ,
                refNumber, phoneNumber, mail,  ticketManagement));
    }

    public Tag getAmount() {
        return amount;
    }

    /**
     * Only the field is replaced; call setValue-style changes on the returned Tag, or edit
     * getTagsList(), for a new value to reach the frame.
     */
    public void setAmount(final Tag amount) {
        this.amount = amount;
    }

    public Tag getAppSelectionName() {
        return appSelectionName;
    }

    public void setAppSelectionName(final Tag appSelectionName) {
        this.appSelectionName = appSelectionName;
    }

    public Tag getActionType() {
        return actionType;
    }

    public void setActionType(final Tag actionType) {
        this.actionType = actionType;
    }

    public Tag getCurrency() {
        return currency;
    }

    public void setCurrency(final Tag currency) {
        this.currency = currency;
    }

    public Tag getReadMode() {
        return readMode;
    }

    public void setReadMode(final Tag readMode) {
        this.readMode = readMode;
    }

    public Tag getResponseDelay() {
        return responseDelay;
    }

    public void setResponseDelay(final Tag responseDelay) {
        this.responseDelay = responseDelay;
    }

    public Tag getAutoType() {
        return autoType;
    }

    public void setAutoType(final Tag autoType) {
        this.autoType = autoType;
    }

    public Tag getPartialPayment() {
        return partialPayment;
    }

    public void setPartialPayment(final Tag partialPayment) {
        this.partialPayment = partialPayment;
    }

    public Tag getPrivateField() {
        return privateField;
    }

    public void setPrivateField(final Tag privateField) {
        this.privateField = privateField;
    }

    public Tag getMerchantContractNumber() {
        return merchantContractNumber;
    }

    public void setMerchantContractNumber(final Tag merchantContractNumber) {
        this.merchantContractNumber = merchantContractNumber;
    }

    public Tag getRefNumber() {
        return refNumber;
    }

    public void setRefNumber(final Tag refNumber) {
        this.refNumber = refNumber;
    }

    public Tag getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(final Tag phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Tag getMail() {
        return mail;
    }

    public void setMail(final Tag mail) {
        this.mail = mail;
    }

    public Tag getTicketManagement() {
        return ticketManagement;
    }

    public void setTicketManagement(final Tag ticketManagement) {
        this.ticketManagement = ticketManagement;
    }

    @Override
    public String getFrameRequest() {
        final List<Tag> tags = this.getTagsList();
        // Fails with a named NullPointerException rather than passing null into Tag.toFrame.
        if (tags == null) throw new NullPointerException("Tag list is null");
        // The frame follows list order: version, concert ID, till number, then amount through
        // ticket management.
        return Tag.toFrame(tags);
    }

}
