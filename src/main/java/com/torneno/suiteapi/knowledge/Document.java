package com.torneno.suiteapi.knowledge;

import com.torneno.content.ExtensionMap;
import com.torneno.suiteapi.content.Content;

import java.sql.Timestamp;

/**
 * A document (type 1): one version of an uploaded file, with the data of the file stored under its
 * internal file name.
 */
public class Document extends Content {
  private static final long serialVersionUID = 1L;

  /**
   * An int, so sizes above Integer.MAX_VALUE bytes (about 2 GB) cannot be held.
   */
  private int size;
  private String extension;
  private String internalFilename;
  private Integer versionId;
  private Integer latestVersionId;
  private Long currentContentId;
  private Integer fileSystemId;
  private Timestamp expirationTimestamp;
  /**
   * Boxed, so it is null until set, which differs from false.
   */
  private Boolean symbolicLink;
  /** Display data of the extension; filled per request, so not kept when serialized. */
  private transient ExtensionMap.ExtensionInfo extensionInfo;

  public Document() {
    setType(Integer.valueOf(TYPE_DOCUMENT));
  }

  /**
   * A new document for the given folder; the extension is given without a leading dot.
   */
  public Document(Long parentId, String name, String extension) {
    // Runs the no-arg constructor first so the type is document before parent and name are set.
    this();
    setParent(parentId);
    setName(name);
    // Stored as given; a leading dot is not stripped here.
    this.extension = extension;
  }

  /**
   * Size of the file in bytes.
   */
  public int getSize() {
    return size;
  }

  public void setSize(int size) {
    this.size = size;
  }

  /**
   * The file extension without a leading dot; may be null.
   */
  public String getExtension() {
    return extension;
  }

  public void setExtension(String extension) {
    this.extension = extension;
  }

  /**
   * Path of the file that holds this version's data; null when not known.
   */
  public String getInternalFilename() {
    return internalFilename;
  }

  public void setInternalFilename(String internalFilename) {
    this.internalFilename = internalFilename;
  }

  /**
   * The version number of this bean; may be VERSION_CURRENT.
   */
  public Integer getVersionId() {
    return versionId;
  }

  public void setVersionId(Integer versionId) {
    this.versionId = versionId;
  }

  public Integer getLatestVersionId() {
    return latestVersionId;
  }

  public void setLatestVersionId(Integer latestVersionId) {
    this.latestVersionId = latestVersionId;
  }

  /**
   * The content id of the document's current version.
   */
  public Long getCurrentContentId() {
    return currentContentId;
  }

  public void setCurrentContentId(Long currentContentId) {
    this.currentContentId = currentContentId;
  }

  /**
   * The file storage of this version; ALLOCATE_FSID asks for new storage.
   */
  public Integer getFileSystemId() {
    return fileSystemId;
  }

  public void setFileSystemId(Integer fileSystemId) {
    this.fileSystemId = fileSystemId;
  }

  /**
   * When the document expires; null when it does not.
   */
  public Timestamp getExpirationTimestamp() {
    return expirationTimestamp;
  }

  public void setExpirationTimestamp(Timestamp expirationTimestamp) {
    this.expirationTimestamp = expirationTimestamp;
  }

  /**
   * True when the document is shown in a folder other than its parent, through a link.
   */
  public Boolean getSymbolicLink() {
    return symbolicLink;
  }

  public void setSymbolicLink(Boolean symbolicLink) {
    this.symbolicLink = symbolicLink;
  }

  public ExtensionMap.ExtensionInfo getExtensionInfo() {
    return extensionInfo;
  }

  public void setExtensionInfo(ExtensionMap.ExtensionInfo extensionInfo) {
    this.extensionInfo = extensionInfo;
  }

  /**
   * Sets the given security bits.
   */
  public void addSecurity(int flags) {
    // OR keeps bits already set; e.g. security 0b0101 with flags 0b0010 gives 0b0111. Setting a
    // bit twice changes nothing.
    setSecurity(getSecurity() | flags);
  }

  /**
   * Clears the given security bits.
   */
  public void removeSecurity(int flags) {
    // AND with the complement clears only the given bits; e.g. 0b0111 with flags 0b0010 gives
    // 0b0101. Clearing unset bits changes nothing.
    setSecurity(getSecurity() & ~flags);
  }

  /**
   * Sets the given visibility bits.
   */
  public void addVisibility(int flags) {
    // OR adds the bits and leaves the others as they were.
    setVisibility(getVisibility() | flags);
  }

  /**
   * Clears the given visibility bits.
   */
  public void removeVisibility(int flags) {
    // Clears only the given bits; the others stay as they were.
    setVisibility(getVisibility() & ~flags);
  }
}
