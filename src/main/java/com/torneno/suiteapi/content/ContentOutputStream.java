package com.torneno.suiteapi.content;

import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The stream onto a document's internal file that the content service's upload hands back, also
 * used to overwrite a document's data. Closing it records the size of the written file on the
 * document.
 */
public class ContentOutputStream extends ContentUploadOutputStream {
  private final ContentService contentService;
  private final Approval approval;
  /**
   * Guards the size recording so that a second close does not record the size again.
   */
  private boolean closed;

  /**
   * @param cs the content service that records the size on close
   * @param contentId the document (version) that the file belongs to
   * @param approval the outcome of the upload that created the document; null when overwriting
   * @param filePath the document's internal file
   */
  public ContentOutputStream(ContentService cs, Long contentId, Approval approval, String filePath) throws FileNotFoundException {
    super(contentId, filePath);
    this.contentService = cs;
    this.approval = approval;
  }

  public Approval getApproval() {
    return approval;
  }

  /**
   * Closes the file, then has the content service record its size on the document; this happens on
   * the first close only.
   */
  @Override
  public void close() throws IOException {
    // Closes the file first, so its whole length is written before the service measures it.
    // super.close runs on every call, even after the first.
    super.close();
    if (closed) {
      return;
    }
    // Set before the call, so a later close does not retry a recording that failed.
    closed = true;
    try {
      contentService.setSizeOfDocumentVersion(getContentId());
    } catch (InvalidContentException | PrivilegeException e) {
      // close may throw only IOException, so the service's checked exceptions become its cause.
      throw new IOException("Could not record the size of the document [id=" + getContentId() + "]", e);
    }
  }
}
