package com.torneno.suiteapi.knowledge;

import com.torneno.suiteapi.content.Container;

/**
 * A knowledge center: a container of folders and documents, either personal/team (type 4) or in a
 * community (type 8, the default of a new bean).
 */
public class KnowledgeCenter extends Container {
  private static final long serialVersionUID = 1L;

  /**
   * Boxed and null until a caller sets it.
   */
  private Integer accessStatus;

  public KnowledgeCenter() {
    // Defaults to the community type; a personal or team center must set type 4 itself.
    setType(Integer.valueOf(TYPE_COMMUNITY_KC));
  }

  /**
   * The current user's access to the knowledge center, as ContentService.checkAccess reports it (1
   * = has access).
   */
  public Integer getAccessStatus() {
    return accessStatus;
  }

  public void setAccessStatus(Integer accessStatus) {
    this.accessStatus = accessStatus;
  }
}
