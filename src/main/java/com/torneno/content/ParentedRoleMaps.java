/*
 * Bundles role maps for an item and for its parent with preferred-editor and extension string
 * arrays. The string arrays are copied on set and get, keeping null as null. The role map arrays
 * are stored and returned by reference, so a caller's changes to them show up here.
 */
package com.torneno.content;

import com.torneno.suiteapi.content.ContentRoleMap;

import java.util.Arrays;

public class ParentedRoleMaps {

  private ContentRoleMap[] mainRoleMap;
  private ContentRoleMap[] parentRoleMap;

  private String[] preferredEditor;
  private String[] extension;

  public ContentRoleMap[] getMainRoleMap() {
    return mainRoleMap;
  }

  public void setMainRoleMap(ContentRoleMap[] mainRoleMap) {
    this.mainRoleMap = mainRoleMap;
  }

  public ContentRoleMap[] getParentRoleMap() {
    return parentRoleMap;
  }

  public void setParentRoleMap(ContentRoleMap[] parentRoleMap) {
    this.parentRoleMap = parentRoleMap;
  }

  public String[] getPreferredEditor() {
    // Arrays.copyOf with the full length gives an independent array of equal size; changing it
    // leaves the stored one intact.
    return preferredEditor == null ? null : Arrays.copyOf(preferredEditor, preferredEditor.length);
  }

  public void setPreferredEditor(String[] preferredEditor) {
    this.preferredEditor = preferredEditor == null ? null : Arrays.copyOf(preferredEditor, preferredEditor.length);
  }

  public String[] getExtension() {
    return extension == null ? null : Arrays.copyOf(extension, extension.length);
  }

  public void setExtension(String[] extension) {
    this.extension = extension == null ? null : Arrays.copyOf(extension, extension.length);
  }

}
