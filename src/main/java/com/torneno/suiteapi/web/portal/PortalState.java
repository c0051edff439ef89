package com.torneno.suiteapi.web.portal;

import javax.servlet.http.HttpServletRequest;

/**
 * The portal's view of a request: who is signed in.
 */
public class PortalState {
  private final User user;

  public PortalState(HttpServletRequest request) {
    // getRemoteUser is null for an unauthenticated request; user then stays null, not a User with
    // a null name.
    String username = request.getRemoteUser();
    this.user = username == null ? null : new User(username);
  }

  /** The signed-in user, or null when the request is anonymous. */
  public User getUser() {
    return user;
  }

  /**
   * A signed-in user.
   */
  public static class User {
    private final String username;

    public User(String username) {
      this.username = username;
    }

    public String getUsername() {
      return username;
    }
  }
}
