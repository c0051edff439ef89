package com.torneno.suiteapi.common;

import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;

/**
 * A reference to an object of the platform by object type and id, e.g. the object a forum is
 * about. The TYPE_* constants are the object type codes; TypedVariable maps them to data types.
 */
public class LocalObject {
  public static final int TYPE_COMMUNITY = 1;
  public static final int TYPE_KNOWLEDGE_CENTER = 2;
  public static final int TYPE_FOLDER = 3;
  public static final int TYPE_DOCUMENT = 4;
  /**
   * Any other content item (rules, applications, ...).
   */
  public static final int TYPE_CONTENT = 5;

  private Integer type;
  private Long id;

  public LocalObject(Integer type, Long id) {
    this.type = type;
    this.id = id;
  }

  /**
   * A reference to the content item, by its content id and the object type of its content type.
   */
  public LocalObject(Content content) {
    // The id is the content id, not a collaboration id, whatever the object type.
    this(typeOf(content.getType()), content.getId());
  }

  private static Integer typeOf(Integer contentType) {
    // A null content type is switched on as 0 instead of failing on unboxing.
    int t = contentType == null ? 0 : contentType.intValue();
    switch (t) {
      case ContentConstants.TYPE_DOCUMENT:
        return TYPE_DOCUMENT;
      case ContentConstants.TYPE_FOLDER:
        return TYPE_FOLDER;
      // All three kinds of knowledge center map to the one object type.
      case ContentConstants.TYPE_PERSONAL_KC:
      case ContentConstants.TYPE_COMMUNITY_KC:
      case ContentConstants.TYPE_KNOWLEDGE_CENTER:
        return TYPE_KNOWLEDGE_CENTER;
      case ContentConstants.TYPE_COMMUNITY:
        return TYPE_COMMUNITY;
      // Every other content type, unknown ones included, is a generic content item.
      default:
        return TYPE_CONTENT;
    }
  }

  /**
   * One of the TYPE_* codes.
   */
  public Integer getType() {
    return type;
  }

  public Long getId() {
    return id;
  }

  /**
   * Only the id can change; the type stays as constructed.
   */
  public void setId(Long id) {
    this.id = id;
  }
}
