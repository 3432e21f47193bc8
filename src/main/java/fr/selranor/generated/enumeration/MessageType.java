package fr.selranor.generated.enumeration;

/**
 * Kind of a message shown to the user. The value is the server's code.
 */
public enum MessageType {
  INFORMATION(0),
  WARNING(1),
  ERROR(2);

  public int getValue() {
    return value;
  }

  private final int value;

  MessageType(int value) {
    this.value = value;
  }

  /**
   * Unknown codes throw IllegalArgumentException.
   */
  public MessageType getFromNumeric(int value) {
    for (MessageType id : values()) {
      if (id.value == value) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
