// Stand-in for the payment terminal's direct-print AIDL callback (com.solralio.peripherals), not
// served: the job events the print service reports. A print job's owner subclasses Stub.
package com.solralio.peripherals;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IDirectPrintListener extends IInterface {
    void started(String jobId);

    void block(String jobId, String reason);

    void cancel(String jobId);

    void failed(String jobId, String reason, int code);

    void complete(String jobId);

    abstract class Stub extends Binder implements IDirectPrintListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
