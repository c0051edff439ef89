package com.torneno.ap2.common;

import com.torneno.asi.components.common.Decorators;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A URL inside this web app: a context-relative path, an optional page decorator and query
 * parameters.
 */
public class RelativeInternalURI {
  /** Query parameter that names the decorator. */
  public static final String DECORATOR_PARAMETER = "decorator";

  private final HttpServletRequest request;
  /**
   * The path is the context root "/" until setPath is called.
   */
  private String path = "/";
  private Decorators.Decorator decorator;
  private final List<String[]> queryParameters = new ArrayList<String[]>();

  /**
   * A URI of the web app that serves the request. The response is not needed to build the URL;
   * whoever sends it encodes it for the response.
   */
  public RelativeInternalURI(HttpServletRequest request, HttpServletResponse response) {
    this.request = request;
  }

  /** Sets the path inside the web app, starting with "/". */
  public void setPath(String path) {
    // For example, "a/b.do" becomes "/a/b.do". A null path throws NullPointerException.
    this.path = path.startsWith("/") ? path : "/" + path;
  }

  public void setDecorator(Decorators.Decorator decorator) {
    this.decorator = decorator;
  }

  /** Appends a query parameter; a name may be given more than once. */
  public void addQueryParameter(String name, String value) {
    queryParameters.add(new String[] {name, value});
  }

  /**
   * The URL relative to the web app's context: path, then the decorator and the query parameters,
   * URL-encoded in UTF-8, e.g. "/a/b.do?decorator=frameset&amp;page=x.jsp".
   */
  public String getContextRelativeURL() {
    StringBuilder url = new StringBuilder(path);
    // A path that already holds a query gets "&" before the first added parameter.
    char separator = path.indexOf('?') < 0 ? '?' : '&';
    // The decorator always comes first, then the parameters in the order they were added.
    if (decorator != null) {
      url.append(separator).append(DECORATOR_PARAMETER).append('=').append(encode(decorator.getName()));
      separator = '&';
    }
    for (String[] parameter : queryParameters) {
      url.append(separator).append(encode(parameter[0])).append('=');
      // A null value gives "name=" with nothing after it.
      if (parameter[1] != null) {
        url.append(encode(parameter[1]));
      }
      separator = '&';
    }
    return url.toString();
  }

  /** The URL from the server root: the request's context path followed by the relative URL. */
  public String getURL() {
    // The context path is taken from the request as it stands, e.g. "/suite" + "/a/b.do?x=1".
    return request.getContextPath() + getContextRelativeURL();
  }

  private static String encode(String value) {
    try {
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // Every Java platform supports UTF-8, so this only wraps the checked exception.
      throw new IllegalStateException("UTF-8 is not supported", e);
    }
  }
}
