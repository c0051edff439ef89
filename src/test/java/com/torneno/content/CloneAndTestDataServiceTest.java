/*
 * Exercises the extended content service on free-form rules. Test data saved against a rule is
 * keyed by the rule's uuid, version log and type name, and it travels into buildContentData. An
 * id-only lookup stops finding that data once a new version is created. A one-time setup opens the
 * rules root and makes a knowledge center that other users cannot see. The tests clone rules with
 * override fields and check that the role map and test data are copied, and they expect refusals
 * when the caller may not change the parent or the parent does not exist.
 */
package com.torneno.content;

import static com.torneno.suiteapi.content.ContentConstants.UNIQUE_NONE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.torneno.core.expr.portable.Type;
import com.torneno.object.test.TestData;
import com.torneno.object.test.TestDataId;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.content.Folder;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;
import com.torneno.suiteapi.rules.Rule;
import com.torneno.suiteapi.type.TypedValue;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Test data of free-form rules, kept per rule version; cloning with override fields, the role map
 * and the test data carried over.
 */
public class CloneAndTestDataServiceTest extends ServiceTestBase {
  /** The rules root, which every user may change, and a knowledge center that only its creator sees. */
  private static Long rules;
  private static Long closed;

  @BeforeClass
  public static void openTheRulesRoot() throws Exception {
    ExtendedContentService ecs = ecs(admin());
    // The id is kept in a static field that every test uses, so this setup must run before any
    // rule is created under it.
    rules = ecs.getIdByUuid("SYSTEM_RULES_ROOT");
    // Alice's clone into the rules root, in a later test, depends on this role map.
    ecs.setRoleMap(rules, roleMap(4, "administrator"), false);
    KnowledgeCenter kc = new KnowledgeCenter();
    kc.setName("closed");
    kc.setParent(ContentConstants.KNOWLEDGE_ROOT);
    // No role map is set on this knowledge center, so bob's clone into it is refused and alice
    // cannot see a document placed in it.
    closed = ecs.create(kc, UNIQUE_NONE);
  }

  @Test
  public void testDataIsKeptPerRuleVersionAndBuiltIntoContentData() throws Exception {
    ExtendedContentService admin = ecs(admin());
    Content rule = admin.getContent(rule("with data"));
    // get() throws if the Optional is empty, failing the test. The next assertion pins the id to
    // the rule's uuid, its log as the version id, and the local part of its type name.
    TestDataId id = admin.getTestDataId(rule).get();
    assertEquals(Arrays.asList(rule.getUuid(), rule.getLog(), "FreeformRule"),
        Arrays.asList(id.getUuid(), id.getVersionId(), id.getQName().getLocalPart()));
    admin.saveTestData(rule, cases("x"));
    // The document goes into the closed knowledge center, so it has no test data and alice cannot
    // see it.
    Content doc = admin.getContent(admin.create(new Document(closed, "plain", "txt"), UNIQUE_NONE));
    // The results follow the input order: index 0 is the rule and index 1 is the document.
    List<ContentData> all = admin.buildContentData(Arrays.asList(rule, doc));
    assertEquals("x", value(all.get(0).getTestData()));
    assertFalse(all.get(1).getTestData().isPresent());
    assertArrayEquals(new String[] { "administrator" }, all.get(1).getRoleMap().getAdministrators());
    // alice may not see the document
    assertEquals(1, ecs(user("alice")).buildContentData(Arrays.asList(rule, doc)).size());
    // A Rule that carries only the id, with no version log, reads the test data of whatever
    // version is current.
    Rule unversioned = new Rule();
    unversioned.setId(rule.getId());
    assertEquals("x", value(admin.getTestData(unversioned)));
    // After a new version is made, the id-only lookup finds nothing, while the Content that still
    // holds the old log finds "x".
    admin.createVersion(rule, UNIQUE_NONE);
    assertFalse(admin.getTestData(unversioned).isPresent());
    assertEquals("x", value(admin.getTestData(rule)));
    try {
      // Only an IllegalStateException passes; a normal return reaches fail().
      admin.saveTestData(doc, cases("z"));
      fail("a document has no test data");
    } catch (IllegalStateException expected) {
    }
  }

  @Test
  public void cloneTakesTheOverrideFieldsTheRoleMapAndTheTestData() throws Exception {
    ExtendedContentService admin = ecs(admin());
    Long source = rule("source");
    // Security 0 with two administrators, both of which the clone must carry over.
    admin.setRoleMap(source, roleMap(0, "administrator", "bob"), false);
    Content rule = admin.getContent(source);
    admin.saveTestData(rule, cases("case"));
    Folder folder = new Folder();
    folder.setName("target");
    folder.setParent(rules);
    Long target = admin.create(folder, UNIQUE_NONE);
    // The override fields are the name, the description and the parent, so the clone lands in the
    // new folder under the rules root.
    Content clone = admin.clone(source, new CloneOverrideFields("copy", "copied", target), UNIQUE_NONE);
    // Id and uuid are compared together as one list, so this passes if either of them differs from
    // the source.
    assertNotEquals(Arrays.asList(source, rule.getUuid()), Arrays.asList(clone.getId(), clone.getUuid()));
    // Subtype 1 is not among the overrides, so it is copied from the source rule.
    assertEquals(Arrays.asList("copy", "copied", target, Integer.valueOf(1)),
        Arrays.asList(clone.getName(), clone.getDescription(), clone.getParent(), clone.getSubtype()));
    assertArrayEquals(new String[] { "administrator", "bob" }, admin.getRoleMap(clone.getId(), null).getAdministrators());
    assertEquals("case", value(admin.getTestData(clone)));
    // security flag 128: the creator (the administrator) does not administer the copy
    admin.setRoleMap(source, roleMap(128, "administrator", "bob"), false);
    // Alice clones with a null description. With flag 128 her name is appended after bob's and the
    // administrator's name is dropped.
    clone = ecs(user("alice")).clone(source, new CloneOverrideFields("alice's copy", null, rules), UNIQUE_NONE);
    assertArrayEquals(new String[] { "bob", "alice" }, admin.getRoleMap(clone.getId(), null).getAdministrators());
  }

  @Test
  public void cloneIntoAParentThatCannotTakeItIsRefused() throws Exception {
    Long source = rule("refused");
    try {
      ecs(user("bob")).clone(source, new CloneOverrideFields("copy", null, closed), UNIQUE_NONE);
      fail("bob may not change the knowledge center");
    } catch (ParentContentPrivilegeException expected) {
    }
    try {
      // An id with no content behind it fails with InvalidParentContentException rather than a
      // privilege error, even for the administrator.
      ecs(admin()).clone(source, new CloneOverrideFields("copy", null, Long.valueOf(999999)), UNIQUE_NONE);
      fail("there is no such parent");
    } catch (InvalidParentContentException expected) {
    }
  }

  /** A free-form rule of the administrator's in the rules root. */
  private static Long rule(String name) throws Exception {
    Rule rule = new Rule();
    rule.setName(name);
    rule.setParent(rules);
    // Subtype 1 is what makes the rule free-form; the id assertion expects the FreeformRule type
    // name.
    rule.setSubtype(Integer.valueOf(1));
    return ecs(admin()).create(rule, UNIQUE_NONE);
  }

  /**
   * Builds a role map from a security flag and administrator names; the map's other roles are left
   * as a new map has them.
   */
  private static ContentRoleMap roleMap(int security, String... administrators) {
    ContentRoleMap map = new ContentRoleMap();
    map.setSecurity(security);
    map.setAdministrators(administrators);
    return map;
  }

  private static List<TypedValue> cases(String value) {
    // A single string-typed case, which value() reads back as the first test case value.
    return Arrays.asList(new TypedValue(Type.STRING.getId(), value));
  }

  private static Object value(Optional<TestData> testData) {
    // Throws if the Optional is empty or holds no cases, which fails the calling test.
    return testData.get().getTestCaseValues().get(0).getValue();
  }
}
