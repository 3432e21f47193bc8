/*
 * Binds three constants to string keys. getFromId compares without regard to case, so
 * "AS_CURRENCY" resolves to CURRENCY, and an unknown or null key throws IllegalArgumentException.
 */
package fr.selranor.generated.enumeration.key;

public enum BeginTransaction {
  CURRENCY("as_currency"),
  AMOUNT("adc_amount"),
  IOT_OPERATION("ae_iot_operation");

 
  public String getId() {
    return id;
  }

  private String id;

  BeginTransaction(String value) {
    this.id = value;
  }

  public BeginTransaction getFromId(String value) {
    for (BeginTransaction id : values()) {
      if (id.id.equalsIgnoreCase(value)) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
