package com.torneno.asi.components.hierarchy;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Keeps the session's cached trees in step with changes made to content.
 */
public final class HierarchyUtil {
  private static final Logger LOG = Logger.getLogger(HierarchyUtil.class);

  private HierarchyUtil() {
  }

  /**
   * Drops the session's cached tree entries that a delete or move changed: the children of the
   * parent that lost (or gained) content of the given type, and the lists holding the parent's
   * node, so the trees build them again when next shown.
   *
   * @param parentId the container whose children changed; nothing is dropped when null
   * @param contentType the type code of the content deleted or moved
   */
  public static void refreshContentHierarchies(HttpSession session, Long parentId, int contentType) {
    // Returns before getInstance, so a change with no parent makes no cache for the session.
    if (session == null || parentId == null) {
      return;
    }
    HierarchyCache.getInstance(session).dropChildrenChanged(parentId, contentType);
    // The guard spares building the message when debug is off.
    if (LOG.isDebugEnabled()) {
      LOG.debug("Dropped cached tree entries of container " + parentId + " for content type " + contentType);
    }
  }
}
