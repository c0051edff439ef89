package com.torneno.tempo.plugin.thumbnails;

import com.torneno.suiteapi.knowledge.Document;

import java.io.File;

/**
 * Renders thumbnails of the files of some kinds of documents.
 */
public interface ThumbnailRenderer {

  /**
   * Renders a thumbnail of the document's file that fits the maximum sizes.
   *
   * @param d the document
   * @param file the document's file
   * @param lowercaseExtension the document's extension, in lower case
   * @param maxWidth the maximum width in pixels, or null for none
   * @param maxHeight the maximum height in pixels, or null for none
   * @return the thumbnail, or null when the file cannot be shown as one
   * @throws Exception when rendering fails
   */
  Thumbnail render(Document d, File file, String lowercaseExtension, Integer maxWidth, Integer maxHeight)
      throws Exception;
}
