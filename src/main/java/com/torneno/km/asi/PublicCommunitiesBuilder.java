package com.torneno.km.asi;

/**
 * Anchor of the public communities section's resource bundle (PublicCommunitiesBuilder.properties
 * beside this class), read through BundleUtils.getText.
 */
public final class PublicCommunitiesBuilder {

  /**
   * No instances are made. The class only gives the bundle its name and location.
   */
  private PublicCommunitiesBuilder() {
  }
}
