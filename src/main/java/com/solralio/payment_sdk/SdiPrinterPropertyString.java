package com.solralio.payment_sdk;

/**
 * Declaration order fixes ordinal(), RESOURCE_PATH being 0 and DEVICE 6; reordering renumbers the
 * rest.
 */
public enum SdiPrinterPropertyString {
    /**
     * relative path to printer resources (like embedded images or fonts)
     */
    RESOURCE_PATH,
    /**
     * file name prefix/subdirectory
     */
    FILE_PREFIX,
    /**
     * unused
     */
    DEFAULT_FONT,
    /**
     * CSS file name
     */
    CSS,
    /**
     * INI file name
     */
    INIFILE,
    /**
     * root for given Javascript files
     */
    JS_ROOT,
    /**
     * printer device name
     */
    DEVICE;
}
