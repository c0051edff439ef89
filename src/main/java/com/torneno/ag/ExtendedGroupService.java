package com.torneno.ag;

import com.torneno.suiteapi.personalization.GroupService;

/**
 * The group service with the checks of the collaboration module; served as
 * "personalization-extended-group-service".
 */
public interface ExtendedGroupService extends GroupService {
  /**
   * Whether the context's user administers collaboration.
   */
  boolean isUserCollabAdmin();
}
