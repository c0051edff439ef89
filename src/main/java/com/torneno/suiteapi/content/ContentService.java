package com.torneno.suiteapi.content;

import com.torneno.suiteapi.common.ResultList;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.SuggestParam;
import com.torneno.suiteapi.common.exceptions.InvalidStateException;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.common.exceptions.StorageLimitException;
import com.torneno.suiteapi.content.exceptions.ContentExpiredException;
import com.torneno.suiteapi.content.exceptions.DuplicateUuidException;
import com.torneno.suiteapi.content.exceptions.HasChildrenException;
import com.torneno.suiteapi.content.exceptions.IllegalRecursionException;
import com.torneno.suiteapi.content.exceptions.InsufficientNameUniquenessException;
import com.torneno.suiteapi.content.exceptions.InvalidApprovalStateException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.content.exceptions.InvalidPersonalContentException;
import com.torneno.suiteapi.content.exceptions.InvalidTypeMaskException;
import com.torneno.suiteapi.content.exceptions.NotLockOwnerException;
import com.torneno.suiteapi.content.exceptions.PendingApprovalException;
import com.torneno.suiteapi.knowledge.Document;

import java.util.Locale;

/**
 * The content service: reads, creates, changes, moves, deletes and approves the items of the
 * content repository on behalf of the user of its service context. Paged calls take a start index,
 * a batch size, a sort column (a COLUMN_* id) and a sort order (0 ascending, 1 descending); the
 * uniqueness argument of create and update calls is a UNIQUE_* mode. Calls that take an array
 * answer with one entry per input, in input order.
 */
public interface ContentService {

  /* ----------------- Reading items ------------------------ */

  /**
   * The current version of the item.
   */
  Content getContent(Long id) throws InvalidContentException, PrivilegeException;

  /**
   * One bean per id. Each bean may be a subclass chosen by type (see ContentBeanFactory), and
   * equals also compares the class.
   */
  Content[] getContent(Long[] ids) throws InvalidContentException, PrivilegeException;

  /**
   * The items among the ids whose type is in the mask.
   */
  ResultList getContentList(Long[] ids, Integer typeMask) throws InvalidTypeMaskException;

  /**
   * A version of the item: a version number, VERSION_CURRENT or VERSION_ORIGINAL.
   */
  Content getVersion(Long id, Integer version) throws InvalidContentException, InvalidVersionException, PrivilegeException;

  Content[] getVersions(Long id, Integer[] versions) throws InvalidContentException, InvalidVersionException, PrivilegeException;

  /**
   * The same version (e.g. VERSION_CURRENT) of each item.
   */
  Content[] getVersions(Long[] ids, Integer version) throws InvalidContentException, InvalidVersionException, PrivilegeException;

  /**
   * The content id of a version of the item.
   */
  Long getVersionId(Long id, Integer version) throws InvalidContentException, InvalidVersionException, PrivilegeException;

  /**
   * sortColumn is a COLUMN_* id, for example COLUMN_VERSION_ID (15). sortOrder is 0 for ascending
   * and 1 for descending.
   */
  ResultPage getAllVersionsPaging(Long id, int startIndex, int batchSize, Integer sortColumn, Integer sortOrder)
      throws InvalidContentException, PrivilegeException;

  /**
   * The id of the item with the uuid; null when there is none.
   */
  Long getIdByUuid(String uuid);

  /**
   * The id of the child of the folder with the name.
   */
  Long getIdByPath(Long folderId, String name) throws InvalidContentException;

  /**
   * Path of the file that holds the document (version)'s data.
   */
  String getInternalFilename(Long id) throws InvalidContentException, PrivilegeException;

  /**
   * One path per id, in id order, each naming the file of that document version.
   */
  String[] getInternalFilenames(Long[] ids) throws InvalidContentException, PrivilegeException;

  /**
   * The documents to download for a version of the item, with their internal file names; expired
   * documents only when includeExpired is true. Each download is counted in the statistics.
   */
  Document[] download(Long id, Integer version, Boolean includeExpired) throws InvalidContentException, InvalidVersionException, PrivilegeException;

  /* ----------------- Children and listings ------------------------ */

  boolean hasChildren(Long id) throws InvalidContentException;

  /**
   * One answer per id, in the order of the ids.
   */
  Boolean[] haveChildren(Long[] ids) throws InvalidContentException;

  Boolean[] haveChildren(Content[] containers) throws InvalidContentException;

  /**
   * For each item, the OR of the type bits of its children.
   */
  Integer[] getChildrenTypes(Long[] ids) throws InvalidContentException;

  /**
   * An item without children gives 0. For example, a folder that holds documents and subfolders
   * gives 1 | 2 = 3.
   */
  Integer[] getChildrenTypes(Content[] containers) throws InvalidContentException;

  /**
   * Sets the types of children on each item.
   */
  void populateTypesOfChildren(Content[] contents) throws InvalidContentException;

  /**
   * A page of the container's children that pass the filter; modifier 0 lists containers, 3
   * documents (with the documents linked into the folder), 4 containers for a tree.
   */
  ResultPage getChildrenPaging(Long id, ContentFilter filter, Integer modifier, int startIndex, int batchSize, Integer sortColumn,
      Integer sortOrder) throws InvalidContentException;

  /**
   * Like getChildrenPaging, but also lists the advertised children that the user cannot open yet.
   */
  ResultPage getAdvertisedChildrenPaging(Long id, ContentFilter filter, Integer modifier, int startIndex, int batchSize,
      Integer sortColumn, Integer sortOrder) throws InvalidContentException;

  /**
   * The containers from the root down to the item's parent whose type is in the mask; [0] is the
   * root.
   */
  Content[] getParentsFromRoot(Long id, Integer typeMask) throws InvalidContentException, PrivilegeException;

  /**
   * The ids of the items under the root that pass the filter and that the user administers.
   */
  Long[] getAdministratable(Long rootId, ContentFilter filter) throws InvalidContentException;

  /**
   * A page of the items under the root whose name matches the query.
   */
  ResultPage queryByRootPaging(Long rootId, String query, ContentFilter filter, int startIndex, int batchSize, Integer sortColumn,
      Integer sortOrder) throws InvalidContentException;

  /**
   * Names that complete the query, at most maxItems, grouped by type if asked.
   */
  String suggest(String query, int maxItems, SuggestParam[] params, Boolean groupResults);

  /**
   * Like the four-argument suggest, limited to the items under rootId; null searches everywhere.
   */
  String suggest(String query, int maxItems, SuggestParam[] params, Boolean groupResults, Long rootId);

  /* ----------------- Personal knowledge center ------------------------ */

  Long getPersonalId() throws InvalidPersonalContentException;

  /**
   * Declares InvalidPersonalContentException like getPersonalId, so callers must handle it.
   */
  Content getPersonal() throws InvalidPersonalContentException;

  /**
   * The ids of the user's personal and team knowledge centers that pass the filter.
   */
  Long[] getPersonalAndTeamsIds(ContentFilter filter) throws InvalidPersonalContentException;

  /**
   * The bean form of getPersonalAndTeamsIds, with the same filter rules.
   */
  Content[] getPersonalAndTeams(ContentFilter filter) throws InvalidPersonalContentException;

  ResultPage getPersonalAndTeamsPaging(ContentFilter filter, int startIndex, int batchSize, Integer sortColumn, Integer sortOrder)
      throws InvalidPersonalContentException;

  /* ----------------- Access and roles ------------------------ */

  /**
   * The user's access to the knowledge center: 1 when subscribed (has access).
   */
  Integer checkAccess(Long id) throws InvalidContentException;

  /**
   * One access value per id, in the order of the ids.
   */
  Integer[] checkAccess(Long[] ids) throws InvalidContentException;

  /**
   * The user's access level (1 view, 2 edit, 3 administer) on the item, from the nearest container
   * whose type is in the mask.
   */
  Integer getAccessLevel(Long id, Integer typeMask) throws InvalidContentException;

  /**
   * One answer per item, in input order. The Content forms use the beans the caller already holds.
   */
  Boolean[] canView(Long[] ids) throws InvalidContentException;

  Boolean[] canView(Content[] contents) throws InvalidContentException;

  boolean canEdit(Long id) throws InvalidContentException;

  Boolean[] canEdit(Long[] ids) throws InvalidContentException;

  Boolean[] canEdit(Content[] contents) throws InvalidContentException;

  Boolean[] canAdministrate(Long[] ids) throws InvalidContentException;

  Boolean[] canAdministrate(Content[] contents) throws InvalidContentException;

  /**
   * The user's roles on each item.
   */
  ContentRoleSet[] getRoleSets(Long[] ids) throws InvalidContentException;

  /**
   * Use populateRoleSets to store the result on the beans instead. Content keeps its role set
   * transient, so a bean that is serialized and read back loses it.
   */
  ContentRoleSet[] getRoleSets(Content[] contents) throws InvalidContentException;

  /**
   * Sets the user's roles on each item.
   */
  void populateRoleSets(Content[] contents) throws InvalidContentException;

  /**
   * The item's role map of the given kind (e.g. RM_AGGREGATE).
   */
  ContentRoleMap getRoleMap(Long id, Integer kind) throws InvalidContentException, PrivilegeException;

  /**
   * Replaces the item's role map; applyToChildren also gives it to the item's children.
   */
  void setRoleMap(Long id, ContentRoleMap roleMap, Boolean applyToChildren) throws InvalidContentException, PrivilegeException;

  /**
   * The users waiting for access to the knowledge center.
   */
  String[] getPendingUsers(Long id) throws InvalidContentException;

  /* ----------------- Favorites ------------------------ */

  Boolean[] areFavorites(Long[] ids) throws InvalidContentException;

  /**
   * One answer per item. populateFavorites stores the same answer on the beans, where it is null
   * until then.
   */
  Boolean[] areFavorites(Content[] contents) throws InvalidContentException;

  /**
   * Sets on each item whether it is a favorite of the user.
   */
  void populateFavorites(Content[] contents) throws InvalidContentException;

  /**
   * Adds the item to the user's favorites; the result lists it when it waits for access.
   */
  PendingAccess addFavorite(Long id) throws InvalidContentException;

  /**
   * Answers with one PendingAccess for all ids, not one per id.
   */
  PendingAccess addFavorites(Long[] ids) throws InvalidContentException;

  void removeFavorite(Long id) throws InvalidContentException;

  void removeFavorites(Long[] ids) throws InvalidContentException;

  /**
   * Changes the favorites of other users, so it declares PrivilegeException, unlike addFavorite.
   */
  void addFavoriteForUsers(Long id, String[] usernames) throws InvalidContentException, PrivilegeException;

  void removeFavoriteForUsers(Long id, String[] usernames) throws InvalidContentException, PrivilegeException;

  /**
   * Drops the user's favorites that no longer name an item the user can see; returns their ids.
   */
  Long[] cleanseFavorites();

  /**
   * A page of the user's favorites under the root that pass the filter; directChildrenOnly limits
   * them to the root's children.
   */
  ResultPage getFavoritesByRootPaging(Long rootId, ContentFilter filter, Boolean directChildrenOnly, int startIndex, int batchSize,
      Integer sortColumn, Integer sortOrder) throws InvalidContentException;

  /* ----------------- Creating and changing items ------------------------ */

  Long create(Content content, Integer unique)
      throws InvalidContentException, StorageLimitException, PrivilegeException, InsufficientNameUniquenessException, DuplicateUuidException;

  /**
   * Returns only the new ids; the createApproval forms also report changes that wait for approval.
   * unique is a UNIQUE_* mode, for example UNIQUE_NONE (0), which allows repeated names.
   */
  Long[] create(Content[] contents, Integer unique)
      throws InvalidContentException, StorageLimitException, PrivilegeException, InsufficientNameUniquenessException, DuplicateUuidException;

  /**
   * Creates the item, or asks for its approval where the container requires it.
   */
  Approval createApproval(Content content, Integer unique)
      throws InvalidContentException, StorageLimitException, PrivilegeException, InsufficientNameUniquenessException, DuplicateUuidException;

  /**
   * Answers with one Approval for all the beans, not one per bean. Approval.getId lists the items
   * created at once.
   */
  Approval createApproval(Content[] contents, Integer unique)
      throws InvalidContentException, StorageLimitException, PrivilegeException, InsufficientNameUniquenessException, DuplicateUuidException;

  /**
   * Makes the bean the new current version of its item (by id), or asks for its approval.
   */
  Approval createVersion(Content content, Integer unique) throws InvalidContentException, NotLockOwnerException, PendingApprovalException,
      ContentExpiredException, StorageLimitException, PrivilegeException, InsufficientNameUniquenessException;

  /**
   * Answers with one Approval for all the beans, not one per bean.
   */
  Approval createVersion(Content[] contents, Integer unique) throws InvalidContentException, NotLockOwnerException, PendingApprovalException,
      ContentExpiredException, StorageLimitException, PrivilegeException, InsufficientNameUniquenessException;

  /**
   * Creates or updates the items by uuid, as an import does.
   */
  Long[] importContent(Content[] contents, Integer unique) throws InvalidContentException, NotLockOwnerException, PendingApprovalException,
      ContentExpiredException, StorageLimitException, PrivilegeException, InsufficientNameUniquenessException, DuplicateUuidException;

  /**
   * Checks the items of an import without importing them; one status per item.
   */
  Integer[] importValidate(Content[] contents) throws InvalidContentException, NotLockOwnerException, PendingApprovalException,
      ContentExpiredException, StorageLimitException, PrivilegeException;

  /**
   * Writes the given columns (COLUMN_* ids) of the bean to its item, in place.
   */
  void updateFields(Content content, Integer[] columns, Integer unique) throws InvalidContentException, PrivilegeException,
      IllegalRecursionException, DuplicateUuidException, InsufficientNameUniquenessException;

  /**
   * Writes only the listed columns. For example, {COLUMN_NAME, COLUMN_DESCRIPTION} = {1, 2} leaves
   * the stored attributes as they were.
   */
  void updateFields(Content[] contents, Integer[] columns, Integer unique) throws InvalidContentException, PrivilegeException,
      IllegalRecursionException, DuplicateUuidException, InsufficientNameUniquenessException;

  /**
   * Creates the document and returns the stream to write its data into; closing the stream
   * finishes the upload.
   */
  ContentOutputStream upload(Document document, Integer unique)
      throws InvalidContentException, StorageLimitException, PrivilegeException, InsufficientNameUniquenessException, DuplicateUuidException;

  /**
   * Records the length of the document version's internal file as its size; returns the size.
   */
  int setSizeOfDocumentVersion(Long documentVersionId) throws InvalidContentException, PrivilegeException;

  /**
   * Sets the extension display data on each document.
   */
  void populateExtensionInfo(Content[] contents) throws InvalidContentException;

  /**
   * Localizes the name, description and parent name of the item, in the service context's locale.
   */
  void localize(Content content);

  /**
   * Uses the service context's locale for every bean.
   */
  void localize(Content[] contents);

  /**
   * The given locale replaces the service context's locale for this call only.
   */
  void localize(Content content, Locale locale);

  void localize(Content[] contents, Locale locale);

  /* ----------------- Moving and linking ------------------------ */

  void move(Long id, Long newParentId) throws InvalidContentException, PrivilegeException, IllegalRecursionException;

  /**
   * Every id moves under the same new parent. Knowledge centers go through moveKnowledgeCenters
   * instead, which also declares InvalidStateException.
   */
  void move(Long[] ids, Long newParentId) throws InvalidContentException, PrivilegeException, IllegalRecursionException;

  /**
   * Moves the knowledge center into the community; a personal one becomes a community one.
   */
  void moveKnowledgeCenter(Long kcId, Long communityId)
      throws InvalidContentException, PrivilegeException, IllegalRecursionException, InvalidStateException;

  /**
   * Every knowledge center moves into the same community.
   */
  void moveKnowledgeCenters(Long[] kcIds, Long communityId)
      throws InvalidContentException, PrivilegeException, IllegalRecursionException, InvalidStateException;

  /**
   * Links the documents into the folder, besides their parent.
   */
  void addLinks(Long folderId, Long[] ids) throws InvalidContentException, PrivilegeException, IllegalRecursionException;

  /**
   * Undoes addLinks for the folder; the parent of each document is not named here.
   */
  void removeLinks(Long folderId, Long[] ids) throws InvalidContentException, PrivilegeException;

  /* ----------------- Deleting and deactivating ------------------------ */

  /**
   * Deletes the item (its children too when deleteChildren), or asks for approval; the files of
   * deleted documents are removed.
   */
  Approval delete(Long id, Boolean deleteChildren) throws InvalidContentException, HasChildrenException, PrivilegeException;

  /**
   * Answers with one Approval for all ids, not one per id, unlike most array calls.
   */
  Approval delete(Long[] ids, Boolean deleteChildren) throws InvalidContentException, HasChildrenException, PrivilegeException;

  /**
   * version is a version number, VERSION_CURRENT (-2) or VERSION_ORIGINAL (-3), as for getVersion.
   */
  Approval deleteVersion(Long id, Integer version, Boolean deleteChildren)
      throws InvalidContentException, HasChildrenException, InvalidVersionException, PrivilegeException;

  /**
   * Answers with one Approval for all the versions.
   */
  Approval deleteVersions(Long id, Integer[] versions, Boolean deleteChildren)
      throws InvalidContentException, HasChildrenException, InvalidVersionException, PrivilegeException;

  /**
   * Deactivates (soft-deletes) the item, its children too when deactivateChildren.
   */
  void deactivate(Long id, Boolean deactivateChildren) throws InvalidContentException, HasChildrenException;

  /**
   * Unlike deactivateVersions, this declares no PrivilegeException.
   */
  void deactivate(Long[] ids, Boolean deactivateChildren) throws InvalidContentException, HasChildrenException;

  void deactivateVersions(Long id, Integer[] versions, Boolean deactivateChildren)
      throws InvalidContentException, HasChildrenException, InvalidVersionException, PrivilegeException;

  /**
   * Brings back an item deactivated by deactivate. getMyInactiveIds lists the user's own
   * deactivated items.
   */
  void reactivate(Long id) throws InvalidContentException;

  /**
   * The ids of the user's deactivated items.
   */
  Long[] getMyInactiveIds();

  /**
   * Deletes the user's deactivated items; returns how many were deleted.
   */
  Integer deleteMyInactive();

  /**
   * A page of the deactivated items under the root that pass the filter.
   */
  ResultPage getInactivePaging(Long rootId, ContentFilter filter, int startIndex, int batchSize, Integer sortColumn, Integer sortOrder)
      throws InvalidContentException;

  /* ----------------- Expiry and approvals ------------------------ */

  /**
   * A page of the expired items under the knowledge center that pass the filter, by the expiry
   * check given (KM_EXPIRATION_DURATION_CHECK).
   */
  ResultPage getExpiredPaging(Long kcId, Integer expirationCheck, ContentFilter filter, int startIndex, int batchSize, Integer sortColumn,
      Integer sortOrder) throws InvalidContentException, InvalidTypeMaskException;

  /**
   * The same selection as getExpiredPaging, unpaged: every matching id at once.
   */
  Long[] getExpiredIds(Long kcId, Integer expirationCheck, ContentFilter filter) throws InvalidContentException, InvalidTypeMaskException;

  /**
   * A page of the changes under the knowledge center that wait for approval, of the kind given
   * (FILTER_TYPE_ALL).
   */
  ResultPage getPendingPaging(Long kcId, Integer filterType, int startIndex, int batchSize, Integer sortColumn, Integer sortOrder)
      throws InvalidContentException;

  /**
   * The same selection as getPendingPaging, unpaged, as beans.
   */
  Content[] getPending(Long kcId, Integer filterType) throws InvalidContentException;

  /**
   * Approves the pending change; the files it removes are deleted.
   */
  Approved approve(Long id) throws InvalidContentException;

  /**
   * One Approved per id, in the order of the ids, unlike the single Approval of delete.
   */
  Approved[] approve(Long[] ids) throws InvalidContentException;

  /**
   * The same version values as getVersion.
   */
  Approved approveVersion(Long id, Integer version) throws InvalidContentException, InvalidVersionException, InvalidApprovalStateException;

  /* ----------------- Storage ------------------------ */

  /**
   * The user's storage allowance in bytes.
   */
  long getUserSpaceAvailable();

  /**
   * The bytes the user's documents take.
   */
  long getUserSpaceUsage();
}
