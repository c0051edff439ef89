package com.torneno.record.ui;

/**
 * A content object named by its kind, uuid and version, as an opaque URL carries it.
 */
public class ContentUuidWithType {

  /**
   * The kinds of content, with the type code that the content engine gives each.
   */
  public enum ContentType {
    /**
     * The codes are distinct powers of two, one bit per kind. Each code is written into opaque
     * ids, so changing a code changes the ids made for that kind.
     */
    DOCUMENT((short) 1),
    FOLDER((short) 2),
    PERSONAL_KNOWLEDGE_CENTER((short) 4),
    KNOWLEDGE_CENTER((short) 8),
    COMMUNITY((short) 16),
    RULE((short) 32),
    APPLICATION((short) 64),
    CUSTOM((short) 128);

    private final short id;

    ContentType(short id) {
      this.id = id;
    }

    /**
     * The type code.
     */
    public short getId() {
      return id;
    }

    /**
     * The kind with the type code.
     *
     * @throws IllegalArgumentException when no kind has the code
     */
    public static ContentType valueFromId(short id) {
      // Searches by code because the codes are bit values, not ordinals. For example, code 4 is
      // PERSONAL_KNOWLEDGE_CENTER, whose ordinal is 2.
      for (ContentType type : values()) {
        if (type.id == id) {
          return type;
        }
      }
      throw new IllegalArgumentException("No content type has the code " + id);
    }
  }

  private final ContentType contentType;
  private final String uuid;
  private final Integer version;

  /**
   * @param version the version number, or a version constant (e.g. VERSION_CURRENT); null for
   *          none
   */
  public ContentUuidWithType(ContentType contentType, String uuid, Integer version) {
    // An empty uuid is refused as well as a null one. The version alone may be null.
    if (contentType == null || uuid == null || uuid.isEmpty()) {
      throw new IllegalArgumentException("Content needs a type and a uuid: " + contentType + ", " + uuid);
    }
    this.contentType = contentType;
    this.uuid = uuid;
    this.version = version;
  }

  public ContentType getContentType() {
    return contentType;
  }

  public String getUuid() {
    return uuid;
  }

  public Integer getVersion() {
    return version;
  }
}
