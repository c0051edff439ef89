package com.torneno.tempo.config;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ServiceLocator;

/**
 * The system folder that holds the users' cover photos, found by its system uuid.
 */
public class CoverPhotosFolder {

  /**
   * The uuid of the cover photos folder.
   */
  public static final String COVER_PHOTOS_FOLDER_UUID = "SYSTEM_FOLDER_COVER_PHOTOS";

  /**
   * Found once; the folder's id never changes.
   */
  private volatile Long coverPhotoFolderId;

  /**
   * The id of the cover photos folder, looked up as administrator.
   *
   * @throws IllegalStateException when the folder does not exist
   */
  public Long getCoverPhotoFolderId() {
    // Reads the volatile field once into a local so the null check and the return see the same
    // value.
    Long id = coverPhotoFolderId;
    if (id == null) {
      ServiceContext adminSc = ServiceLocator.getAdministratorServiceContext();
      id = ServiceLocator.getContentService(adminSc).getIdByUuid(COVER_PHOTOS_FOLDER_UUID);
      // A missing folder is not cached, so the next call looks it up again.
      if (id == null) {
        throw new IllegalStateException("The cover photos folder (uuid " + COVER_PHOTOS_FOLDER_UUID + ") does not exist");
      }
      // Concurrent first calls may each look it up; whichever writes last stores the same id.
      coverPhotoFolderId = id;
    }
    return id;
  }
}
