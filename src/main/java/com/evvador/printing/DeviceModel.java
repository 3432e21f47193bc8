/*
 * Lists the device models a printer can be set to.
 */
package com.evvador.printing;

public enum DeviceModel {
    Default_ESCPOS, Star, Star_MPOP, Citizen_Label, PaxCommand;
}
