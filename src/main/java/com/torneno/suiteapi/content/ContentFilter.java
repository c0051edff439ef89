package com.torneno.suiteapi.content;

/**
 * Narrows the items that a content service listing returns: by type mask, subtype, the access
 * level the user needs, file extension and attribute values. An unset criterion does not narrow.
 */
public class ContentFilter {

  /**
   * An attribute name with the value the item's attribute must have.
   */
  public static class KeyValue {
    /**
     * Fixed once built, with no setters.
     */
    private final String key;
    private final Object value;

    public KeyValue(String key, Object value) {
      this.key = key;
      this.value = value;
    }

    public String getKey() {
      return key;
    }

    public Object getValue() {
      return value;
    }
  }

  /**
   * For example, TYPE_DOCUMENT | TYPE_FOLDER = 3 accepts documents and folders.
   */
  private Integer typemask;
  private Integer subtype;
  private Integer accessLevel;
  /**
   * Both arrays are kept as given, not copied.
   */
  private String[] extension;
  private KeyValue[] attribute;

  /**
   * The int is boxed, so this constructor never leaves the mask null.
   */
  public ContentFilter(int typeMask) {
    this(Integer.valueOf(typeMask), null);
  }

  /**
   * A null subtype accepts every subtype.
   */
  public ContentFilter(Integer typeMask, Integer subtype) {
    this.typemask = typeMask;
    this.subtype = subtype;
  }

  /**
   * The OR of the accepted type bits.
   */
  public Integer getTypemask() {
    return typemask;
  }

  public void setTypemask(Integer typemask) {
    this.typemask = typemask;
  }

  /**
   * There is no setter, so the subtype can only be set through the constructor.
   */
  public Integer getSubtype() {
    return subtype;
  }

  /**
   * The access level the user must hold on an item: 1 view (the default), 2 edit, 3 administer.
   */
  public Integer getAccessLevel() {
    return accessLevel;
  }

  public void setAccessLevel(Integer accessLevel) {
    this.accessLevel = accessLevel;
  }

  /**
   * Accepted document extensions, lower case, without a dot; null accepts all.
   */
  public String[] getExtension() {
    return extension;
  }

  public void setExtension(String[] extension) {
    this.extension = extension;
  }

  /**
   * Attribute values an item must have, all of them; null accepts all.
   */
  public KeyValue[] getAttribute() {
    return attribute;
  }

  public void setAttribute(KeyValue[] attribute) {
    this.attribute = attribute;
  }
}
