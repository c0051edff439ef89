package com.torneno.suiteapi.collaboration;

/**
 * The collaboration service of folders: id conversions to and from the content repository, and
 * the folders themselves.
 */
public interface FolderService {
  /**
   * The content repository id of the folder with this id.
   */
  Long getContentIdForFolderId(Long folderId);

  /**
   * One content id per folder id, in the same order.
   */
  Long[] getContentIdsForFolderIds(Long[] folderIds);

  /**
   * The inverse: the folder id for a content id.
   */
  Long getFolderIdForContentId(Long contentId);

  /**
   * One folder id per content id, in the same order.
   */
  Long[] getFolderIdsForContentIds(Long[] contentIds);

  Folder getFolder(Long folderId);
}
