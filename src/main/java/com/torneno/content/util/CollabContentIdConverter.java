package com.torneno.content.util;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.collaboration.CommunityService;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.collaboration.KnowledgeCenterService;
import com.torneno.suiteapi.common.LocalObject;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.process.TypedVariable;
import com.torneno.type.AppianTypeLong;

import java.util.HashMap;
import java.util.Map;

/**
 * Convert between IDs for the collaboration and content repositories.
 */
public final class CollabContentIdConverter {

  /**
   * Maps a single ID, or an array of IDs, between the two repositories; implementations choose the
   * form with an instanceof check on the argument.
   */
  private interface IdConverter {
    Object toContent(Object id);
    Object toCollab(Object id);
  }

  /**
   * Keyed by datatype ID; each single type and its list type share one converter instance, since
   * each converter handles both a scalar and an array.
   */
  private static final Map<Long, IdConverter> ID_CONVERTERS;

  static {
    // Built once at class load; the collaboration converters fetch admin-context services here, so
    // loading this class needs a working ServiceLocator.
    CommunityConverter cc = new CommunityConverter();
    KcConverter kcc = new KcConverter();
    FolderConverter fc = new FolderConverter();
    LocalObjectConverter loc = new LocalObjectConverter();

    ID_CONVERTERS = new HashMap<Long, IdConverter>();
    ID_CONVERTERS.put(AppianTypeLong.COMMUNITY, cc);
    ID_CONVERTERS.put(AppianTypeLong.KNOWLEDGE_CENTER, kcc);
    ID_CONVERTERS.put(AppianTypeLong.FOLDER, fc);
    ID_CONVERTERS.put(AppianTypeLong.DOCUMENT_OR_FOLDER, loc);
    ID_CONVERTERS.put(AppianTypeLong.LIST_OF_COMMUNITY, cc);
    ID_CONVERTERS.put(AppianTypeLong.LIST_OF_KNOWLEDGE_CENTER, kcc);
    ID_CONVERTERS.put(AppianTypeLong.LIST_OF_FOLDER, fc);
    ID_CONVERTERS.put(AppianTypeLong.LIST_OF_DOCUMENT_OR_FOLDER, loc);
  }

  /**
   * Convert the collaboration ID of the given LocalObject to the corresponding
   * content ID.  The LocalObject is modified in place with the converted ID.
   * Non-collaboration types are not changed.
   */
  public static void toContent(LocalObject lo) {
    if (lo.getId() == null) {
      return;
    }
    // A null datatype means the LocalObject type has no mapping, so the ID is left as is.
    Long datatypeId = getDatatypeIdForLocalObjectType(lo);
    if (datatypeId == null) {
      return;
    }

    // Only Long IDs are expected; an unmapped datatype returns the value unchanged, which must
    // still be a Long or this cast fails.
    Long convertedValue = (Long) toContent(datatypeId, lo.getId());

    lo.setId(convertedValue);
  }

  /**
   * Convert the content ID of the given LocalObject to the corresponding
   * collaboration ID.  The LocalObject is modified in place with the converted ID.
   * Non-collaboration types are not changed.
   */
  public static void toCollab(LocalObject lo) {
    if (lo.getId() == null) {
      return;
    }
    Long datatypeId = getDatatypeIdForLocalObjectType(lo);
    if (datatypeId == null) {
      return;
    }

    Long convertedValue = (Long) toCollab(datatypeId, lo.getId());

    lo.setId(convertedValue);
  }

  private static Long getDatatypeIdForLocalObjectType(LocalObject lo) {
    Integer loType = lo.getType();
    // A return of -1 marks a LocalObject type with no datatype mapping.
    int typeInt = TypedVariable.getTypeFromObjectTypeMappingType(loType);

    // only LocalObject subtypes with a defined mapping are supported;
    // anything else is assumed to already be in the right format (a special case!)
    if (typeInt == -1) {
      return null;
    }
    return Long.valueOf(typeInt);
  }

  /**
   * Convert the collaboration ID to a content ID.
   * @param  datatypeId  - The type ID of the type which the id represents.
   * @param  value - A collaboration ID representing either
   *                 the starting point folder
   *                 or a list of matching docs/folders
   * @return the corresponding content ID
   */
  public static Object toContent(Long datatypeId, Object value) {
    // Null values and datatypes with no converter pass through unchanged, so callers can send any
    // type through here.
    if (value != null && ID_CONVERTERS.containsKey(datatypeId)) {
      IdConverter c = ID_CONVERTERS.get(datatypeId);
      return c.toContent(value);
    }
    return value;
  }

  /**
   * Convert the content ID to a collaboration ID.
   * @param  datatypeId - The type ID of the type which the id represents.
   * @param  value  - A content ID representing either
   *                 the starting point folder
   *                 or a list of matching docs/folders
   * @return the corresponding collaboration ID
   */
  public static Object toCollab(Long datatypeId, Object value) {
    if (value != null && ID_CONVERTERS.containsKey(datatypeId)) {
      IdConverter c = ID_CONVERTERS.get(datatypeId);
      return c.toCollab(value);
    }
    return value;
  }

  private static class CommunityConverter implements IdConverter {
    private final CommunityService adminCs;

    private CommunityConverter() {
      ServiceContext adminSc = ServiceLocator.getAdministratorServiceContext();
      adminCs = ServiceLocator.getCommunityService(adminSc);
    }

    @Override
    public Object toContent(Object value) {
      // Anything that is not a Long is treated as a Long[] (the list datatype); any other type
      // throws ClassCastException.
      if (value instanceof Long) {
        return adminCs.getContentIdForCommunityId((Long) value);
      }
      return adminCs.getContentIdsForCommunityIds((Long[]) value);
    }

    @Override
    public Object toCollab(Object value) {
      if (value instanceof Long) {
        return adminCs.getCommunityIdForContentId((Long) value);
      }
      return adminCs.getCommunityIdsForContentIds((Long[]) value);
    }

  }

  private static class KcConverter implements IdConverter {
    private final KnowledgeCenterService adminKcs;

    private KcConverter() {
      ServiceContext adminSc = ServiceLocator.getAdministratorServiceContext();
      adminKcs = ServiceLocator.getKnowledgeCenterService(adminSc);
    }

    @Override
    public Object toContent(Object value) {
      if (value instanceof Long) {
        return adminKcs.getContentIdForKnowledgeCenterId((Long) value);
      }
      return adminKcs.getContentIdsForKnowledgeCenterIds((Long[]) value);
    }

    @Override
    public Object toCollab(Object value) {
      if (value instanceof Long) {
        return adminKcs.getKnowledgeCenterIdForContentId((Long) value);
      }
      return adminKcs.getKnowledgeCenterIdsForContentIds((Long[]) value);
    }

  }

  private static class FolderConverter implements IdConverter {
    private final FolderService adminFs;

    private FolderConverter() {
      ServiceContext adminSc = ServiceLocator.getAdministratorServiceContext();
      adminFs = ServiceLocator.getFolderService(adminSc);
    }

    @Override
    public Object toContent(Object value) {
      if (value instanceof Long) {
        return adminFs.getContentIdForFolderId((Long) value);
      }
      return adminFs.getContentIdsForFolderIds((Long[]) value);
    }

    @Override
    public Object toCollab(Object value) {
      if (value instanceof Long) {
        return adminFs.getFolderIdForContentId((Long) value);
      }
      return adminFs.getFolderIdsForContentIds((Long[]) value);
    }

  }

  /**
   * Converts LocalObjects in place by recursing into the public per-object methods, and returns
   * the same reference it was given.
   */
  private static class LocalObjectConverter implements IdConverter {

    @Override
    public Object toContent(Object value) {
      if (value instanceof LocalObject) {
        CollabContentIdConverter.toContent((LocalObject) value);
      } else {
        // Array elements are converted one by one; elements with a null ID or an unmapped type are
        // skipped by the callee.
        LocalObject[] los = (LocalObject[]) value;
        for (LocalObject lo : los) {
          CollabContentIdConverter.toContent(lo);
        }
      }
      return value;
    }

    @Override
    public Object toCollab(Object value) {
      if (value instanceof LocalObject) {
        CollabContentIdConverter.toCollab((LocalObject) value);
      } else {
        LocalObject[] los = (LocalObject[]) value;
        for (LocalObject lo : los) {
          CollabContentIdConverter.toCollab(lo);
        }
      }
      return value;
    }

  }
}
