package fr.selranor.generated.enumeration;

/**
 * Whether a cash recycler is free or claimed by a client. The value is the server's code.
 */
public enum ClaimState {
  UNKNOWN(-1),
  FREE(0),
  IN_USE_BY_MYSELF(1),
  IN_USE_BY_ANOTHER(2);

  public int getValue() {
    return value;
  }

  private final int value;

  ClaimState(int value) {
    this.value = value;
  }

  /**
   * Unknown codes throw IllegalArgumentException.
   */
  public ClaimState getFromNumeric(int value) {
    for (ClaimState id : values()) {
      if (id.value == value) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
