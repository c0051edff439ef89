package com.torneno.services;

import java.util.Locale;

/**
 * Who a service call is made for: the user's name and locale. Services are fetched from
 * ServiceLocator with one of these and act as that user.
 */
public class ServiceContext {
  private final String name;
  private final Locale locale;
  private final Identity identity;

  public ServiceContext(String name, Locale locale) {
    this.name = name;
    this.locale = locale;
    // The identity comes from the name alone, so equals and hashCode need not compare it.
    this.identity = new Identity(name);
  }

  /**
   * The user name.
   */
  public String getName() {
    return name;
  }

  public Locale getLocale() {
    return locale;
  }

  public Identity getIdentity() {
    return identity;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ServiceContext)) {
      return false;
    }
    ServiceContext other = (ServiceContext) o;
    return eq(name, other.name) && eq(locale, other.locale);
  }

  @Override
  public int hashCode() {
    // Matches equals, with a null name or locale counted as 0. Example: name hash 7 and locale
    // hash 3 give 31 * 7 + 3 = 220.
    return 31 * (name == null ? 0 : name.hashCode()) + (locale == null ? 0 : locale.hashCode());
  }

  private static boolean eq(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }

  /**
   * The identity of the user a context stands for.
   */
  public static class Identity {
    private final String identity;

    public Identity(String identity) {
      this.identity = identity;
    }

    /**
     * The user name.
     */
    public String getIdentity() {
      return identity;
    }
  }
}
