package com.torneno.suiteapi.forums;

/**
 * The forums service that keeps the forums themselves.
 */
public interface DiscussionMetadataCoreService {
  /**
   * Creates the forum and returns its id.
   */
  Long createForum(Forum forum);
}
