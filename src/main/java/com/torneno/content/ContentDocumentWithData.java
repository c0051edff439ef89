/*
 * A mutable holder that carries one downloaded collaboration document together with a kcid value
 * and a user id. Every field starts null until its setter is called.
 */
package com.torneno.content;

import com.torneno.suiteapi.collaboration.Document;

public class ContentDocumentWithData {

  private Document downloadedContentDocument;
  private Long kcid;

  // Information about user
  private Long userId;


  public void setDownloadedContentDocument(Document doc) {
    downloadedContentDocument = doc;
  }

  public void setKcid(Long kcid) {
    this.kcid = kcid;
  }
  
  public void setUserId(Long userId) {
    this.userId = userId;
  }

  public Document getDownloadedContentDocument () {
    return downloadedContentDocument;
  }
  
  public Long getUserId () {
    return userId;
  }
  
  public Long getKcid () {
    return kcid;
  }
}
