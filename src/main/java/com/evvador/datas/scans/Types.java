/*
 * Integer codes selecting which scale barcode format is read, zero disabling it.
 */
package com.evvador.datas.scans;

public class Types {
    public static final int DISABLE = 0, HELMAC = 1, EXA = 2, EAN_13 = 3, EAN_8 = 4;

}
