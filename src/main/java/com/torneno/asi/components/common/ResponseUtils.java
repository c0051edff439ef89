/*
 * Builds the redirect URL from the URI's server-root form, lets the response encode it for
 * redirects, logs it when debug logging is on, then sends the redirect.
 */
package com.torneno.asi.components.common;

import com.torneno.ap2.common.RelativeInternalURI;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Helpers that write responses.
 */
public final class ResponseUtils {
  private static final Logger LOG = Logger.getLogger(ResponseUtils.class);

  private ResponseUtils() {
  }

  /**
   * Redirects the browser to a page of this web app.
   */
  public static void sendRedirect(HttpServletRequest request, HttpServletResponse response, RelativeInternalURI uri)
      throws IOException {
    // The URI already carries the context path; encodeRedirectURL may add the session id when the
    // session needs it.
    String url = response.encodeRedirectURL(uri.getURL());
    // Skips building the log message when debug is off.
    if (LOG.isDebugEnabled()) {
      LOG.debug("Redirecting " + request.getRequestURI() + " to " + url);
    }
    response.sendRedirect(url);
  }
}
