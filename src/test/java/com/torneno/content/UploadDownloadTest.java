/*
 * Tests that uploads, new versions and overwrites keep their bytes in a file under the data
 * directory and record the size. It also checks that a user without rights is refused, and that
 * downloads of a test knowledge center are counted by the statistics service. stored is the shared
 * check: it loads the current version, confirms that its file lies under DATA's root, and compares
 * the content and the size. popular reads documents of kc by the downloads column.
 */
package com.torneno.content;

import com.torneno.engine.StatisticsEngine.PopularDocument;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;
import com.torneno.suiteapi.knowledge.KnowledgeFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.torneno.engine.StatisticsEngine.COLUMN_DOWNLOADS;
import static com.torneno.suiteapi.content.ContentConstants.*;
import static org.junit.Assert.*;

/**
 * Uploads land under the data directory with their size recorded;
 * downloads are logged and counted by the statistics service.
 */
public class UploadDownloadTest extends ServiceTestBase {
  /**
   * One admin content service, shared by every test and by the helpers.
   */
  private static final ContentService cs = ServiceLocator.getContentService(admin());
  private static Long kc;

  @BeforeClass
  public static void knowledgeCenter() throws Exception {
    // Built once before the tests. Every upload below goes into this knowledge center or into a
    // folder inside it.
    kc = create(new KnowledgeCenter(), "uploads", KNOWLEDGE_ROOT);
  }


  private static InputStream in(String s) {
    return new ByteArrayInputStream(s.getBytes());
  }

  /** The current version, whose file under the data directory holds the data and whose size is recorded. */
  private static Document stored(Long id, String data) throws Exception {
    Document d = (Document) cs.getVersion(id, VERSION_CURRENT);
    File f = new File(d.getInternalFilename());
    // Canonical paths resolve ".." and links, so the prefix check tests where the file really is.
    assertTrue(f.getCanonicalPath().startsWith(DATA.getRoot().getCanonicalPath()));
    assertEquals(data, FileUtils.readFileToString(f, "UTF-8"));
    // String length equals the byte count here because every test string is ASCII.
    assertEquals(data.length(), d.getSize());
    return d;
  }

  private static PopularDocument[] popular() throws Exception {
    // Statistics for kc ordered by the downloads column. The downloads tests read the first row as
    // the most downloaded document.
    return (PopularDocument[]) ServiceLocator.getStatisticsService(admin()).getPopularDocumentsKnowledgeCenterPaging(kc, 0, 9, COLUMN_DOWNLOADS, 1).getResults();
  }

  @Test
  public void uploadsVersionsAndOverwritesStoreTheFileAndItsSize() throws Exception {
    ExtendedContentService ecs = ecs(admin());
    Long a = ecs.upload("a", "first", "txt", kc, in("hello"));
    // The first version's file is kept so that later checks can show a new version does not write
    // over it.
    File original = new File(stored(a, "hello").getInternalFilename());
    // The Document-based upload takes its extension from the object, so the stored version reports
    // "csv".
    assertEquals("csv", stored(ecs.upload(new Document(kc, "b", "csv"), in("x,y")), "x,y").getExtension());
    ecs.uploadVersion("a2", "second", a, in("hello again"));
    Document v = stored(a, "hello again");
    assertEquals("a2", v.getName());
    // The first added version is numbered 1, and its new name "a2" replaces "a".
    assertEquals(Integer.valueOf(1), v.getVersionId());
    // uploadVersion wrote a new file, so the original still reads "hello".
    assertEquals("hello", FileUtils.readFileToString(original, "UTF-8"));
    ecs.overwriteDocument(a, in("bye"));
    // overwriteDocument replaces the bytes of the current version in place: the file name is
    // unchanged, while the content and size become those of "bye".
    assertEquals(v.getInternalFilename(), stored(a, "bye").getInternalFilename());
  }

  @Test
  public void aUserWithoutRightsMayNeitherUploadNorOverwrite() throws Exception {
    Long a = ecs(admin()).upload("mine", null, "txt", kc, in("data"));
    assertThrows(PrivilegeException.class, () -> ecs(user("bob")).upload("his", null, "txt", kc, in("x")));
    assertThrows(PrivilegeException.class, () -> ecs(user("bob")).overwriteDocument(a, in("x")));
    // Both refused calls left admin's document as it was.
    stored(a, "data");
  }

  @Test
  public void downloadsAreLoggedAndCounted() throws Exception {
    Long doc = ecs(admin()).upload("popular", null, "txt", kc, in("p"));
    // For a document id, download gives an array whose first entry is that document.
    assertEquals("popular", cs.download(doc, VERSION_CURRENT, false)[0].getName());
    cs.download(doc, VERSION_CURRENT, false);
    assertEquals(doc, popular()[0].getId());
    // The two downloads above give a count of 2.
    assertEquals(2, popular()[0].getDownloads());
  }

  @Test
  public void aFolderGivesItsActiveDocumentsAndAFailedDownloadIsNotCounted() throws Exception {
    Long folder = create(new KnowledgeFolder(), "folder", kc);
    ecs(admin()).upload("shown", null, "txt", folder, in("s"));
    Long hidden = ecs(admin()).upload("hidden", null, "txt", folder, in("h"));
    // Deactivating hides the document from the folder download below.
    cs.deactivate(hidden, false);
    // A folder id downloads the folder's documents, so only the active "shown" is returned.
    Document[] docs = cs.download(folder, VERSION_CURRENT, false);
    assertEquals("shown", docs[0].getName());
    assertEquals(1, docs.length);
    // Downloading the deactivated document fails. The loop below shows that the failed call left
    // no statistics row for it.
    assertThrows(InvalidContentException.class, () -> cs.download(hidden, VERSION_CURRENT, false));
    for (PopularDocument row : popular()) {
      assertNotEquals(hidden, row.getId());
    }
  }
}
