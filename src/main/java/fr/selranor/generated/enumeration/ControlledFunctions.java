/*
 * Gives each controlled function a fixed integer code, and getFromNumeric turns a code back into
 * its constant.
 */
package fr.selranor.generated.enumeration;

public enum ControlledFunctions {
  UNKNOWN(-1),
  OPEN_CONFIGURATION(0),
  CLOSE(1),
  SHOW_STOCK(2),
  SHOW_INVENTORY(3),
  SHOW_ALL_RECEIPT(6),
  SHOW_ADMINISTRATION(7),
  REFILL_MANUAL(8),
  PICKUP_MANUAL(9),
  PICKUP_CASHBOX(10),
  TRANSFER_FROM_RECYCLER_TO_CASHBOX(11),
  REFUND_TRANSACTION(12),
  ACTIVATE_DESACTIVATE(13),
  SHOW_REPORTS(14),
  REFILL_BY_CASHBOX(15),
  EXCHANGE(16),
  FIRST_CHANGE_THEN_REFILL(17),
  REFUND_TRANSACTION_LIMIT(18);

 
  public int getValue() {
    return value;
  }

  private final int value;

  ControlledFunctions(int value) {
    this.value = value;
  }

  /**
   * Scans values() in declaration order. Codes 4 and 5 have no constant, so getFromNumeric(4)
   * throws IllegalArgumentException, while getFromNumeric(6) returns SHOW_ALL_RECEIPT.
   */
  public ControlledFunctions getFromNumeric(int value) {
    for (ControlledFunctions id : values()) {
      if (id.value == value) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
