package com.solralio.payment_sdk;

/**
 * MSG_FILE_LANGUAGE (TAG_DF813E) values -- refer to EMV book 3
 */
public enum SdiLanguage
{
    /**
     * Internal indicator if no language data found
     */
    NO_LANGUAGE,
    /**
     * NO_LANGUAGE takes ordinal 0, which shifts ENGLISH to 1 and every later language up by one.
     */
    ENGLISH,
    GERMAN,
    FRENCH,
    SPANISH,
    ITALIAN,
    CZECH,
    SLOVAK,
    SWEDISH,
    POLISH,
    GREEK,
    TURKISH,
    DANSK,
    DUTCH,
    NORWEGIAN,
    PORTUGUESE,
    AUSTRIAN,
    ESTONIAN,
    FINNISH,
    LATVIAN,
    LITHUANIAN,
    RUSSIAN,
    BULGARIAN,
    CROATIAN,
    HUNGARIAN,
    MOLDAVIAN,
    ROMANIAN,
    SERBIAN,
    SLOVENIAN,
    HEBREW
    ;
}
