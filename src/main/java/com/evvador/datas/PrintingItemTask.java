package com.evvador.datas;

/**
 * An item of a preparation ticket waiting to be printed (the preparation template keeps a slot
 * for the one it prints).
 */
public class PrintingItemTask {
}
