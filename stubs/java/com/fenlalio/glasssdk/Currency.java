// Stand-in for the glass terminal SDK's currency list (com.fenlalio.glasssdk), not served.
package com.fenlalio.glasssdk;

public enum Currency {
    EUR, CHF, USD
}
