package com.torneno.content;

import com.torneno.suiteapi.knowledge.Document;

import java.io.File;

/**
 * A document together with the file that holds its data.
 */
public class DocumentFile {

  private final Document document;
  private final File file;

  /**
   * Stores both references as given, without any checks, so either one can be null.
   */
  public DocumentFile(Document document, File file) {
    this.document = document;
    this.file = file;
  }

  public Document getDocument() {
    return document;
  }

  public File getFile() {
    return file;
  }
}
