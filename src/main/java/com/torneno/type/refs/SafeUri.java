package com.torneno.type.refs;

import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.common.collect.ImmutableSet;

/**
 * A URI that is safe to put in a link shown to users: it is relative, or it has one of the
 * schemes http, https, ftp and mailto, so that a link can never run script (e.g. "javascript:").
 */
public final class SafeUri {

  /**
   * Compared against the lower-cased scheme, so "HTTP:" passes and "JavaScript:" does not.
   */
  private static final Set<String> SAFE_SCHEMES = ImmutableSet.of("http", "https", "ftp", "mailto");

  /**
   * A scheme: letters, digits, "+", "-" and "." after a first letter, followed by ":".
   */
  private static final Pattern SCHEME = Pattern.compile("^([a-zA-Z][a-zA-Z0-9+.-]*):");

  /**
   * Blanks and control characters, which browsers drop from URIs (so "java\tscript:" is
   * "javascript:" to them).
   */
  private static final Pattern IGNORED_BY_BROWSERS = Pattern.compile("[\\s\\p{Cntrl}]");

  private final String uri;

  /**
   * @throws IllegalArgumentException when the URI is null or has a scheme that is not safe
   */
  public SafeUri(String uri) {
    if (uri == null) {
      throw new IllegalArgumentException("A safe URI cannot be null");
    }
    // Blanks and control characters are stripped only for this check. "java\tscript:x" and "
    // javascript:x" are then seen as "javascript:", and the stored URI keeps the text as given.
    Matcher scheme = SCHEME.matcher(IGNORED_BY_BROWSERS.matcher(uri).replaceAll(""));
    // A URI without a scheme is accepted, as is one whose first character is not a letter (e.g.
    // "/a:b"). Locale.ROOT keeps the lower-casing independent of the default locale.
    if (scheme.find() && !SAFE_SCHEMES.contains(scheme.group(1).toLowerCase(Locale.ROOT))) {
      throw new IllegalArgumentException("The scheme of the URI is not safe: " + uri);
    }
    this.uri = uri;
  }

  /**
   * The URI as given.
   */
  public String asString() {
    return uri;
  }
}
