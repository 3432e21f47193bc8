/*
 * Holds RESULT under "a_result". A lookup of any other string, or null, through getFromId throws
 * IllegalArgumentException.
 */
package fr.selranor.generated.enumeration.key;

public enum WarningLevels {
  RESULT("a_result");

 
  public String getId() {
    return id;
  }

  private String id;

  WarningLevels(String value) {
    this.id = value;
  }

  public WarningLevels getFromId(String value) {
    for (WarningLevels id : values()) {
      if (id.id.equalsIgnoreCase(value)) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
