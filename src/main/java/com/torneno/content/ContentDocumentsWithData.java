/*
 * Holds arrays of downloaded documents and kcids with one user id, copying the arrays both in and
 * out.
 */
package com.torneno.content;

import com.torneno.suiteapi.collaboration.Document;

public class ContentDocumentsWithData {
  
  private Document[] downloadedContentDocuments;
  private Long[] kcids;
    
  // Information about user
  private Long userId;

  public Long[] getKcids () {
    // The getters and setters clone the array, so a caller can't change the held state through the
    // array it passed or got back. Calling a getter, or a setter with null, before a value is set
    // throws NullPointerException.
    return kcids.clone();
  }
  
  public void setKcids (Long[] kcids) {
    this.kcids = kcids.clone();
  }
  
  public Document[] getDownloadedContentDocuments () {
    return downloadedContentDocuments.clone();
  }
  
  public void setDownloadedContentDocuments (Document[] contentDocument) {
    downloadedContentDocuments = contentDocument.clone();
  }
  
  public Long getUserId () {
    return userId;
  }

  public void setUserId (Long userId) {
    this.userId = userId;
  }
}
