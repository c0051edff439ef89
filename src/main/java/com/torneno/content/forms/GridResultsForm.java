package com.torneno.content.forms;

import com.torneno.asi.components.search.SearchableForm;

import org.apache.struts.action.ActionForm;

/**
 * ActionForm for results of grid data
 */
public class GridResultsForm extends ActionForm implements SearchableForm {

    private String searchId = null;

    public static String KEY_GRID_RESULTS_FORM = "gridResultsForm";
  /**
   * Starts empty, not null, so getResultSize and addResults work before any results are set.
   */
  private Object[] _results = new Object[0];
  private Object _param = null;
  private String _query = null;

  /**
   * Access the array of search results from this search.
   * @return The search results of this page;
   */
  public Object[] getResults() {
    return _results;
  }

  /**
   * Set the search results.
   * @param newResults The search results to set.
   */
  public void setResults(Object[] newResults) {
    // A null array here makes getResultSize and addResults throw.
    _results = newResults;
  }

  /**
   * Gets the size of the resutls array.
   * @return The number of results.
   */
  public int getResultSize() {
    // Counts every slot, including any null entries.
    return _results.length;
  }

  /**
   * Adds to the search results.
   * @param addResults The set of results to add.
   */
  public void addResults(Object[] addResults) {
    // Builds a new array, old results first, then the added ones in order; e.g. 3 plus 2 gives 5.
    // A null argument throws.
    Object[] _tempResults = new Object[_results.length + addResults.length];
    System.arraycopy(_results, 0, _tempResults, 0, _results.length);
    System.arraycopy(addResults, 0, _tempResults, _results.length, addResults.length);

    _results = _tempResults;
  }
  
  /**
   * Gets an object that is part of the grid param
   * @return Object
   */
  public Object getParam() {
    return _param;
  }
  
  /**
   * Sets an object that is part of the grid param
   */
  public void setParam(Object param) {
    _param = param;
  }

  /**
   * Get the search query
   * @return query
   */
  public String getQuery() {
    return _query;
  }
  
  /**
   * Set the search query
   * @param query query
   */
  public void setQuery(String query) {
    _query = query;
  }

  public String getSearchId() {
    return searchId;
  }

  public void setSearchId(String id) {
    searchId = id;
  }
}
