package com.torneno.suiteapi.content;

import java.io.Serializable;

/**
 * The outcome of a change that may need approval: the ids of the items created at once, and for
 * changes that wait for approval their pending ids, names and log ids with the users and groups who
 * may approve them.
 */
public class Approval implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Every array stays null until it is set. Arrays are stored and returned as given, not copied,
   * so changing one changes this approval.
   */
  private Long[] id;
  private Long[] pendingId;
  private Long[] pendingLogId;
  private String[] pendingName;
  private String[] approverUsers;
  /**
   * Approving groups are given by id, and approving users by user name.
   */
  private Long[] approverGroups;

  /**
   * Ids of the items created or changed at once; for a create, [0] is the new item.
   */
  public Long[] getId() {
    return id;
  }

  public void setId(Long[] id) {
    this.id = id;
  }

  /**
   * Ids of the items whose change waits for approval.
   */
  public Long[] getPendingId() {
    return pendingId;
  }

  public void setPendingId(Long[] pendingId) {
    this.pendingId = pendingId;
  }

  public Long[] getPendingLogId() {
    return pendingLogId;
  }

  public void setPendingLogId(Long[] pendingLogId) {
    this.pendingLogId = pendingLogId;
  }

  public String[] getPendingName() {
    return pendingName;
  }

  public void setPendingName(String[] pendingName) {
    this.pendingName = pendingName;
  }

  public String[] getApproverUsers() {
    return approverUsers;
  }

  public void setApproverUsers(String[] approverUsers) {
    this.approverUsers = approverUsers;
  }

  public Long[] getApproverGroups() {
    return approverGroups;
  }

  public void setApproverGroups(Long[] approverGroups) {
    this.approverGroups = approverGroups;
  }
}
