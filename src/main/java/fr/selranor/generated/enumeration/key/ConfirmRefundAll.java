/*
 * Wraps the one key "aobj_refund_all_confirmation". getFromId accepts it in any letter case and
 * throws IllegalArgumentException for any other string or null.
 */
package fr.selranor.generated.enumeration.key;

public enum ConfirmRefundAll {
  REFUND_ALL_CONFIRMATION("aobj_refund_all_confirmation");

 
  public String getId() {
    return id;
  }

  private String id;

  ConfirmRefundAll(String value) {
    this.id = value;
  }

  public ConfirmRefundAll getFromId(String value) {
    for (ConfirmRefundAll id : values()) {
      if (id.id.equalsIgnoreCase(value)) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
