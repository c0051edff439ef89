package com.torneno.tempo.plugin.thumbnails;

import com.torneno.suiteapi.knowledge.Document;

import java.awt.image.RenderedImage;

/**
 * A thumbnail rendered from a document: the image, and how to encode and serve it.
 */
public class Thumbnail {

  private final Document document;
  /**
   * Size of the source document's file, not of the encoded thumbnail.
   */
  private final int documentSize;
  private final RenderedImage thumbnail;
  /**
   * Goes together with mimeType and outputExtension, which describe the same encoding, e.g. "png",
   * "image/png", "png".
   */
  private final String imageIoOutputFormat;
  private final String mimeType;
  private final String outputExtension;

  /**
   * @param document the document the thumbnail shows
   * @param documentSize the size of the document's file, in bytes
   * @param thumbnail the image
   * @param imageIoOutputFormat the ImageIO format name to encode the image in, e.g. "png"
   * @param mimeType the MIME type of the encoded image, e.g. "image/png"
   * @param outputExtension the file extension of the encoded image, e.g. "png"
   */
  public Thumbnail(Document document, int documentSize, RenderedImage thumbnail, String imageIoOutputFormat,
      String mimeType, String outputExtension) {
    // All fields are final and set once; nothing is checked for null.
    this.document = document;
    this.documentSize = documentSize;
    this.thumbnail = thumbnail;
    this.imageIoOutputFormat = imageIoOutputFormat;
    this.mimeType = mimeType;
    this.outputExtension = outputExtension;
  }

  public Document getDocument() {
    return document;
  }

  public int getDocumentSize() {
    return documentSize;
  }

  public RenderedImage getThumbnail() {
    return thumbnail;
  }

  public String getImageIoOutputFormat() {
    return imageIoOutputFormat;
  }

  public String getMimeType() {
    return mimeType;
  }

  public String getOutputExtension() {
    return outputExtension;
  }
}
