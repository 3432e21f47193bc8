/*
 * Binds four constants to string keys and resolves a key back to its constant, ignoring case.
 */
package fr.selranor.generated.enumeration.key;

public enum TransferFromRecyclerToCassette {
  LIST_AMOUNTS_TO_TRANSFER("alst_amounts_to_transfer"),
  TRANSFER_FROM_RECYCLER_TO_CASSETTE_PARAMETERS("aobj_transfer_from_recycler_to_cassette_parameters"),
  CASSETTE_LOCATION("ae_cassette_location"),
  /**
   * Its key is "alst_amounts_transfered", so getFromId with that string returns this constant even
   * though the constant's name differs from the key.
   */
  LIST_AMOUNTS_EJECTED("alst_amounts_transfered");






  public String getId() {
    return id;
  }

  private String id;

  TransferFromRecyclerToCassette(String value) {
    this.id = value;
  }

  public TransferFromRecyclerToCassette getFromId(String value) {
    for (TransferFromRecyclerToCassette id : values()) {
      if (id.id.equalsIgnoreCase(value)) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
