package com.torneno.asi.components.search;

/**
 * A form that a search grid can fill: it carries the id of the search it shows.
 */
public interface SearchableForm {

  /** The id of the search whose results the form shows, or null. */
  String getSearchId();

  /**
   * Sets the id that getSearchId then returns.
   */
  void setSearchId(String id);
}
