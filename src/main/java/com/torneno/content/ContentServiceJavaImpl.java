/*
 * Wraps a kougar content service and forwards most content operations to it, doing extra local
 * work around some calls. Favorite changes go to the delegate first and then update the logged-in
 * user's knowledge favorites cache, which is cleared whenever that update fails. Approve and
 * delete calls go through a lazily looked-up extended content service; the files its results name
 * are then removed from disk and logged. Uploads create an approval and open output streams on
 * fresh internal files. Personal lookups create a private knowledge center and retry once when
 * none exists. setServiceContext and setKougarService must both run before use, since the context,
 * the favorites accessor and the delegate all come from fields they set.
 */
package com.torneno.content;

import com.torneno.ap2.favorites.FavoriteDescriptor;
import com.torneno.ap2.favorites.FavoritesAccessor;
import com.torneno.common.logging.DeleteLogger;
import com.torneno.content.util.ContentUtils;
import com.torneno.kougar.services.HybridServiceJavaComponent;
import com.torneno.process.analytics2.ArfFileFolderLocalizer;
import com.torneno.services.ContextSensitiveService;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.collaboration.KnowledgeCenterService;
import com.torneno.suiteapi.common.ResultList;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.SuggestParam;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.InvalidStateException;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.common.exceptions.StorageLimitException;
import com.torneno.suiteapi.content.Approval;
import com.torneno.suiteapi.content.Approved;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentFilter;
import com.torneno.suiteapi.content.ContentOutputStream;
import com.torneno.suiteapi.content.ContentRoleSet;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.PendingAccess;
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
import com.torneno.suiteapi.knowledge.Community;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;
import com.torneno.suiteapi.knowledge.KnowledgeFolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Fields are set through the two setters and then read by every method; nothing here synchronizes
 * access to them.
 */
public class ContentServiceJavaImpl implements HybridServiceJavaComponent<ContentService>, ContextSensitiveService {
  private static final Logger LOG = Logger.getLogger(ContentServiceJavaImpl.class);

  /**
   * Context of the current caller: it supplies the locale for localize, the identity that decides
   * cache updates and appears in delete log lines, and the key for looking up other services.
   */
  protected ServiceContext _sc;
  /**
   * Delegate that receives nearly every call; it is set through setKougarService.
   */
  private ContentService _kougarImpl;
  /**
   * Cached on first use by getExtendedContentService and set back to null by both setters, so a
   * lookup made under an old context or delegate is not reused.
   */
  private ExtendedContentService extendedContentService;
  /**
   * Accessor for the knowledge favorites cache, rebuilt from each new context in
   * setServiceContext.
   */
  private FavoritesAccessor _favoritesAccessor;

  /**
   * Looks the service up by name only while the field is null, so the first approve, delete or
   * download after a setter call does the lookup and later calls reuse it.
   */
  private ExtendedContentService getExtendedContentService() {
    if (extendedContentService == null) {
      extendedContentService = (ExtendedContentService)ServiceLocator.getService(_sc, "extended-content-service");
    }

    return extendedContentService;
  }

  public void setServiceContext(ServiceContext sc_) {
    _sc = sc_;
    _favoritesAccessor = FavoritesAccessor.getFavoritesAccessor(_sc);
    // Clearing forces the next getExtendedContentService call to look the service up again under
    // the new context.
    extendedContentService = null;
  }

  @Override
  public void setKougarService(ContentService kougarImpl_) {
    _kougarImpl = kougarImpl_;
    // Cleared here too, so the extended service is looked up again after the delegate changes.
    extendedContentService = null;
  }

  public void localize(Content content_) {
    localize(new Content[] { content_ });
  }

  /**
   * Takes the locale from the context, so setServiceContext must have run first.
   */
  public void localize(Content[] content_) {
    localize(content_, _sc.getLocale());
  }

  public void localize(Content content_, Locale locale_) {
    localize(new Content[] { content_ }, locale_);
  }

  /**
   * Rewrites the name, description and parent name of every element in place, using one localizer
   * for the given locale; localizeIfNecessary decides whether each value changes. A null element
   * throws NullPointerException.
   */
  public void localize(Content[] content_, Locale locale_) {
    ArfFileFolderLocalizer localizer = new ArfFileFolderLocalizer(locale_);
    for (int i = 0; i < content_.length; i++) {
      content_[i].setName(localizer.localizeIfNecessary(content_[i].getName()));
      content_[i].setDescription(localizer.localizeIfNecessary(content_[i].getDescription()));
      content_[i].setParentName(localizer.localizeIfNecessary(content_[i].getParentName()));
    }
  }

  /**
   * roleSets[i] is assigned to content_[i], so this relies on getRoleSets returning one entry per
   * input in input order; a shorter result throws ArrayIndexOutOfBoundsException.
   */
  public void populateRoleSets(Content[] content_) throws InvalidContentException {
    ContentRoleSet[] roleSets = getRoleSets(content_);
    for (int i = 0; i < content_.length; i++) {
      content_[i].setRoleSet(roleSets[i]);
    }
  }

  /**
   * Ids are sent in input order, so result i answers content_[i]; the populate methods depend on
   * this alignment.
   */
  public Boolean[] areFavorites(Content[] content_) throws InvalidContentException {
    return _kougarImpl.areFavorites(extractIds(content_));
  }

  public void populateFavorites(Content[] content_) throws InvalidContentException {
    Boolean[] favorites = areFavorites(content_);
    for (int i = 0; i < content_.length; i++) {
      content_[i].setFavorite(favorites[i]);
    }
  }

  /**
   * Only Document elements get extension info, and other content is left untouched. ExtensionMap
   * derives the info from the document itself, with no delegate call.
   */
  public void populateExtensionInfo(Content[] content_) throws InvalidContentException {
    for (int i = 0; i < content_.length; i++) {
      if (content_[i] instanceof Document) {
        Document doc = (Document) content_[i];
        ExtensionMap.ExtensionInfo extensionInfo=ExtensionMap.getExtensionInfo(doc);
        doc.setExtensionInfo(extensionInfo);
      }
    }
  }

  public Boolean[] haveChildren(Content[] containers_) throws InvalidContentException {
    return _kougarImpl.haveChildren(extractIds(containers_));
  }

  public Integer[] getChildrenTypes(Content[] containers_) throws InvalidContentException {
    return _kougarImpl.getChildrenTypes(extractIds(containers_));
  }

  /**
   * Same index pairing as populateRoleSets: childrenTypes[i] is assumed to belong to content_[i].
   */
  public void populateTypesOfChildren(Content[] content_) throws InvalidContentException {
    Integer[] childrenTypes = getChildrenTypes(content_);
    for (int i = 0; i < content_.length; i++) {
      content_[i].setTypesOfChildren(childrenTypes[i]);
    }
  }

  public ContentRoleSet[] getRoleSets(Content[] content_) throws InvalidContentException {
    return _kougarImpl.getRoleSets(extractIds(content_));
  }

  public Boolean[] canView(Content[] content_) throws InvalidContentException {
    return _kougarImpl.canView(extractIds(content_));
  }

  public Boolean[] canEdit(Content[] content_) throws InvalidContentException {
    return _kougarImpl.canEdit(extractIds(content_));
  }

  public Boolean[] canAdministrate(Content[] content_) throws InvalidContentException {
    return _kougarImpl.canAdministrate(extractIds(content_));
  }

  /**
   * The delegate call runs first and its exceptions reach the caller; only the cache update after
   * it is guarded.
   */
  public PendingAccess addFavorite(Long id_) throws InvalidContentException {
    PendingAccess pendingAccess = _kougarImpl.addFavorite(id_);
    try {
      Long[] pendingIds = pendingAccess.getId();
      // An id listed as pending in the returned PendingAccess is not cached yet, and a null
      // pending list counts as nothing pending. Example: adding 42 with pending ids {42} skips the
      // cache; with pending {} or null, 42 is fetched and cached if it is knowledge content.
      if (pendingIds == null || !Arrays.asList(pendingIds).contains(id_)) {
        Content content = _kougarImpl.getContent(id_);
        if (isKnowledgeContent(content)) {
          _favoritesAccessor.addOrUpdateFavoriteInCache(new FavoriteDescriptor(content));
        }
      }
    } catch (Exception e) {
      // Any failure during the cache update clears the whole knowledge favorites cache instead of
      // leaving it out of step; the favorite itself stays added and pendingAccess is still
      // returned.
      LOG.error("An error occurred while trying to add a favorite to the \"knowledge\" cache; the cache will be cleared. id=" + id_, e);
      _favoritesAccessor.clearKnowledgeFavoritesCache();
    }
    return pendingAccess;
  }

  public PendingAccess addFavorites(Long[] ids_) throws InvalidContentException {
    PendingAccess pendingAccess = _kougarImpl.addFavorites(ids_);
    try {
      Long[] addedFavoriteIds = ids_;
      Long[] pendingIds = pendingAccess.getId();

      // Pending ids are subtracted so that only favorites which took effect are cached. Example:
      // ids_ {1,2,3} with pending {2} leaves {1,3}. removeAll compares by Long.equals and removes
      // every copy of a pending id.
      if (pendingIds != null && pendingIds.length > 0) {
        List addedFavoriteIdsList = new ArrayList(Arrays.asList(addedFavoriteIds));
        addedFavoriteIdsList.removeAll(Arrays.asList(pendingIds));
        addedFavoriteIds = (Long[]) addedFavoriteIdsList.toArray(new Long[0]);
      }

      // getKnowledgeContents fetches the remaining ids and drops anything that is not knowledge
      // content; an empty result means no cache call is made.
      Content[] contents = getKnowledgeContents(addedFavoriteIds);
      if (contents.length > 0) {
        _favoritesAccessor.addOrUpdateFavoritesInCache(FavoriteDescriptor.getFDs(contents));
      }
    } catch (Exception e) {
      LOG.error("An error occurred while trying to add favorites to the \"knowledge\" cache; the cache will be cleared. ids=" + ArrayUtils.toString(ids_), e);
      _favoritesAccessor.clearKnowledgeFavoritesCache();
    }
    return pendingAccess;
  }

  public void removeFavorite(Long id_) throws InvalidContentException {
    _kougarImpl.removeFavorite(id_);
    try {
      // The content is read back after the favorite is removed, only to build the descriptor of
      // the cache entry to drop.
      Content content = _kougarImpl.getContent(id_);
      if (isKnowledgeContent(content)) {
        _favoritesAccessor.removeFavoriteFromCache(new FavoriteDescriptor(content));
      }
    } catch (Exception e) {
      LOG.error("An error occurred while trying to remove a favorite from the \"knowledge\" cache; the cache will be cleared. id=" + id_, e);
      _favoritesAccessor.clearKnowledgeFavoritesCache();
    }
  }

  /**
   * Unlike addFavorites, no pending ids are considered: every id passed in is looked up and, if it
   * is knowledge content, removed from the cache.
   */
  public void removeFavorites(Long[] ids_) throws InvalidContentException {
    _kougarImpl.removeFavorites(ids_);
    try {
      Content[] contents = getKnowledgeContents(ids_);
      if (contents.length > 0) {
        _favoritesAccessor.removeFavoritesFromCache(FavoriteDescriptor.getFDs(contents));
      }
    } catch (Exception e) {
      LOG.error("An error occurred while trying to remove favorites from the \"knowledge\" cache; the cache will be cleared. ids=" + ArrayUtils.toString(ids_), e);
      _favoritesAccessor.clearKnowledgeFavoritesCache();
    }
  }

  public void removeFavoriteForUsers(Long id, String[] usernames) throws InvalidContentException, PrivilegeException {
    _kougarImpl.removeFavoriteForUsers(id, usernames);
    String currentUsername = null;
    try {
      // The cache belongs to the logged-in user, so it changes only when that user's name is in
      // usernames, and the null check keeps a null array from failing. Example: usernames
      // {"a","b"} while logged in as "c" changes the delegate's data but leaves the cache alone.
      currentUsername = _sc.getIdentity().getIdentity();
      if (usernames != null && Arrays.asList(usernames).contains(currentUsername)) { //Operation was successful on logged in user's favorites so update the cache.
        Content content = _kougarImpl.getContent(id);
        if (isKnowledgeContent(content)) {
          _favoritesAccessor.removeFavoriteFromCache(new FavoriteDescriptor(content));
        }
      }
    } catch (Exception e) {
      LOG.error("An error occurred while trying to remove a favorite from the \"knowledge\" cache; the cache will be cleared. " +
                "id=" + id + ", currentUsername=" + currentUsername, e);
      _favoritesAccessor.clearKnowledgeFavoritesCache();
    }
  }

  /**
   * Mirrors removeFavoriteForUsers but adds the entry. currentUsername is declared outside the try
   * so the error log can show it, or null if reading the identity failed.
   */
  public void addFavoriteForUsers(Long id, String[] usernames) throws InvalidContentException, PrivilegeException {
    _kougarImpl.addFavoriteForUsers(id, usernames);
    String currentUsername = null;
    try {
      currentUsername = _sc.getIdentity().getIdentity();
      if (usernames != null && Arrays.asList(usernames).contains(currentUsername)) { //Operation was successful on logged in user's favorites so update the cache.
        Content content = _kougarImpl.getContent(id);
        if (isKnowledgeContent(content)) {
          _favoritesAccessor.addOrUpdateFavoriteInCache(new FavoriteDescriptor(content));
        }
      }
    } catch (Exception e) {
      LOG.error("An error occurred while trying to add a favorite from the \"knowledge\" cache; the cache will be cleared. " +
                "id=" + id + ", currentUsername=" + currentUsername, e);
      _favoritesAccessor.clearKnowledgeFavoritesCache();
    }
  }

  /**
   * The move happens first and is not undone if the type update after it fails; that failure comes
   * back as InvalidStateException.
   */
  public void moveKnowledgeCenter(Long kcId_, Long communityId_) throws InvalidContentException, PrivilegeException, IllegalRecursionException, InvalidStateException {
    _kougarImpl.move(kcId_, communityId_);
    updatePersonalKCsToCommunityKCs(new Long[] { kcId_ });
  }

  public void moveKnowledgeCenters(Long[] kcIds_, Long communityId_) throws InvalidContentException, PrivilegeException, IllegalRecursionException, InvalidStateException {
    _kougarImpl.move(kcIds_, communityId_);
    updatePersonalKCsToCommunityKCs(kcIds_);
  }

  /**
   * Reads the current version of every moved id and changes only the entries of personal type. It
   * then writes the type and visibility columns of all entries back in one updateFields call with
   * UNIQUE_NONE.
   */
  private void updatePersonalKCsToCommunityKCs(Long[] kcIds_) throws InvalidStateException {
    int i = 0;
    try {
      Content[] contents = _kougarImpl.getVersions(kcIds_, ContentConstants.VERSION_CURRENT);
      for (i = 0; i < contents.length; i++) {
        // For all the KCs that were personal KCs, change their TYPE to COMMUNITY and remove the
        // PRIVATE_TO_CREATOR quota.
        if (contents[i].getType().longValue() == ContentConstants.TYPE_PERSONAL_KC) {
          // A personal knowledge center becomes a community one, and only those entries are
          // changed; the other entries pass through unchanged but are still written back by the
          // updateFields call.
          contents[i].setType(new Integer(ContentConstants.TYPE_COMMUNITY_KC));

          // -9 has every bit set except the one worth 8, so the AND clears that bit and keeps the
          // rest. Example: visibility 13 (binary 1101) becomes 5 (0101), and visibility 5 stays 5.
          int vis = contents[i].getVisibility();
          int quota = -9;
          int withoutQuota = vis & quota;
          contents[i].setVisibility(withoutQuota);
        }
      }

      _kougarImpl.updateFields(contents, new Integer[] { ContentConstants.COLUMN_TYPE, ContentConstants.COLUMN_VISIBILITY }, ContentConstants.UNIQUE_NONE);
    } catch(Exception e) {
      // Any failure, in the read or in the write, is wrapped so the caller sees the full id list;
      // the move already made by the caller is not reverted.
      String ids = ArrayUtils.toString(kcIds_);
      throw new InvalidStateException("An error occurred while updating the Type and Quota for moved KCs. The following ids were NOT updated: " + ids, e);
    }
  }

  /**
   * Clears the whole knowledge favorites cache rather than removing the returned ids one by one.
   */
  public Long[] cleanseFavorites() {
    Long[] ids = _kougarImpl.cleanseFavorites();
    _favoritesAccessor.clearKnowledgeFavoritesCache();
    return ids;
  }

  /**
   * Keeps order and length, which every batch method relies on to match results back to inputs by
   * index. A null element throws NullPointerException.
   */
  private Long[] extractIds(Content[] content_) {
    Long[] containerIds = new Long[content_.length];
    for (int i = 0; i < content_.length; i++) {
      containerIds[i] = content_[i].getId();
    }
    return containerIds;
  }

  private Content[] getKnowledgeContents(Long[] ids_) throws InvalidTypeMaskException {
    // Null or empty input returns an empty array without calling the delegate.
    if (ids_ == null || ids_.length == 0) {
      return new Content[0];
    } else {
      // A fixed type mask of 31 is passed to getContentList, and the results are then narrowed to
      // knowledge types by filterForKnowledgeContents.
      Integer typemask = new Integer(31);

      ResultList rl = _kougarImpl.getContentList(ids_, typemask);
      Content[] contents = (Content[]) rl.getResults();
      contents = filterForKnowledgeContents(contents);
      return contents;
    }
  }

  /**
   * Communities, knowledge centers, knowledge folders and documents count as knowledge content.
   * Null is an instance of none of them, so it returns false.
   */
  private boolean isKnowledgeContent(Content c_) {
    if ((c_ instanceof Community) || (c_ instanceof KnowledgeCenter) || (c_ instanceof KnowledgeFolder) || (c_ instanceof Document)) {
      return true;
    }
    return false;
  }

  /**
   * Returns the same array when every element qualifies, avoiding a copy; otherwise it builds a
   * new array in the original order. Example: [community, other, document] becomes [community,
   * document].
   */
  private Content[] filterForKnowledgeContents(Content[] c_) {
    if (c_ == null || c_.length == 0) {
      return new Content[0];
    } else if (areAllKnowledgeContents(c_)) {
      return c_;
    } else {
      List kmContentsList = new ArrayList();
      for (int i = 0; i < c_.length; i++) {
        if (isKnowledgeContent(c_[i])) {
          kmContentsList.add(c_[i]);
        }
      }
      return (Content[]) kmContentsList.toArray(new Content[0]);
    }
  }

  private boolean areAllKnowledgeContents(Content[] c_) {
    for (int i = 0; i < c_.length; i++) {
      if (!isKnowledgeContent(c_[i])) {
        return false;
      }
    }
    return true;
  }

  //document related APIs, require special treatment
  public ContentOutputStream upload(Document doc, Integer unique) throws InvalidContentException, StorageLimitException, PrivilegeException, InsufficientNameUniquenessException,
      DuplicateUuidException {
    // Wraps the single document in a one-element batch and returns its only stream.
    return upload(new Document[] { doc }, unique)[0];
  }

  protected ContentOutputStream[] upload(Document[] doc, Integer unique) throws InvalidContentException, StorageLimitException, PrivilegeException, InsufficientNameUniquenessException,
      DuplicateUuidException {
    // The approval is created first, and its ids pick the internal files the streams write to.
    Approval approval = _kougarImpl.createApproval(doc, unique);
    return buildContentOutputStreamForUpload(approval.getId(), approval);
  }

  /**
   * Returns one stream per internal filename, in id order. It throws IllegalStateException if a
   * target file already exists, a parent directory cannot be created, or a stream cannot be
   * opened.
   */
  private ContentOutputStream[] buildContentOutputStreamForUpload(Long[] id, Approval approval) {
    String[] filePath;
    try {
      // Checked exceptions from the filename lookup are rethrown unchecked, since this method
      // declares none.
      filePath = _kougarImpl.getInternalFilenames(id);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }

    File[] file = new File[filePath.length];
    for (int i = 0; i < file.length; i++) {
      File f = new File(filePath[i]);
      // Refuses to overwrite: each upload needs a fresh file at its internal path.
      if (f.exists()) {
        throw new IllegalStateException("Attempt to write over a file that already exists [fileName = " + f.getAbsolutePath() + "].");
      } else
        file[i] = f;

      f = f.getAbsoluteFile();
      File parentDir = new File(f.getParent());

      // Missing parent directories are created; if mkdirs reports false, the whole batch stops
      // before any stream is opened.
      if (!parentDir.exists()) {
        boolean parentDirsCreated = parentDir.mkdirs();

        if (!parentDirsCreated)
          throw new IllegalStateException("Failed to create parent directory for file: [fileName = " + f.getAbsolutePath() + "].");
      }
    }

    // Each stream gets the content service from the locator, not this wrapper, together with its
    // id, the approval and its path.
    ContentService contentService = ServiceLocator.getContentService(_sc);
    ContentOutputStream[] cos = new ContentOutputStream[filePath.length];
    for (int i = 0; i < filePath.length; i++) {
      try {
        cos[i] = new ContentOutputStream(contentService, id[i], approval, filePath[i]);
      } catch (FileNotFoundException e) {
        // The streams already opened for the earlier files are closed before the batch is given up.
        for (int j = 0; j < i; j++) {
          IOUtils.closeQuietly(cos[j]);
        }
        throw new IllegalStateException("Could not access the file [filePath=" + filePath[i] + "].", e);
      }
    }
    return cos;
  }

  /**
   * Measures the stored file, writes only the size column for that content id, and returns the
   * value written. File.length gives 0 when the file is absent, and the cast narrows the size to
   * int.
   */
  public int setSizeOfDocumentVersion(Long documentContentId) throws InvalidContentException, PrivilegeException {
    String docFilePath = _kougarImpl.getInternalFilename(documentContentId);
    File docFile = new File(docFilePath);
    long fileSize = docFile.length();

    // A bare Document carrying only the id and size is enough, because updateFields is told to
    // touch COLUMN_SIZE only.
    Document d = new Document();
    d.setId(documentContentId);
    d.setSize((int)fileSize);
    // The two declared exceptions pass through unchanged, and anything else is wrapped unchecked.
    try {
      _kougarImpl.updateFields(d, new Integer[] { Content.COLUMN_SIZE }, Content.UNIQUE_NONE);
    } catch (InvalidContentException e) {
      throw e;
    } catch (PrivilegeException e) {
      throw e;
    } catch(Exception e) {
      throw new IllegalStateException(e);
    }

    return d.getSize();
  }

  /**
   * This and the next four methods follow one pattern: try the delegate, and on
   * InvalidPersonalContentException create the caller's private knowledge center and try once
   * more. A second failure reaches the caller.
   */
  public Long getPersonalId() throws InvalidPersonalContentException {
    try {
      return _kougarImpl.getPersonalId();
    } catch (InvalidPersonalContentException e) {
    }

    // The first exception is dropped; only the retry's outcome reaches the caller.
    createPrivateKnowledgeCenter();

    return _kougarImpl.getPersonalId();
  }

  public Content getPersonal() throws InvalidPersonalContentException {
    try {
      return _kougarImpl.getPersonal();
    } catch (InvalidPersonalContentException e) {
    }

    createPrivateKnowledgeCenter();

    return _kougarImpl.getPersonal();
  }

  public Long[] getPersonalAndTeamsIds(ContentFilter filter_) throws InvalidPersonalContentException {
    try {
      return _kougarImpl.getPersonalAndTeamsIds(filter_);
    } catch (InvalidPersonalContentException e) {
    }

    createPrivateKnowledgeCenter();

    return _kougarImpl.getPersonalAndTeamsIds(filter_);
  }

  public Content[] getPersonalAndTeams(ContentFilter filter_) throws InvalidPersonalContentException {
    try {
      return _kougarImpl.getPersonalAndTeams(filter_);
    } catch (InvalidPersonalContentException e) {
    }

    createPrivateKnowledgeCenter();

    return _kougarImpl.getPersonalAndTeams(filter_);
  }

  public ResultPage getPersonalAndTeamsPaging(ContentFilter filter_, int startIndex_, int batchSize_, Integer sortProperty_,
                                                                             Integer sortOrder_) throws InvalidPersonalContentException {
    try {
      return _kougarImpl.getPersonalAndTeamsPaging(filter_, startIndex_, batchSize_, sortProperty_, sortOrder_);
    } catch (InvalidPersonalContentException e) {
    }

    createPrivateKnowledgeCenter();

    return _kougarImpl.getPersonalAndTeamsPaging(filter_, startIndex_, batchSize_, sortProperty_, sortOrder_);
  }

  /**
   * Looks up the knowledge center service through the context each time it is needed.
   */
  private void createPrivateKnowledgeCenter() {
    KnowledgeCenterService kcs = ServiceLocator.getKnowledgeCenterService(_sc);
    kcs.createPrivateKnowledgeCenter();
  }

  /**
   * The create, version and import methods below pass straight to the delegate, with no cache or
   * file work.
   */
  public Approval createApproval(Content content, Integer unique) throws InvalidContentException, StorageLimitException, PrivilegeException,
      InsufficientNameUniquenessException, DuplicateUuidException {
    return _kougarImpl.createApproval(content, unique);
  }

  public Approval createApproval(Content[] contents, Integer unique) throws InvalidContentException, StorageLimitException, PrivilegeException,
      InsufficientNameUniquenessException, DuplicateUuidException {
    return _kougarImpl.createApproval(contents, unique);
  }

  public Long create(Content content, Integer unique) throws InvalidContentException, StorageLimitException, PrivilegeException, InsufficientNameUniquenessException,
      DuplicateUuidException {
    return _kougarImpl.create(content, unique);
  }

  public Long[] create(Content[] contents, Integer unique) throws InvalidContentException, StorageLimitException, PrivilegeException, InsufficientNameUniquenessException,
      DuplicateUuidException {
    return _kougarImpl.create(contents, unique);
  }

  public Approval createVersion(Content content, Integer unique) throws InvalidContentException, NotLockOwnerException, PendingApprovalException,
      ContentExpiredException, StorageLimitException, PrivilegeException, InsufficientNameUniquenessException {
    return _kougarImpl.createVersion(content, unique);
  }

  public Approval createVersion(Content[] contents, Integer unique) throws InvalidContentException, NotLockOwnerException, PendingApprovalException,
      ContentExpiredException, StorageLimitException, PrivilegeException, InsufficientNameUniquenessException {
    return _kougarImpl.createVersion(contents, unique);
  }

  public Long[] importContent(Content[] contents, Integer unique) throws InvalidContentException, NotLockOwnerException, PendingApprovalException, ContentExpiredException,
      StorageLimitException, PrivilegeException, InsufficientNameUniquenessException, DuplicateUuidException {
    return _kougarImpl.importContent(contents, unique);
  }

  public Integer[] importValidate(Content[] contents) throws InvalidContentException, NotLockOwnerException, PendingApprovalException, ContentExpiredException, StorageLimitException,
      PrivilegeException {
    return _kougarImpl.importValidate(contents);
  }

  public Approved approve(Long id) throws InvalidContentException {
    // The extended call returns the approved result plus file details; the files it names are
    // deleted from disk before the plain Approved is returned.
    ExtendedApproved extendedApproved = getExtendedContentService().approveExtended(id);
    deleteFilesFromDisk(extendedApproved);
    return extendedApproved.getApproved();
  }

  /**
   * Approves one id at a time, each with its own file cleanup. If one call throws, the ids before
   * it stay approved and the partial array is lost; a null array throws NullPointerException.
   */
  public Approved[] approve(Long[] ids) throws InvalidContentException {
      int length = ids.length;
      Approved[] approved = new Approved[length];

      for (int i= 0; i < length; i++) {
          approved[i] = approve(ids[i]);
      }
      return approved;
  }

  public Approved approveVersion(Long id, Integer versionNumber) throws InvalidContentException, InvalidVersionException, InvalidApprovalStateException {
    // A null extended result comes back as null, and no files are touched.
    return deleteApproved(getExtendedContentService().approveVersionExtended(id,versionNumber));
  }

  public Approval delete(Long id, Boolean deleteChildren) throws InvalidContentException, HasChildrenException, PrivilegeException {
    return delete(new Long[] { id }, deleteChildren);
  }

  public Approval delete(Long[] ids, Boolean deleteChildren) throws InvalidContentException, HasChildrenException, PrivilegeException {
    // A null or empty id list never reaches the extended service; the caller instead gets an
    // Approval whose arrays are all empty rather than null.
    if (ids != null && ids.length > 0) {
      ExtendedApproval approval = getExtendedContentService().deleteExtended(ids, deleteChildren);
      return deleteApproval(approval);
    } else {
      Approval a = new Approval();
      final Long[] EMPTY_LONG_ARRAY = {};
      final String[] EMPTY_STRING_ARRAY = {};
      a.setApproverGroups(EMPTY_LONG_ARRAY);
      a.setApproverUsers(EMPTY_STRING_ARRAY);
      a.setId(EMPTY_LONG_ARRAY);
      a.setPendingId(EMPTY_LONG_ARRAY);
      a.setPendingLogId(EMPTY_LONG_ARRAY);
      a.setPendingName(EMPTY_STRING_ARRAY);
      return a;
    }
  }

  public Approval deleteVersion(Long id, Integer versionNumber, Boolean deleteChildren) throws InvalidContentException, HasChildrenException, InvalidVersionException, PrivilegeException {
    return deleteVersions(id, new Integer[]{versionNumber}, deleteChildren);
  }

  public Approval deleteVersions(Long id, Integer[] versionNumbers, Boolean deleteChildren) throws InvalidContentException, HasChildrenException, InvalidVersionException, PrivilegeException {
    ExtendedApproval approval = getExtendedContentService().deleteVersionsExtended(id, versionNumbers, deleteChildren);
    return deleteApproval(approval);
  }

  /**
   * The count is the length of the returned approval's id array; with no inactive ids, the
   * empty-approval branch of delete gives 0.
   */
  public Integer deleteMyInactive() {
    Long[] ids = _kougarImpl.getMyInactiveIds();
    try {
      return Integer.valueOf(delete(ids, Boolean.FALSE).getId().length);
    } catch (AppianException e) {
      // delete's checked exceptions are caught here because this method declares none; the failure
      // is logged and 0 is returned.
      LOG.error("deleteMyInactive: Unable to delete the content objects with ids: "+ArrayUtils.toString(ids), e);
      return Integer.valueOf(0);
    }
  }

  public String suggest(String query_, int maxItems_, SuggestParam[] params_, Boolean groupResults_) {
    // The fifth delegate argument is always null here.
    return _kougarImpl.suggest(query_, maxItems_, params_, groupResults_, null);
  }

  /**
   * Used by approveVersion: null in gives null out, and otherwise the files are deleted before the
   * inner Approved is returned.
   */
  private Approved deleteApproved(ExtendedApproved extendedApproved) {
    if (extendedApproved == null) {
      return null;
    } else {
      deleteFilesFromDisk(extendedApproved);
      return extendedApproved.getApproved();
    }
  }

  /**
   * Used by both delete paths: null in gives null out, and otherwise the files are deleted before
   * the inner Approval is returned.
   */
  private Approval deleteApproval(ExtendedApproval extendedApproval) {
    if (extendedApproval == null) {
      return null;
    } else {
      deleteFilesFromDisk(extendedApproval);
      return extendedApproval.getApproval();
    }
  }

  /**
   * Deletes each named file and records one summary line. It returns early, with no log, for a
   * null result, null filenames or zero length. The id, name, type and subtype arrays are read at
   * the same index as filenames, so they must be at least as long.
   */
  private void deleteFilesFromDisk(Deleted deleted_) {
    if (deleted_ == null)
      return;

    String[] filenames = deleted_.getFilename();
    if (filenames == null)
      return;

    Long[] ids = deleted_.getId();
    String[] names = deleted_.getName();
    Long[] subtypes = deleted_.getSubtype();
    Long[] types = deleted_.getType();

    int length = filenames.length;
    if (length == 0)
      return;
    // Checked once so the string building is skipped when info logging is off; logInfo below is
    // still called, but then with empty strings.
    boolean info = DeleteLogger.isInfoEnabled();
    StringBuilder idString = new StringBuilder();
    StringBuilder typeString = new StringBuilder();
    StringBuilder nameString = new StringBuilder();
    for (int i = 0; i < length; i++) {
      String path = filenames[i];
      Long id = ids[i];

      if (info) {
        // A comma goes before every entry except the first. Example: ids 5 and 7 give "5,7", and
        // types and names are joined the same way.
        if (idString.length() > 0) {
          idString.append(',');
          typeString.append(',');
          nameString.append(',');
        }
        idString.append(id);
        typeString.append(ContentUtils.getContentName(types[i], subtypes[i]));
        nameString.append(names[i]);
      }

      // Blank paths are skipped for deletion, but their ids still appear in the summary.
      if (StringUtils.isNotBlank(path)) {
        try {
          File f = new File(path);
          // A delete that fails or throws only produces a warning; the remaining files are still
          // processed and nothing is thrown to the caller.
          boolean deletedFile = f.delete();
          if (!deletedFile)
            LOG.warn("The file(s) corresponding to deleted content object could not be deleted. ContentId: [" + id + "]. User: [" + _sc.getIdentity().getIdentity() + "] . Filename(s): [" + path
                + "].");
        } catch (Exception e) {
          LOG.warn("The file(s) corresponding to deleted content object could not be deleted. ContentIds(s): [" + id + "]. User: [" + _sc.getIdentity().getIdentity() + "] . Filename(s): [" + path
              + "].", e);
        }
      }
    }
    // One summary entry per call, tagged with the caller's identity.
    DeleteLogger.logInfo(idString.toString(), typeString.toString(), nameString.toString(), _sc.getIdentity().getIdentity());
  }

  /**
   * Downloads through the extended service, then records a statistics event with the returned user
   * id, the document id, the knowledge center id and ExtendedContentServiceJavaImpl.kTimeDays().
   * The documents are returned only after that logging, so a failure in the statistics call fails
   * the download.
   */
  public Document[] download(Long id_, Integer versionNumber_, Boolean includeExpired_) throws InvalidContentException, InvalidVersionException, PrivilegeException {
    // Only log a download event when the download operation can be completed.
    KnowledgeDocumentsWithData dl = getExtendedContentService().downloadWithData(id_, versionNumber_, includeExpired_);
    ((ExtendedStatisticsService)ServiceLocator.getService(_sc, "extended-collaboration-statistics-service")).log(dl.getUserId(), id_, dl.getKcid(),Double.valueOf(ExtendedContentServiceJavaImpl.kTimeDays()));
    return dl.getDownloadedKnowledgeDocuments();
  }
}
