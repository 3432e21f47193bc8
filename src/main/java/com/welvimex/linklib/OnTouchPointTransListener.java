package com.welvimex.linklib;

/**
 * Called on the looper of the thread that built the TouchPointTrans. errorId is the same non-zero
 * "code" value the service returned. A refused bind, or a request that can't be sent to the
 * service, is reported at once on the thread that called start or startSettle, with errorId OTHERS.
 */
public interface OnTouchPointTransListener {

    void onSuccess(String refNo);

    void onFail(int errorId, String errorMsg);
}
