/*
 * Stand-in for the platform's forums server, the engine behind DiscussionMetadataCoreService: it
 * keeps the forums created for content (DiscussContentAction) in its section of the repository,
 * each under a new id.
 */
package com.torneno.engine;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.LocalObject;
import com.torneno.suiteapi.forums.Forum;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Stores forums.
 */
public class ForumsEngine {
  private static final Logger LOG = Logger.getLogger(ForumsEngine.class);
  private static final String SECTION = "forums";

  /**
   * Made per service context, which it does not need: a forum names its creator itself.
   */
  public ForumsEngine(ServiceContext sc) {
  }

  /**
   * Stores the forum and returns its new id.
   */
  public Long createForum(Forum forum) {
    StoredForum stored = new StoredForum(forum);
    Long id = Repository.write(repo -> {
      Long newId = Long.valueOf(repo.nextId());
      Map<Long, StoredForum> forums = repo.section(SECTION, HashMap<Long, StoredForum>::new);
      forums.put(newId, stored);
      return newId;
    });
    LOG.info("Created forum " + id + " \"" + forum.getName() + "\" for " + forum.getCreator());
    return id;
  }

  /**
   * A forum as stored: its fields, and the objects it is about as object types and ids.
   */
  private static final class StoredForum implements Serializable {
    private static final long serialVersionUID = 1L;
    final String name;
    final String creator;
    final Timestamp dateCreated;
    final boolean publicForum;
    final boolean allowAnonymousPosting;
    final Integer[] relatedTypes;
    final Long[] relatedIds;

    StoredForum(Forum forum) {
      name = forum.getName();
      creator = forum.getCreator();
      dateCreated = forum.getDateCreated();
      publicForum = forum.isPublicForum();
      allowAnonymousPosting = forum.isAllowAnonymousPosting();
      LocalObject[] relateds = forum.getRelateds() == null ? new LocalObject[0] : forum.getRelateds();
      relatedTypes = new Integer[relateds.length];
      relatedIds = new Long[relateds.length];
      for (int i = 0; i < relateds.length; i++) {
        relatedTypes[i] = relateds[i].getType();
        relatedIds[i] = relateds[i].getId();
      }
    }
  }
}
