/*
 * Carries a downloaded document array together with a user id and a kcid.
 */
package com.torneno.content;

import com.torneno.suiteapi.knowledge.Document;

public class KnowledgeDocumentsWithData {
  private Document[] downloadedKnowledgeDocuments;
  private Long userId;
  private Long kcid;

  public void setDownloadedKnowledgeDocuments(Document[] downloadedKnowledgeDocuments) {
    // clone copies the array but not the documents. A null argument throws NullPointerException,
    // and the getter does the same if nothing was set.
    this.downloadedKnowledgeDocuments = downloadedKnowledgeDocuments.clone();
  }

  public void setUserId(Long userId) {
    this.userId = userId;
  }

  public void setKcid(Long kcid) {
        this.kcid = kcid;
    }

  public Document[] getDownloadedKnowledgeDocuments() {
    return (Document[]) downloadedKnowledgeDocuments.clone();
  }

  public Long getUserId() {
    return userId;
  }

  public Long getKcid() {
        return kcid;
    }
}
