package com.torneno.content;

import com.torneno.tempo.plugin.thumbnails.Thumbnail;

/**
 * Looks up document files by UUID and produces thumbnails.
 */
public interface FileDownloadService {

  /**
   * Without a version argument.
   */
  DocumentFile getContentFile(String uuid_);
  /**
   * Fetches a given version of the file.
   */
  DocumentFile getContentFile(String uuid_, Integer version_);
  
  /**
   * Returns a visual representation of the file at the given version.
   *
   * @param uuid The UUID of the document.
   * @param maxWidth The maximum width (in pixels) of the returned image.
   * @param maxHeight The maximum height (in pixels) of the returned image.
   * @param version the version to stream
   * @return The image representation of the requested file at the requested version
   */
  Thumbnail streamThumbnail(String uuid, Integer maxWidth, Integer maxHeight, final Integer version);

  /**
   * Returns a visual representation of the file.
   *
   * @param documentFile The document file to stream.
   * @param maxWidth The maximum width (in pixels) of the returned image.
   * @param maxHeight The maximum height (in pixels) of the returned image.
   * @return The image representation of the requested file
   */
  Thumbnail streamThumbnail(final DocumentFile documentFile, final Integer maxWidth, final Integer maxHeight);

  /**
   * Files for the global branding logo and favicon, not the site branding images.
   */
  DocumentFile getCustomBrandingLogo();
  DocumentFile getCustomBrandingFavicon();
}
