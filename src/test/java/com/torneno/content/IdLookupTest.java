/*
 * Checks IdByUuidCache and CollabContentIdConverter against items that the administrator creates
 * with fixed uuids. The cache test shows an entry outliving the item it names until the cache is
 * cleared, and shows that a failed lookup leaves nothing behind. The converter test maps single
 * ids, arrays and LocalObject arrays, and nulls any id whose item is not of the type asked.
 */
package com.torneno.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torneno.content.util.CollabContentIdConverter;
import com.torneno.suiteapi.common.LocalObject;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;
import com.torneno.suiteapi.knowledge.KnowledgeFolder;
import com.torneno.type.AppianTypeLong;

import org.junit.Test;

/**
 * The cache of ids by uuid, and ids converted between the collaboration and content repositories.
 */
public class IdLookupTest extends ServiceTestBase {

  /**
   * The uuid doubles as the item's name.
   */
  private static Long createWithUuid(Content c, String uuid, Long parent) throws Exception {
    c.setName(uuid);
    c.setUuid(uuid);
    c.setParent(parent);
    return ecs(admin()).create(c, ContentConstants.UNIQUE_NONE);
  }

  @Test
  public void idsByUuidAreCachedUntilCleared() throws Exception {
    Long first = createWithUuid(new KnowledgeCenter(), "cached-kc", ContentConstants.KNOWLEDGE_ROOT);
    assertEquals(first, IdByUuidCache.getIdByUuidFromCache(admin(), "cached-kc"));
    // Deleting does not evict the entry: the next lookup still returns first.
    ecs(admin()).delete(first, false);
    assertEquals(first, IdByUuidCache.getIdByUuidFromCache(admin(), "cached-kc"));
    IdByUuidCache.clearIdByUuidCache();
    // After the clear the lookup goes to the store, where the deleted item is no longer found.
    assertNull(IdByUuidCache.getIdByUuidFromCache(admin(), "cached-kc"));
    // a miss is not cached
    Long second = createWithUuid(new KnowledgeCenter(), "cached-kc", ContentConstants.KNOWLEDGE_ROOT);
    // The same uuid now names a new item and the lookup finds second, so the earlier null was not
    // cached. This overload takes the service instead of the context.
    assertEquals(second, IdByUuidCache.getIdByUuidFromCache(ecs(admin()), "cached-kc"));
  }

  @Test
  public void collaborationAndContentIdsConvertBothWays() throws Exception {
    Long kc = createWithUuid(new KnowledgeCenter(), "collab-kc", ContentConstants.KNOWLEDGE_ROOT);
    Long folder = createWithUuid(new KnowledgeFolder(), "collab-folder", kc);
    assertEquals(kc, CollabContentIdConverter.toContent(AppianTypeLong.KNOWLEDGE_CENTER, kc));
    assertEquals(folder, CollabContentIdConverter.toCollab(AppianTypeLong.FOLDER, folder));
    // The knowledge root passes as a community id, but kc is not a community, so its slot becomes
    // null.
    assertArrayEquals(new Long[] { ContentConstants.KNOWLEDGE_ROOT, null },
        (Long[]) CollabContentIdConverter.toCollab(AppianTypeLong.LIST_OF_COMMUNITY, new Long[] { ContentConstants.KNOWLEDGE_ROOT, kc }));
    // Going the other way for folders, kc is not a folder and becomes null, while folder is kept.
    assertArrayEquals(new Long[] { null, folder }, (Long[]) CollabContentIdConverter.toContent(AppianTypeLong.LIST_OF_FOLDER, new Long[] { kc, folder }));

    LocalObject asKc = new LocalObject(LocalObject.TYPE_KNOWLEDGE_CENTER, folder);
    LocalObject asDoc = new LocalObject(LocalObject.TYPE_DOCUMENT, folder);
    // The array is converted in place and the returned value is discarded. Each LocalObject is
    // judged by its own type.
    CollabContentIdConverter.toCollab(AppianTypeLong.LIST_OF_DOCUMENT_OR_FOLDER, new LocalObject[] { asKc, asDoc });
    // folder, typed as a knowledge center, does not match, so its id is cleared.
    assertNull(asKc.getId());
    assertEquals(folder, asDoc.getId()); // not a collaboration type
  }
}
