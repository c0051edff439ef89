/*
 * Resolves a content id, given as a UUID or a numeric string, to a document and its file on disk,
 * and builds thumbnails and branding images on top of that lookup. Every public path runs through
 * getInternalFile, which maps the id to a local id, downloads the document record, rejects
 * documents flagged ecsTransientDeactivated, fills in extension info and checks that the internal
 * file exists. Thumbnails pick a renderer from the registry by lower-cased extension. Logo and
 * favicon lookups keep the last fetched file and fetch again only when the branding service
 * reports a different identifier.
 */
package com.torneno.content;

import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.suite.cfg.CustomBrandingService;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.tempo.plugin.thumbnails.Thumbnail;
import com.torneno.tempo.plugin.thumbnails.ThumbnailRenderer;
import com.torneno.tempo.plugin.thumbnails.ThumbnailRendererConfig;
import com.torneno.tempo.plugin.thumbnails.ThumbnailRendererRegistry;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;

import java.io.File;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

public class FileDownloadServiceImpl implements FileDownloadService {

  private static final Logger LOG = Logger.getLogger(FileDownloadServiceImpl.class);
  private final LegacyServiceProvider legacyServiceProvider;
  private final ThumbnailRendererRegistry thumbnailRendererRegistry;
  private final CustomBrandingService customBrandingService;

  public FileDownloadServiceImpl(LegacyServiceProvider legacyServiceProvider, CustomBrandingService customBrandingService) {
    // Takes the renderer registry from the config object repository; the second constructor lets a
    // caller pass one in directly.
    this(
        legacyServiceProvider, 
        ConfigObjectRepository.getConfigObject(ThumbnailRendererConfig.class),
        customBrandingService
      );
  }

  public FileDownloadServiceImpl(
      LegacyServiceProvider legacyServiceProvider, 
      ThumbnailRendererRegistry thumbnailRendererRegistry,
      CustomBrandingService customBrandingService) {
    this.legacyServiceProvider = legacyServiceProvider;
    this.thumbnailRendererRegistry = thumbnailRendererRegistry;
    this.customBrandingService = customBrandingService;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DocumentFile getContentFile(String id) {
    return getContentFile(id, ContentConstants.VERSION_CURRENT);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DocumentFile getContentFile(String id, Integer version) {
    return getInternalFile(id, version);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Thumbnail streamThumbnail(String id, Integer maxWidth, Integer maxHeight, Integer version) {
    // The file for the requested version is resolved first, so a missing document fails before any
    // renderer is looked up.
    DocumentFile thumbnailFile = getInternalFile(id, version);
    return streamThumbnail(thumbnailFile, maxWidth, maxHeight);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public Thumbnail streamThumbnail(DocumentFile thumbnailFile, Integer maxWidth, Integer maxHeight) {
    Document d = thumbnailFile.getDocument();
    String extension = d.getExtension().toLowerCase(); // the registry of thumbnail renderers is case-sensitive
    ThumbnailRenderer renderer = thumbnailRendererRegistry.getRenderer(extension);
    
    // If there isn't a generator available for this file type, we are unable to generate a thumbnail
    if (renderer == null) {
      throw invalidContentException();
    }
    
    Thumbnail thumb;
    try {
      // Any exception from the renderer, checked or not, is logged with the document id and
      // replaced by a generic-error runtime exception, so the cause appears only in the log.
      thumb = renderer.render(d, thumbnailFile.getFile(), extension, maxWidth, maxHeight);
    } catch (Exception e) {
      LOG.error("Unable to generate thumbnail for file " + d.getId(), e);
      throw new AppianRuntimeException(new AppianException(ErrorCode.GENERIC_ERROR));
    }
    
    // A renderer that runs but yields nothing gets the same invalid-content error as an
    // unsupported extension.
    if (thumb == null) {
      LOG.error("ThumbnailRenderer returned null for extension " + extension);
      throw invalidContentException();
    }
    
    return thumb;
  }
  
  private AppianRuntimeException invalidContentException() {
    return new AppianRuntimeException(new InvalidContentException());
  }
  
  /**
   * Tries the id as a UUID first and falls back to parsing it as a decimal long. For example, "42"
   * with no matching UUID becomes 42L, while "abc" ends in the invalid-content error. The parse
   * failure is swallowed so that one null check covers both misses.
   */
  private Long toLocalId(String id, ContentService cs) {
    Long localId = cs.getIdByUuid(id);
    if (localId == null) {
      try {
        localId = Long.parseLong(id);
      } catch (NumberFormatException e) { /* ignore */
      }
    }
    if (localId == null) {
      throw new AppianRuntimeException(new InvalidContentException("Unable to find File for content object."));
    }
    return localId;
  }
  
  private DocumentFile getInternalFile(String id, Integer version) {
    ContentService cs = legacyServiceProvider.getContentService();
    Long localId = toLocalId(id, cs);
    Document[] documents;
    try {
      documents = cs.download(localId, version, false);
    } catch (AppianException e) {
      throw new AppianRuntimeException(e);
    }
    
    if (0 == documents.length) {
      throw invalidContentException();
    }

    Document d = documents[0];
    // The attribute may be absent, hence the null check; only an explicit true hides the document.
    Boolean isTransient = (Boolean) d.getAttributes().get("ecsTransientDeactivated");
    if (null != isTransient && isTransient) {
      throw invalidContentException();
    }
    
    try {
      cs.populateExtensionInfo(new Content[] { d });
    } catch (AppianException e) {
      throw new AppianRuntimeException(e);
    }

    String filename = d.getInternalFilename();
    //No need to check if filename isEmpty as if filename=="", internalFile!=null and internalFile.exists()==false
    if (filename == null) {
      throw new AppianRuntimeException(new InvalidContentException("Unable to find File for content object with id: " + d.getId()));
    }
    File internalFile = new File(filename);
    // A path naming no existing file, including an empty filename, falls through to the same
    // not-found error as a null filename.
    if (internalFile != null && internalFile.exists()) {
      return new DocumentFile(d, internalFile);
    }
    
    throw new AppianRuntimeException(new InvalidContentException("Unable to find File for content object with id: " + d.getId()));
  }
  
  /*
   * A class to contain the CACHED_LOGO and CACHED_FAVICON
   */
  private class CachedCustomBrandingContent {
    /**
     * The UUID is fetched through getContentFile; the supplier's identifier decides when the
     * cached file is stale. The cached file and last identifier both start null, so the first call
     * fetches.
     */
    private final String uuid;
    private final Supplier<String> supplier;
    private String lastIdentifier;
    private DocumentFile documentFile;
    
    public CachedCustomBrandingContent(String uuid, Supplier<String> supplier) {
      this.uuid = uuid;
      this.supplier = supplier;
    }
    
    public DocumentFile getCachedDocumentFile() {
      String currentIdentifier = supplier.get();
      // Fetches again when no identifier has been recorded or the supplier's value differs. If the
      // supplier keeps returning null or empty, every call fetches. If the fetch throws, the
      // recorded identifier is left unchanged, so the next call retries.
      if (Strings.isNullOrEmpty(lastIdentifier) || !lastIdentifier.equals(currentIdentifier)) {
        documentFile = getDocumentFile();
        lastIdentifier = currentIdentifier;
      }
      
      return documentFile;
    }

    private DocumentFile getDocumentFile() {
      // Runs as administrator, so the file is fetched regardless of the current user's access.
      Callable<DocumentFile> streamContent = new Callable<DocumentFile>() {
        @Override
        public DocumentFile call() throws Exception {
          // Reuses the normal lookup, so branding images go through the same not-found and
          // transient checks.
          return getContentFile(uuid, ContentConstants.VERSION_CURRENT);
        }
      };
      
      return SpringSecurityContextHelper.runAsAdmin(streamContent);
    }
  }
  
  /**
   * The supplier reads customBrandingService only when it is called, so it sees the constructor's
   * value even though this initializer runs before the constructor body.
   */
  private final CachedCustomBrandingContent CACHED_LOGO = new CachedCustomBrandingContent("SYSTEM_CUSTOM_BRANDING_LOGO_IMAGE", new Supplier<String>() {
    @Override
    public String get() {
      return customBrandingService.logoIdentifier();
    }
  });

  private final CachedCustomBrandingContent CACHED_FAVICON = new CachedCustomBrandingContent("SYSTEM_CUSTOM_BRANDING_FAVICON_IMAGE", new Supplier<String>() {
    @Override
    public String get() {
      return customBrandingService.faviconIdentifier();
    }
  });
  
  @Override
  public DocumentFile getCustomBrandingLogo() {
    return CACHED_LOGO.getCachedDocumentFile();
  }
  
  @Override
  public DocumentFile getCustomBrandingFavicon() {
    return CACHED_FAVICON.getCachedDocumentFile();
  }
}
