package com.torneno.rules;

import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.ContentService;

/**
 * Configuration of the rules area, looked up by class.
 */
public class RulesConfig {
  /** The uuid of the rules root folder, system content that the content engine creates. */
  public static final String RULES_ROOT_UUID = "SYSTEM_RULES_ROOT";

  /**
   * The content id of the rules root, looked up by its uuid with the administrator's context
   * (each time, so a repository created afresh is followed).
   *
   * @throws IllegalStateException when the repository has no rules root
   */
  public Long getRulesRootId() {
    // Uses an administrator context, so the lookup does not depend on the caller's rights.
    ContentService cs = ServiceLocator.getContentService(ServiceLocator.getAdministratorServiceContext());
    Long id = cs.getIdByUuid(RULES_ROOT_UUID);
    // A null id means the uuid is unknown. This is reported as a broken repository instead of
    // being returned as null.
    if (id == null) {
      throw new IllegalStateException("The content repository has no rules root [uuid=" + RULES_ROOT_UUID + "]");
    }
    return id;
  }
}
