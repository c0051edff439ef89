package com.torneno.suiteapi.personalization;

/**
 * The personalization service of users and groups.
 */
public interface GroupService {
  /**
   * The profile of the context's user.
   */
  UserProfile getCachedCredentials();
}
