package com.torneno.suiteapi.content;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * The stream that an upload hands back: what the caller writes into it becomes the data of the
 * uploaded document, stored in the document's internal file.
 */
public class ContentUploadOutputStream extends FileOutputStream {

  private final Long contentId;

  /**
   * Opens the internal file at filePath of the document contentId for writing.
   */
  public ContentUploadOutputStream(Long contentId, String filePath) throws FileNotFoundException {
    // FileOutputStream opens the file by path, creating it or truncating an existing one; a
    // failure throws before contentId is stored.
    super(filePath);
    this.contentId = contentId;
  }

  /**
   * The id of the document the stream writes into.
   */
  public Long getContentId() {
    return contentId;
  }
}
