/*
 * Turns a raw reply buffer into an OK or BADMSG status. The constructor hands the buffer to
 * BaseMessage, then checks that bytes 4 and 5 read unsigned as 128 and 1. If they don't, it
 * throws. It then maps the pair of bytes at 6 and 7 to a status. The buffer must hold at least 8
 * bytes, or indexing throws ArrayIndexOutOfBoundsException.
 */
package com.fenvevo.reader.core.pinplus.model;

import com.fenvevo.reader.core.pinplus.util.Utils;

public class ProtocolStatusResponse extends BaseMessage {


    public static final int STATUS_BYTE_OK = 0;

    /**
     * Status byte 255 at position 6 followed by 248 at position 7 means BADMSG.
     */
    public static final int STATUS_BYTE_BAD_MSG_1 = 255;
    public static final int STATUS_BYTE_BAD_MSG_2 = 248;

    public enum ResponseStatus {
        OK, BADMSG
    }

    private static final int POSITION_MODULE_ID = 4;
    private static final int POSITION_COMMAND_ID = 5;
    private static final int POSITION_PROTOCOL_STATUS_BYTE_1 = 6;
    private static final int POSITION_PROTOCOL_STATUS_BYTE_2 = 7;

    private static final int MODULE_ID_PROTOCOL_STATUS = 128;
    private static final int COMMAND_ID_PROTOCOL_STATUS = 1;

    private ResponseStatus mResponseStatus;

    public ProtocolStatusResponse(byte[] buf) {
        super(buf);
        // Bytes are compared as unsigned because a signed Java byte can't equal 128 directly.
        if (Utils.unsignedByte(buf[POSITION_MODULE_ID]) != MODULE_ID_PROTOCOL_STATUS
                || Utils.unsignedByte(buf[POSITION_COMMAND_ID]) != COMMAND_ID_PROTOCOL_STATUS) {

            // The message concatenates the signed byte, so a module byte of 255 prints as -1.
            throw new ExceptionInInitializerError("Not a protocol status response: " + buf[POSITION_MODULE_ID]);
        }
        if (Utils.unsignedByte(buf[POSITION_PROTOCOL_STATUS_BYTE_1]) == STATUS_BYTE_OK
                && Utils.unsignedByte(buf[POSITION_PROTOCOL_STATUS_BYTE_2]) == STATUS_BYTE_OK) {
            mResponseStatus = ResponseStatus.OK;
            return;
        }
        if (Utils.unsignedByte(buf[POSITION_PROTOCOL_STATUS_BYTE_1]) == STATUS_BYTE_BAD_MSG_1
                && Utils.unsignedByte(buf[POSITION_PROTOCOL_STATUS_BYTE_2]) == STATUS_BYTE_BAD_MSG_2) {
            mResponseStatus = ResponseStatus.BADMSG;
            return;
        }
        // Any other pair, such as 0 then 255, is rejected rather than mapped.
        throw new ExceptionInInitializerError("Unknown Status");
    }

    public ResponseStatus getResponseStatus() {
        return mResponseStatus;
    }

    public void setResponseStatus(ResponseStatus responseStatus) {
        mResponseStatus = responseStatus;
    }

    @Override
    public String toString() {
        return "ProtocolStatusResponse{" + "mResponseStatus=" + mResponseStatus + '}';
    }
}
