package com.torneno.suiteapi.personalization;

/**
 * A user's name and user type.
 */
public class UserProfile {
  /**
   * A user without administrative rights.
   */
  public static final int USER_TYPE_BASIC = 1;
  /**
   * A system administrator.
   */
  public static final int USER_TYPE_SYS_ADMIN = 2;

  /**
   * Both fields are final, so a profile never changes after construction.
   */
  private final String username;
  private final int userType;

  public UserProfile(String username, int userType) {
    this.username = username;
    // Any int is stored as given.
    this.userType = userType;
  }

  public String getUsername() {
    return username;
  }

  /**
   * One of the USER_TYPE_* constants.
   */
  public int getUserType() {
    return userType;
  }
}
