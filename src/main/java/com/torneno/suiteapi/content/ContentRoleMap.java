package com.torneno.suiteapi.content;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The roles given on one item: its security flags and the users who administer it.
 */
public class ContentRoleMap implements Serializable {
  private static final long serialVersionUID = 1L;

  private int security;
  /**
   * The set keeps each user once, and its links keep the order of first addition. Being final, it
   * is cleared and refilled in place.
   */
  private final Set<String> administrators = new LinkedHashSet<String>();

  /**
   * The security flags of the role map (flag 128: the creator does not stay administrator of a
   * copy).
   */
  public int getSecurity() {
    return security;
  }

  public void setSecurity(int security) {
    this.security = security;
  }

  /**
   * The user names of the administrators, in the order they were added.
   */
  public String[] getAdministrators() {
    // Returns a copy; changing the array leaves the role map as it was.
    return administrators.toArray(new String[administrators.size()]);
  }

  public void setAdministrators(String[] usernames) {
    // With null usernames this leaves no administrators, since addAdministrators then adds none.
    administrators.clear();
    addAdministrators(usernames);
  }

  /**
   * Adds the users who are not administrators yet; null adds none.
   */
  public void addAdministrators(String[] usernames) {
    if (usernames != null) {
      // A user already present, or repeated in the array, keeps the place of its first addition.
      administrators.addAll(Arrays.asList(usernames));
    }
  }

  /**
   * Removes the given users from the administrators; null removes none.
   */
  public void removeAdministrators(String[] usernames) {
    if (usernames != null) {
      administrators.removeAll(Arrays.asList(usernames));
    }
  }
}
