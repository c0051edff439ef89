/*
 * Wraps an Approval together with the Deleted arrays. Each setter stores the array reference it is
 * given and each getter returns that same reference. A caller's later changes to an array
 * therefore show through, and fields that were never set read as null.
 */
package com.torneno.content;

import com.torneno.suiteapi.content.Approval;

public class ExtendedApproval implements Deleted {
  /**
   * The approval and the arrays are set independently, and nothing here checks that they describe
   * the same items.
   */
  private Approval approval;

  private Long[] id;
  private Long[] type;
  private Long[] subtype;
  private String[] name;
  private String[] filename;

  public Approval getApproval() {
    return approval;
  }

  public void setApproval(Approval approval) {
    this.approval = approval;
  }

  @Override
  public Long[] getId() {
  	return id;
  }

  @Override
  public void setId(Long[] value) {
  	this.id = value;
  }

  @Override
  public Long[] getType() {
  	return type;
  }

  @Override
  public void setType(Long[] value) {
  	this.type = value;
  }

  @Override
  public Long[] getSubtype() {
  	return subtype;
  }

  @Override
  public void setSubtype(Long[] value) {
  	this.subtype = value;
  }

  @Override
  public String[] getName() {
  	return name;
  }

  @Override
  public void setName(String[] value) {
  	this.name = value;
  }

  @Override
  public String[] getFilename() {
  	return filename;
  }

  @Override
  public void setFilename(String[] value) {
  	this.filename = value;
  }
}
