/*
 * Stand-in for the platform's collaboration server, the engine behind KnowledgeCenterService,
 * CommunityService and FolderService: knowledge centers, communities and folders as the
 * collaboration services see them, over the content items of the Repository. A collaboration id
 * is the content id of the same item, so the conversions check the item's type and hand back its
 * (item) id, null where the id names no item of that type.
 */
package com.torneno.engine;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.collaboration.Folder;
import com.torneno.suiteapi.collaboration.KnowledgeCenter;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import org.apache.log4j.Logger;

/**
 * The collaboration services for the context's user. Bits read from the content items (as
 * ContentEngine sets them): a knowledge center's visibility 1, listed to users without access
 * (searchable); its security 2, a request for read access is granted at once; visibility 8, private
 * to its creator (the personal knowledge center).
 */
public class CollaborationEngine {
  private static final Logger LOG = Logger.getLogger(CollaborationEngine.class);
  static final int PRIVATE_TO_CREATOR = 8;

  private final ServiceContext sc;

  public CollaborationEngine(ServiceContext sc) {
    this.sc = sc;
  }

  /* ----------------- Knowledge centers ------------------------ */

  /**
   * Creates the user's personal knowledge center (type 4, private to its creator, in the knowledge
   * root, named after the user) through the user's content service, unless the user has one.
   */
  public void createPrivateKnowledgeCenter() {
    String user = sc.getName();
    Repository.write(repo -> {
      for (Content c : repo.children(ContentConstants.KNOWLEDGE_ROOT)) {
        if (c.getType().intValue() == ContentConstants.TYPE_PERSONAL_KC && user.equals(c.getCreator()) && (c.getVisibility() & PRIVATE_TO_CREATOR) != 0) {
          return c.getId();
        }
      }
      com.torneno.suiteapi.knowledge.KnowledgeCenter kc = new com.torneno.suiteapi.knowledge.KnowledgeCenter();
      kc.setType(Integer.valueOf(ContentConstants.TYPE_PERSONAL_KC));
      kc.setVisibility(PRIVATE_TO_CREATOR);
      kc.setParent(ContentConstants.KNOWLEDGE_ROOT);
      kc.setName(user);
      try {
        Long id = ServiceLocator.getContentService(sc).create(kc, ContentConstants.UNIQUE_NONE);
        LOG.info("Created the personal knowledge center " + id + " of " + user);
        return id;
      } catch (AppianException e) {
        throw new IllegalStateException("Cannot create the personal knowledge center of " + user, e);
      }
    });
  }

  public Long getContentIdForKnowledgeCenterId(Long knowledgeCenterId) {
    return convert(new Long[] { knowledgeCenterId }, ContentConstants.TYPE_KNOWLEDGE_CENTER)[0];
  }

  public Long[] getContentIdsForKnowledgeCenterIds(Long[] knowledgeCenterIds) {
    return convert(knowledgeCenterIds, ContentConstants.TYPE_KNOWLEDGE_CENTER);
  }

  public Long getKnowledgeCenterIdForContentId(Long contentId) {
    return convert(new Long[] { contentId }, ContentConstants.TYPE_KNOWLEDGE_CENTER)[0];
  }

  public Long[] getKnowledgeCenterIdsForContentIds(Long[] contentIds) {
    return convert(contentIds, ContentConstants.TYPE_KNOWLEDGE_CENTER);
  }

  /**
   * The knowledge center, null when the id names none.
   */
  public KnowledgeCenter getKnowledgeCenter(Long knowledgeCenterId) {
    return Repository.read(repo -> {
      Content c = knowledgeCenterId == null ? null : repo.item(knowledgeCenterId);
      if (c == null || !isType(c, ContentConstants.TYPE_KNOWLEDGE_CENTER)) {
        return null;
      }
      KnowledgeCenter kc = new KnowledgeCenter();
      kc.setId(c.getId());
      kc.setName(c.getName());
      kc.setIsSearchable((c.getVisibility() & 1) != 0);
      kc.setAutoApproveForReadOnlyAccess((c.getSecurity() & 2) != 0);
      return kc;
    });
  }

  /**
   * The user's status for the knowledge center, as the user's content service's checkAccess gives
   * it: 1 has access, 2 the request for access is pending, 0 neither.
   */
  public Long getUserStatusForKnowledgeCenter(Long knowledgeCenterId) throws InvalidContentException {
    Long contentId = getContentIdForKnowledgeCenterId(knowledgeCenterId);
    if (contentId == null) {
      throw new InvalidContentException("No knowledge center " + knowledgeCenterId);
    }
    return Long.valueOf(ServiceLocator.getContentService(sc).checkAccess(contentId).longValue());
  }

  /* ----------------- Communities ------------------------ */

  public Long getContentIdForCommunityId(Long communityId) {
    return convert(new Long[] { communityId }, ContentConstants.TYPE_COMMUNITY)[0];
  }

  public Long[] getContentIdsForCommunityIds(Long[] communityIds) {
    return convert(communityIds, ContentConstants.TYPE_COMMUNITY);
  }

  public Long getCommunityIdForContentId(Long contentId) {
    return convert(new Long[] { contentId }, ContentConstants.TYPE_COMMUNITY)[0];
  }

  public Long[] getCommunityIdsForContentIds(Long[] contentIds) {
    return convert(contentIds, ContentConstants.TYPE_COMMUNITY);
  }

  /* ----------------- Folders ------------------------ */

  public Long getContentIdForFolderId(Long folderId) {
    return convert(new Long[] { folderId }, ContentConstants.TYPE_FOLDER)[0];
  }

  public Long[] getContentIdsForFolderIds(Long[] folderIds) {
    return convert(folderIds, ContentConstants.TYPE_FOLDER);
  }

  public Long getFolderIdForContentId(Long contentId) {
    return convert(new Long[] { contentId }, ContentConstants.TYPE_FOLDER)[0];
  }

  public Long[] getFolderIdsForContentIds(Long[] contentIds) {
    return convert(contentIds, ContentConstants.TYPE_FOLDER);
  }

  /**
   * The folder with the id of the knowledge center it is in (null when in none); it is searchable
   * when that knowledge center is. Null when the id names no folder.
   */
  public Folder getFolder(Long folderId) {
    return Repository.read(repo -> {
      Content c = folderId == null ? null : repo.item(folderId);
      if (c == null || !isType(c, ContentConstants.TYPE_FOLDER)) {
        return null;
      }
      while (c != null && !isType(c, ContentConstants.TYPE_KNOWLEDGE_CENTER)) {
        c = c.getParent() == null ? null : repo.item(c.getParent());
      }
      Folder folder = new Folder();
      folder.setKnowledgeCenterId(c == null ? null : c.getId());
      folder.setSearchable(c != null && (c.getVisibility() & 1) != 0);
      return folder;
    });
  }

  /* ----------------- Helpers ------------------------ */

  private static boolean isType(Content c, int typeMask) {
    return (c.getType().intValue() & typeMask) != 0;
  }

  /**
   * The item id of each id whose item has a type in the mask, else null; in the same order.
   */
  private static Long[] convert(Long[] ids, int typeMask) {
    return Repository.read(repo -> {
      Long[] converted = new Long[ids.length];
      for (int i = 0; i < ids.length; i++) {
        Content c = ids[i] == null ? null : repo.item(ids[i]);
        converted[i] = c != null && isType(c, typeMask) ? c.getId() : null;
      }
      return converted;
    });
  }
}
