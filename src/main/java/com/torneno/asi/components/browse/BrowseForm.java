package com.torneno.asi.components.browse;

import org.apache.struts.action.ActionForm;

/**
 * Form of a browse page: the id of the node the page browses from.
 */
public class BrowseForm extends ActionForm {
  /**
   * ActionForm is serializable. This id stays 1 while the fields stay compatible.
   */
  private static final long serialVersionUID = 1L;

  private String rootNodeId;

  /** The id of the browsed node, as a numeric string, or null. */
  public String getRootNodeId() {
    return rootNodeId;
  }

  public void setRootNodeId(String rootNodeId) {
    this.rootNodeId = rootNodeId;
  }
}
