/*
 * Each call goes to the content service looked up once with the constructor's context, so it runs
 * with that user's rights. A download turns every document the service returns into a
 * ContentDocument whose data is opened lazily from its repository file. An upload makes the
 * document record and returns the service's stream for the caller to write the data into.
 */
package com.torneno.content.api;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.AppianStorageException;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.common.exceptions.StorageLimitException;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.ContentUploadOutputStream;
import com.torneno.suiteapi.content.exceptions.DuplicateUuidException;
import com.torneno.suiteapi.content.exceptions.InsufficientNameUniquenessException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * ContentApi over the content service of one user: documents go in and out through the streams of
 * their files in the repository.
 */
public class ContentApiImpl implements ContentApi {
  private final ContentService contentService;

  public ContentApiImpl(ServiceContext sc) {
    this.contentService = ServiceLocator.getContentService(sc);
  }

  @Override
  public List<ContentDocument> download(Long id, Integer version, boolean generateDownloadToken)
      throws InvalidContentException, InvalidVersionException, PrivilegeException {
    List<ContentDocument> documents = new ArrayList<ContentDocument>();
    for (Document d : contentService.download(id, version, generateDownloadToken)) {
      // Only the path is captured; each call of the lambda below opens a new stream, which the
      // caller closes.
      String file = d.getInternalFilename();
      // A null extension gives the name alone; "plan" with "pdf" gives plan.pdf.
      String externalFileName = d.getExtension() == null ? d.getName() : d.getName() + "." + d.getExtension();
      documents.add(new ContentDocument(d.getParent(), d.getName(), d.getExtension(), externalFileName, () -> {
        try {
          return new FileInputStream(file);
        } catch (IOException e) {
          // A missing or unreadable file shows only when the stream is opened, with the document
          // id in the message.
          throw new AppianStorageException("Cannot read the file of document " + d.getId(), e);
        }
      }));
    }
    return documents;
  }

  @Override
  public ContentUploadOutputStream uploadDocument(ContentDocument content, Integer containerId)
      throws InvalidContentException, StorageLimitException, PrivilegeException, InsufficientNameUniquenessException,
      DuplicateUuidException, AppianStorageException {
    // A null containerId throws here, before the service is called.
    Document document = new Document(containerId.longValue(), content.name(), content.extension());
    return contentService.upload(document, ContentConstants.UNIQUE_NONE);
  }
}
