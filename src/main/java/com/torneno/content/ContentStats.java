/*
 * A mutable bean of long counters about content items and download and upload activity. Each
 * counter starts at zero and changes only through its setter, and toString prints all fourteen
 * counters in the order they are declared.
 */
package com.torneno.content;

public class ContentStats {
  /**
   * Nothing here ties contentCount to the per-kind counts below. The class does no summing or
   * checking, so any relation between the total and its parts rests with whoever fills it.
   */
  private long contentCount;
  private long documentCount;
  private long folderCount;
  /**
   * Personal and community knowledge center counts are kept apart from communityCount. A caller
   * wanting one combined figure must add them.
   */
  private long personalKCCount;
  private long communityKCCount;
  private long communityCount;
  private long ruleCount;
  private long applicationCount;
  private long customCount;
  /**
   * The download total and the two user counts are separate values, and no setter derives one from
   * another.
   */
  private long totalDownloads;
  private long usersWhoHaveDownloaded;
  private long usersWhoHaveUploaded;
  
  // Download count of the most downloaded document
  private long downloadsOfMostDownloadedDocument;

  /**
   * This counter is separate from ruleCount, and nothing here keeps it at or below that total.
   */
  private long offlineInterfaceRuleCount;


  
  public long getContentCount() {
    return contentCount;
  }
  public void setContentCount(long contentCount) {
    this.contentCount = contentCount;
  }
  public long getDocumentCount() {
    return documentCount;
  }
  public void setDocumentCount(long documentCount) {
    this.documentCount = documentCount;
  }
  public long getFolderCount() {
    return folderCount;
  }
  public void setFolderCount(long folderCount) {
    this.folderCount = folderCount;
  }
  public long getPersonalKCCount() {
    return personalKCCount;
  }
  public void setPersonalKCCount(long personalKCCount) {
    this.personalKCCount = personalKCCount;
  }
  public long getCommunityKCCount() {
    return communityKCCount;
  }
  public void setCommunityKCCount(long communityKCCount) {
    this.communityKCCount = communityKCCount;
  }
  public long getCommunityCount() {
    return communityCount;
  }
  public void setCommunityCount(long communityCount) {
    this.communityCount = communityCount;
  }
  public long getRuleCount() {
    return ruleCount;
  }
  public void setRuleCount(long ruleCount) {
    this.ruleCount = ruleCount;
  }
  public long getApplicationCount() {
    return applicationCount;
  }
  public void setApplicationCount(long applicationCount) {
    this.applicationCount = applicationCount;
  }
  public long getCustomCount() {
    return customCount;
  }
  public void setCustomCount(long customCount) {
    this.customCount = customCount;
  }
  public long getTotalDownloads() {
    return totalDownloads;
  }
  public void setTotalDownloads(long totalDownloads) {
    this.totalDownloads = totalDownloads;
  }
  public long getUsersWhoHaveDownloaded() {
    return usersWhoHaveDownloaded;
  }
  public void setUsersWhoHaveDownloaded(long usersWhoHaveDownloaded) {
    this.usersWhoHaveDownloaded = usersWhoHaveDownloaded;
  }
  public long getUsersWhoHaveUploaded() {
    return usersWhoHaveUploaded;
  }
  public void setUsersWhoHaveUploaded(long usersWhoHaveUploaded) {
    this.usersWhoHaveUploaded = usersWhoHaveUploaded;
  }
  public long getDownloadsOfMostDownloadedDocument() {
    return downloadsOfMostDownloadedDocument;
  }
  /**
   * The parameter name differs from the field, but the value stored is the download count.
   */
  public void setDownloadsOfMostDownloadedDocument(long mostDownloadedDocument) {
    this.downloadsOfMostDownloadedDocument = mostDownloadedDocument;
  }
  public long getOfflineInterfaceRuleCount() {
    return offlineInterfaceRuleCount;
  }
  public void setOfflineInterfaceRuleCount(long offlineInterfaceRuleCount) {
    this.offlineInterfaceRuleCount = offlineInterfaceRuleCount;
  }

  @Override
  public String toString() {
    // Values print as raw longs, so a counter that was never set shows as 0, for example
    // "ruleCount=0".
    return "ContentStats [contentCount=" + contentCount + ", documentCount=" + documentCount + ", folderCount=" + folderCount + ", personalKCCount="
        + personalKCCount + ", communityKCCount=" + communityKCCount + ", communityCount=" + communityCount + ", ruleCount=" + ruleCount
        + ", applicationCount=" + applicationCount + ", customCount=" + customCount + ", totalDownloads=" + totalDownloads
        + ", usersWhoHaveDownloaded=" + usersWhoHaveDownloaded + ", usersWhoHaveUploaded=" + usersWhoHaveUploaded + ", downloadsOfMostDownloadedDocument="
        + downloadsOfMostDownloadedDocument + ", offlineInterfaceRuleCount=" + offlineInterfaceRuleCount + "]";
  }
  
}
