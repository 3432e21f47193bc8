package fr.selranor.generated.enumeration;

/**
 * Places of the machine that hold cash. The value is the server's code.
 */
public enum CassetteLocation {
  RECYCLER(0),
  CASHBOX(1),
  LOADER(2);

  public int getValue() {
    return value;
  }

  private final int value;

  CassetteLocation(int value) {
    this.value = value;
  }

  /**
   * Unknown codes throw IllegalArgumentException.
   */
  public CassetteLocation getFromNumeric(int value) {
    for (CassetteLocation id : values()) {
      if (id.value == value) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
