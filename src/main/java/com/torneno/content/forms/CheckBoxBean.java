/*
 * Holds three Long id arrays named kc, folder and document; setters store the given reference and
 * getters return it without copying.
 */
package com.torneno.content.forms;

public class CheckBoxBean {

  private Long[] _kc;

  private Long[] _folder;

  private Long[] _document;

  public Long[] getDocument() {
    return _document;
  }

  public void setDocument(Long[] document) {
    _document = document;
  }

  public Long[] getFolder() {
    return _folder;
  }

  public void setFolder(Long[] folder) {
    _folder = folder;
  }

  public Long[] getKc() {
    return _kc;
  }

  public void setKc(Long[] kc) {
    _kc = kc;
  }
}
