package com.torneno.content.util;

import com.torneno.ac.Constants;
import com.torneno.ix.Type;
import com.torneno.ix.binding.BinderFacade;
import com.torneno.ix.binding.UnresolvedException;
import com.torneno.kougar.mapper.exceptions.UndeclaredException;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.common.exceptions.StorageLimitException;
import com.torneno.suiteapi.content.Approval;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentBeanFactory;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentOutputStream;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.ContentExpiredException;
import com.torneno.suiteapi.content.exceptions.DuplicateUuidException;
import com.torneno.suiteapi.content.exceptions.HasChildrenException;
import com.torneno.suiteapi.content.exceptions.InsufficientNameUniquenessException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.content.exceptions.NotLockOwnerException;
import com.torneno.suiteapi.content.exceptions.PendingApprovalException;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.util.BundleUtils;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ContentUtils {
  private static Logger LOG = Logger.getLogger(ContentUtils.class );
  public static final String[] BINARY_SUFFIXES = new String[] { "Bytes", "KB", "MB", "GB", "TB" };
  public static final String RULES_ZIP_FILE_SEPARATOR = "/";
  /**
   * The origin of the content engine's time, 2035-01-01 (UTC), in Unix epoch seconds.
   */
  public static final long TIME0 = 2051222400L;

  /**
   * Get the name of the simple class that is represented by the content
   * type and subtype.
   * @param contentType
   * @param contentSubType
   * @return Simple Class Name
   */
  public static String getContentName(Long contentType, Long contentSubType) {
    Preconditions.checkNotNull(contentType, "Content type can't be null");
    return ContentBeanFactory.getContentClass(contentType, contentSubType).getSimpleName();
  }

  /**
   * Get the name of the simple class that is represented by the content
   * type and subtype.
   * @param contentType
   * @param contentSubType
   * @return Simple Class Name
   */
  public static String getContentName(Integer contentType, Integer contentSubType) {
    // Widens Integer to Long so both overloads share one code path; a null type still fails the
    // precondition check.
    Long t = contentType != null ? new Long(contentType) : null;
    Long s = contentSubType != null ? new Long(contentSubType) : null;
    return getContentName(t, s);
  }

  /**
   * Tests for null or blank content names and applies regex to document file name using
   * {@link Constants.INVALID_DOCNAME_CHARS_PATTERN} to determine if filename doesn't have invalid
   * characters
   *
   * @param name content name
   * @return true if content name is not null and not blank and doesn't have any illegal punctuation
   *         characters. False otherwise
   */
  public static boolean isContentNameValid(String name) {
    if (StringUtils.isBlank(name)) {
      return false;
    }
    return !doesNameHaveIllegalCharacters(name);
  }

  /**
   * Applies regex to document file name using
   * {@link Constants.INVALID_DOCNAME_CHARS_PATTERN} to determine if filename has invalid characters
   *
   * @param name content name
   * @return true if content name has any illegal punctuation characters. False otherwise
   */
  public static boolean doesNameHaveIllegalCharacters(String name) {
    return Constants.INVALID_DOCNAME_CHARS_PATTERN.matcher(name).find();
  }

  /**
   * Removes invalid characters from file name. Invalid characters are defined by
   * {@link Constants#INVALID_DOCNAME_CHARS_PATTERN}.
   *
   * @param fileName the string to sanitize. Note that it's not meant to be a path.
   *
   * @return new String with removed invalid characters. For example, the input {@code my file.txt}
   *         would return {@code myfile.txt}.
   */
  public static String removeAllInvalidFileNameCharacters(String fileName) {
    return Constants.INVALID_DOCNAME_CHARS_PATTERN.matcher(fileName).replaceAll("");
  }

  /**
  * Replaces invalid characters from file name with underscores, using
  * {@link Constants#INVALID_DOCNAME_CHARS_PATTERN} for matching.
  *
  * @param fileName the string to sanitize. Note that it's not meant to be a path.
  *
  * @return new String with replaced invalid characters. For example, the input {@code my file.txt}
  *         would return {@code my_file.txt}.
  */
  public static String replaceAllInvalidFileNameCharacters(String fileName) {
    return replaceAllInvalidFileNameCharacters(fileName, "_");
  }

  /**
  * Replaces invalid characters from file name using
  * {@link Constants#INVALID_DOCNAME_CHARS_PATTERN} for matching.
  *
  * @param fileName the string to sanitize. Note that it's not meant to be a path.
  * @param character the character to replace the invalid characters
  *
  * @return new String with replaced invalid characters.
  */
  public static String replaceAllInvalidFileNameCharacters(String fileName, String character) {
    return Constants.INVALID_DOCNAME_CHARS_PATTERN.matcher(fileName).replaceAll(character);
  }

  /**
   * Get the text from the given version of a document as a string
   */
  public static String readDocumentContentAsString(Long id, Integer versionNumber, String encoding, ServiceContext sc)
      throws InvalidContentException, InvalidVersionException, PrivilegeException, IOException {
    return readDocumentContentAsString(id, versionNumber, encoding, ServiceLocator.getContentService(sc));
  }

  /**
   * Get the text from the given version of a document as a string
   */
  public static String readDocumentContentAsString(Long id, Integer versionNumber, String encoding, ContentService cs)
      throws InvalidContentException, InvalidVersionException, PrivilegeException, IOException {
    // Reads straight from the internal file on disk for that version ID, bypassing the content
    // stream API.
    Long docVersionId = cs.getVersionId(id, versionNumber);
    String docFilePath = cs.getInternalFilename(docVersionId);
    File docFile = new File(docFilePath);
    return FileUtils.readFileToString(docFile, encoding);
  }

  public static Document createDocument(Long folderId, String name, String extension, Integer uniqueness,
      ContentService cs) throws InvalidContentException, StorageLimitException, PrivilegeException,
      InsufficientNameUniquenessException, DuplicateUuidException, IOException, InvalidVersionException {
    Document document = new Document(folderId, name, extension);
    ContentOutputStream stream = cs.upload(document, uniqueness);
    // The first ID in the approval is the new document; the stream is closed before the version is
    // read back.
    Long docId = stream.getApproval().getId()[0];
    stream.close();
    Document createdDoc = (Document) cs.getVersion(docId, Content.VERSION_CURRENT);
    String internalFileName = cs.getInternalFilename(docId);
    createdDoc.setInternalFilename(internalFileName);
    return createdDoc;
  }

  public static Document createDocumentVersion(Long id, Integer unique, ContentService cs)
      throws InvalidContentException, InvalidVersionException, PrivilegeException, NotLockOwnerException,
      PendingApprovalException, ContentExpiredException, StorageLimitException, InsufficientNameUniquenessException {

    Document doc = (Document) cs.getVersion(id, Content.VERSION_CURRENT);
    return createDocumentVersion(doc, unique, cs);
  }

  public static Document createDocumentVersion(Long id, InputStream inStream, Integer unique, ContentService cs)
      throws InvalidContentException, InvalidVersionException, PrivilegeException, NotLockOwnerException,
      PendingApprovalException, ContentExpiredException, StorageLimitException, InsufficientNameUniquenessException,
      IOException {

    Document doc = (Document) cs.getVersion(id, Content.VERSION_CURRENT);
    return createDocumentVersion(doc, inStream, unique, cs);
  }

  public static Document createDocumentVersion(Document doc, Integer unique, ContentService cs)
      throws InvalidContentException, InvalidVersionException, PrivilegeException, NotLockOwnerException,
      PendingApprovalException, ContentExpiredException, StorageLimitException, InsufficientNameUniquenessException {

    // Asks the service to allocate a fresh file system location, so the new version gets its own
    // internal file.
    doc.setFileSystemId(ContentConstants.ALLOCATE_FSID);
    Approval app = cs.createVersion(doc, unique);
    Document newVersion = (Document) cs.getContent(app.getId()[0]);
    String internalFileName = cs.getInternalFilename(app.getId()[0]);
    newVersion.setInternalFilename(internalFileName);
    return newVersion;
  }

  public static Document createDocumentVersion(Document doc, InputStream inStream, Integer unique, ContentService cs)
      throws InvalidContentException, InvalidVersionException, PrivilegeException, NotLockOwnerException,
      PendingApprovalException, ContentExpiredException, StorageLimitException, InsufficientNameUniquenessException,
      IOException {
    Document newVersion = createDocumentVersion(doc, unique, cs);

    String filePath = newVersion.getInternalFilename();
    File file = new File(filePath);
    file = file.getAbsoluteFile();
    // Creates missing parent directories before writing, so FileOutputStream does not fail on a
    // new storage path.
    File parentDir = new File(file.getParent());
    if (!parentDir.exists()) {
      parentDir.mkdirs();
    }
    int fileSize;
    try (FileOutputStream outStream = new FileOutputStream(filePath)) {
      // IOUtils.copy returns -1 for streams over 2 GB, and that value would then be stored as the
      // size.
      fileSize = IOUtils.copy(inStream, outStream);
    }
    // Runs after the stream is closed so the service can measure the finished file.
    cs.setSizeOfDocumentVersion(newVersion.getCurrentContentId());
    newVersion.setSize(fileSize);

    return newVersion;
  }

  /**
   * @see com.torneno.suiteapi.content.ContentService#download(Long, Integer, Boolean)
   */
  public static Document retrieveUploadedDocument(Long id, String[] allowedExtensions, ContentService cs)
      throws InvalidContentException, HasChildrenException {
    // Stays null only if a step below throws, so the extension check always sees a downloaded
    // document.
    Document doc = null;

    // Whenever we perform an operation on a document, we need to be sure it is active. In the
    // publishing process, documents are soft-deleted to be later reactivated and deleted depending
    // on a few conditions. This is a simple check to avoid any nasty behavior. Also, since we're
    // reactivating, we want to be sure to deactivate that document at the completion of this method.
    try {
      // Documents may be soft-deleted during publishing; reactivate before download so the call
      // succeeds.
      cs.reactivate(id);
    } catch (InvalidContentException | UndeclaredException e) {
      // Note: this accounts for errors many exceptions that might happen (invalid document id, Invalid Content Exception)
      // We can catch a given exception here if we need specific logic depending on an exception type.
      StringBuilder errorReactivatingMsg = new StringBuilder("Error reactivating document [id=");
      errorReactivatingMsg.append(id);
      errorReactivatingMsg.append("]: ");
      errorReactivatingMsg.append(e.getMessage());
      throw new InvalidContentException(errorReactivatingMsg.toString(), e);
    }

    // Try to download the document
    try {
      doc = cs.download(id, ContentConstants.VERSION_CURRENT, false)[0];
    } catch (InvalidContentException | InvalidVersionException | PrivilegeException e) {
      StringBuilder errorDownloadingMsg = new StringBuilder("Error downloading document [id=");
      errorDownloadingMsg.append(id);
      errorDownloadingMsg.append("]: ");
      errorDownloadingMsg.append(e.getMessage());
      throw new InvalidContentException(errorDownloadingMsg.toString(), e);
    } finally {
      // Always, always, always deactivate the node if we reactivated. The throw above will get broadcast after.
      cs.deactivate(id, false);
    }

    // If extension filters were specified, verify that the document has an allowed extension.
    if (allowedExtensions != null) {
      // A null or empty extension list accepts any extension.
      int numAllowedExtensions = allowedExtensions.length;
      if (numAllowedExtensions != 0) {
        // get extension from the Document object since it won't have a "."
        String fileExtension = doc.getExtension();
        for (int i = 0; i < numAllowedExtensions; i++) {
          // Comparison is exact and case-sensitive; the extension is stored without a leading dot.
          if (fileExtension.equals(allowedExtensions[i])) {
            // match found so return doc
            return doc;
          }
        }

        // no match found so throw an InvalidContentException
        StringBuilder invalidExtensionMsg = new StringBuilder("Document [id=");
        invalidExtensionMsg.append(id);
        invalidExtensionMsg.append(", extension=");
        invalidExtensionMsg.append(fileExtension);
        invalidExtensionMsg.append("] does not end with one of the following extensions: ");
        invalidExtensionMsg.append(StringUtils.join(allowedExtensions, ", "));
        throw new InvalidContentException(invalidExtensionMsg.toString());
      }
    }

    return doc;
  }

  /**
   * Get the ID of the Temporary Documents Knowledge Center by looking it up via its UUID
   */
  public static Long getTemporaryDocumentsKcId() {
    ServiceContext adminSc = ServiceLocator.getAdministratorServiceContext();
    BinderFacade bf = new BinderFacade(adminSc);
    Long tempDocsDocId = null;
    try {
      // Returns null if the UUID cannot be resolved; the failure is only logged at debug level.
      tempDocsDocId = (Long) bf.getIdFromUuid(Type.CONTENT, "SYSTEM_KC_TEMPORARY_DOCS_KC");
    } catch (UnresolvedException e) {
      LOG.debug("Unable to find the system object Temporary Documents KC with UUID: "
          + "SYSTEM_KC_TEMPORARY_DOCS_KC");
    }
    return tempDocsDocId;
  }

  /**
   * like 6.3 KB
   */
  public static String toBinaryUnits(double val, Locale locale) {
    // Uses powers of 1024, e.g. 6451 becomes "6.3 KB"; anything under 1024 becomes "< 1 KB".
    String prefix = "";
    String suffix = "";
    boolean neg = val < 0;
    if (neg) {
      val = -val;
    }
    int index = 0;
    while (val >= 1024) {
      index++;
      val = val / 1024;
    }
    // Index 5 or more means at least 1024 TB; by then val has already been scaled down, so the
    // message shows the scaled value.
    if (index >= BINARY_SUFFIXES.length) {
      throw new IllegalArgumentException(".toBinaryUnits max size of 1023 TB exceeded; you sent: " + val);
    }
    else if (index == 0) {
      prefix = "< ";
      index = 1;
      val = 1;
    }
    suffix = BINARY_SUFFIXES[index];
    suffix = BundleUtils.getBundle(ContentUtils.class.getName(), locale).getString(suffix);
    // Rounds to two decimals, then drops a trailing ".0", e.g. 2.0 gives "2".
    String value = (neg ? "-" : "") + (Math.round(100 * val) / 100d);
    if (value.endsWith(".0")) {
      value = value.substring(0, value.length() - 2);
    }
    return prefix + value + " " + suffix;
  }

  public static String usernameToUserAvatarDocumentName(String username) {
    // Dots become underscores, e.g. "a.b" gives "a_b"; a null username throws.
    return username.replace('.', '_');
  }

  public static String usernameToCoverPhotoDocumentName(String username) {
    return usernameToUserAvatarDocumentName(username) + "_cover";
  }

  public static DocumentBuilder documentBuilder() {
    return new DocumentBuilder();
  }

  public static final class DocumentBuilder {
    Document document;

    private DocumentBuilder() {
      document = new Document();
      // Starts with zero security and visibility bits, so only flags added through the builder are
      // set.
      document.setSecurity(0);
      document.setVisibility(0);
    }

    public DocumentBuilder addSecurity(int security) {
      document.addSecurity(security);
      return this;
    }

    public DocumentBuilder removeSecurity(int security) {
      document.removeSecurity(security);
      return this;
    }

    public DocumentBuilder addVisibility(int visibility) {
      document.addVisibility(visibility);
      return this;
    }

    public DocumentBuilder removeVisibility(int visibility) {
      document.removeVisibility(visibility);
      return this;
    }

    public DocumentBuilder name(String name) {
      document.setName(name);
      return this;
    }

    public DocumentBuilder uuid(String uuid) {
      document.setUuid(uuid);
      return this;
    }

    public DocumentBuilder parent(Long parentId) {
      document.setParent(parentId);
      return this;
    }

    public DocumentBuilder fileExtension(String fileExtension) {
      document.setExtension(fileExtension);
      return this;
    }

    /**
     * Returns the same Document instance on every call, not a copy.
     */
    public Document build() {
      return document;
    }

  }
}
