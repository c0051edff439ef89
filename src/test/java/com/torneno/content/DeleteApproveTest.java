/*
 * Checks deletes and approvals through content services for the administrator and for alice. A
 * delete must remove the stored file of each deleted version and append an entry to a log file.
 * The setup records the log's length so that log() reads only what this class wrote. The knowledge
 * center is open to change for every user, so alice's deletes, of items or versions, stay pending
 * until the administrator approves them. The last test shows a free-form rule's test data going
 * away with the deleted rule.
 */
package com.torneno.content;

import com.torneno.common.config.ApplicationContextHolder;
import com.torneno.core.expr.portable.Type;
import com.torneno.object.test.TestDataId;
import com.torneno.object.test.TestDataService;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidApprovalStateException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;
import com.torneno.suiteapi.rules.Rule;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.torneno.suiteapi.content.ContentConstants.*;
import static org.junit.Assert.*;

/**
 * Deletes remove the files and write the delete log file that the logging configuration names;
 * the changes of a member of a knowledge center that needs approval wait for its administrator.
 */
public class DeleteApproveTest extends ServiceTestBase {
  /**
   * The path is relative to the working directory the tests run in.
   */
  private static final File AUDIT = new File("target/content-deletes.log");
  /**
   * Both services are built once, when the class loads, and shared by every test.
   */
  private static final ContentService cs = ServiceLocator.getContentService(admin()), alice = ServiceLocator.getContentService(user("alice"));
  private static Long kc;
  private static int auditStart;

  /** A knowledge center (security bit 1 clear) that every user may change. */
  @BeforeClass
  public static void knowledgeCenter() throws Exception {
    kc = create(new KnowledgeCenter(), "approvals", KNOWLEDGE_ROOT);
    ContentRoleMap map = new ContentRoleMap();
    map.setAdministrators(new String[] { admin().getName() });
    map.setSecurity(4);
    cs.setRoleMap(kc, map, false);
    // If the log does not exist yet, length() gives 0 and log() reads the whole file later; the
    // int cast assumes a file under 2 GB.
    auditStart = (int) AUDIT.length();
  }

  /** What this class's deletes added to the delete log. */
  private static String log() throws Exception {
    byte[] all = Files.readAllBytes(AUDIT.toPath());
    // Decodes as UTF-8 only the bytes past auditStart.
    return new String(all, auditStart, all.length - auditStart, StandardCharsets.UTF_8);
  }

  /** A document in the knowledge center, a version per data. */
  private static Long doc(String name, String... data) throws Exception {
    // The first data string becomes version 0 and each further string a new version, so three
    // strings give versions 0, 1 and 2.
    Long id = ecs(admin()).upload(name, null, "txt", kc, new ByteArrayInputStream(data[0].getBytes()));
    for (int i = 1; i < data.length; i++) {
      ecs(admin()).uploadVersion(name, null, id, new ByteArrayInputStream(data[i].getBytes()));
    }
    return id;
  }

  private static File file(Long id, Integer version) throws Exception {
    // The Document's internal filename is the stored file whose existence the tests check.
    return new File(((Document) cs.getVersion(id, version)).getInternalFilename());
  }

  private static void assertGone(Long id) {
    // Reading a deleted id throws InvalidContentException.
    assertThrows(InvalidContentException.class, () -> cs.getContent(id));
  }

  @Test
  public void deleteRemovesTheFileAndLogsIt() throws Exception {
    Long id = doc("doomed", "d");
    File f = file(id, VERSION_CURRENT);
    // The administrator's delete returns the id among the ids that were carried out, not among the
    // pending ones.
    assertArrayEquals(new Long[] { id }, cs.delete(id, false).getId());
    assertFalse(f.exists());
    assertGone(id);
    String log = log();
    // The log entry lists the ids, types, names and user, each in brackets.
    assertTrue(log, log.contains("Ids: [" + id + "]. Types: [Document]. Names: [doomed]. User: [" + admin().getName() + "]"));
  }

  @Test
  public void deleteVersionsRemovesTheirFilesAndTheLastOneTheItem() throws Exception {
    Long id = doc("versions", "0", "1", "2");
    File v0 = file(id, 0), v1 = file(id, 1), v2 = file(id, 2);
    cs.deleteVersions(id, new Integer[] { 0, 1 }, false);
    assertFalse(v0.exists() || v1.exists());
    // Once versions 0 and 1 are gone, the original version resolves to version 2's file.
    assertEquals(v2, file(id, VERSION_ORIGINAL));
    // Deleting the last remaining version deletes the item as well.
    cs.deleteVersion(id, VERSION_CURRENT, false);
    assertFalse(v2.exists());
    assertGone(id);
  }

  @Test
  public void deleteMyInactiveDeletesTheUsersDeactivatedContent() throws Exception {
    Long kept = doc("kept", "k"), gone = doc("gone", "g");
    File f = file(gone, VERSION_CURRENT);
    cs.deactivate(gone, false);
    // Alice owns no deactivated content, so her call deletes 0. The administrator's call deletes
    // only "gone" and leaves "kept".
    assertEquals(Integer.valueOf(0), alice.deleteMyInactive());
    assertEquals(Integer.valueOf(1), cs.deleteMyInactive());
    assertFalse(f.exists());
    assertGone(gone);
    assertEquals("kept", cs.getContent(kept).getName());
  }

  @Test
  public void aMembersDeleteWaitsForTheAdministratorsApproval() throws Exception {
    Long id = doc("pending", "p");
    File f = file(id, VERSION_CURRENT);
    // Alice's delete returns the id as pending, and the file remains until the delete is approved.
    assertArrayEquals(new Long[] { id }, alice.delete(id, false).getPendingId());
    assertTrue(f.exists());
    // A member cannot approve; only the administrator's approve carries out the delete, removing
    // the file and logging it.
    assertThrows(InvalidContentException.class, () -> alice.approve(id));
    cs.approve(id);
    assertFalse(f.exists());
    assertGone(id);
    assertTrue(log().contains("Names: [pending]"));
  }

  @Test
  public void approveVersionCarriesOutAPendingVersionDelete() throws Exception {
    Long id = doc("pendingVersion", "a", "b");
    File v0 = file(id, 0);
    alice.deleteVersion(id, 0, false);
    assertTrue(v0.exists());
    // Version 1 has no pending delete, so approving it throws.
    assertThrows(InvalidApprovalStateException.class, () -> cs.approveVersion(id, 1));
    cs.approveVersion(id, 0);
    assertFalse(v0.exists());
    // Only version 1 remains after the approval.
    assertEquals(1, cs.getAllVersionsPaging(id, 0, -1, null, null).getAvailableItems());
  }

  @Test
  public void theTestDataOfADeletedFreeformRuleGoesWithIt() throws Exception {
    Rule rule = new Rule();
    rule.setSubtype(Integer.valueOf(1));
    rule.setUuid("rule-with-test-data");
    Long id = create(rule, "rule", cs.getIdByUuid("SYSTEM_RULES_ROOT"));
    Content current = cs.getVersion(id, VERSION_CURRENT);
    ecs(admin()).saveTestData(current, Arrays.asList(new TypedValue(Type.STRING.getId(), "case")));
    // The same key the rule's test data was saved under: the rule's uuid, the current version's
    // log and the free-form rule type's qualified name.
    TestDataId tdId = new TestDataId(rule.getUuid(), current.getLog(), Type.getType(AppianTypeLong.CONTENT_FREEFORM_RULE).getQName());
    assertTrue(ApplicationContextHolder.getBean(TestDataService.class).loadTestData(tdId).isPresent());
    cs.delete(id, false);
    // Deleting the rule removes this test data record with it.
    assertFalse(ApplicationContextHolder.getBean(TestDataService.class).loadTestData(tdId).isPresent());
  }
}
