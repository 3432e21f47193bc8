/*
 * Holds a MyPrinter together with the DevicePrinter that goes with it.
 */
package com.evvador.printing

import com.evvador.printing.model.MyPrinter

class PrinterContainer(val device: MyPrinter, val printer: DevicePrinter)
