package com.torneno.content.api;

import com.torneno.suiteapi.common.exceptions.AppianStorageException;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.common.exceptions.StorageLimitException;
import com.torneno.suiteapi.content.ContentUploadOutputStream;
import com.torneno.suiteapi.content.exceptions.DuplicateUuidException;
import com.torneno.suiteapi.content.exceptions.InsufficientNameUniquenessException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import java.util.List;

/**
 * Service contract for moving documents in and out of the Appian repository. Download hands back
 * stream suppliers rather than bytes, and upload hands back a stream for the caller to write into.
 * Document content therefore never passes through this interface as a whole, and callers are
 * responsible for reading or writing it.
 */
public interface ContentApi {
    /**
     * Downloads an existing document from Appian by Id.
     *
     * @param id The Id of the document
     * @param version The version of the document to use when downloading
     * @param generateDownloadToken boolean indicating whether to generate a download token
     * @return a collection of document information {@link ContentDocument} including an input stream for caller to read from
     * @throws InvalidVersionException Thrown when the version of the document being downloaded is specified but invalid
     * @throws InvalidContentException Thrown when the id provided to download is is not a valid document
     * @throws PrivilegeException      usually means the current user doesn't have the privileges to see this resource
     *                                     or it does not match that of the Local Service Context User
     */
    List<ContentDocument> download(final Long id, final Integer version, boolean generateDownloadToken)
            throws InvalidContentException, InvalidVersionException, PrivilegeException;

    /**
     * Uploads the provided file information into Appian as a document within the Appian repository.
     *
     * @param content the content to be uploaded into Appian
     * @param containerId the ID of a folder where the uploaded document should be placed
     * @return {@link ContentUploadOutputStream} where the caller provides an {@link java.io.OutputStream} whose output appears
     * in the document as uploaded into Appian
     * @throws InvalidContentException Thrown when the content provided is invalid
     * @throws StorageLimitException Thrown when allotted storage limit is reached
     * @throws PrivilegeException this means the user lacks the required priviledge to create a document in the container specified
     * @throws InsufficientNameUniquenessException this would be thrown when there is already a file with the same name
     *          in the specified container
     * @throws DuplicateUuidException if a file content with the same UUID attribute value already exists
     */
    ContentUploadOutputStream uploadDocument(ContentDocument content, Integer containerId)
            throws InvalidContentException, StorageLimitException, PrivilegeException, InsufficientNameUniquenessException, DuplicateUuidException, AppianStorageException;

}
