package com.torneno.common.config;

import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.ContentService;

/**
 * Serves the services of the current user of the thread (see SpringSecurityContextHelper).
 */
public class LegacyServiceProvider {

  /**
   * The current user's content service.
   *
   * @throws IllegalStateException when the thread has no current user
   */
  public ContentService getContentService() {
    // Looked up on every call, so the service follows the user the calling thread has at that
    // moment. Nothing is cached.
    ServiceContext sc = SpringSecurityContextHelper.getCurrentServiceContext();
    if (sc == null) {
      throw new IllegalStateException("The thread has no current user");
    }
    return ServiceLocator.getContentService(sc);
  }
}
