/*
 * Declares a content service contract that adds several groups of operations to the base content
 * service: upload, delete, approval, statistics, tracked-item paging, object queries, downloads,
 * type and rule registration, and cloning. Its only state is constants: a service name, two string
 * keys and a boolean flag per method name telling whether that method writes. Callers invoke the
 * methods on an implementation. The declarations fix parameter, return and exception types but
 * impose no call order.
 */
package com.torneno.content;

import com.torneno.applications.ApplicationActionStats;
import com.torneno.common.LoadPropertiesSupport;
import com.torneno.common.monitoring.EngineObjectSynchronization;
import com.torneno.common.paging.DictionarySubset;
import com.torneno.common.paging.IdBookmark;
import com.torneno.common.paging.ResultPageWithBookmark;
import com.torneno.common.query.Criteria;
import com.torneno.content.exceptions.ApprovalNeededException;
import com.torneno.content.exceptions.InvalidImageFileExtensionException;
import com.torneno.content.exceptions.InvalidTransientDocumentException;
import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.rule.Rule;
import com.torneno.kougar.mapper.parameters.UuidParameterConverter;
import com.torneno.kougar.mapper.parameters.annotations.ConvertWith;
import com.torneno.object.selector.Transform;
import com.torneno.object.service.AppianObjectServiceSupport;
import com.torneno.object.test.TestData;
import com.torneno.object.test.TestDataId;
import com.torneno.process.engine.CaughtupRules;
import com.torneno.process.engine.PublishedRule;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.InvalidUserException;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.common.exceptions.StorageLimitException;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.content.Approval;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.ContentExpiredException;
import com.torneno.suiteapi.content.exceptions.DuplicateUuidException;
import com.torneno.suiteapi.content.exceptions.HasChildrenException;
import com.torneno.suiteapi.content.exceptions.IllegalRecursionException;
import com.torneno.suiteapi.content.exceptions.InsufficientNameUniquenessException;
import com.torneno.suiteapi.content.exceptions.InvalidApprovalStateException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.content.exceptions.NotLockOwnerException;
import com.torneno.suiteapi.content.exceptions.PendingApprovalException;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.TypedValue;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Optional;

/**
 * This service provides extended methods from the default ContentService.
 *
 */
public interface ExtendedContentService 
    extends ContentService, AppianObjectServiceSupport, LoadPropertiesSupport {
  
  /**
   * Name under which this service is identified; like every field here it is implicitly public,
   * static and final.
   */
  static final String SERVICE_NAME = "extended-content-service";

  /**
   * String keys shared by callers and implementations; their values are plain literals, so code
   * matching on them must use the same spelling.
   */
  static final String DEACTIVATED_DOCUMENT_ACTIVITY_ID = "deactivatedDocumentActivityId";

  static final String TRANSIENT_DOCUMENT = "ecsTransientDeactivated";


  // Whether each method performs updates
  static final boolean getRoleMaps$UPDATES = false;
  /**
   * Each flag is named after a method followed by $UPDATES, so one flag covers every overload of
   * that name: deleteExtended$UPDATES applies to both the single-id and the array form, and
   * registerRules$UPDATES applies to both the Rule[] and the PublishedRule[] form.
   */
  static final boolean getParentedRoleMaps$UPDATES = false;
  static final boolean uploadTransientDeactivatedFile$UPDATES = true;
  static final boolean deleteExtended$UPDATES = true;
  static final boolean deleteVersionExtended$UPDATES = true;
  static final boolean deleteVersionsExtended$UPDATES = true;
  static final boolean approveExtended$UPDATES = true;
  static final boolean approveVersionExtended$UPDATES = true;
  static final boolean getDatatypeIdsSafe$UPDATES = false;
  static final boolean getContentStats$UPDATES = false;
  static final boolean getApplicationActionStats$UPDATES = false;
  static final boolean getPartitions$UPDATES = false;
  /**
   * Version creation from a transient document and version creation with a role map both write, as
   * do the deletes and approvals above; the read-only getters, downloads and offline checks are
   * false.
   */
  static final boolean createVersionFromTransient$UPDATES = true;
  static final boolean createVersionWithRoleMap$UPDATES = true;
  static final boolean getTrackedItems$UPDATES = false;
  static final boolean getTrackedItemsByRoot$UPDATES = false;
  static final boolean getAppianObjects$UPDATES = false;
  static final boolean getAppianObjectTypes$UPDATES = false;
  static final boolean getAppianObjectProperties$UPDATES = false;
  static final boolean checkRuleOfflineEnabled$UPDATES = false;
  static final boolean checkRulesOfflineEnabled$UPDATES = false;
  /**
   * The explicit public modifier is redundant; this flag has the same visibility as the unmarked
   * flags around it.
   */
  public static final boolean setRoleMapForAllVersions$UPDATES = true;
  static final boolean downloadWithData$UPDATES = false;
  static final boolean downloadDocumentsWithData$UPDATES = false;
  static final boolean downloadDocumentWithData$UPDATES = false;
  /**
   * loadProperties is flagged true, the same as the registration methods that follow.
   */
  static final boolean loadProperties$UPDATES = true;
  static final boolean registerTypes$UPDATES = true;
  static final boolean registerRules$UPDATES = true;
  /**
   * catchupMissingRules is flagged false, while catchupForce is flagged true, so the two catch-up
   * methods differ here.
   */
  static final boolean catchupMissingRules$UPDATES = false;
  static final boolean clone$UPDATES = true;
  static final boolean determineObjectSynchronization$UPDATES = false;
  static final boolean catchupForce$UPDATES = true;
  
  /* ----------------- Existing Methods with extended behavior ------------------------ */

  public ContentRoleMap[] getRoleMaps(Boolean includeDeleted, Long... contentIds);
  
  /**
   * contentIds is varargs, so a call with no ids passes an empty array; includeDeleted is a boxed
   * Boolean and may therefore be null.
   */
  public ParentedRoleMaps getParentedRoleMaps(Boolean includeDeleted, Long... contentIds);
  
  
  /* ----------------- Upload Methods ------------------------ */
  
  // Uploads a file to the given folder.
  public Long upload(String fileName_, String mimeType_, String description_, Long parentId_, InputStream inputStream_)
    throws InvalidContentException, StorageLimitException, PrivilegeException, InsufficientNameUniquenessException, DuplicateUuidException, IOException;
  
  /**
   * Overload that takes a Document in place of the separate name, MIME type, description and
   * parent arguments of the first form.
   */
  public Long upload(Document doc_, InputStream inputStream_) 
    throws InvalidContentException, StorageLimitException, PrivilegeException, InsufficientNameUniquenessException, DuplicateUuidException, IOException;
  
  // Uploads new data for existing content.
  public Long uploadVersion(String parameterName_, String contentName_, Long contentId_, 
      InputStream inputStream_) throws AppianException, IOException;
  

  // Get remaining storage space available.
  public Long getUserSpaceRemaining();
  
  /**
   * 
   * @param fileName_ - name of the file being uploaded
   * @param fileMimeType_ - mime type of file being uploaded
   * @param parentId_ - folder id where content should be uploaded
   * @param transientStream - data of the file
   * @param userId_ - user Id of user
   * @return id of content record inserted
   */
  Long uploadTransientDeactivatedFile(final String fileName_, final String fileMimeType_, final Long parentId_,
      final InputStream transientStream, final Long userId_) throws PrivilegeException;
  
  /**
   * Array form: takes arrays of names, MIME types and streams with one parent folder and one user
   * for all of them, and returns an array of content ids. As in the single-file form, only
   * PrivilegeException is declared.
   */
  Long[] uploadTransientDeactivatedFile(final String[] fileNames_, final String[] fileMimeTypes_, final Long parentId_,
      final InputStream[] transientStreams, final Long userId_) throws PrivilegeException; 
  
  /* ----------------- Delete Methods ------------------------ */
  
  public ExtendedApproval deleteExtended(final Long id_, final Boolean executeNow) 
      throws InvalidContentException, HasChildrenException, PrivilegeException;
  
  /**
   * Array form of deleteExtended; both forms return a single ExtendedApproval rather than one per
   * id.
   */
  public ExtendedApproval deleteExtended(final Long[] id_, final Boolean executeNow) 
      throws InvalidContentException, HasChildrenException, PrivilegeException;

  /**
   * executeNow is a boxed Boolean in all four delete methods, so a null can be passed.
   */
  public ExtendedApproval deleteVersionExtended(final Long id_, final Integer version_, final Boolean executeNow) 
      throws InvalidContentException, HasChildrenException, InvalidVersionException, PrivilegeException;
  
  /**
   * Deletes several versions of one content id, unlike the array form of deleteExtended, which
   * takes several content ids.
   */
  public ExtendedApproval deleteVersionsExtended(final Long id_, final Integer[] versions_, final Boolean executeNow) 
      throws InvalidContentException, HasChildrenException, InvalidVersionException, PrivilegeException;
  
  
  /* ----------------- Approval Methods ------------------------ */
  
  public ExtendedApproved approveExtended(Long taskId)
      throws InvalidContentException;
  
  // Approves the given version and returns an ExtendedApproved object.
  public ExtendedApproved approveVersionExtended(Long taskId, Integer version)
      throws InvalidContentException, InvalidVersionException, InvalidApprovalStateException;
  
  /**
   * Varargs roots: calling with no arguments passes an empty Long array.
   */
  public Long[] getDatatypeIdsSafe(Long... rootId_);
  
  /**
   * The three statistics getters and getPartitions take no arguments and are flagged as not
   * updating.
   */
  public ContentStats getContentStats();
  
  public ApplicationActionStats getApplicationActionStats();
  
  public ContentPartition[] getPartitions();
  
  /* ----------------- Getters and Setters Methods ------------------------ */
  
  // Set the user avatar for the given user
  public void setAvatarPhotoFromTransientFile(String transientDocument, Long userId)
      throws PrivilegeException, InvalidContentException, InvalidVersionException,
            InsufficientNameUniquenessException, InvalidImageFileExtensionException;

  // Set the user's cover photo for the given user
  public void setCoverPhotoFromTransientFile(String transientDocument, Long userId)
      throws PrivilegeException, InvalidContentException, InvalidVersionException,
      InsufficientNameUniquenessException, InvalidImageFileExtensionException;
  
  /**
   * Looks up by a string UUID rather than by a numeric id and returns a boxed Long, whose type
   * allows null.
   */
  public Long getCoverPhotoId(String objectUuid);
  
  // Create a new version of a content object using an existing un-deactivated temp document
  public void createVersionFromTransient(final Long contentId_, Long activityId_, Integer version_)
    throws InvalidContentException, PrivilegeException, IllegalRecursionException,
    NotLockOwnerException, PendingApprovalException, ContentExpiredException, StorageLimitException,
    InsufficientNameUniquenessException, InvalidTransientDocumentException, ApprovalNeededException;

  // This method will initiate approval process for content version and inject extended attributes
  // set on the content. 
  public Approval createVersionWithRoleMap(final Content object_,
                                           final ContentRoleMap rMap_,
                                           Integer version_)
    throws InvalidContentException, NotLockOwnerException, PendingApprovalException, ContentExpiredException, StorageLimitException, PrivilegeException, InsufficientNameUniquenessException, InvalidUserException;

  /**
   * Paged read: takes an IdBookmark and a primitive batch size and returns a
   * ResultPageWithBookmark; this form narrows the result by followed item type ids.
   */
  ResultPageWithBookmark getTrackedItems(
      IdBookmark idBookmark, int batchSize, long[] followedItemTypeIds) throws PrivilegeException;

  /**
   * Same paging inputs as getTrackedItems, but narrowed by a folder path given as a long array
   * instead of by item type ids.
   */
  ResultPageWithBookmark getTrackedItemsByRoot(
      IdBookmark idBookmark, int batchSize, long[] folderPath) throws PrivilegeException;

  // Returns content IDs of tracked items.
  // Does not filter on collab content.
  ResultPageWithBookmark getTrackedItemsAll(
      IdBookmark idBookmark, int batchSize) throws PrivilegeException;

  // Returns content IDs of tracked items.
  // Filters on collab content.
  ResultPageWithBookmark getTrackedItemsFilterCollabContent(
      IdBookmark idBookmark, int batchSize) throws PrivilegeException;

  DictionarySubset getAppianObjects(final Long[] typeId_, @ConvertWith(UuidParameterConverter[].class) final String[] uuid_,
      final Long[] folderId_, final Long[] parentId_, final Transform[] transforms_, final PagingInfo pagingInfo_,
      final Value filter_, final Criteria criteria_, final String... schemaFields_);

  /**
   * Takes no arguments and returns the type ids as a boxed Long array.
   */
  Long[] getAppianObjectTypes();

  /**
   * Returns the properties of a single object wrapped in a Value typed to Dictionary.
   */
  Value<Dictionary> getAppianObjectProperties(final Long objectId_);

  /**
   * The single-rule check returns a primitive boolean; the array form below returns a primitive
   * boolean array for an array of ids.
   */
  boolean checkRuleOfflineEnabled(final Long ruleId_);

  boolean[] checkRulesOfflineEnabled(final Long[] ruleIds_);

  // Overwrites the data of an existing document.
  public void overwriteDocument(final Long contentId_, final InputStream transientDoc_) throws IOException, PrivilegeException, InvalidContentException;

  /**
   * Applies one role map by item id and takes an extra Integer argument; it is flagged as updating
   * like the other write methods.
   */
  public void setRoleMapForAllVersions(final Long itemId_, final ContentRoleMap rMap_, Integer includeMissingAPM_)
      throws InvalidContentException, InvalidUserException, PrivilegeException;

  /**
   * Maps a list of Content to a list of ContentData and declares no checked exceptions.
   */
  public List<ContentData> buildContentData(List<Content> contents_);

  /**
   * getTestDataId and getTestData report absence through Optional. saveTestData, declared between
   * them, writes a list of TypedValue for the same content and declares the same three exceptions.
   */
  public Optional<TestDataId> getTestDataId(Content content_) throws PrivilegeException, InvalidContentException, InvalidVersionException;

  public void saveTestData(Content content_, List<TypedValue> testData_) throws PrivilegeException, InvalidContentException, InvalidVersionException;

  public Optional<TestData> getTestData(Content content_) throws PrivilegeException, InvalidContentException, InvalidVersionException;


  /**
   * This single-content download takes a Boolean forceFailZip_ and declares checked exceptions.
   * The two downloadDocument forms below declare none and take an int flag instead.
   */
  KnowledgeDocumentsWithData downloadWithData(final Long contentId_, Integer version_, final Boolean forceFailZip_) 
      throws InvalidContentException, InvalidVersionException, PrivilegeException;

  /**
   * ids_[] is C-style array syntax and declares the same type as Long[] ids_.
   */
  ContentDocumentsWithData downloadDocumentsWithData(final Long ids_[], Integer version_, final int downloadFlag_);

  ContentDocumentWithData downloadDocumentWithData(final Long contentId_, Integer version_, final int downloadFlag_);
  
  /**
   * Same signature as loadProperties in ExtendedStatisticsService: takes a directory, a file name
   * and an outcome parameter array, and returns a boolean.
   */
  public boolean loadProperties(String propertyDir_, String propertyFileName_, String[] outcomeParams_);
  
  /**
   * Returns an int and takes the datatypes and the type ids as two separate arrays.
   */
  public int registerTypes(Datatype[] datatypes_, Long[] typeIds_);
  
  public int registerRules(Rule[] rules_);
  
  /**
   * Overload for published rules; both registerRules forms return an int.
   */
  public int registerRules(PublishedRule[] rules_);
  
  /**
   * Takes a Long array and returns a CaughtupRules result.
   */
  public CaughtupRules catchupMissingRules(Long[] ruleUuids_);
  
  /**
   * cloneOverrideFields_ and returnVersion_ are passed alongside the source id. Besides the base
   * content exceptions, it declares two parent-related exceptions from this package.
   */
  public Content clone(Long contentId_, CloneOverrideFields cloneOverrideFields_, Integer returnVersion_)
      throws InvalidContentException, PrivilegeException, StorageLimitException, InsufficientNameUniquenessException,
      InvalidParentContentException, ParentContentPrivilegeException;
  
  /**
   * Varargs UUIDs: a call with none passes an empty String array.
   */
  public EngineObjectSynchronization determineObjectSynchronization(String... objectUuids_);
  
  /**
   * Takes no arguments, returns nothing and is flagged as updating.
   */
  public void catchupForce();
}
