package com.solralio.payment_sdk.scanner

/**
 * State of a camera scanning session, reported to CameraScannerFragment.onSessionCallback.
 */
class SessionData {
    enum class SessionState { STARTED, STOPPED }
}
