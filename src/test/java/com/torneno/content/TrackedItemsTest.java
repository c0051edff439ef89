/*
 * Tests alice's tracked items. She has three favorites: a knowledge center under the knowledge
 * root, a folder inside it, and a folder under the system rules root. The list is read two at a
 * time with a bookmark, then filtered to what lies under the knowledge root. bob, who has no
 * favorites, is the empty case.
 */
package com.torneno.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.torneno.common.paging.ResultPageWithBookmark;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.Folder;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;
import com.torneno.suiteapi.knowledge.KnowledgeFolder;

import org.junit.Test;

/**
 * A user's tracked items (favorites): all of them, paged by bookmark, or only those under the
 * knowledge root.
 */
public class TrackedItemsTest extends ServiceTestBase {


  @Test
  public void trackedItemsAllAndUnderTheKnowledgeRoot() throws Exception {
    KnowledgeCenter open = new KnowledgeCenter();
    open.setSecurity(2); // access requests granted at once
    Long kc = create(open, "tracked kc", ContentConstants.KNOWLEDGE_ROOT);
    Long folder = create(new KnowledgeFolder(), "tracked folder", kc);
    Folder rules = new Folder();
    rules.setSubtype(1);
    // The rules folder is created under the system rules root, so it lies outside the knowledge
    // root and is the item that the filter drops.
    Long outside = create(rules, "tracked rules", ecs(admin()).getIdByUuid("SYSTEM_RULES_ROOT"));
    ExtendedContentService alice = ecs(user("alice"));
    // Favorites are added as outside, kc, folder, yet the first page expects kc and folder. The
    // expected order is not the order of adding.
    alice.addFavorites(new Long[] { outside, kc, folder });

    // A null bookmark starts the list. With 3 favorites and a page size of 2, the first page holds
    // two items while getAvailableItems still reports all three.
    ResultPageWithBookmark first = alice.getTrackedItemsAll(null, 2);
    assertArrayEquals(new Long[] { kc, folder }, first.getResults());
    assertEquals(3, first.getAvailableItems());
    // The bookmark from the first page continues after it, so the second page holds only the one
    // favorite that is left.
    assertArrayEquals(new Long[] { outside }, alice.getTrackedItemsAll(first.getBookmark(), 2).getResults());
    // the items outside the knowledge root are left out
    assertArrayEquals(new Long[] { kc, folder }, alice.getTrackedItemsFilterCollabContent(null, 10).getResults());
    // bob added no favorites, so the filtered page gives an empty array rather than null.
    assertArrayEquals(new Long[0], ecs(user("bob")).getTrackedItemsFilterCollabContent(null, 10).getResults());
  }
}
