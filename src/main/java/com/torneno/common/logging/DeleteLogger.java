package com.torneno.common.logging;

import org.apache.log4j.Logger;

/**
 * Audit log of deleted content: one entry per delete, naming the ids, types and names of the
 * items removed and the user who removed them. It writes through a logger of its own name, so
 * the logging configuration can send it to a file of its own.
 */
public final class DeleteLogger {

  /**
   * The logger name is fixed rather than taken from the class, so the logging configuration must
   * use this exact name to route the audit entries.
   */
  private static final Logger LOG = Logger.getLogger("com.torneno.audit.content-deletes");

  private DeleteLogger() {
  }

  /**
   * Lets callers skip building the joined strings when no entry would be written.
   */
  public static boolean isInfoEnabled() {
    return LOG.isInfoEnabled();
  }

  /**
   * Logs one delete. Nothing is written while the audit logger is below info.
   *
   * @param ids the comma-joined ids of the deleted items
   * @param types the comma-joined types of the deleted items, in the same order
   * @param names the comma-joined names of the deleted items, in the same order
   * @param username the user who deleted them
   */
  public static void logInfo(String ids, String types, String names, String username) {
    if (LOG.isInfoEnabled()) {
      LOG.info("Content deleted. Ids: [" + ids + "]. Types: [" + types + "]. Names: [" + names + "]. User: ["
          + username + "].");
    }
  }
}
