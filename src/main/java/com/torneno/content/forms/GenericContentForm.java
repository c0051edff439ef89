/*
 * Struts form holding the ids, versions, query, parent, folder id and forward settings of a
 * content request, plus a CheckBoxBean of selected ids. Each accessor stores or returns its value
 * as given, with no validation or copying.
 */
package com.torneno.content.forms;

import org.apache.struts.action.ActionForm;

public class GenericContentForm extends ActionForm {

  /**
   * Created eagerly so getCb returns a bean before any setter runs, and nested property paths
   * through cb reach an object unless setCb is given null.
   */
  protected CheckBoxBean _cb = new CheckBoxBean();

  private String _forwardType;
  private Long[] _id;
  private Integer[] _version;
  private String _query;
  private Long _parent;
  private Long _forwardId;
  private String _forwardUrl;
  private Long _folderId;

  public Long[] getId() {
    return _id;
  }

  public void setId(Long[] id) {
    _id = id;
  }

  public CheckBoxBean getCb() {
    return _cb;
  }

  public void setCb(CheckBoxBean cb) {
    _cb = cb;
  }

  public String getForwardType() {
    return _forwardType;
  }

  public void setForwardType(String type) {
    _forwardType = type;
  }

  public Integer[] getVersion() {
    return _version;
  }

  public void setVersion(Integer[] version) {
    _version = version;
  }

  public String getQuery() {
    return _query;
  }

  public void setQuery(String query) {
    _query = query;
  }

  public Long getParent() {
    return _parent;
  }

  public void setParent(Long parent) {
    _parent = parent;
  }

  public Long getForwardId() {
    return _forwardId;
  }

  public void setForwardId(Long forwardId) {
    _forwardId = forwardId;
  }

  public String getForwardUrl() {
    return _forwardUrl;
  }

  public void setForwardUrl(String forwardUrl) {
    _forwardUrl = forwardUrl;
  }

  public Long getFolderId() {
    return _folderId;
  }

  public void setFolderId(Long folderId) {
    _folderId = folderId;
  }
}
