/*
 * Ties LIST_DEVICE_DATAS to "alst_device_datas". A lookup of any other string, or null, ends in
 * IllegalArgumentException.
 */
package fr.selranor.generated.enumeration.key;

public enum DeviceDatas {
  LIST_DEVICE_DATAS("alst_device_datas");

 
  public String getId() {
    return id;
  }

  private String id;

  DeviceDatas(String value) {
    this.id = value;
  }

  public DeviceDatas getFromId(String value) {
    for (DeviceDatas id : values()) {
      if (id.id.equalsIgnoreCase(value)) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
