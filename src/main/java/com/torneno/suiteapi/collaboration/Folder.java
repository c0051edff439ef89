package com.torneno.suiteapi.collaboration;

/**
 * A folder as the collaboration services see it.
 */
public class Folder {
  private boolean searchable;
  /**
   * A collaboration id, not a content id; KnowledgeCenterService converts between the two.
   */
  private Long knowledgeCenterId;

  public boolean isSearchable() {
    return searchable;
  }

  public void setSearchable(boolean searchable) {
    this.searchable = searchable;
  }

  /**
   * The collaboration id of the knowledge center the folder is in.
   */
  public Long getKnowledgeCenterId() {
    return knowledgeCenterId;
  }

  public void setKnowledgeCenterId(Long knowledgeCenterId) {
    this.knowledgeCenterId = knowledgeCenterId;
  }
}
