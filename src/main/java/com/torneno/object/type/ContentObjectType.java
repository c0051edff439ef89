package com.torneno.object.type;

/**
 * The content object type: helpers for the bit flags (security, visibility) of content objects.
 */
public final class ContentObjectType {

  private ContentObjectType() {
  }

  /**
   * Whether every bit of flag is set in flags.
   */
  public static boolean containsFlag(int flags, int flag) {
    // Every bit of flag must be set. For example, flags 5 with flag 3 gives false, and flag 0
    // always gives true.
    return (flags & flag) == flag;
  }
}
