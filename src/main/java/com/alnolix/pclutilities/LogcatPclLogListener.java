/*
 * Runs a logcat process that writes filtered device logs into the file path held by the parent
 * listener, and stops it when the listener is removed. The handle in mLogcatProcess ties both
 * methods together. Only the first event that finds a path set launches the process, and remove
 * destroys it and clears the handle.
 */
package com.alnolix.pclutilities;

class LogcatPclLogListener extends FilePclLogListener {

    private Process mLogcatProcess = null;

    /**
     * Starts a logcat process writing into the log file path on the first event.
     * @param log the received log event
     */
    @Override
    public void onLogEvent(PclLog.Log log) {

        // The event content is not used here; it only triggers the launch, and a live handle
        // prevents a second process.
        if(mLogcatProcess == null) {
            // With no path yet, nothing starts, and a later event retries.
            if(mPath.get() != null) {
                try {
                    // Logcat rotates the file at 1048576 kilobytes and keeps 2 rotated files; the
                    // listed tags pass at every level, and all others pass only at error level
                    // (*:E).
                    mLogcatProcess =
                            Runtime.getRuntime()
                                    .exec("logcat -f "
                                            + mPath.get()
                                            + " -n 2 -r 1048576 PCLUTIL_2.21.02:V"
                                            + " PCLUTIL_2.21.02:V"
                                            + " PCLNET_2.21.02:V"
                                            + " PCLSERVICE-C_2.21.02:V"
                                            + " Cp21xxSerialDriver:V"
                                            + " FtdiSerialDriver:V"
                                            + " ProlificSerialDriver:V"
                                            + " SerialInputOutputManager:V"
                                            + " SerialPort:V"
                                            + " CdcAcmSerialDriver:V"
                                            + " PCL_FILE_SHARING:V"
                                            + " PCLUTIL_2.21.02_BitmapConvertor:V"
                                            + " PCLTESTAPP:V"
                                            + " PCL_FILE_SHARING_SAMPLE:V"
                                            + " PCL_AUTO_TEST_APP:V"
                                            + " SPICE:V"
                                            + " *:E");

                } catch (Exception e) {
                    // Any launch failure becomes an unchecked SecurityException that carries only
                    // the original message.
                    throw new SecurityException(e.getMessage());
                }
            }
        }
    }

    @Override
    void remove() {

        super.remove();

        if(mLogcatProcess != null) {

            mLogcatProcess.destroy();
            // Clearing the handle lets a later event start a fresh process.
            mLogcatProcess = null;
        }
    }
}
