package com.torneno.ap2.favorites;

import com.torneno.services.ServiceContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cache of one user's knowledge favorites (documents, folders, knowledge centers and
 * communities that the user marked as favorites), kept server-wide per user name and updated as
 * favorites are added and removed.
 */
public class FavoritesAccessor {

  /**
   * The cached favorites of each user, by content id.
   */
  private static final Map<String, Map<Long, FavoriteDescriptor>> KNOWLEDGE_FAVORITES_BY_USER = new ConcurrentHashMap<>();

  private final String username;

  /**
   * The constructor is private, so accessors come only from getFavoritesAccessor, keyed by the
   * user name.
   */
  private FavoritesAccessor(String username) {
    this.username = username;
  }

  /**
   * The accessor of the context's user.
   */
  public static FavoritesAccessor getFavoritesAccessor(ServiceContext sc) {
    // Each call gives a new accessor, but all accessors of one name share the same cached map.
    return new FavoritesAccessor(sc.getName());
  }

  public void addOrUpdateFavoriteInCache(FavoriteDescriptor fd) {
    // Putting by id replaces an earlier descriptor of the same content.
    favorites().put(fd.getId(), fd);
  }

  public void addOrUpdateFavoritesInCache(FavoriteDescriptor[] fds) {
    Map<Long, FavoriteDescriptor> favorites = favorites();
    for (FavoriteDescriptor fd : fds) {
      favorites.put(fd.getId(), fd);
    }
  }

  public void removeFavoriteFromCache(FavoriteDescriptor fd) {
    favorites().remove(fd.getId());
  }

  public void removeFavoritesFromCache(FavoriteDescriptor[] fds) {
    Map<Long, FavoriteDescriptor> favorites = favorites();
    for (FavoriteDescriptor fd : fds) {
      favorites.remove(fd.getId());
    }
  }

  /**
   * Drops everything cached of the user's knowledge favorites.
   */
  public void clearKnowledgeFavoritesCache() {
    // This removes the user's whole map. The next change creates an empty one.
    KNOWLEDGE_FAVORITES_BY_USER.remove(username);
  }

  private Map<Long, FavoriteDescriptor> favorites() {
    // computeIfAbsent on the concurrent map makes one map per user, even when first calls come at
    // the same time.
    return KNOWLEDGE_FAVORITES_BY_USER.computeIfAbsent(username, name -> new ConcurrentHashMap<>());
  }
}
