// Stand-in for the thermal printer SDK's DPU_S445 model (com.brilavik.sdk.thermalprinter.printer), not
// served: a PrinterBase with the mobile printers' character settings.
package com.brilavik.sdk.thermalprinter.printer;

public class DPU_S445 extends PrinterBase {
    public DPU_S445(int sendTimeout, int receiveTimeout, int internationalCharacter, int lastMobileInternationalCharacter,
            int codePage, int lastMobileCodePage) {
        super(sendTimeout, receiveTimeout, internationalCharacter, codePage);
    }
}
