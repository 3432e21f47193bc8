package com.evvador.multipos;

/**
 * A device connected to the multipos server: a till ("multipos"), a customer display app
 * ("display") or a theme app, with the note it has open and the operator logged on it.
 */
public class DeviceMultipos {

    public final String type;
    public final String version;
    public final String deviceName;
    /**
     * The note open on the device, -99 for none.
     */
    public long idNote = -99;
    public String nLog;

    public DeviceMultipos(String type, String version, String deviceName) {
        this.type = type;
        this.version = version;
        this.deviceName = deviceName;
    }
}
