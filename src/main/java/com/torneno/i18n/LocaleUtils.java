package com.torneno.i18n;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Locale helpers of the web pages.
 */
public final class LocaleUtils {

  private LocaleUtils() {
  }

  /**
   * The locale the signed-in user reads the page in: the request's preferred locale (the one the
   * user's service context also uses), else the server's default.
   */
  public static Locale getCurrentLocale(HttpServletRequest request) {
    Locale locale = request.getLocale();
    // Callers never receive null. A request that gives no locale gets the JVM's default locale.
    return locale != null ? locale : Locale.getDefault();
  }
}
