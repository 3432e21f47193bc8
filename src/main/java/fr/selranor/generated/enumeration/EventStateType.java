package fr.selranor.generated.enumeration;

/**
 * State of a device event. The value is the server's code.
 */
public enum EventStateType {
  NONE(-1),
  NO(0),
  PARTIALLY(1),
  YES(2);

  public int getValue() {
    return value;
  }

  private final int value;

  EventStateType(int value) {
    this.value = value;
  }

  /**
   * Unknown codes throw IllegalArgumentException.
   */
  public EventStateType getFromNumeric(int value) {
    for (EventStateType id : values()) {
      if (id.value == value) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
