package com.solralio.payment_sdk;

public enum SdiMsrOptions
{
    /**
     * Ordinals run from UX_ENHANCEMENTS=0 to DETECT_JIS_II=9. The UNUSED_ constants hold positions
     * 5 to 7.
     */
    UX_ENHANCEMENTS,
    /** Enable Samsung Track 1 decoding mode */
    SAMSUNG_TRACK1,
    /** Enable read track 1 and 2 data in a single swipe */
    ONE_SWIPE,
    /** Init green led on card insert */
    LEDS,
    /** Enable magstripe decoding of driver licences */
    ENABLE_LICENSE_DECODE,
    UNUSED_5,
    UNUSED_6,
    UNUSED_7,
    /** Detect ISO cards */
    DETECT_ISO,
    /** Detect JIS-II cards */
    DETECT_JIS_II
    ;
}
