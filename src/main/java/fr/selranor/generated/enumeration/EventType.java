/*
 * Gives each event type an integer code, numbered with no gaps from 0 to 12.
 */
package fr.selranor.generated.enumeration;

public enum EventType {
  NONE(0),
  DOOR_CLOSED(1),
  OUTPUT_TRAY_EMPTY(2),
  DEVICE_ONLINE(3),
  DEPOSITS_OPEN(4),
  CASH_LOCK_CLOSED(5),
  CASHBOX_PRESENT(6),
  CASHBOX_ARMED(7),
  LOADER_PRESENT(8),
  DEVICE_STARTED(9),
  INTERACTIVE_DEVICE_ACTIVATED(10),
  CONFIGURATION_CHANGED(11),
  PAPER_PRESENT(12);

 
  public int getValue() {
    return value;
  }

  private final int value;

  EventType(int value) {
    this.value = value;
  }

  /**
   * Linear scan over values(). A code outside 0 to 12, such as -1 or 13, throws
   * IllegalArgumentException instead of returning NONE.
   */
  public EventType getFromNumeric(int value) {
    for (EventType id : values()) {
      if (id.value == value) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
