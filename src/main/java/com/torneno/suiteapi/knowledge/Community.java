package com.torneno.suiteapi.knowledge;

import com.torneno.suiteapi.content.Container;

/**
 * A community: a container of knowledge centers and other communities (type 16).
 */
public class Community extends Container {
  private static final long serialVersionUID = 1L;

  public Community() {
    // Fixes the type to community; a later setType call would override it.
    setType(Integer.valueOf(TYPE_COMMUNITY));
  }
}
