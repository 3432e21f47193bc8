package com.torterio;

import com.torterio.domain.ECR_DEFINE;
import com.torterio.domain.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * A request to the terminal: the fields every frame starts with, and the list of fields that a
 * subclass fills in frame order.
 */
public abstract class ECRRequest {

    public enum REQUEST_TYPE {
        TRANSACTION
    }

    private final REQUEST_TYPE requestType;
    private final Tag version = new Tag(ECR_DEFINE.ECR_TAG.CZ, "CZ", ECR_DEFINE.VERSION);
    private final Tag concertID = new Tag(ECR_DEFINE.ECR_TAG.CJ, "CJ", ECR_DEFINE.CONCERT_ID);
    private final Tag numCaisse = new Tag(ECR_DEFINE.ECR_TAG.CA, "CA", ECR_DEFINE.NUM_CAISSE);
    private final List<Tag> tagsList = new ArrayList<>();

    protected ECRRequest(REQUEST_TYPE requestType) {
        this.requestType = requestType;
    }

    public REQUEST_TYPE getRequestType() {
        return requestType;
    }

    public Tag getVersion() {
        return version;
    }

    public Tag getConcertID() {
        return concertID;
    }

    public Tag getNumCaisse() {
        return numCaisse;
    }

    public List<Tag> getTagsList() {
        return tagsList;
    }

    public abstract String getFrameRequest();
}
