package com.torneno.suiteapi.collaboration;

/**
 * A knowledge center as the collaboration services see it.
 */
public class KnowledgeCenter {
  /**
   * The collaboration id; KnowledgeCenterService converts it to and from the content id.
   */
  private Long id;
  private String name;
  /**
   * The field is named isSearchable, so the bean accessors are isIsSearchable and setIsSearchable
   * and the bean property is isSearchable.
   */
  private boolean isSearchable;
  private boolean autoApproveForReadOnlyAccess;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Whether users without access may find the knowledge center and ask to subscribe.
   */
  public boolean isIsSearchable() {
    return isSearchable;
  }

  public void setIsSearchable(boolean isSearchable) {
    this.isSearchable = isSearchable;
  }

  /**
   * Whether a request for read-only access is granted without an approval.
   */
  public boolean isAutoApproveForReadOnlyAccess() {
    return autoApproveForReadOnlyAccess;
  }

  public void setAutoApproveForReadOnlyAccess(boolean autoApproveForReadOnlyAccess) {
    this.autoApproveForReadOnlyAccess = autoApproveForReadOnlyAccess;
  }
}
