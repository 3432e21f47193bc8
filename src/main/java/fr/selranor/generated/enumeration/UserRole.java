/*
 * Gives each user role an integer code from 0 to 7. USER_2 to USER_5 take codes 4 to 7, after
 * ADMINISTRATOR at 3, so getFromNumeric(4) returns USER_2.
 */
package fr.selranor.generated.enumeration;

public enum UserRole {
  NO_USER(0),
  USER_1(1),
  MANAGER(2),
  ADMINISTRATOR(3),
  USER_2(4),
  USER_3(5),
  USER_4(6),
  USER_5(7);

 
  public int getValue() {
    return value;
  }

  private final int value;

  UserRole(int value) {
    this.value = value;
  }

  public UserRole getFromNumeric(int value) {
    for (UserRole id : values()) {
      if (id.value == value) {
        return id;
      }
    }
    throw new IllegalArgumentException();
  }
}
