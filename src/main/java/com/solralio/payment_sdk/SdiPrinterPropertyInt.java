package com.solralio.payment_sdk;

/**
 * Declaration order fixes ordinal(), STATE being 0 and PRINT_MODE 6, so reordering changes those
 * numbers.
 */
public enum SdiPrinterPropertyInt {
    /**
     * main printer state (also gets sent to registered status notification
     * listener)
     */
    STATE,
    /**
     * temperature of printer head, units impl specific
     */
    HEAD_TEMP,
    /**
     * voltage of printer head, units impl specific
     */
    HEAD_VOLTAGE,
    /**
     * width of printer in pixels
     */
    PIXEL_WIDTH,
    /**
     * printer contrast
     */
    CONTRAST,
    /**
     * unused
     */
    DEFAULT_FONT_SIZE,
    /**
     * unused
     */
    PRINT_MODE;
}
