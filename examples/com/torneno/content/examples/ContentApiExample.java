package com.torneno.content.examples;

import com.torneno.content.api.ContentApi;
import com.torneno.content.api.ContentApiImpl;
import com.torneno.content.api.ContentDocument;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.ContentUploadOutputStream;
import com.torneno.suiteapi.knowledge.KnowledgeFolder;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The library example: as the administrator, makes a folder in the administrator's personal
 * knowledge center, uploads a text file into it through ContentApi, downloads it back and prints
 * what came back. The web app started afterwards shows the folder and the document.
 */
public class ContentApiExample {

  public static void main(String[] args) throws Exception {
    ServiceContext sc = ServiceLocator.getAdministratorServiceContext();
    ContentService cs = ServiceLocator.getContentService(sc);

    KnowledgeFolder folder = new KnowledgeFolder();
    // The millisecond timestamp gives each run its own folder name, so a second run does not meet
    // the folder left by the first.
    folder.setName("Example " + System.currentTimeMillis());
    folder.setParent(cs.getPersonalId());
    Long folderId = cs.create(folder, ContentConstants.UNIQUE_NONE);

    ContentApi api = new ContentApiImpl(sc);
    // The folder id is passed twice: once inside the document and once as the int argument.
    ContentUploadOutputStream out = api.uploadDocument(
        new ContentDocument(folderId, "hello", "txt", "hello.txt", null), folderId.intValue());
    // The content id is read only after this block has closed the upload stream.
    try (out) {
      out.write("Hello from the content API".getBytes(StandardCharsets.UTF_8));
    }

    for (ContentDocument d : api.download(out.getContentId(), ContentConstants.VERSION_CURRENT, false)) {
      // Each downloaded document's stream is closed once it has been read and printed.
      try (InputStream in = d.getInputStream()) {
        System.out.println("Folder " + folderId + " (" + folder.getName() + "), document " + out.getContentId() + ": "
            + d.externalFileName() + " = \"" + new String(in.readAllBytes(), StandardCharsets.UTF_8) + "\"");
      }
    }
  }
}
