/*
 * Ties each constant to its JSON key string; getFromId looks a constant up by that string.
 */
package fr.selranor.generated.enumeration.key;

/**
 * Keys of the canUserExecuteFunction call.
 */
public enum CanUserExecuteFunction {
  RESULT("a_result"),
  FUNCTION("ae_function");

  public String getId() {
    return id;
  }

  private String id;

  CanUserExecuteFunction(String value) {
    this.id = value;
  }

  public CanUserExecuteFunction getFromId(String value) {
    for (CanUserExecuteFunction id : values()) {
      // Case is ignored, so "A_RESULT" finds RESULT; a null or unknown key throws below.
      if (id.id.equalsIgnoreCase(value)) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
