package com.torneno.services;

/**
 * A service object that acts for the user of a service context; ServiceLocator gives it the
 * context before the first call.
 */
public interface ContextSensitiveService {
  /**
   * ServiceLocator calls this right after making the object, before any service call reaches it.
   */
  void setServiceContext(ServiceContext sc);
}
