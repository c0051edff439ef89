package com.torneno.tempo.plugin.thumbnails;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The configured thumbnail renderers, one per file extension.
 */
public class ThumbnailRendererConfig implements ThumbnailRendererRegistry {

  /**
   * A ConcurrentHashMap lets registrations and lookups run on different threads. It rejects null
   * keys and values, so both methods check for null before they touch it.
   */
  private final Map<String, ThumbnailRenderer> renderersByExtension = new ConcurrentHashMap<>();

  /**
   * Starts with the image renderer registered for the image extensions.
   */
  public ThumbnailRendererConfig() {
    ThumbnailRenderer images = new ImageThumbnailRenderer();
    for (String extension : ImageThumbnailRenderer.EXTENSIONS) {
      register(extension, images);
    }
  }

  /**
   * Makes the renderer the one of the extension, replacing any earlier one.
   *
   * @param lowercaseExtension the extension, in lower case, without a dot
   */
  public void register(String lowercaseExtension, ThumbnailRenderer renderer) {
    // A null here would otherwise surface as a NullPointerException from the map.
    if (lowercaseExtension == null || renderer == null) {
      throw new IllegalArgumentException("A renderer is registered with an extension");
    }
    renderersByExtension.put(lowercaseExtension, renderer);
  }

  @Override
  public ThumbnailRenderer getRenderer(String lowercaseExtension) {
    // ConcurrentHashMap.get throws on a null key, so a null extension is answered here with "no
    // renderer".
    return lowercaseExtension == null ? null : renderersByExtension.get(lowercaseExtension);
  }
}
