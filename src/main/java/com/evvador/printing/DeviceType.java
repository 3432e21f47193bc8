/*
 * Lists the roles a device can take, such as Ticket or Barcode.
 */
package com.evvador.printing;

public enum DeviceType {
    Ticket, Prepare, Ingenico, Order, Barcode
}
