/*
 * Gives five constants string keys and resolves a key back to its constant through getFromId.
 */
package fr.selranor.generated.enumeration.key;

public enum ValidDispenseCombination {
  HASH_REST_TO_DISPENSE("ahash_rest_to_dispense"),
  LIST_EXPECTED_DISPENSE_COMBINATIONS("alst_expected_dispense_combinations"),
  DISPENSE_MAX_COIN_UNITS("ai_dispense_max_coin_units"),
  DISPENSE_MAX_BILL_UNITS("ai_dispense_max_bill_units"),
  LIST_DISPENSE_COMBINATIONS("alst_dispense_combinations");




  public String getId() {
    return id;
  }

  private String id;

  ValidDispenseCombination(String value) {
    this.id = value;
  }

  /**
   * Returns the first constant whose key equals the argument ignoring case, so
   * "AI_DISPENSE_MAX_COIN_UNITS" yields DISPENSE_MAX_COIN_UNITS. Null or an unknown key throws
   * IllegalArgumentException.
   */
  public ValidDispenseCombination getFromId(String value) {
    for (ValidDispenseCombination id : values()) {
      if (id.id.equalsIgnoreCase(value)) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
