package fr.selranor.generated.enumeration;

/**
 * Whether an amount can be dispensed. The value is the server's code.
 */
public enum DispenseCombinationResult {
  POSSIBLE(0),
  PARTIAL(1),
  IMPOSSIBLE(2);

  public int getValue() {
    return value;
  }

  private final int value;

  DispenseCombinationResult(int value) {
    this.value = value;
  }

  /**
   * Unknown codes throw IllegalArgumentException.
   */
  public DispenseCombinationResult getFromNumeric(int value) {
    for (DispenseCombinationResult id : values()) {
      if (id.value == value) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
