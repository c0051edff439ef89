package com.torneno.services;

import javax.servlet.http.HttpServletRequest;

/**
 * Gives the service context of the user signed in on a web request.
 */
public final class WebServiceContextFactory {

  private WebServiceContextFactory() {
  }

  /**
   * The signed-in user of the request, in the request's locale.
   *
   * @throws IllegalStateException when nobody is signed in on the request
   */
  public static ServiceContext getServiceContext(HttpServletRequest request) {
    // Null unless the container authenticated the request, so a context with a null name is never
    // made here.
    String user = request.getRemoteUser();
    if (user == null) {
      throw new IllegalStateException("No user is signed in on the request to " + request.getRequestURI());
    }
    return new ServiceContext(user, request.getLocale());
  }
}
