package com.torneno.common.paging;

import com.torneno.suiteapi.common.ResultPage;

/**
 * A page of results with the bookmark of the next one (null after the last page).
 */
public class ResultPageWithBookmark extends ResultPage {
  /**
   * Null means there is no next page, and the field stays null until it is set.
   */
  private IdBookmark bookmark;

  public IdBookmark getBookmark() {
    return bookmark;
  }

  public void setBookmark(IdBookmark bookmark) {
    this.bookmark = bookmark;
  }
}
