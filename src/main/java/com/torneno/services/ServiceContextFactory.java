package com.torneno.services;

import java.util.Locale;

/**
 * Gives the administrator's service context. The administrator's user name is read from the system
 * property {@value #ADMINISTRATOR_PROPERTY} (default {@value #DEFAULT_ADMINISTRATOR}); it must be
 * one of the users of the realm file.
 */
public final class ServiceContextFactory {
  public static final String ADMINISTRATOR_PROPERTY = "torneno.administrator";
  public static final String DEFAULT_ADMINISTRATOR = "administrator";

  private ServiceContextFactory() {
  }

  /**
   * The administrator's context, in the server's default locale.
   */
  public static ServiceContext getAdministratorServiceContext() {
    // Read on every call, so a changed property applies to the next context made. An unset
    // property gives the default.
    String name = System.getProperty(ADMINISTRATOR_PROPERTY, DEFAULT_ADMINISTRATOR);
    return new ServiceContext(name, Locale.getDefault());
  }
}
