package com.torneno.common;

/**
 * A service that loads its properties from a file on request.
 */
public interface LoadPropertiesSupport {
  /**
   * Reads propertyFileName under propertyDir; the returned flag reports the load's outcome.
   */
  boolean loadProperties(String propertyDir, String propertyFileName, String[] outcomeParams);
}
