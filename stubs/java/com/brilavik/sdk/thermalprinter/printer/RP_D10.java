// Stand-in for the thermal printer SDK's RP_D10 model (com.brilavik.sdk.thermalprinter.printer), not
// served: a PrinterBase for USB.
package com.brilavik.sdk.thermalprinter.printer;

public class RP_D10 extends PrinterBase {
    public RP_D10(int sendTimeout, int receiveTimeout, int internationalCharacter, int codePage) {
        super(sendTimeout, receiveTimeout, internationalCharacter, codePage);
    }
}
