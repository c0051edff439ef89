/*
 * Tests ContentUtils against the temporary documents knowledge center. It covers creating a
 * document and new versions, each with its own file, writing content and reading it back as text,
 * and retrieving a deactivated upload only when its extension is allowed. It also covers
 * formatting byte counts in binary units.
 */
package com.torneno.content.util;

import com.torneno.content.ServiceTestBase;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

import static com.torneno.suiteapi.content.ContentConstants.*;
import static org.junit.Assert.*;

/**
 * ContentUtils on the temporary documents knowledge center.
 */
public class ContentUtilsTest extends ServiceTestBase {
  private static final ContentService cs = ServiceLocator.getContentService(admin());

  private static Document create(String name) throws Exception {
    // Every document in these tests is created in the temporary documents knowledge center with
    // UNIQUE_NONE.
    return ContentUtils.createDocument(ContentUtils.getTemporaryDocumentsKcId(), name, "txt", UNIQUE_NONE, cs);
  }

  @Test
  public void documentsAndVersionsGetTheirOwnFiles() throws Exception {
    Document doc = create("notes");
    // The parent is identified by its uuid rather than by a fixed id.
    assertEquals("SYSTEM_KC_TEMPORARY_DOCS_KC", cs.getContent(doc.getParent()).getUuid());
    File original = new File(doc.getInternalFilename());
    assertTrue(original.isFile());
    // A new document starts with an existing, empty file.
    assertEquals(0, original.length());
    // A version created without a stream gets version id 1 and a new empty file of its own.
    Document empty = ContentUtils.createDocumentVersion(doc.getId(), UNIQUE_NONE, cs);
    assertEquals(Integer.valueOf(1), empty.getVersionId());
    assertNotEquals(doc.getInternalFilename(), empty.getInternalFilename());
    // "grüße" is 5 characters but 7 bytes in UTF-8, because ü and ß take two bytes each. The
    // recorded size must therefore be 7, not 5.
    byte[] text = "grüße".getBytes(StandardCharsets.UTF_8);
    Document full = ContentUtils.createDocumentVersion(doc.getId(), new ByteArrayInputStream(text), UNIQUE_NONE, cs);
    assertEquals(Integer.valueOf(2), full.getVersionId());
    assertEquals(text.length, ((Document) cs.getVersion(doc.getId(), VERSION_CURRENT)).getSize());
    assertEquals("grüße", ContentUtils.readDocumentContentAsString(doc.getId(), VERSION_CURRENT, "UTF-8", admin()));
    // The original version is still empty. This read goes through the overload that takes the
    // content service instead of the user.
    assertEquals("", ContentUtils.readDocumentContentAsString(doc.getId(), VERSION_ORIGINAL, "UTF-8", cs));
  }

  @Test
  public void anUploadedDocumentIsRetrievedOnlyWithAnAllowedExtension() throws Exception {
    Long id = create("upload").getId();
    cs.deactivate(id, false);
    // Retrieval succeeds because "txt" is in the allowed list, and it leaves the document
    // inactive.
    assertEquals(id, ContentUtils.retrieveUploadedDocument(id, new String[] { "pdf", "txt" }, cs).getId());
    assertTrue(Arrays.asList(cs.getMyInactiveIds()).contains(id));
    // With only "pdf" allowed, the txt upload is refused, and the refusal also leaves it inactive.
    assertThrows(InvalidContentException.class, () -> ContentUtils.retrieveUploadedDocument(id, new String[] { "pdf" }, cs));
    assertTrue(Arrays.asList(cs.getMyInactiveIds()).contains(id));
  }

  @Test
  public void binaryUnits() {
    // 500 bytes is under a kilobyte and is shown as "< 1 KB".
    assertEquals("< 1 KB", ContentUtils.toBinaryUnits(500, Locale.ENGLISH));
    // 6451 / 1024 = 6.2998, which is shown with one decimal as 6.3 KB.
    assertEquals("6.3 KB", ContentUtils.toBinaryUnits(6451, Locale.ENGLISH));
    // An exact 2 MB is shown without a decimal.
    assertEquals("2 MB", ContentUtils.toBinaryUnits(2 * 1024 * 1024, Locale.ENGLISH));
    // A negative value keeps its sign in the chosen unit.
    assertEquals("-1.5 GB", ContentUtils.toBinaryUnits(-1.5 * 1024 * 1024 * 1024, Locale.ENGLISH));
    // A value of 1024 to the fifth power is refused with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> ContentUtils.toBinaryUnits(Math.pow(1024, 5), Locale.ENGLISH));
  }
}
