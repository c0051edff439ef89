package com.torneno.content;

import java.io.Serializable;

/**
 * A thumbnail as the thumbnail cache keeps it: the encoded image and how to serve it.
 */
public class CachedThumbnail implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Stored as passed, not copied, so the caller must not change the array after construction
   * either.
   */
  private final byte[] encodedImage;
  /**
   * No checks are made here, so null values are stored as given.
   */
  private final String mimeType;
  private final String outputExtension;

  /**
   * @param encodedImage the image, encoded in its output format
   * @param mimeType the MIME type of the encoded image
   * @param outputExtension the file extension of the encoded image
   */
  public CachedThumbnail(byte[] encodedImage, String mimeType, String outputExtension) {
    this.encodedImage = encodedImage;
    this.mimeType = mimeType;
    this.outputExtension = outputExtension;
  }

  /**
   * The encoded image. The array is the cached one itself, so it must not be changed.
   */
  public byte[] getEncodedImage() {
    return encodedImage;
  }

  public String getMimeType() {
    return mimeType;
  }

  public String getOutputExtension() {
    return outputExtension;
  }
}
