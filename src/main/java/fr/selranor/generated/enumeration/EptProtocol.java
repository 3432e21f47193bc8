/*
 * Pairs each EptProtocol constant with an integer code from 0 to 3. getFromNumeric maps a code
 * back and throws IllegalArgumentException for any other value.
 */
package fr.selranor.generated.enumeration;

public enum EptProtocol {
  NONE(0),
  PROTOCOLE_CAISSE_V3(1),
  PROTOCOLE_CONCERT_V2(2),
  VIVA_WALLET_EFT_POS(3);

 
  public int getValue() {
    return value;
  }

  private final int value;

  EptProtocol(int value) {
    this.value = value;
  }

  public EptProtocol getFromNumeric(int value) {
    for (EptProtocol id : values()) {
      if (id.value == value) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
