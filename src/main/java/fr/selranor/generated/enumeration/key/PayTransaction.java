/*
 * Binds nine constants to distinct string keys, so callers can go from a constant to its key with
 * getId and back with getFromId.
 */
package fr.selranor.generated.enumeration.key;

public enum PayTransaction {
  TRANSACTION_AMOUNT("adc_transaction_amount"),
  TRANSACTION_CURRENCY("as_transaction_currency"),
  LIST_TRANSACTION_DISPENSED("alst_transaction_dispensed"),
  TRANSACTION_AMOUNT_BALANCE("adc_transaction_amount_balance"),
  BALANCE("aobj_balance"),
  AUTO_CANCEL_TIMEOUT("ai_auto_cancel_timeout"),
  WHOLE_TRANSACTION_AMOUNT("adc_whole_transaction_amount"),
  TRANSACTION_AMOUNT_ROUNDED("adc_transaction_amount_rounded"),
  LIST_TRANSACTION_DEPOSITS("alst_transaction_deposits");




  public String getId() {
    return id;
  }

  private String id;

  PayTransaction(String value) {
    this.id = value;
  }

  /**
   * Uses equalsIgnoreCase over values() in declaration order, so "ADC_TRANSACTION_AMOUNT" returns
   * TRANSACTION_AMOUNT. A null or unlisted key falls through to the throw.
   */
  public PayTransaction getFromId(String value) {
    for (PayTransaction id : values()) {
      if (id.id.equalsIgnoreCase(value)) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
