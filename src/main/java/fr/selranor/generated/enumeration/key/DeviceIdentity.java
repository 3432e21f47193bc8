/*
 * Maps the key "a_result" to RESULT. WarningLevelList and WarningLevels use the same key, and each
 * getFromId returns only its own enum's constant.
 */
package fr.selranor.generated.enumeration.key;

public enum DeviceIdentity {
  RESULT("a_result");

 
  public String getId() {
    return id;
  }

  private String id;

  DeviceIdentity(String value) {
    this.id = value;
  }

  public DeviceIdentity getFromId(String value) {
    for (DeviceIdentity id : values()) {
      if (id.id.equalsIgnoreCase(value)) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
