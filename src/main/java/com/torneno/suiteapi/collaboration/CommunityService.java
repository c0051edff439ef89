package com.torneno.suiteapi.collaboration;

/**
 * The collaboration service of communities: converts between community ids and the ids of the
 * same communities in the content repository.
 */
public interface CommunityService {
  /**
   * The content repository id of the community with this id.
   */
  Long getContentIdForCommunityId(Long communityId);

  /**
   * One content id per community id, in the same order.
   */
  Long[] getContentIdsForCommunityIds(Long[] communityIds);

  /**
   * The inverse: the community id for a content id.
   */
  Long getCommunityIdForContentId(Long contentId);

  /**
   * One community id per content id, in the same order.
   */
  Long[] getCommunityIdsForContentIds(Long[] contentIds);
}
