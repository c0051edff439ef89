package com.torneno.km.forms;

import org.apache.struts.action.ActionForm;

/**
 * Form of the knowledge center pages: the content id of the knowledge center shown.
 */
public class KcPropertiesForm extends ActionForm {
  private static final long serialVersionUID = 1L;

  /**
   * A Long rather than a long, so a request without kcId leaves it null.
   */
  private Long kcId;

  /** The knowledge center's content id; null means the knowledge root. */
  public Long getKcId() {
    return kcId;
  }

  public void setKcId(Long kcId) {
    this.kcId = kcId;
  }
}
