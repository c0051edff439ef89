package com.torneno.suiteapi.content;

import java.io.Serializable;

/**
 * The outcome of adding favorites: the ids whose favorite has not taken effect yet, because access
 * to them is still waiting for approval.
 */
public class PendingAccess implements Serializable {
  private static final long serialVersionUID = 1L;

  private Long[] id;

  /**
   * The pending ids; may be null.
   */
  public Long[] getId() {
    return id;
  }

  public void setId(Long[] id) {
    // Keeps the caller's array itself, not a copy, so later changes to it show through.
    this.id = id;
  }
}
