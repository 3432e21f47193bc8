package fr.selranor.generated.enumeration;

/**
 * Way the cash goes through a cash unit. The value is the server's code.
 */
public enum CashUnitWay {
  IN(0),
  OUT(1),
  IN_OUT(2);

  public int getValue() {
    return value;
  }

  private final int value;

  CashUnitWay(int value) {
    this.value = value;
  }

  /**
   * Unknown codes throw IllegalArgumentException.
   */
  public CashUnitWay getFromNumeric(int value) {
    for (CashUnitWay id : values()) {
      if (id.value == value) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
