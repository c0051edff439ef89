package com.torneno.asi.components.grid;

import com.torneno.asi.components.common.WebComponentException;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ResultPage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.struts.action.ActionForm;

/**
 * Source of a grid's rows: the grid creates it, gives it the config params of the grid's
 * definition and asks it for one page at a time.
 */
public abstract class GridPageData {
  /**
   * The params start empty and are never null, so lookups need no null check.
   */
  private Map<String, String> configParams = Collections.emptyMap();

  /**
   * One page of rows.
   *
   * @param sc the signed-in user's service context
   * @param f the page's form, naming what the grid shows
   * @param sortAttribute the properties to sort by, per row class
   * @param ascending the sort direction
   * @param startIndex index of the first row
   * @param batchSize most rows to return
   */
  public abstract ResultPage getPage(ServiceContext sc, ActionForm f, ColumnSortAttribute sortAttribute,
      boolean ascending, int startIndex, int batchSize) throws WebComponentException;

  /**
   * Sets the config params (name to value); null means none.
   */
  public void setConfigParams(Map<String, String> configParams) {
    // The map is copied, so later changes to the caller's map do not reach the grid.
    this.configParams = configParams == null ? Collections.<String, String>emptyMap()
        : new HashMap<String, String>(configParams);
  }

  /**
   * The param as a boolean ("true", any case, is true), or the default when unset or blank.
   */
  protected boolean getConfigParamAsBoolean(String name, boolean defaultValue) {
    String value = getConfigParamAsString(name);
    // Any value other than "true" in any case, e.g. "yes", gives false, not the default.
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  /**
   * The param as an Integer, or null when unset or blank.
   *
   * @throws NumberFormatException when the value is not an integer
   */
  protected Integer getConfigParamAsInteger(String name) {
    String value = getConfigParamAsString(name);
    if (value == null) {
      return null;
    }
    try {
      // The value is already trimmed, so " 12 " gives 12, while "1.5" throws.
      return Integer.valueOf(value);
    } catch (NumberFormatException e) {
      // The error is rethrown with the param name and class, so the bad grid definition can be
      // found.
      throw new NumberFormatException("Config param " + name + " of " + getClass().getName()
          + " is not an integer: " + value);
    }
  }

  /**
   * The param's trimmed value, or null when unset or blank.
   */
  protected String getConfigParamAsString(String name) {
    String value = configParams.get(name);
    if (value == null) {
      return null;
    }
    value = value.trim();
    // A blank value counts as unset, so "  " falls back like a missing param.
    return value.length() == 0 ? null : value;
  }
}
