package com.torneno.process.analytics2;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Localizes the names and descriptions of system content (folders of report files, system
 * folders and knowledge centers), which are stored as message keys: a text that is a key of this
 * class's bundle becomes the bundle's text for the locale. Any other text, such as the names that
 * users give, passes through unchanged.
 */
public class ArfFileFolderLocalizer {

  private static final String BUNDLE_NAME = ArfFileFolderLocalizer.class.getName();

  private final ResourceBundle bundle;

  public ArfFileFolderLocalizer(Locale locale) {
    // A null locale falls back to the JVM default. getBundle throws MissingResourceException when
    // no bundle has this class's name.
    this.bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale);
  }

  /**
   * The localized text when text is a message key, else text itself (null stays null).
   */
  public String localizeIfNecessary(String text) {
    // containsKey is checked first because getString throws MissingResourceException for an
    // unknown key.
    if (text == null || !bundle.containsKey(text)) {
      return text;
    }
    return bundle.getString(text);
  }
}
