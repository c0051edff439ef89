/*
 * Round-trips a document through ContentApiImpl. An upload writes bytes to an output stream tied
 * to a new document in a test knowledge center, and download returns that document with its
 * parent, name, extension, external file name and the same bytes. It also checks two failures: an
 * unknown id fails when downloaded, and a document whose file was deleted fails only when its
 * stream is opened.
 */
package com.torneno.content.api;

import com.torneno.content.ServiceTestBase;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.AppianStorageException;
import com.torneno.suiteapi.content.ContentUploadOutputStream;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.torneno.suiteapi.content.ContentConstants.*;
import static org.junit.Assert.*;

/**
 * A document uploaded through ContentApi downloads as it went in.
 */
public class ContentApiImplTest extends ServiceTestBase {
  /**
   * The bytes include a zero, so the round trip has to keep binary data, not just text.
   */
  private static final byte[] BYTES = { 1, 2, 3, 0, 42 };
  private static Long kc;

  @BeforeClass
  public static void knowledgeCenter() throws Exception {
    KnowledgeCenter c = new KnowledgeCenter();
    c.setName("api");
    c.setParent(KNOWLEDGE_ROOT);
    // Created once, through the plain content service rather than the API under test.
    kc = ServiceLocator.getContentService(admin()).create(c, UNIQUE_NONE);
  }

  private static Long upload(ContentApi api, String name) throws Exception {
    // The id is read inside the try, and the return value is evaluated before try-with-resources
    // closes the stream. kc is narrowed to int because uploadDocument takes the parent that way.
    try (ContentUploadOutputStream out = api.uploadDocument(new ContentDocument(null, name, "bin", null, null), kc.intValue())) {
      out.write(BYTES);
      return out.getContentId();
    }
  }

  @Test
  public void anUploadedDocumentDownloadsAsItWentIn() throws Exception {
    ContentApi api = new ContentApiImpl(admin());
    Long id = upload(api, "report");
    List<ContentDocument> docs = api.download(id, VERSION_CURRENT, false);
    assertEquals(1, docs.size());
    ContentDocument doc = docs.get(0);
    // The parent is compared as a Long, matching kc.
    assertEquals(kc, doc.parent());
    assertEquals("report", doc.name());
    assertEquals("bin", doc.extension());
    // The external file name joins the name and the extension with a dot.
    assertEquals("report.bin", doc.externalFileName());
    try (InputStream in = doc.getInputStream()) {
      assertArrayEquals(BYTES, IOUtils.toByteArray(in));
    }
  }

  @Test
  public void anUnknownIdOrAMissingFileFails() throws Exception {
    ContentApi api = new ContentApiImpl(admin());
    // An id that names no content fails at download with InvalidContentException.
    assertThrows(InvalidContentException.class, () -> api.download(Long.valueOf(987654321L), VERSION_CURRENT, false));
    Long id = upload(api, "lost");
    Document d = (Document) ServiceLocator.getContentService(admin()).getContent(id);
    // Deletes the stored file behind the document and asserts the delete succeeded.
    assertTrue(new File(d.getInternalFilename()).delete());
    // The download call itself still succeeds. Storage is touched only when the stream is opened
    // below.
    ContentDocument doc = api.download(id, VERSION_CURRENT, false).get(0);
    assertThrows(AppianStorageException.class, () -> doc.getInputStream());
  }
}
