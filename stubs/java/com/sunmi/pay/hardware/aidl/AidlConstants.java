// Stand-in for the card reader SDK's constants (com.sunmi.pay.hardware.aidl), not served: the card
// types a reader can look for, as the bit values checkCard takes.
package com.sunmi.pay.hardware.aidl;

public final class AidlConstants {
    private AidlConstants() {
    }

    public enum CardType {
        MIFARE(8);

        private final int value;

        CardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
