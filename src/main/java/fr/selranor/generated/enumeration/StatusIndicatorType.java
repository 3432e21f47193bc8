/*
 * Numbers the status indicator types from 0 to 10 and resolves a number back to its constant.
 */
package fr.selranor.generated.enumeration;

public enum StatusIndicatorType {
  UNKNOWN(0),
  READY(1),
  DOOR(2),
  CLAIM(3),
  LOW_STOCK(4),
  HIGH_STOCK(5),
  URGENT_MESSAGE(6),
  DEPOSITS(7),
  CONSOLIDATED_STATE(8),
  INTERACTIVE_DEVICE_ACTIVATED(9),
  PAPER(10);

 
  public int getValue() {
    return value;
  }

  private final int value;

  StatusIndicatorType(int value) {
    this.value = value;
  }

  /**
   * Code 0 returns UNKNOWN, but an unmatched code such as 11 throws IllegalArgumentException
   * rather than falling back to UNKNOWN.
   */
  public StatusIndicatorType getFromNumeric(int value) {
    for (StatusIndicatorType id : values()) {
      if (id.value == value) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
