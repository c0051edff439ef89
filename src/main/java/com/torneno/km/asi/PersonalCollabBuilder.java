package com.torneno.km.asi;

/**
 * Anchor of the personal collaboration section's resource bundle (PersonalCollabBuilder.properties
 * beside this class), read through BundleUtils.getText.
 */
public final class PersonalCollabBuilder {

  /**
   * The private constructor prevents instances. Only the class's name and package matter.
   */
  private PersonalCollabBuilder() {
  }
}
