/*
 * Encodes three sign filters as codes 0 to 2. getFromNumeric finds a code by scanning values() and
 * throws IllegalArgumentException when nothing matches.
 */
package fr.selranor.generated.enumeration;

public enum Sign {
  SIG_ALL(0),
  SIG_POSITIVE_ONLY(1),
  SIG_NEGATIVE_ONLY(2);

 
  public int getValue() {
    return value;
  }

  private final int value;

  Sign(int value) {
    this.value = value;
  }

  public Sign getFromNumeric(int value) {
    for (Sign id : values()) {
      if (id.value == value) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
