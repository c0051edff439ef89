package com.torneno.common.paging;

import java.io.Serializable;

/**
 * Where a page of results that is walked by id goes on from: the last id of the page before.
 */
public class IdBookmark implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * A boxed Long, so null is accepted and returned as given.
   */
  private final Long lastId;

  public IdBookmark(Long lastId) {
    this.lastId = lastId;
  }

  public Long getLastId() {
    return lastId;
  }
}
