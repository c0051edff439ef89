package com.torneno.tempo.plugin.thumbnails;

/**
 * Finds the thumbnail renderer of a file extension.
 */
public interface ThumbnailRendererRegistry {

  /**
   * The renderer of the extension (case-sensitive; extensions are registered in lower case), or
   * null when there is none.
   */
  ThumbnailRenderer getRenderer(String lowercaseExtension);
}
