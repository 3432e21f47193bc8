package com.briletro.print.io;

/**
 * A printer link (serial port, ...): closeDevice returns 0 once the link is closed, -1 on failure.
 */
public interface InterfaceAPI {
    int closeDevice();
}
