package com.torneno.forums.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Helpers of the forum pages.
 */
public final class ForumUtils {

  private ForumUtils() {
  }

  /**
   * A copy of the mapping's forward with one query parameter appended to its path, e.g.
   * "/forum.do" with forumId 7 gives "/forum.do?forumId=7".
   *
   * @throws IllegalArgumentException when the mapping has no forward of that name
   */
  public static ActionForward getForward(ActionMapping mapping, String forwardName, String paramName,
      String paramValue) {
    ActionForward configured = mapping.findForward(forwardName);
    if (configured == null) {
      throw new IllegalArgumentException("No forward named " + forwardName + " for " + mapping.getPath());
    }
    // The path is changed on a copy, so the mapping's configured forward keeps its own path for
    // later requests.
    ActionForward forward = new ActionForward(configured);
    String path = configured.getPath();
    // Uses '&' when the path already has a query. For example, "/forum.do?x=1" gives
    // "/forum.do?x=1&forumId=7". Both the name and the value are URL-encoded as UTF-8.
    forward.setPath(path + (path.indexOf('?') < 0 ? '?' : '&') + encode(paramName) + "=" + encode(paramValue));
    return forward;
  }

  private static String encode(String value) {
    try {
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException("UTF-8 is not supported", e);
    }
  }
}
