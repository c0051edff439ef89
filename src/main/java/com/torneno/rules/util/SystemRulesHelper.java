package com.torneno.rules.util;

import com.torneno.content.ExtendedContentService;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Keeps the rules engine's copies of the system rules in step with the content repository. A system
 * rule is a rule whose uuid starts with "SYSTEM_", the mark of system content; the engine holds it
 * registered, so a delete or move of one is followed by a catch-up of that rule, through which the
 * engine reads its new state (gone, or in its new folder).
 */
public final class SystemRulesHelper {
  private static final Logger LOG = Logger.getLogger(SystemRulesHelper.class);

  /** Uuid prefix of system content. */
  public static final String SYSTEM_UUID_PREFIX = "SYSTEM_";
  private static final String EXTENDED_CONTENT_SERVICE = "extended-content-service";

  private SystemRulesHelper() {
  }

  /**
   * After a delete: when the deleted content was a system rule, has the engine catch it up, with the
   * administrator's context since the rule is system-wide.
   */
  public static void maybeDeleteSystemRule(Content content) {
    // isSystemRule returns false for null content, so a null argument returns here at once.
    if (!isSystemRule(content)) {
      return;
    }
    LOG.info("System rule " + content.getUuid() + " (id " + content.getId() + ") was deleted; catching it up");
    // Always uses the administrator's context, whatever the caller's. The catch-up is given the id
    // of the deleted rule.
    extendedContentService(ServiceLocator.getAdministratorServiceContext())
        .catchupMissingRules(new Long[] {content.getId()});
  }

  /**
   * After a move: has the engine catch up the system rules among the moved contents that now lie
   * in the new parent (read again through cs, so a rule the move left in place is not caught up).
   *
   * @param folderId the folder the contents were moved out of (null for a plain move); only logged,
   *          since rules are never links
   * @param contents the moved contents as they were before the move
   */
  public static void maybeMoveSystemRules(Long folderId, Long newParentId, Content[] contents, ContentService cs,
      ServiceContext sc) throws InvalidContentException, InvalidVersionException, PrivilegeException {
    // Filters on the contents as they were before the move, so only system rules are read again.
    List<Long> systemRuleIds = new ArrayList<Long>();
    for (Content content : contents) {
      if (isSystemRule(content)) {
        systemRuleIds.add(content.getId());
      }
    }
    if (systemRuleIds.isEmpty()) {
      return;
    }
    // The current versions are needed because contents still carries the parents from before the
    // move.
    Content[] current = cs.getVersions(systemRuleIds.toArray(new Long[systemRuleIds.size()]),
        ContentConstants.VERSION_CURRENT);
    List<Long> movedIds = new ArrayList<Long>();
    for (Content content : current) {
      // A null newParentId matches nothing, so nothing is caught up. A rule still outside the new
      // parent is also skipped.
      if (newParentId != null && newParentId.equals(content.getParent())) {
        movedIds.add(content.getId());
      }
    }
    if (movedIds.isEmpty()) {
      return;
    }
    Long[] ids = movedIds.toArray(new Long[movedIds.size()]);
    LOG.info("System rules " + Arrays.toString(ids) + " were moved" + (folderId != null ? " out of folder " + folderId : "")
        + " into " + newParentId + "; catching them up");
    // Uses the caller's context, unlike the delete, which uses the administrator's.
    extendedContentService(sc).catchupMissingRules(ids);
  }

  private static boolean isSystemRule(Content content) {
    // A null type or uuid counts as not a system rule instead of throwing. The prefix test is
    // case-sensitive: "SYSTEM_X" matches, "system_x" does not.
    return content != null && content.getType() != null
        && content.getType().intValue() == ContentConstants.TYPE_RULE
        && content.getUuid() != null && content.getUuid().startsWith(SYSTEM_UUID_PREFIX);
  }

  private static ExtendedContentService extendedContentService(ServiceContext sc) {
    // The cast throws ClassCastException if the service registered under this name is of another
    // type.
    return (ExtendedContentService) ServiceLocator.getService(sc, EXTENDED_CONTENT_SERVICE);
  }
}
