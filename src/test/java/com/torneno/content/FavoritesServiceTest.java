/*
 * Drives favorites through ExtendedContentService as the administrator and as alice, then compares
 * what the service reports with the per-user cache that cached reads by reflection. The @Before
 * step empties both users' caches so each test starts from nothing. Each test creates its own
 * knowledge centers and folders through the base class's create.
 */
package com.torneno.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.torneno.ap2.favorites.FavoritesAccessor;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;
import com.torneno.suiteapi.knowledge.KnowledgeFolder;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

/**
 * Favorites through the content service: the engine's favorites and the user's favorites cache
 * (FavoritesAccessor) change together; a knowledge center that needs approval leaves the request
 * pending.
 */
public class FavoritesServiceTest extends ServiceTestBase {

  /**
   * Runs before each test so the cache assertions see only the favorites added by that test.
   */
  @Before
  public void clearCaches() {
    // the cache is server-wide: ids cached by other test classes name other items
    FavoritesAccessor.getFavoritesAccessor(admin()).clearKnowledgeFavoritesCache();
    FavoritesAccessor.getFavoritesAccessor(user("alice")).clearKnowledgeFavoritesCache();
  }

  @Test
  public void addAndRemoveFavoritesKeepTheCache() throws Exception {
    ExtendedContentService ecs = ecs(admin());
    Long kc = create(new KnowledgeCenter(), "fav kc", ContentConstants.KNOWLEDGE_ROOT);
    Long folder = create(new KnowledgeFolder(), "fav folder", kc);
    // Adding both ids in one call must put both in the administrator's cache at once. The later
    // steps check that a single add, a single remove and a batch remove each change the cache the
    // same way they change the engine.
    ecs.addFavorites(new Long[] { kc, folder });
    assertEquals(set(kc, folder), cached("administrator"));
    ecs.removeFavorite(folder);
    assertEquals(set(kc), cached("administrator"));
    ecs.addFavorite(folder);
    ecs.removeFavorites(new Long[] { kc });
    assertEquals(set(folder), cached("administrator"));
    // The answers follow the input order: after kc was removed and folder re-added, kc gives false
    // and folder gives true.
    assertArrayEquals(new Boolean[] { false, true }, ecs.areFavorites(new Long[] { kc, folder }));
  }

  @Test
  public void favoritesForUsersTouchOnlyTheCurrentUsersCacheAndCleanseDropsTheHiddenOnes() throws Exception {
    Long kc = create(new KnowledgeCenter(), "hidden kc", ContentConstants.KNOWLEDGE_ROOT);
    Long open = create(new KnowledgeFolder(), "open folder", ContentConstants.KNOWLEDGE_ROOT);
    ExtendedContentService alice = ecs(user("alice"));
    alice.addFavorite(open);
    // The administrator favorites kc for alice and for itself, but only the caller's cache gains
    // kc; alice's cache still holds only open.
    ecs(admin()).addFavoriteForUsers(kc, new String[] { "alice", "administrator" });
    assertEquals(set(kc), cached("administrator"));
    assertEquals(set(open), cached("alice"));
    // kc is a center alice cannot see, so cleanse drops it from her favorites and returns it. Her
    // cache is left empty even though areFavorites still reports open as a favorite.
    assertArrayEquals(new Long[] { kc }, alice.cleanseFavorites());
    assertEquals(set(), cached("alice"));
    assertArrayEquals(new Boolean[] { false, true }, alice.areFavorites(new Long[] { kc, open }));
    // Removing for the administrator alone empties its cache again.
    ecs(admin()).removeFavoriteForUsers(kc, new String[] { "administrator" });
    assertEquals(set(), cached("administrator"));
  }

  @Test
  public void aKnowledgeCenterThatNeedsApprovalLeavesTheRequestPending() throws Exception {
    Long closed = create(new KnowledgeCenter(), "closed kc", ContentConstants.KNOWLEDGE_ROOT);
    KnowledgeCenter autoApproved = new KnowledgeCenter();
    // Security 2 lets alice's favorite on this center go through without approval; closed keeps
    // the default security.
    autoApproved.setSecurity(2);
    Long open = create(autoApproved, "auto kc", ContentConstants.KNOWLEDGE_ROOT);
    ExtendedContentService alice = ecs(user("alice"));
    // getId() lists the ids left pending approval: none for open, and closed for closed. Only open
    // reaches the cache and the favorites.
    assertEquals(0, alice.addFavorite(open).getId().length);
    assertArrayEquals(new Long[] { closed }, alice.addFavorite(closed).getId());
    assertEquals(set(open), cached("alice"));
    assertArrayEquals(new Boolean[] { false, true }, alice.areFavorites(new Long[] { closed, open }));
    // The request on closed is recorded with alice as the pending user.
    assertArrayEquals(new String[] { "alice" }, ecs(admin()).getPendingUsers(closed));
  }


  /**
   * Builds an unordered expected set. With no arguments it is the empty set that cached returns
   * for a user with no cache entry.
   */
  private static Set<Long> set(Long... ids) {
    return new HashSet<Long>(Arrays.asList(ids));
  }

  /** The ids in the user's favorites cache, which FavoritesAccessor keeps to itself. */
  @SuppressWarnings("unchecked")
  private static Set<Long> cached(String user) throws Exception {
    // Reads the private static map from user name to that user's cached favorites, which are keyed
    // by item id. get(null) works because the field is static.
    Field f = FavoritesAccessor.class.getDeclaredField("KNOWLEDGE_FAVORITES_BY_USER");
    f.setAccessible(true);
    Map<Long, ?> favorites = ((Map<String, Map<Long, ?>>) f.get(null)).get(user);
    // A user never cached yields an empty set. Otherwise the keys are copied, so the result does
    // not change with later cache updates.
    return favorites == null ? set() : new HashSet<Long>(favorites.keySet());
  }
}
