package com.torneno.common;

import java.util.Locale;

/**
 * Translates a text property of beans into a locale; implementations are named in configuration
 * and created through their public no-argument constructor.
 */
public interface Localizer {

  /** The locale to translate into. */
  void setLocale(Locale locale);

  /**
   * Replaces, in place, the named String property of each bean with its translation.
   */
  void localizeBeanArrayProperty(Object[] beans, String propertyName);
}
