/*
 * Lists the connection kinds a device can be set up with, from network, Bluetooth and USB links to
 * named hardware entries.
 */
package com.evvador.printing;

public enum ConnectionMode {
    WiFi_Ethernet, Bluetooth, USB_Host, NCR_Printer, SUNMI_Printer, Wintec_Printer, MyPos_Printer, Wintec_Serial_Printer, Select_Connection,
    Pax, CiontekCS20, PayBridge, KitchenDisplay, Ingenico_Axium, NewLand_Printer, Imin_Printer, Imin_Printer_2, Pellato_Printer, Nexgo_Printer, Landi_Printer, Solralio_printer, Prosima_Printer, Cloud_Printer;
}
