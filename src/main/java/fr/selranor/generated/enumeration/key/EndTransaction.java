/*
 * Links SUCCESSFUL to the key "ab_successful". A case-insensitive lookup of any other key throws
 * IllegalArgumentException.
 */
package fr.selranor.generated.enumeration.key;

public enum EndTransaction {
  SUCCESSFUL("ab_successful");

 
  public String getId() {
    return id;
  }

  private String id;

  EndTransaction(String value) {
    this.id = value;
  }

  public EndTransaction getFromId(String value) {
    for (EndTransaction id : values()) {
      if (id.id.equalsIgnoreCase(value)) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
