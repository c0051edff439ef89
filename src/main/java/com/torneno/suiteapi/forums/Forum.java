/*
 * A mutable bean of a forum's settings, which DiscussionMetadataCoreService.createForum takes to
 * create the forum and return its id. The setters only store values: none is checked and none has
 * a default beyond Java's.
 */
package com.torneno.suiteapi.forums;

import com.torneno.suiteapi.common.LocalObject;

import java.sql.Timestamp;

/**
 * A discussion forum, with the objects it discusses.
 */
public class Forum {
  /**
   * The array is stored and returned as is, not copied, so later changes the caller makes to it
   * show through getRelateds.
   */
  private LocalObject[] relateds;
  private String name;
  /**
   * Both flags are false until set, as Java does for boolean fields.
   */
  private boolean publicForum;
  private boolean allowAnonymousPosting;
  /**
   * Null until set; nothing fills it in automatically.
   */
  private Timestamp dateCreated;
  private String creator;

  /**
   * The objects the forum is about.
   */
  public LocalObject[] getRelateds() {
    return relateds;
  }

  public void setRelateds(LocalObject[] relateds) {
    this.relateds = relateds;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public boolean isPublicForum() {
    return publicForum;
  }

  public void setPublicForum(boolean publicForum) {
    this.publicForum = publicForum;
  }

  public boolean isAllowAnonymousPosting() {
    return allowAnonymousPosting;
  }

  public void setAllowAnonymousPosting(boolean allowAnonymousPosting) {
    this.allowAnonymousPosting = allowAnonymousPosting;
  }

  public Timestamp getDateCreated() {
    return dateCreated;
  }

  public void setDateCreated(Timestamp dateCreated) {
    this.dateCreated = dateCreated;
  }

  /**
   * The user name of the forum's creator.
   */
  public String getCreator() {
    return creator;
  }

  public void setCreator(String creator) {
    this.creator = creator;
  }
}
