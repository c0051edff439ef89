package com.torneno.content;

import com.torneno.common.logging.CsvLayout;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Class for file download attachment audit logging.
 */
public class FileAttachmentDownloadsLogger {

  /**
   * Audit logger with a fixed name, so its output can be sent to its own file through the logging
   * configuration.
   */
  @VisibleForTesting
  public static final Logger LOG = Logger.getLogger("com.appian.audit.file-attachment-downloads");
  
  /**
   * Column headers, in the order the CSV layout writes them.
   */
  public static final String FIELD_TIMESTAMP = "Timestamp";
  public static final String FIELD_USERNAME = "User";
  public static final String FIELD_FILE_ID = "File ID";
  public static final String FIELD_FILE_OPAQUE_ID = "File opaque ID";
  public static final String FIELD_FILE_DISPLAY_NAME = "File name";
  public static final String FIELD_DOWNLOAD_SUCCESSFUL = "Download Successful";

  /**
   * The order must match the data list in logDownload after the timestamp that the layout adds
   * itself.
   */
  private static final List<String> FIELD_NAMES = ImmutableList.of(FIELD_TIMESTAMP, FIELD_USERNAME, FIELD_FILE_ID, FIELD_FILE_OPAQUE_ID,
      FIELD_FILE_DISPLAY_NAME, FIELD_DOWNLOAD_SUCCESSFUL);
  
  /**
   * The success flag is written as Y or N.
   */
  private static final String YES = "Y";
  private static final String NO = "N";
  
  /**
   * Logs download action.
   * 
   * @param user User downloading the file.
   * @param id Document/report ID of the file downloaded.
   * @param opaqueId Opaque ID of the file downloaded.
   * @param displayName File name of item downloaded.
   * @param success Whether or not download succeeded.
   */
  public void logDownload(String user, Long id, String opaqueId, String displayName, boolean success) {
    // Long.toString takes a long, so a null id throws NullPointerException on unboxing; a null
    // opaque id or display name is passed through as it is.
    List<String> data = Lists.newArrayList(user, Long.toString(id), opaqueId, displayName, success ? YES : NO);
    // The list is handed to the logger as it is, and the CSV layout turns it into columns.
    LOG.info(data);
  }
  
  /**
   * Custom CsvLayout that writes the field names.
   */
  public static class FileAttachmentDownloadsLoggerCsvLayout extends CsvLayout {
    
    /**
     * Writes a header row from FIELD_NAMES and adds the timestamp column itself, which is why
     * logDownload does not pass one.
     */
    public FileAttachmentDownloadsLoggerCsvLayout() {
      super();
      setColumnNamesList(FIELD_NAMES);
      setAddTimestamp(true);
    }
  }
}
