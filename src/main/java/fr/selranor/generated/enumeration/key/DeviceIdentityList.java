/*
 * Holds one constant keyed "alst_device_identities". getFromId matches it without regard to case
 * and throws IllegalArgumentException when the key differs or is null.
 */
package fr.selranor.generated.enumeration.key;

public enum DeviceIdentityList {
  LIST_DEVICE_IDENTITIES("alst_device_identities");

 
  public String getId() {
    return id;
  }

  private String id;

  DeviceIdentityList(String value) {
    this.id = value;
  }

  public DeviceIdentityList getFromId(String value) {
    for (DeviceIdentityList id : values()) {
      if (id.id.equalsIgnoreCase(value)) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
