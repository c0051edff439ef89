package com.torneno.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Reads localized texts from resource bundles on the classpath.
 */
public final class BundleUtils {
  private static final Logger LOG = Logger.getLogger(BundleUtils.class);

  private BundleUtils() {
  }

  /**
   * The bundle of the base name for the locale (the default locale when null), loaded by the
   * thread's context class loader, else by this class's.
   *
   * @throws MissingResourceException when there is no such bundle
   */
  public static ResourceBundle getBundle(String baseName, Locale locale) {
    // The context loader comes first so that bundles of the web app are found. Threads without one
    // fall back to this class's loader.
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if (loader == null) {
      loader = BundleUtils.class.getClassLoader();
    }
    // ResourceBundle.getBundle throws on a null locale, so null becomes the default locale here.
    return ResourceBundle.getBundle(baseName, locale != null ? locale : Locale.getDefault(), loader);
  }

  /**
   * The text of the key in the bundle named after the anchor class, or "???key???" when the bundle
   * or the key is missing.
   */
  public static String getText(Class anchor, Locale locale, String key) {
    return getText(anchor, locale, key, null);
  }

  /**
   * Like {@link #getText(Class, Locale, String)}; when params are given the text is a
   * {@link MessageFormat} pattern and they fill its {0}, {1}, ... places.
   */
  public static String getText(Class anchor, Locale locale, String key, Object[] params) {
    Locale textLocale = locale != null ? locale : Locale.getDefault();
    String text;
    try {
      // getClassLoader returns null for classes of the bootstrap loader, so this class's loader is
      // used for them. Unlike getBundle, this takes the anchor's loader, not the thread's.
      ClassLoader loader = anchor.getClassLoader() != null ? anchor.getClassLoader() : BundleUtils.class.getClassLoader();
      // The base name is the anchor's full class name, so com.torneno.Foo reads
      // com/torneno/Foo.properties and its locale variants.
      text = ResourceBundle.getBundle(anchor.getName(), textLocale, loader).getString(key);
    } catch (MissingResourceException e) {
      // Skips building the message when debug is off.
      if (LOG.isDebugEnabled()) {
        LOG.debug("No text for " + key + " in bundle " + anchor.getName() + " (" + textLocale + ")");
      }
      // A missing bundle or key shows, for example, "???title???" on the page instead of failing
      // the request.
      return "???" + key + "???";
    }
    if (params == null) {
      return text;
    }
    // Only texts with params go through MessageFormat, which treats single quotes as quoting and
    // formats numbers in the text's locale. Texts without params are returned exactly as written.
    return new MessageFormat(text, textLocale).format(params);
  }
}
