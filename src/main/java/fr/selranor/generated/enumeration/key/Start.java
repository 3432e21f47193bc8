/*
 * Binds three constants to string keys. getFromId("AS_PROFIL") returns PROFIL, while an unmatched
 * or null key throws IllegalArgumentException.
 */
package fr.selranor.generated.enumeration.key;

public enum Start {
  LIST_BOXES("alst_boxes"),
  PROFIL("as_profil"),
  ALWAYS_CHOOSE_BOX("ab_always_choose_box");



  public String getId() {
    return id;
  }

  private String id;

  Start(String value) {
    this.id = value;
  }

  public Start getFromId(String value) {
    for (Start id : values()) {
      if (id.id.equalsIgnoreCase(value)) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
