/*
 * Holds the single constant REFUND_AMOUNT with key "adc_refund_amount". getFromId matches that key
 * in any case and throws IllegalArgumentException for anything else, null included.
 */
package fr.selranor.generated.enumeration.key;

public enum CanUserExecuteRefundFunction {
  REFUND_AMOUNT("adc_refund_amount");

 
  public String getId() {
    return id;
  }

  private String id;

  CanUserExecuteRefundFunction(String value) {
    this.id = value;
  }

  public CanUserExecuteRefundFunction getFromId(String value) {
    for (CanUserExecuteRefundFunction id : values()) {
      if (id.id.equalsIgnoreCase(value)) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
