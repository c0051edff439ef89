package com.torneno.common.config;

import com.atlassian.core.util.DateUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Settings under one key prefix. A setting {@code prefix.key} is read from the system properties,
 * else from the file {@value #CONFIGURATION_FILE} at the root of the classpath, else the caller's
 * default applies. A value that cannot be read as the wanted type is logged and the default used.
 */
public abstract class AbstractConfiguration {
  private static final Logger LOG = Logger.getLogger(AbstractConfiguration.class);

  public static final String CONFIGURATION_FILE = "torneno.properties";

  /**
   * Read once when the class loads, so later edits to the file are not seen. System properties, by
   * contrast, are read on every call.
   */
  private static final Properties FILE_PROPERTIES = loadFileProperties();

  private final String prefix;

  protected AbstractConfiguration(String prefix) {
    this.prefix = prefix;
  }

  /**
   * A duration given in {@code unit} (decimals allowed, e.g. 1.5), returned in milliseconds; the
   * default is in milliseconds and returned as is.
   */
  protected long getDuration(String key, DateUtils.Duration unit, long defaultMillis) {
    String value = getValue(key);
    if (value == null) {
      return defaultMillis;
    }
    try {
      // For example "1.5" in a unit of 60000 ms gives 90000. The product is rounded to the nearest
      // millisecond.
      return Math.round(Double.parseDouble(value) * unit.getMilliseconds());
    } catch (NumberFormatException e) {
      LOG.warn("Setting " + fullKey(key) + " is not a number of " + unit.name().toLowerCase() + "s: " + value);
      return defaultMillis;
    }
  }

  protected int getInt(String key, int defaultValue) {
    String value = getValue(key);
    if (value == null) {
      return defaultValue;
    }
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      LOG.warn("Setting " + fullKey(key) + " is not a whole number: " + value);
      return defaultValue;
    }
  }

  protected boolean getBoolean(String key, boolean defaultValue) {
    String value = getValue(key);
    if (value == null) {
      return defaultValue;
    }
    // Only "true" or "false", in any case, are taken. "yes" or "1" is logged and the default
    // returned.
    if ("true".equalsIgnoreCase(value)) {
      return true;
    }
    if ("false".equalsIgnoreCase(value)) {
      return false;
    }
    LOG.warn("Setting " + fullKey(key) + " is neither true nor false: " + value);
    return defaultValue;
  }

  private String fullKey(String key) {
    return prefix + "." + key;
  }

  /**
   * The trimmed value of the setting, or null when it is not set.
   */
  private String getValue(String key) {
    String fullKey = fullKey(key);
    // A system property wins over the file, so a JVM option can override any file setting.
    String value = System.getProperty(fullKey);
    if (value == null) {
      value = FILE_PROPERTIES.getProperty(fullKey);
    }
    // A blank system property does not fall back to the file. It hides the file's value, and the
    // default applies.
    if (value == null || value.trim().isEmpty()) {
      return null;
    }
    return value.trim();
  }

  private static Properties loadFileProperties() {
    Properties properties = new Properties();
    ClassLoader loader = AbstractConfiguration.class.getClassLoader();
    try (InputStream in = loader.getResourceAsStream(CONFIGURATION_FILE)) {
      // A missing file leaves the properties empty, so only system properties and defaults apply.
      if (in != null) {
        properties.load(in);
      }
    } catch (IOException e) {
      // Logged, not thrown, so the class still loads and every setting falls back.
      LOG.error("Cannot read " + CONFIGURATION_FILE + "; the defaults apply", e);
    }
    return properties;
  }
}
