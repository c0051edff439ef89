package com.torneno.suiteapi.collaboration;

/**
 * The collaboration service of knowledge centers: the user's personal knowledge center, id
 * conversions to and from the content repository, knowledge centers and subscriptions.
 */
public interface KnowledgeCenterService {
  /**
   * Creates the context user's personal knowledge center.
   */
  void createPrivateKnowledgeCenter();

  /**
   * The content repository id of the knowledge center with this collaboration id.
   */
  Long getContentIdForKnowledgeCenterId(Long knowledgeCenterId);

  /**
   * One content id per knowledge center id, in the same order.
   */
  Long[] getContentIdsForKnowledgeCenterIds(Long[] knowledgeCenterIds);

  /**
   * The inverse: the collaboration id for a content id.
   */
  Long getKnowledgeCenterIdForContentId(Long contentId);

  /**
   * One knowledge center id per content id, in the same order.
   */
  Long[] getKnowledgeCenterIdsForContentIds(Long[] contentIds);

  /**
   * Takes the collaboration id, not the content id.
   */
  KnowledgeCenter getKnowledgeCenter(Long knowledgeCenterId);

  /**
   * The context user's subscription status for the knowledge center.
   */
  Long getUserStatusForKnowledgeCenter(Long knowledgeCenterId);
}
