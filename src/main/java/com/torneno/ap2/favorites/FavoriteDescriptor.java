package com.torneno.ap2.favorites;

import com.torneno.suiteapi.content.Content;

/**
 * What the favorites cache keeps of a favorite content item: its id, uuid, name, type and
 * subtype.
 */
public class FavoriteDescriptor {

  private final Long id;
  private final String uuid;
  private final String name;
  private final Integer type;
  private final Integer subtype;

  public FavoriteDescriptor(Content content) {
    // A null id is refused because the id is the key of the favorites cache.
    if (content.getId() == null) {
      throw new IllegalArgumentException("A favorite needs a content id");
    }
    this.id = content.getId();
    this.uuid = content.getUuid();
    this.name = content.getName();
    this.type = content.getType();
    this.subtype = content.getSubtype();
  }

  /**
   * The descriptors of the content items, in the same order.
   */
  public static FavoriteDescriptor[] getFDs(Content[] contents) {
    // An empty array gives an empty array. A null entry throws NullPointerException in the
    // constructor.
    FavoriteDescriptor[] fds = new FavoriteDescriptor[contents.length];
    for (int i = 0; i < contents.length; i++) {
      fds[i] = new FavoriteDescriptor(contents[i]);
    }
    return fds;
  }

  public Long getId() {
    return id;
  }

  public String getUuid() {
    return uuid;
  }

  public String getName() {
    return name;
  }

  public Integer getType() {
    return type;
  }

  public Integer getSubtype() {
    return subtype;
  }
}
