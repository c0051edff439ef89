package com.torneno.suiteapi.process;

import com.torneno.suiteapi.common.LocalObject;
import com.torneno.type.AppianTypeLong;

/**
 * Helpers between object type codes and data types.
 */
public final class TypedVariable {

  /**
   * Private, so the class holds only the static helper and is never instantiated.
   */
  private TypedVariable() {
  }

  /**
   * The data type id of a LocalObject type code (see the LocalObject.TYPE_* constants), or -1 when
   * the type has no data type.
   */
  public static int getTypeFromObjectTypeMappingType(Integer localObjectType) {
    if (localObjectType == null) {
      // Null gives -1, the same as an unmapped type, so callers need test only for -1.
      return -1;
    }
    switch (localObjectType.intValue()) {
      case LocalObject.TYPE_COMMUNITY:
        return AppianTypeLong.COMMUNITY.intValue();
      case LocalObject.TYPE_KNOWLEDGE_CENTER:
        return AppianTypeLong.KNOWLEDGE_CENTER.intValue();
      case LocalObject.TYPE_FOLDER:
        return AppianTypeLong.FOLDER.intValue();
      case LocalObject.TYPE_DOCUMENT:
        return AppianTypeLong.DOCUMENT.intValue();
      default:
        // Any other type code, including content types without a data type, gives -1.
        return -1;
    }
  }
}
