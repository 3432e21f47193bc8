package fr.selranor.generated.enumeration;

/**
 * Kind of a cash transaction. The value is the server's code.
 */
public enum Operation {
  PAYMENT(0),
  REFUND(1);

  public int getValue() {
    return value;
  }

  private final int value;

  Operation(int value) {
    this.value = value;
  }

  /**
   * Unknown codes throw IllegalArgumentException.
   */
  public Operation getFromNumeric(int value) {
    for (Operation id : values()) {
      if (id.value == value) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
