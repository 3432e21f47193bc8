// Stand-in for the payment terminal SDK's currency list (com.fenlalio.smartsdk), not served.
package com.fenlalio.smartsdk;

public enum Currency {
    EUR, CHF, USD
}
