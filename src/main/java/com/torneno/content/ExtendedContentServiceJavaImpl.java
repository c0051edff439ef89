/*
 * Adds document upload and overwrite, photo assignment from temporary uploads, link rewriting for
 * object query results, and rule test-data handling on top of the base content service. Most calls
 * go through one of two services: cs, taken from the service context in setServiceContext, or
 * kougarImpl, cast in setKougarService. Both setters must run before the other methods are used.
 * Temporary uploads are created deactivated and flagged, and setUserPhotoFromTransientFile later
 * reactivates, moves and renames them under an administrator context. Test data lives in a
 * separate TestDataService, so the delete and clone paths read the content first, act on it, and
 * then act on its test data.
 */
package com.torneno.content;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.ag.util.UserPhoto;
import com.torneno.ag.util.UserPhotoFactory;
import com.torneno.common.config.ApplicationContextHolder;
import com.torneno.common.dml.Dml;
import com.torneno.common.paging.DictionarySubset;
import com.torneno.common.paging.IdBookmark;
import com.torneno.common.paging.ResultPageWithBookmark;
import com.torneno.common.query.Criteria;
import com.torneno.content.exceptions.ApprovalNeededException;
import com.torneno.content.exceptions.InvalidImageFileExtensionException;
import com.torneno.content.exceptions.InvalidTransientDocumentException;
import com.torneno.content.util.ContentUtils;
import com.torneno.core.API;
import com.torneno.core.data.Dictionary;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.rule.Rule;
import com.torneno.core.expr.server.fn.object.AppianObjectRuntimeException;
import com.torneno.core.expr.server.fn.object.ObjectPropertyName;
import com.torneno.kougar.mapper.parameters.UuidParameterConverter;
import com.torneno.kougar.mapper.parameters.annotations.ConvertWith;
import com.torneno.object.selector.Transform;
import com.torneno.object.test.TestData;
import com.torneno.object.test.TestDataId;
import com.torneno.object.test.TestDataService;
import com.torneno.object.type.ContentObjectType;
import com.torneno.process.engine.CaughtupRules;
import com.torneno.process.engine.PublishedRule;
import com.torneno.record.ui.ContentUuidWithType;
import com.torneno.record.ui.OpaqueUrlBuilder;
import com.torneno.sailapp.urlrewrite.SailApplicationFilterForwarder;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.services.ServiceContext;
import com.torneno.services.ServiceContextFactory;
import com.torneno.suite.Constants;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.InvalidUserException;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.common.exceptions.StorageLimitException;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.content.Approval;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentOutputStream;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.ContentExpiredException;
import com.torneno.suiteapi.content.exceptions.DuplicateUuidException;
import com.torneno.suiteapi.content.exceptions.HasChildrenException;
import com.torneno.suiteapi.content.exceptions.IllegalRecursionException;
import com.torneno.suiteapi.content.exceptions.InsufficientNameUniquenessException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.content.exceptions.NotLockOwnerException;
import com.torneno.suiteapi.content.exceptions.PendingApprovalException;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.tempo.config.CoverPhotosFolder;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.cdt.SafeLink;
import com.torneno.type.refs.SafeUri;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;

public class ExtendedContentServiceJavaImpl extends ContentServiceJavaImpl {
  private static final Logger LOG = Logger.getLogger(ExtendedContentServiceJavaImpl.class);

  private static final String DEFAULT_USER_PHOTO_TYPE = "jpg";
  private static final String[] USER_PHOTO_TYPES = { "jpg", "jpeg" };

  /**
   * Seconds in one day (86400), used by kTimeDays to turn seconds into days.
   */
  private static final long DAYS2SECS = 24 * 60 * 60;
  private static final long SECS2MILLIS = 1000L;

  /**
   * Filled by setServiceContext and null until then; most permission checks and reads go through
   * this service rather than kougarImpl.
   */
  private ContentService cs;
  /**
   * Cast from the ContentService given to setKougarService, so that call throws ClassCastException
   * if the service does not implement ExtendedContentService.
   */
  private ExtendedContentService kougarImpl;
  /**
   * Filled lazily by getTestDataService; saveTestData fetches the bean directly instead.
   */
  private TestDataService testDataService;
  /**
   * Content datatypes whose items carry test data; getTestDataIdForContent returns an empty
   * Optional for every other type.
   */
  private static final ImmutableList<Long> contentTypesWithTestData = ImmutableList.<Long>builder()
      .add(AppianTypeLong.CONTENT_FREEFORM_RULE)
      .build();

  /**
   * Static, so every instance shares it; it is looked up by UUID on the first avatar assignment
   * and reused afterwards.
   */
  private static Long userAvatarsFolderId;

  @Override
  public void setServiceContext(final ServiceContext sc) {
    // The base class keeps the context as _sc, which the photo checks and getAppianObjects read
    // later.
    super.setServiceContext(sc);
    this.cs = ServiceLocator.getContentService(sc);
  }

  @Override
  public void setKougarService(ContentService kougarImpl) {
    super.setKougarService(kougarImpl);
    this.kougarImpl = (ExtendedContentService) kougarImpl;
  }

  /**
   * The result is available space minus used space, so available 1000 and usage 400 give 600, and
   * usage above the limit gives a negative value; collaboration admins get a fixed near-maximal
   * value instead.
   */
  public Long getUserSpaceRemaining() {
    // The group service is looked up by name on every call and cast to the extended interface to
    // reach isUserCollabAdmin.
    ExtendedGroupService egs = (ExtendedGroupService) ServiceLocator.getService(_sc, "personalization-extended-group-service");

    if (egs.isUserCollabAdmin()) {
      return Long.MAX_VALUE - 1;
    } else {
      return this.cs.getUserSpaceAvailable() - this.cs.getUserSpaceUsage();
    }
  }

  /**
   * Creates a new document under the given parent and writes the stream's data into it.
   *
   * @return ContentId of newly created Document
   */
  public Long upload(String name, String description, String extension, Long parentId, InputStream is)
          throws InvalidContentException, StorageLimitException, PrivilegeException,
          InsufficientNameUniquenessException, DuplicateUuidException, IOException {
    // Only name, extension, parent and description are set; every other field keeps its Document
    // default when the overload below uploads it.
    Document newDoc = new Document(parentId, name, extension);
    newDoc.setDescription(description);

    return upload(newDoc, is);
  }

  /**
   * Uploads the given document and copies the stream's data into it.
   *
   * @return ContentId of the uploaded Document
   */
  public Long upload(Document doc, InputStream is)
          throws InvalidContentException, StorageLimitException, PrivilegeException,
          InsufficientNameUniquenessException, DuplicateUuidException, IOException {
    // The service creates the document and hands back a stream to its storage, with no
    // name-uniqueness requirement; the input stream stays open for the caller to close.
    ContentOutputStream cos = this.cs.upload(doc, Content.UNIQUE_NONE);
    // Closing in finally releases the output stream even when the copy throws partway through.
    try {
      IOUtils.copy(is, cos);
    } finally {
      cos.close();
    }

    // The content id is read after close, once the stream has finished writing.
    return cos.getContentId();
  }

  /**
   * Overwrites the content of the existing document by writing directly to its internal file.
   *
   * @param documentId The id of the document to overwrite.
   * @param is The InputStream containing the file data to overwrite with.
   * @throws PrivilegeException if the current user cannot edit the document
   */
  public void overwriteDocument(Long documentId, InputStream is)
      throws IOException, PrivilegeException, InvalidContentException {
    // The edit check comes first because the write below goes straight to the stored file instead
    // of through a normal upload.
    if (!this.cs.canEdit(documentId)) {
      throw new PrivilegeException();
    }
    String filePath;
    try {
      //With the proper privileges we are allowed to get the internal filename to overwrite the file directly
      filePath = kougarImpl.getInternalFilename(documentId);
    } catch (Exception e) {
      // Any failure while resolving the internal path is rethrown unchecked, so callers see no
      // checked exception for it.
      throw new IllegalStateException(e);
    }
    // The stream targets the existing document id and its current file path, so the bytes replace
    // that file in place and no new version is made.
    ContentOutputStream cos = new ContentOutputStream(this.cs, documentId, null, filePath);
    try {
      IOUtils.copy(is, cos);
    } finally {
      cos.close();
    }
  }

  /**
   * Prefers the first created id and falls back to the first pending id. For example, an empty id
   * array with pendingId {42} gives 42, and null comes back when both arrays are null or empty.
   */
  private Long getId(Approval approval) {
    Long[] createdId = approval.getId();
    if ((createdId != null) && (createdId.length > 0)) {
      return createdId[0];
    }

    Long[] pendingId = approval.getPendingId();
    if ((pendingId != null) && (pendingId.length > 0)) {
      return pendingId[0];
    }

    return null;
  }

  /**
   * Creates a new version of the document and writes the stream's data into its internal file.
   *
   * @return id of the new version
   */
  public Long uploadVersion(String name, String description, Long docId, InputStream is)
          throws AppianException, IOException {
    // The current version is used as a template: name and description come from the arguments, and
    // ALLOCATE_FSID asks for new storage for the new version's file.
    Document doc = (Document) this.cs.getVersion(docId, Content.VERSION_CURRENT);
    doc.setName(name);
    doc.setDescription(description);
    doc.setFileSystemId(ContentConstants.ALLOCATE_FSID);

    // createVersion returns an Approval, and getId takes either the created id or the pending one
    // from it.
    Long newVersionId = getId(this.cs.createVersion(doc, ContentConstants.UNIQUE_NONE));

    // The new version is read back so its internal filename and current content id can be used.
    Document newVersion = (Document) this.cs.getVersion(newVersionId, Content.VERSION_CURRENT);

    newVersion.setInternalFilename(this.cs.getInternalFilename(newVersionId));
    String filePath = newVersion.getInternalFilename();

    File file = new File(filePath);
    // Making the path absolute keeps getParent from returning null when the stored filename is a
    // bare relative name.
    file = file.getAbsoluteFile();
    File parentDir = new File(file.getParent());
    // Missing parent folders are created, and a failed mkdirs aborts before any bytes are written.
    if (!parentDir.exists()) {
      boolean parentDirsCreated = parentDir.mkdirs();
      if (!parentDirsCreated) {
        throw new IllegalStateException(
                "Failed to create parent directory for file: [fileName = " + file.getAbsolutePath() + "].");
      }
    }

    // The bytes are written straight to the version's file on disk, bypassing content streams.
    FileOutputStream fout = new FileOutputStream(filePath);
    try {
      // IOUtils.copy returns -1 when more than Integer.MAX_VALUE bytes were copied, so the int
      // size holds the real count only below that limit.
      int fileSize = IOUtils.copy(is, fout);
      // The service is asked to record the size of the written file for this content id.
      this.cs.setSizeOfDocumentVersion(newVersion.getCurrentContentId());
      newVersion.setSize(fileSize);
    } finally {
      fout.close();
    }

    return newVersionId;
  }

  /**
   * <p>
   * Creates the files under the given parent, writes their data and deactivates them immediately.
   * The activity id and a transient flag are stored in the attributes of each file.
   * </p>
   *
   * @return the ids of the created files, or an empty array if anything failed
   * @throws PrivilegeException
   */
  public Long[] uploadTransientDeactivatedFile(String[] name, String[] extension, Long parentId, InputStream[] bytes, Long activityId) throws PrivilegeException {
    // Arrays are sized from name.length, so extension and bytes must have at least that many
    // entries in the same order.
    Long[] ids = new Long[name.length];
    Document[] d = new Document[name.length];

    // One attribute map is shared by every document in the batch; setUserPhotoFromTransientFile
    // later checks the ecsTransientDeactivated flag set here.
    Map<String, Object> attributes = Maps.newHashMap();
    attributes.put("deactivatedDocumentActivityId", activityId);
    attributes.put("ecsTransientDeactivated", true);

    for (int i = 0; i < name.length; i++) {
      d[i] = new Document();
      d[i].setName(name[i]);
      d[i].setExtension(extension[i]);
      d[i].setParent(parentId);
      d[i].setAttributes(attributes);
    }

    ContentOutputStream[] cos;

    try {
      // The array upload gives one stream per document, indexed like d. A PrivilegeException
      // reaches the caller, while any other AppianException is logged and an empty array is
      // returned before anything is written.
      cos = upload(d, ContentConstants.UNIQUE_NONE);
    } catch (PrivilegeException e) {
      throw e;
    } catch (AppianException e) {
      LOG.error("Couldn't create the deactivated files with names: " + ArrayUtils.toString(name), e);
      return new Long[] {};
    }

    // Set to false after the first read or close failure. For example, with three files where the
    // second copy fails, the first is written, the second is partial, the third is skipped, and
    // all three are still closed.
    boolean written = true;
    for (int i = 0; i < name.length; i++) {
      try {
        // Once one file fails the later ones are not written, but every stream is closed and every
        // created file deactivated below.
        if (written) {
          IOUtils.copy(bytes[i], cos[i]);
        }
      } catch (IOException e) {
        LOG.error("Error when reading the file [fileName=" + name[i] + "]", e);
        written = false;
      } finally {
        try {
          cos[i].close();
        } catch (IOException e) {
          LOG.error("Error when closing the stream for file [fileName=" + name[i] + "]", e);
          written = false;
        }
      }
    }

    // Ids are collected only after every stream has closed.
    for (int j = 0; j < name.length; j++) {
      ids[j] = cos[j].getContentId();
    }
    try {
      // Deactivation happens only after every stream has been closed, so each content
      // id is final.
      cs.deactivate(ids, false);
    } catch (AppianException e) {
      LOG.error("Error when deactivating the files with ids: " + ArrayUtils.toString(ids), e);
      return new Long[] {};
    }

    // A failed write still leaves all the files created and deactivated, but the caller then gets
    // an empty array instead of their ids.
    return written ? ids : new Long[] {};
  }

  /**
   * <p>
   * Single-file wrapper around the array form of uploadTransientDeactivatedFile.
   * </p>
   *
   * @return the id of the created file, or null if the upload failed
   * @throws PrivilegeException
   */
  public Long uploadTransientDeactivatedFile(String name, String extension, Long parentId, InputStream bytes, Long activityId) throws PrivilegeException {
    // Wraps the single file into one-element arrays for the batch form.
    Long[] docs = uploadTransientDeactivatedFile(new String[] { name }, new String[] { extension }, parentId, new InputStream[] { bytes }, activityId);
    // The batch form returns either all ids or an empty array, so length 1 means success and
    // anything else gives null.
    if (docs.length == 1) {
      return docs[0];
    }
    return null;
  }

  //Sets the transientContentId to be the new version of the
  //given originalContentId and given the filename
  private void setUserPhotoFromTransientFile(Long folderId, String filename, Long originalContentId, Long transientContentId)
      throws PrivilegeException, InvalidContentException, InvalidVersionException, InvalidImageFileExtensionException,
      InsufficientNameUniquenessException, InvalidTransientDocumentException, ApprovalNeededException,
      IllegalRecursionException, NotLockOwnerException, PendingApprovalException, ContentExpiredException,
      StorageLimitException {
    //Run the following operations as admin and not as the current user
    ServiceContext adminSc = ServiceContextFactory.getAdministratorServiceContext();
    // The content service is fetched under the administrator context so that the move and updates
    // do not depend on the caller's rights; callers check the user first with
    // validateUserPhotoAssignment.
    ExtendedContentService xcs = (ExtendedContentService) ServiceLocator.getService(adminSc, "extended-content-service");

    // When the user already has a photo, the temporary content becomes a new version of it and the
    // method returns without the extension check or attribute reset below.
    if (originalContentId != null) {
      //If this user already has a photo set, we will create a new version
      xcs.createVersionFromTransient(originalContentId, transientContentId, ContentConstants.UNIQUE_NONE);
      return;
    }

    //Get the transient content value so we can verify/set the proper attributes
    Content xContent = xcs.getVersion(transientContentId, ContentConstants.VERSION_CURRENT);
    // Boolean.TRUE.equals treats a missing or null flag as not transient, and that case ends in
    // UnsupportedOperationException.
    Map<String, Object> attributes = xContent.getAttributes();
    if (Boolean.TRUE.equals(attributes.get("ecsTransientDeactivated"))) {
      // The cast assumes the temporary content is a Document, as created by
      // uploadTransientDeactivatedFile.
      Document doc = (Document) xContent;

      //Only the supported photo extensions are accepted
      String extension = doc.getExtension().toLowerCase();
      // Only one leading dot is stripped, so ".JPG" becomes "jpg"; the lowercasing above lets
      // "JPEG" pass as well.
      if (extension.indexOf('.') == 0) {
        extension = extension.substring(1);
      }
      // Any extension that Dml.in does not find in USER_PHOTO_TYPES is rejected before the content
      // is reactivated or moved.
      if (!Dml.in(extension, USER_PHOTO_TYPES)) {
        throw new InvalidImageFileExtensionException();
      }

      //Activate the content and place it in the appropriate location before we continue
      xcs.reactivate(transientContentId);
      // The move follows reactivation, and a recursion error from it is rethrown unchecked.
      try {
        xcs.move(transientContentId, folderId);
      } catch (IllegalRecursionException e) {
        throw new AppianRuntimeException(e);
      }

      //Set the appropriate fields and enable this document
      doc.setName(filename);

      //Set back to non-transient
      attributes = doc.getAttributes();
      // Clearing the flag means a later call with the same id fails the transient check instead of
      // being processed again.
      attributes.put("ecsTransientDeactivated", false);
      doc.setAttributes(attributes);
      // The expiration timestamp is cleared so the photo no longer carries its temporary expiry.
      doc.setExpirationTimestamp(null);
      doc.setVisibility(35);
      doc.setSecurity(159);

      try {
        // updateFields writes only the listed columns, so the new name, attributes, expiration,
        // visibility, security and extension are stored while other stored fields are left as they
        // are.
        xcs.updateFields(doc, new Integer[] { ContentConstants.COLUMN_NAME, ContentConstants.COLUMN_ATTRIBUTES,
            ContentConstants.COLUMN_EXPIRATION_TIMESTAMP, ContentConstants.COLUMN_VISIBILITY, ContentConstants.COLUMN_SECURITY, ContentConstants.COLUMN_EXTENSION },
            ContentConstants.UNIQUE_NONE);
      } catch (IllegalRecursionException | DuplicateUuidException e) {
        throw new AppianRuntimeException(e);
      }
    } else {
      throw new UnsupportedOperationException("Only transient, deactivated supported.");
    }
  }

  public void setAvatarPhotoFromTransientFile(String username, Long transientContentId)
      throws InvalidImageFileExtensionException, InvalidTransientDocumentException, ApprovalNeededException,
      AppianException {
      // The caller check runs before any lookup or change.
      validateUserPhotoAssignment(username);

      //Lazy load
      if (userAvatarsFolderId == null) {
        // The folder id is resolved once from the system folder UUID and then kept in the static
        // field.
        userAvatarsFolderId = cs.getIdByUuid("SYSTEM_FOLDER_USER_PICTURES");
      }

      UserPhotoFactory userPhotoFactory = ApplicationContextHolder.getBean(UserPhotoFactory.class);
      final UserPhoto userPhoto = userPhotoFactory.get(username);
      // A null avatar id means the user has no photo yet, which sends
      // setUserPhotoFromTransientFile down the first-photo path.
      final Long originalContentId = userPhoto.getAvatarImageId();
      // Old thumbnails are removed as admin before the photo changes; errors are only logged, so
      // the assignment still goes ahead.
      SpringSecurityContextHelper.runAsAdmin(new Runnable() {
        @Override
        public void run() {
          try {
            userPhoto.removeUserThumbnailsOnly();
          } catch (AppianException | InvalidUserException e) {
            LOG.error("An unexpected error occurred when attempting to remove user's avatar photo thumbnails as admin.", e);
          }
        }
      });

      // The avatar document name is derived from the username, so each user's avatar has one fixed
      // name in the folder.
      final String filename = ContentUtils.usernameToUserAvatarDocumentName(username);

      setUserPhotoFromTransientFile(userAvatarsFolderId, filename, originalContentId, transientContentId);
      //Remove all the photo variants and thumbnails from the cache
      userPhoto.removeUserImageAndThumbnailsFromCache();
  }

  /**
   * Sets-up a new cover photo for the specified user from the given
   * transient content
   *
   * @param username
   * @param transientContentId
   *
   */
  public void setCoverPhotoFromTransientFile(String username, Long transientContentId)
      throws PrivilegeException, InvalidContentException, InvalidVersionException,
      InvalidImageFileExtensionException, InsufficientNameUniquenessException, InvalidTransientDocumentException,
      ApprovalNeededException, IllegalRecursionException, NotLockOwnerException, PendingApprovalException,
      ContentExpiredException, StorageLimitException {
    // Same flow as the avatar case, but with the cover photo folder and name and without the
    // thumbnail or cache steps.
    validateUserPhotoAssignment(username);
    // Null when the user has no cover photo, which selects the first-photo path.
    Long originalContentId = getCoverPhotoId(username);
    Long folderId = ApplicationContextHolder.getBean(CoverPhotosFolder.class).getCoverPhotoFolderId();
    String filename = ContentUtils.usernameToCoverPhotoDocumentName(username);
    setUserPhotoFromTransientFile(folderId, filename, originalContentId, transientContentId);
  }

  private void validateUserPhotoAssignment(String username) throws PrivilegeException {
    // A user may change only their own photos, compared by exact, case-sensitive name; acting for
    // another user needs the system administrator user type.
    if (!_sc.getName().equals(username)) {
      int userType = ServiceLocator.getGroupService(_sc).getCachedCredentials().getUserType();
      if (userType != UserProfile.USER_TYPE_SYS_ADMIN) {
        throw new PrivilegeException();
      }
    }
  }

  /**
   * Returns the Content ID of the cover photo Document object associated with a
   * user. Returns NULL if the user does not have a cover photo associated.
   *
   * @param username
   *
   * @return coverPhotoId
   */
  public Long getCoverPhotoId(String username) {
    try {
      Long folderId = ApplicationContextHolder.getBean(CoverPhotosFolder.class).getCoverPhotoFolderId();
      String documentName = ContentUtils.usernameToCoverPhotoDocumentName(username);
      // The cover photo is found by its derived name inside the cover photo folder; a lookup that
      // raises InvalidContentException becomes null.
      return cs.getIdByPath(folderId, documentName);
    } catch (InvalidContentException ice) {
      return null;
    }
  }

  public DictionarySubset getAppianObjects(
          final Long[] expectedAppianTypeIds,
          final @ConvertWith(UuidParameterConverter[].class) String[] uuids,
          final Long[] expectedAppianLocalTypeIds,
          final Long[] localIds,
          final Transform[] transforms,
          final PagingInfo pagingInfo,
          final Value pagingInfoLimit,
          final Criteria criteria,
          final String... properties) {

    final OpaqueUrlBuilder opaqueUrlBuilder = ApplicationContextHolder.getBean(OpaqueUrlBuilder.class);
    final TypeService typeService = ApplicationContextHolder.getBean(TypeService.class);

    // The query itself is handled by kougarImpl; this method only rewrites the imageUrl and
    // editLink entries of the returned dictionaries in place.
    final DictionarySubset dictionarySubset = kougarImpl.getAppianObjects(
             expectedAppianTypeIds,
             uuids,
             expectedAppianLocalTypeIds,
             localIds,
             transforms,
             pagingInfo,
             pagingInfoLimit,
             criteria,
             properties);

    final Value<Dictionary>[] r = dictionarySubset.getValue();

    // A null or empty result is returned untouched.
    if (r != null && r.length > 0) {

      final String imageUrlName = ObjectPropertyName.IMAGE_URL.getParameterName();
      final String editLinkName = ObjectPropertyName.EDIT_LINK.getParameterName();

      boolean imageUrl = false;
      boolean editLink = false;
      boolean update = false;

      // Only requested properties are rewritten, and both flags can be set by one call.
      for (final String property : properties) {
        if (imageUrlName.equals(property)) {
          imageUrl = true;
          update = true;
        }
        if (editLinkName.equals(property)) {
          editLink = true;
          update = true;
        }
      }

      if (update) {
        for (final Value<Dictionary> rv : r) {
          final Dictionary d = rv.getValue();

          if (imageUrl) {
            // A missing imageUrl key is skipped, but a present key with a null or empty value
            // throws.
            final int index = d.getIndex(imageUrlName);

            if (index >= 0) {
              final Value v = d.getValueAtIndex(index);
              if (v.isNull()) {
                throw new AppianObjectRuntimeException("Cannot return null imageUrl");
              }
              final String base = (String) v.getValue();
              if (base == null || base.length() == 0) {
                throw new AppianObjectRuntimeException("Cannot return null imageUrl");
              }
              // The relative value gets the link root prefix, so a base of "a/b" becomes LINK_ROOT
              // + "a/b".
              d.setValueAtIndex(_sc, Type.STRING.valueOf(Constants.LINK_ROOT + base), index);
            }
          }

          if (editLink) {
            final int index = d.getIndex(editLinkName);

            // Unlike imageUrl, a requested editLink that is missing from the dictionary throws.
            if (index < 0) {
              throw new AppianObjectRuntimeException("Cannot return null editLink");
            } else {
              final Value v = d.getValueAtIndex(index);
              if (v.isNull()) {
                throw new AppianObjectRuntimeException("Cannot return null editLink");
              } else {
                final Dictionary editLinkDictionary = (Dictionary) v.getValue();
                final SafeLink editLinkObject = new SafeLink(typeService);
                String uri = null;

                // The edit link dictionary is read in one of three shapes, tried in order: "uri",
                // then "application", then "content".
                int di = editLinkDictionary.getIndex("uri");
                if (di >= 0) {
                  // The id property holds a Variant wrapping another Variant, whose integer type
                  // tells which content type the row is.
                  final Variant contentValue = (Variant) (((Variant) d.get(ObjectPropertyName.ID.getParameterName())).getValue());
                  final int type = contentValue.getIntegerType();

                 final Value uriValue;
                  // Freeform rules ignore the stored uri and get "/design/" plus an opaque id
                  // built from the row's UUID at the current version.
                  if (type == AppianTypeLong.CONTENT_FREEFORM_RULE.intValue()) {
                    final String uuid = (String) d.getValue(ObjectPropertyName.UUID.getParameterName()).getValue();
                    final String opaqueId = opaqueUrlBuilder.makeContentUuidWithTypeOpaque(new ContentUuidWithType(ContentUuidWithType.ContentType.RULE, uuid, ContentConstants.VERSION_CURRENT));
                    final String path = new StringBuilder("/").append("design").append("/").append(opaqueId).toString();
                    uriValue = Type.STRING.valueOf(path);
                  }
                  else {
                    uriValue = editLinkDictionary.getValueAtIndex(di);
                  }

                  // A null uri value leaves uri null, and the edit link is then set to a null
                  // value below.
                  uri = uriValue.isNull() ? null : (Constants.LINK_ROOT + (String) uriValue.getValue());
                } else {
                  di = editLinkDictionary.getIndex("application");

                  if (di >= 0) {
                    final String uuid = (String) d.getValue(ObjectPropertyName.UUID.getParameterName()).getValue();
                    try {
                       // Application links build the opaque id with version -1 instead of the
                       // current-version constant used for other content.
                       final String opaqueId = opaqueUrlBuilder.makeContentUuidWithTypeOpaque(new ContentUuidWithType(ContentUuidWithType.ContentType.APPLICATION, uuid,-1));
                      uri =  SailApplicationFilterForwarder.SUITE_IFCDESIGNER + "/" + opaqueId;
                    } catch (Exception e) {
                      throw new AppianObjectRuntimeException("Unable to encrypt", e);
                    }

                  } else {
                    // For the content shape, the value under "content" supplies the content type
                    // used to build the opaque id.
                    di = editLinkDictionary.getIndex("content");
                    if (di < 0) {
                      throw new AppianObjectRuntimeException("Cannot return null editLink uri");
                    } else {
                      final Value contentTypeForContentUuidWithType = editLinkDictionary.getValueAtIndex(di);
                      String uuid = (String) ((Variant) d.get(ObjectPropertyName.UUID.getParameterName())).getValue();
                      // The UUID from the row comes first, and the edit link's own UUID entry
                      // fills in when the row has none.
                      if (uuid == null || uuid.length() == 0) {
                        // Some content does not have a UUID in the main dictionary, but has the UUID in
                        // the editLink dictionary.
                        di = editLinkDictionary.getIndex(ObjectPropertyName.UUID.getParameterName());
                        if (di >= 0) {
                          final Value contentUuid = editLinkDictionary.getValueAtIndex(di);
                          uuid = (String) contentUuid.getValue();
                        }
                      }

                      if (uuid != null && uuid.length() > 0) {
                        // The stored type is an Integer, narrowed to short for
                        // ContentType.valueFromId.
                        final int type = (Integer) contentTypeForContentUuidWithType.getValue();
                        try {
                          final String opaqueId = opaqueUrlBuilder.makeContentUuidWithTypeOpaque(new ContentUuidWithType(ContentUuidWithType.ContentType.valueFromId((short) type), uuid, ContentConstants.VERSION_CURRENT));
                          uri = SailApplicationFilterForwarder.SUITE_IFCDESIGNER + "/" + opaqueId;
                        } catch (Exception e) {
                          throw new AppianObjectRuntimeException("Unable to encrypt", e);
                        }
                       } else {
                        // With no UUID in either place, no link can be built and the row is
                        // rejected.
                        throw new AppianObjectRuntimeException("Cannot return null editLink uuid");
                      }
                    }
                  }
                }
                // A built uri is wrapped as a SafeUri inside a SafeLink and stored back as a typed
                // value at the same index.
                if (uri != null) {
                  final SafeUri safeUri = new SafeUri(uri);
                  editLinkObject.setUri(safeUri);
                  d.setValueAtIndex(_sc, API.typedValueToValue(editLinkObject.toTypedValue()), index);
                }
                else {
                  d.setValueAtIndex(_sc, Type.NULL.valueOf(null), index);
                }
              }
            }
          }
        }
      }
    }

    // The returned subset is the same object from kougarImpl, with its dictionaries changed in
    // place.
    return dictionarySubset;
  }

  /**
   * Returns the tracked content items following the given bookmark, without filtering.
   *
   * @param bookmark  the bookmark to continue from
   * @param batchSize the size of the paging info to fetch
   *
   * @throws PrivilegeException
   */
  public ResultPageWithBookmark getTrackedItemsAll(IdBookmark bookmark, int batchSize) throws PrivilegeException {
    // A null filter returns tracked items without restriction.
    return kougarImpl.getTrackedItems(bookmark, batchSize, null);
  }

  public ResultPageWithBookmark getTrackedItemsFilterCollabContent(IdBookmark bookmark, int batchSize)
      throws PrivilegeException {
    // Limits the tracked items to those under the knowledge root.
    return kougarImpl.getTrackedItemsByRoot(bookmark, batchSize, new long[] { ContentConstants.KNOWLEDGE_ROOT });
  }

  /**
   * If content supports test data, returns the {@link TestDataId} associated with the content
   * (at the given version if the content is versioned, otherwise the latest version).
   * Otherwise, returns {@link Optional#empty()}
   */
  public Optional<TestDataId> getTestDataId(Content content)
      throws PrivilegeException, InvalidContentException, InvalidVersionException {
    Objects.requireNonNull(content);
    // Content without a log value is treated as unversioned and reloaded at its current version,
    // so the returned id includes a version.
    if (content.getLog() == null) {
      //content provided is not versioned; get latest version instead
      Objects.requireNonNull(content.getId());
      content = cs.getVersion(content.getId(), ContentConstants.VERSION_CURRENT);
    }
    return getTestDataIdForContent(content, true);
  }

  public void saveTestData(Content content, List<TypedValue> testCases)
      throws PrivilegeException, InvalidContentException, InvalidVersionException {
    Optional<TestDataId> testDataId = getTestDataId(content);
    if (testDataId.isPresent()) {
      // Test data is saved before the content update, so a failed update leaves the new test data
      // already stored.
      ApplicationContextHolder.getBean(TestDataService.class).saveTestData(testDataId.get(), testCases);
      try {
        //update the content without changing any column
        cs.updateFields(content, new Integer[] {}, ContentConstants.UNIQUE_NONE);
      } catch (InsufficientNameUniquenessException | InvalidUserException | IllegalRecursionException
          | DuplicateUuidException e) {
        // These update failures are rethrown unchecked, together with the content's display name.
        throw new IllegalStateException("No access to given content object - " + content.getDisplayName(), e);
      }
    } else {
      // Content whose type carries no test data cannot have any saved.
      throw new IllegalStateException("Content is of unexpected type: " + content.getType());
    }
  }

  public Optional<TestData> getTestData(Content content)
      throws PrivilegeException, InvalidContentException, InvalidVersionException {
    Optional<TestDataId> testDataId = getTestDataId(content);
    // Gives an empty Optional both when the type has no test data and when the service finds none.
    return testDataId.isPresent() ? getTestDataService().loadTestData(testDataId.get()) : Optional.empty();
  }

  public List<ContentData> buildContentData(List<Content> fromContent) {
    ArrayList<ContentData> toReturn = Lists.newArrayListWithExpectedSize(fromContent.size());
    ArrayList<TestDataId> testDataIds = Lists.newArrayListWithExpectedSize(fromContent.size());
    Map<Content, TestDataId> contentToTestDataIdMap = Maps.newHashMap();
    for (Content content : fromContent) {
      // First pass: only content with test data gets an id, so testDataIds can be shorter than
      // fromContent.
      Optional<TestDataId> testDataId = getTestDataIdForContent(content, true);
      if (testDataId.isPresent()) {
        testDataIds.add(testDataId.get());
        contentToTestDataIdMap.put(content, testDataId.get());
      }
    }
    TestDataService service = getTestDataService();
    // Test data is loaded in one batch call; the list is read by position, matching testDataIds.
    List<TestData> testData = service.loadTestData(testDataIds);
    Long[] ids = new Long[fromContent.size()];
    for (int i = 0; i < ids.length; i++) {
      // Role maps are requested by each item's original content id, in input order.
      ids[i] = fromContent.get(i).getOriginalContentId();
    }
    ContentRoleMap[] roleMaps = kougarImpl.getRoleMaps(false, ids);
    for (int i = 0; i < fromContent.size(); i++) {
      // Items with a null role map are left out, so the result can be shorter than the input.
      if (roleMaps[i] != null) {
        Content currentContent = fromContent.get(i);
        TestDataId contentTestDataId = contentToTestDataIdMap.get(currentContent);
        toReturn.add(new ContentData(currentContent,
            roleMaps[i],
            contentTestDataId == null ? null : testData.get(testDataIds.indexOf(contentTestDataId))));
      }
    }
    return toReturn;
  }

  /**
   * Returns the {@link TestDataId} associated with the content, including the content version only if includeVersion is true.
   * Returns {@link Optional#empty()} if the content type has no test data.
   */
  private Optional<TestDataId> getTestDataIdForContent(Content content, boolean includeVersion) {
    Preconditions.checkNotNull(content);
    String uuid = content.getUuid();
    // With includeVersion false the id carries a null version; only deleteExtended asks for that.
    Long versionId = (includeVersion) ? content.getLog() : null;
    Long datatypeId = ContentType.getDatatypeId(content);
    if (contentTypesWithTestData.contains(datatypeId)) {
      // The datatype's QName becomes part of the test data id, along with the UUID and the
      // version.
      QName qName = Type.getType(datatypeId).getQName();
      return Optional.of(new TestDataId(uuid, versionId, qName));
    } else {
      return Optional.empty();
    }
  }

  /**
   * Fetches the list of {@link TestDataId}s associated with the given content.
   *
   * @param contents The list of content for which we will grab {@link TestDataId}.
   * @param includeVersion If true, we attempt to build a {@link TestDataId} that includes the content version
   */
  private List<TestDataId> getTestDataIds(Content[] contents, boolean includeVersion) {
    // Content whose type has no test data is skipped, so the list can be shorter than the array.
    List<TestDataId> testDataIds = Lists.newArrayListWithCapacity(contents.length);
    for (Content content : contents) {
      Optional<TestDataId> testDataId = getTestDataIdForContent(content, includeVersion);
      if (testDataId.isPresent()) {
        testDataIds.add(testDataId.get());
      }
    }
    return testDataIds;
  }

  /**
   * Deletes the test data that matches any of the given {@literal testDataIds}.
   */
  private void deleteTestData(List<TestDataId> testDataIds) {
    // An empty list skips the service lookup and the delete call.
    if (testDataIds.isEmpty()) {
      return;
    }
    TestDataService testDataService = getTestDataService();
    testDataService.deleteTestData(testDataIds);
  }


  /**
   * Deletes the content and also any test data associated with it.
   */
  public ExtendedApproval deleteExtended(Long id, Boolean deleteChildren)
      throws InvalidContentException, HasChildrenException, PrivilegeException {
    return deleteExtended(new Long[] { id }, deleteChildren);
  }

  /**
   * Deletes the content and also any test data associated with it.
   */
  public ExtendedApproval deleteExtended(Long[] ids, Boolean deleteChildren)
      throws InvalidContentException, HasChildrenException, PrivilegeException {
    Content[] contents = null;
    try {
      // Current versions are read before deletion, while the content still exists, to build the
      // test data ids.
      contents = cs.getVersions(ids, ContentConstants.VERSION_CURRENT);
    } catch (InvalidVersionException e) {
      throw new IllegalStateException("Current version should always be valid.");
    }
    // The ids carry no version, unlike deleteVersionsExtended, which passes true.
    List<TestDataId> testDataIds = getTestDataIds(contents, false);
    // Content is deleted first, so if that throws, the test data is left in place.
    ExtendedApproval extendedApproval = kougarImpl.deleteExtended(ids, deleteChildren);
    deleteTestData(testDataIds);
    return extendedApproval;
  }

  /**
   * Deletes the content version and also any test data associated with it.
   */
  public ExtendedApproval deleteVersionExtended(Long id, Integer versionNumber, Boolean deleteChildren)
      throws InvalidContentException, InvalidVersionException, HasChildrenException, PrivilegeException {
    return deleteVersionsExtended(id, new Integer[] { versionNumber }, deleteChildren);
  }

  /**
   * Deletes the content versions and also any test data associated with them.
   */
  public ExtendedApproval deleteVersionsExtended(Long id, Integer[] versionNumbers, Boolean deleteChildren)
      throws InvalidContentException, InvalidVersionException, HasChildrenException, PrivilegeException {
    // Only the listed versions are read, and their test data ids include those version numbers.
    Content[] versions = cs.getVersions(id, versionNumbers);
    List<TestDataId> testDataIds = getTestDataIds(versions, true);
    // As in deleteExtended, test data is removed only after the delete call returns.
    ExtendedApproval extendedApproval = kougarImpl.deleteVersionsExtended(id, versionNumbers, deleteChildren);
    deleteTestData(testDataIds);
    return extendedApproval;
  }

  private TestDataService getTestDataService() {
    // The bean is fetched once and cached in the instance field.
    if (testDataService == null) {
      testDataService = ApplicationContextHolder.getBean(TestDataService.class);
    }
    return testDataService;
  }

  /**
   * Returns the time in days relative to 2035-01-01 (UTC), as a fractional value.
   */
  public static double kTimeDays() {
    // Floating-point division, so -43200 seconds gives -0.5 days and -86400 gives -1.0.
    return (kTimeSeconds()) / ((double) DAYS2SECS);
  }

  /**
   * Returns the time in seconds relative to 2035-01-01 (UTC).
   */
  public static long kTimeSeconds() {
    // Subtracting TIME0 from Unix epoch seconds shifts the origin forward, so the result is
    // negative for any current time before that origin. Integer division by 1000 truncates the
    // milliseconds first, so the value steps once per second.
    return ((System.currentTimeMillis() / SECS2MILLIS) - ContentUtils.TIME0);
  }

  /**
   * Passes straight to kougarImpl, as do the registration and catch-up methods below.
   */
  public boolean loadProperties(String path, String name, String[] lines) {
    return kougarImpl.loadProperties(path, name, lines);
  }

  public int registerTypes(Datatype[] datatypes, Long[] deletedTypeIds) {
    return kougarImpl.registerTypes(datatypes, deletedTypeIds);
  }

  public int registerRules(Rule[] rules) {
    return kougarImpl.registerRules(rules);
  }

  public int registerRules(PublishedRule[] rules) {
    return kougarImpl.registerRules(rules);
  }

  public CaughtupRules catchupMissingRules(Long[] contentRuleIds) {
    return kougarImpl.catchupMissingRules(contentRuleIds);
  }

  public Content clone(Long id, CloneOverrideFields cloneOverrideFields, Integer uniqueness)
      throws InvalidContentException, PrivilegeException, StorageLimitException,
             InsufficientNameUniquenessException, InvalidParentContentException, ParentContentPrivilegeException {

    Content result = null;
    try {
      // A missing current version surfaces as InvalidContentException.
      result = cs.getVersion(id, ContentConstants.VERSION_CURRENT);
    } catch (InvalidVersionException e) {
      throw new InvalidContentException(e);
    }

    //Role map of the content being cloned
    ContentRoleMap roleMap = cs.getRoleMap(id, ContentConstants.RM_AGGREGATE);
    // When the source's security has flag 128 according to ContentObjectType.containsFlag, the
    // original creator is dropped from the administrators, and the caller is then added.
    if (ContentObjectType.containsFlag(roleMap.getSecurity(), 128)) {
      roleMap.removeAdministrators(new String[] { result.getCreator() });
    }
    //Add the current user as administrator for the cloned object
    roleMap.addAdministrators(new String[] { _sc.getName() });

    Optional<TestData> testData;
    try {
      // Test data is read while the source still has its own UUID and log, before those fields are
      // cleared below.
      testData = getTestData(result);
    } catch (InvalidVersionException e) {
      throw new IllegalStateException("Unable to load test data for version that must exist", e);
    }

    // Clearing the identity and timestamps makes create store a new item instead of matching the
    // source.
    result.setUuid(null);
    result.setId(null);
    result.setCreatedTimestamp(null);
    result.setUpdatedTimestamp(null);
    result.setSecurity(143);
    result.setName(cloneOverrideFields.getName());
    result.setDescription(cloneOverrideFields.getDescription());
    // With no parent in the overrides, null is passed as the parent.
    result.setParent(cloneOverrideFields.getParent().orElse(null));

    Long newId;
    try {
      // Create failures are mapped to parent-specific exceptions; a duplicate UUID cannot come
      // from a null UUID, so it becomes IllegalStateException.
      newId = create(result, uniqueness);
    } catch (InvalidContentException e) {
      throw new InvalidParentContentException();
    } catch (PrivilegeException e) {
      throw new ParentContentPrivilegeException();
    } catch (DuplicateUuidException e) {
      throw new IllegalStateException("Null uuid has been flagged as duplicate UUID", e);
    }

    Content clonedObject;
    try {
      // The clone is read back so its new UUID and version can be used when saving test data.
      clonedObject = cs.getVersion(newId, ContentConstants.VERSION_CURRENT);
    } catch (InvalidVersionException e) {
      throw new InvalidContentException(e);
    }

    //Apply the role map to the newly created object
    cs.setRoleMap(newId, roleMap, false);
    // Test data is copied only when the source had some; it is saved against the clone after its
    // role map has been set.
    if (testData.isPresent()) {
      try {
        saveTestData(clonedObject, testData.get().getTestCaseValues());
      } catch (InvalidVersionException e) {
        throw new IllegalStateException("Unable to save test data for version that must exist", e);
      }
    }
    return clonedObject;
  }
}
