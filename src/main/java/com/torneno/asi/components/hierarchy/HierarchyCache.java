package com.torneno.asi.components.hierarchy;

import com.torneno.suiteapi.content.Content;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * The children that the trees of one session have built, kept in the session so that a tree asks
 * its node builder only once per expanded node. Each tree is cached under its own name, with the
 * mask of the content types it shows.
 */
public class HierarchyCache {
  /**
   * The key is this class's name, so every caller on a session finds the same attribute.
   */
  private static final String SESSION_ATTRIBUTE = HierarchyCache.class.getName();

  /** Tree name to its cached children. */
  private final Map<String, Tree> trees = new HashMap<String, Tree>();

  /**
   * The session's cache, created on first use.
   */
  public static HierarchyCache getInstance(HttpSession session) {
    // The class lock makes the lookup and the store one step, so two requests of one session
    // arriving together share one cache instead of each storing its own. The lock is shared by all
    // sessions.
    synchronized (HierarchyCache.class) {
      HierarchyCache cache = (HierarchyCache) session.getAttribute(SESSION_ATTRIBUTE);
      if (cache == null) {
        cache = new HierarchyCache();
        session.setAttribute(SESSION_ATTRIBUTE, cache);
      }
      return cache;
    }
  }

  /**
   * The children cached for a node of a tree, or null when they have not been built.
   */
  public synchronized Node[] getChildren(String treeName, String nodeId) {
    Tree tree = trees.get(treeName);
    return tree == null ? null : tree.children.get(nodeId);
  }

  /**
   * Caches the children built for a node of a tree.
   *
   * @param typeMask the content types the tree shows (e.g. 30 for containers only, 255 for all),
   *          which decides the changes that drop its entries
   */
  public synchronized void putChildren(String treeName, int typeMask, String nodeId, Node[] children) {
    Tree tree = trees.get(treeName);
    // A tree name reused with another mask starts over empty. Entries built for the old mask are
    // then neither served nor dropped by the wrong types.
    if (tree == null || tree.typeMask != typeMask) {
      tree = new Tree(typeMask);
      trees.put(treeName, tree);
    }
    tree.children.put(nodeId, children);
  }

  /**
   * Drops what a change to the children of a container makes stale, in every tree that shows
   * content of the changed type: the container's children and the cached lists holding the
   * container's own node, whose has-children flag may have changed.
   *
   * @param contentType the type code of the content added to or removed from the container
   */
  public synchronized void dropChildrenChanged(Long containerId, int contentType) {
    String nodeId = containerId.toString();
    for (Tree tree : trees.values()) {
      // Bitwise test: a tree with mask 30 skips a change of type 1, since 30 & 1 is 0. A mask of
      // 255 takes every type up to 128.
      if ((tree.typeMask & contentType) == 0) {
        continue;
      }
      tree.children.remove(nodeId);
      // Removing through the iterator lets the walk drop lists as it goes. Removing through the
      // map here would throw ConcurrentModificationException.
      for (Iterator<Node[]> lists = tree.children.values().iterator(); lists.hasNext();) {
        if (holds(lists.next(), containerId)) {
          lists.remove();
        }
      }
    }
  }

  private static boolean holds(Node[] nodes, Long contentId) {
    if (nodes == null) {
      return false;
    }
    for (Node node : nodes) {
      // Only nodes showing a Content can match. Nodes with other data, or null entries, never
      // count as the container.
      if (node != null && node.getData() instanceof Content
          && contentId.equals(((Content) node.getData()).getId())) {
        return true;
      }
    }
    return false;
  }

  /** The cached children of one tree. */
  private static final class Tree {
    final int typeMask;
    /** Node id to its children. */
    final Map<String, Node[]> children = new HashMap<String, Node[]>();

    Tree(int typeMask) {
      this.typeMask = typeMask;
    }
  }
}
