package com.torneno.asi.components.hierarchy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

/**
 * Builds the nodes of a tree: the node for an id and its children. The tree creates it and gives
 * it the config params of the tree's definition.
 */
public abstract class NodeBuilder {
  /** Config param naming the most children built for one node. */
  public static final String CONFIG_RESULTS_LIMIT = "results-limit";
  /** Children built for one node when {@link #CONFIG_RESULTS_LIMIT} is unset. */
  public static final int DEFAULT_RESULTS_LIMIT = 100;

  /**
   * Never null, so the getters work before setConfigParams is called and after it is given null.
   */
  private Map<String, String> configParams = Collections.emptyMap();

  /** The node for the id, or null when it cannot be built. */
  public abstract Node buildCurrentNode(HttpServlet servlet, HttpServletRequest request, String nodeId);

  /** The children of the node with the id, or null when they cannot be built. */
  public abstract Node[] buildChildren(HttpServlet servlet, HttpServletRequest request, String nodeId);

  /**
   * Sets the config params (name to value); null means none.
   */
  public void setConfigParams(Map<String, String> configParams) {
    // A copy, so later changes to the caller's map do not reach the builder.
    this.configParams = configParams == null ? Collections.<String, String>emptyMap()
        : new HashMap<String, String>(configParams);
  }

  /**
   * The most children to build for one node: the "results-limit" param, else 100.
   *
   * @throws NumberFormatException when the param is not an integer
   */
  public int getResultsLimit() {
    String value = getConfigParamString(CONFIG_RESULTS_LIMIT);
    // Zero or a negative value is returned as given. Only an unset or blank param gives the
    // default.
    return value == null ? DEFAULT_RESULTS_LIMIT : Integer.parseInt(value);
  }

  /** True when the param is "true" (any case); false when unset. */
  protected boolean getConfigParamBoolean(String name) {
    // Any value but "true" in some case, such as "yes" or "1", reads as false.
    return Boolean.parseBoolean(getConfigParamString(name));
  }

  /** The param's trimmed value, or null when unset or blank. */
  protected String getConfigParamString(String name) {
    String value = configParams.get(name);
    if (value == null) {
      return null;
    }
    value = value.trim();
    // A blank value counts as unset, so "  " reaches callers as null and defaults apply.
    return value.length() == 0 ? null : value;
  }

  /**
   * The param split at commas, each item trimmed and blank items dropped; null when unset or blank.
   */
  protected String[] getConfigParamStringArray(String name) {
    String value = getConfigParamString(name);
    if (value == null) {
      return null;
    }
    List<String> items = new ArrayList<String>();
    // For example " a, ,b," gives {"a", "b"}. A value of only commas gives an empty array, not
    // null.
    for (String item : value.split(",")) {
      item = item.trim();
      if (item.length() > 0) {
        items.add(item);
      }
    }
    return items.toArray(new String[items.size()]);
  }
}
