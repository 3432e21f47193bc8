/*
 * Keys RESULT as "a_result". getFromId matches that string in any letter case and throws
 * IllegalArgumentException otherwise, including for null.
 */
package fr.selranor.generated.enumeration.key;

public enum WarningLevelList {
  RESULT("a_result");

 
  public String getId() {
    return id;
  }

  private String id;

  WarningLevelList(String value) {
    this.id = value;
  }

  public WarningLevelList getFromId(String value) {
    for (WarningLevelList id : values()) {
      if (id.id.equalsIgnoreCase(value)) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
