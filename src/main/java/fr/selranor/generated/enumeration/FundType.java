package fr.selranor.generated.enumeration;

/**
 * Kind of cash a cassette takes. The value is the server's code.
 */
public enum FundType {
  NOTES_AND_COINS(0),
  NOTES(1),
  COINS(2);

  public int getValue() {
    return value;
  }

  private final int value;

  FundType(int value) {
    this.value = value;
  }

  /**
   * Unknown codes throw IllegalArgumentException.
   */
  public FundType getFromNumeric(int value) {
    for (FundType id : values()) {
      if (id.value == value) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
