package com.torneno.suiteapi.content;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * An item of the content repository (document, folder, knowledge center, community, rule or other
 * item) as the content service hands it out: a plain bean. Items of types that have no bean class
 * of their own (applications, data stores, custom content) are plain Content.
 */
public class Content implements ContentConstants, Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Null for a bean not yet created. equals and hashCode then fall back to identity.
   */
  private Long id;
  private String uuid;
  private String name;
  private String description;
  private Long parent;
  private String parentName;
  private Integer type;
  private Integer subtype;
  /**
   * Primitive, so this reads 0 when unset, while the boxed fields stay null.
   */
  private int visibility;
  private int security;
  /**
   * Starts empty rather than null, so callers can put attributes without checking first.
   */
  private Map<String, Object> attributes = new HashMap<String, Object>();
  private Long log;
  private Long originalContentId;
  private Timestamp createdTimestamp;
  private Timestamp updatedTimestamp;
  private String creator;
  private Long forum;
  private String logName;
  private Integer typesOfChildren;
  /**
   * Null, not false, until populateFavorites or a setter fills it.
   */
  private Boolean favorite;
  /** The current user's roles on the item; filled per request, so not kept when serialized. */
  private transient ContentRoleSet roleSet;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * The name shown to users: the (localized) name.
   */
  public String getDisplayName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Long getParent() {
    return parent;
  }

  public void setParent(Long parent) {
    this.parent = parent;
  }

  public String getParentName() {
    return parentName;
  }

  public void setParentName(String parentName) {
    this.parentName = parentName;
  }

  /**
   * The type bit (see the TYPE_* constants).
   */
  public Integer getType() {
    return type;
  }

  public void setType(Integer type) {
    this.type = type;
  }

  public Integer getSubtype() {
    return subtype;
  }

  public void setSubtype(Integer subtype) {
    this.subtype = subtype;
  }

  public int getVisibility() {
    return visibility;
  }

  public void setVisibility(int visibility) {
    this.visibility = visibility;
  }

  public int getSecurity() {
    return security;
  }

  public void setSecurity(int security) {
    this.security = security;
  }

  /**
   * The item's extended attributes; never null, and changes to the returned map change the item.
   */
  public Map<String, Object> getAttributes() {
    return attributes;
  }

  /**
   * Null clears the attributes.
   */
  public void setAttributes(Map<String, Object> attributes) {
    // The given map is kept, not copied, so later changes to it change the item.
    this.attributes = attributes != null ? attributes : new HashMap<String, Object>();
  }

  /**
   * The content id of this version; null for an item that was not read as a version.
   */
  public Long getLog() {
    return log;
  }

  public void setLog(Long log) {
    this.log = log;
  }

  /**
   * The content id of the item's first version, which identifies the item across its versions.
   */
  public Long getOriginalContentId() {
    return originalContentId;
  }

  public void setOriginalContentId(Long originalContentId) {
    this.originalContentId = originalContentId;
  }

  public Timestamp getCreatedTimestamp() {
    return createdTimestamp;
  }

  public void setCreatedTimestamp(Timestamp createdTimestamp) {
    this.createdTimestamp = createdTimestamp;
  }

  public Timestamp getUpdatedTimestamp() {
    return updatedTimestamp;
  }

  public void setUpdatedTimestamp(Timestamp updatedTimestamp) {
    this.updatedTimestamp = updatedTimestamp;
  }

  public String getCreator() {
    return creator;
  }

  public void setCreator(String creator) {
    this.creator = creator;
  }

  /**
   * The id of the item's discussion forum; null or 0 when it has none.
   */
  public Long getForum() {
    return forum;
  }

  public void setForum(Long forum) {
    this.forum = forum;
  }

  /**
   * The name under which the item appears in a trail of parents.
   */
  public String getLogName() {
    return logName;
  }

  public void setLogName(String logName) {
    this.logName = logName;
  }

  /**
   * The OR of the type bits of the item's children; null when not known.
   */
  public Integer getTypesOfChildren() {
    return typesOfChildren;
  }

  public void setTypesOfChildren(Integer typesOfChildren) {
    this.typesOfChildren = typesOfChildren;
  }

  /**
   * Whether the item has a child of any of the types in the mask; false when the types of its
   * children are not known.
   */
  public boolean hasChildrenOfType(int typeMask) {
    // For example, children of types 1 and 2 give 3: mask 2 answers true and mask 16 answers
    // false.
    return typesOfChildren != null && (typesOfChildren.intValue() & typeMask) != 0;
  }

  public Boolean getFavorite() {
    return favorite;
  }

  public void setFavorite(Boolean favorite) {
    this.favorite = favorite;
  }

  public ContentRoleSet getRoleSet() {
    return roleSet;
  }

  public void setRoleSet(ContentRoleSet roleSet) {
    this.roleSet = roleSet;
  }

  /**
   * Two beans are equal when they are of the same class and stand for the same version of the same
   * item (same id and version id). A bean without an id equals only itself.
   */
  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    // Compares exact classes rather than using instanceof. A Document never equals a plain Content
    // with the same ids, and equality stays symmetric.
    if (other == null || other.getClass() != getClass()) {
      return false;
    }
    Content that = (Content) other;
    // A null id makes this false even against another bean without an id. When both logs are null,
    // beans with the same id match.
    return id != null && id.equals(that.id) && Objects.equals(log, that.log);
  }

  @Override
  public int hashCode() {
    // Must agree with equals: beans without an id hash by identity. Setting the id or log after
    // the bean is in a hash set changes its hash, and the set no longer finds it.
    return id == null ? System.identityHashCode(this) : Objects.hash(id, log);
  }
}
