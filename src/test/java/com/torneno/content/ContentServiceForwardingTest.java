/*
 * Drives the Content[] methods of the content service and checks that each array is answered per
 * item, in input order. The checks cover child types, favorites, role sets, extension info, child
 * flags, view, edit and administer rights, and localized names. A third test uses the extended
 * service for an approval-created knowledge center, versions, import validation and import,
 * suggestions, and loading a properties file into a given array. Each test makes its own content
 * under distinct names, so the tests do not depend on one another's state.
 */
package com.torneno.content;

import static com.torneno.suiteapi.content.ContentConstants.UNIQUE_NONE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;
import com.torneno.suiteapi.knowledge.KnowledgeFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * The Content[] forms of the Java components, and the calls they hand on to the engine.
 */
public class ContentServiceForwardingTest extends ServiceTestBase {

  /**
   * Sets the name and parent on the given item and returns that same object, so creation calls can
   * be nested.
   */
  private static Content named(Content c, String name, Long parent) {
    c.setName(name);
    c.setParent(parent);
    return c;
  }

  @Test
  public void contentArraysAreFilledPerItem() throws Exception {
    ContentService cs = ServiceLocator.getContentService(admin());
    Long kc = cs.create(named(new KnowledgeCenter(), "arrays kc", ContentConstants.KNOWLEDGE_ROOT), UNIQUE_NONE);
    Long folder = cs.create(named(new KnowledgeFolder(), "arrays folder", kc), UNIQUE_NONE);
    Long doc = cs.create(new Document(folder, "arrays doc", "pdf"), UNIQUE_NONE);
    cs.addFavorite(folder);
    Content[] items = cs.getContent(new Long[] { kc, folder, doc });
    // Clearing the child types first makes the next populate call the only source of the values
    // asserted below.
    Arrays.stream(items).forEach(c -> c.setTypesOfChildren(null));
    cs.populateTypesOfChildren(items);
    cs.populateFavorites(items);
    cs.populateRoleSets(items);
    cs.populateExtensionInfo(items);
    // The knowledge center holds a folder and the folder holds a document; the document holds
    // nothing, which gives 0.
    assertArrayEquals(new Object[] { ContentConstants.TYPE_FOLDER, ContentConstants.TYPE_DOCUMENT, 0 },
        Arrays.stream(items).map(Content::getTypesOfChildren).toArray());
    // Only the folder was added as a favorite.
    assertArrayEquals(new Object[] { false, true, false }, Arrays.stream(items).map(Content::getFavorite).toArray());
    assertTrue(Arrays.stream(items).allMatch(c -> c.getRoleSet() != null));
    // The pdf extension resolves to extension info carrying this name.
    assertEquals("Adobe Acrobat", ((Document) items[2]).getExtensionInfo().getName());
    // The two containers that were given a child answer true; the document answers false.
    assertArrayEquals(new Boolean[] { true, true, false }, cs.haveChildren(items));
  }

  @Test
  public void rightsAndNamesFollowEachItem() throws Exception {
    ContentService cs = ServiceLocator.getContentService(admin());
    Long kc = cs.create(named(new KnowledgeCenter(), "rights kc", ContentConstants.KNOWLEDGE_ROOT), UNIQUE_NONE);
    // Mixes a new knowledge center that has no role map set with two system items looked up by
    // uuid.
    Content[] items = cs.getContent(new Long[] { kc, cs.getIdByUuid("SYSTEM_RULES_ROOT"), cs.getIdByUuid("SYSTEM_KC_TEMPORARY_DOCS_KC") });
    ContentService bob = ServiceLocator.getContentService(user("bob"));
    // Bob has no right at all on the new knowledge center. He may view but not edit the rules
    // root, may view and edit the temporary documents center, and administers none of the three,
    // whereas the administrator administers all three.
    assertArrayEquals(new Boolean[] { false, true, true }, bob.canView(items));
    assertArrayEquals(new Boolean[] { false, false, true }, bob.canEdit(items));
    assertArrayEquals(new Boolean[] { false, false, false }, bob.canAdministrate(items));
    assertArrayEquals(new Boolean[] { true, true, true }, cs.canAdministrate(items));
    // localize changes the names and descriptions in place; the name of the user-created center
    // stays as it was typed.
    bob.localize(items);
    assertArrayEquals(new String[] { "rights kc", "Rules", "Temporary Documents" }, Arrays.stream(items).map(Content::getName).toArray());
    assertEquals("Files that were uploaded and are not saved yet", items[2].getDescription());
  }

  @Test
  public void engineCallsAnswerFromItsState() throws Exception {
    ExtendedContentService ecs = ecs(admin());
    // createApproval returns a result whose id array holds the new id at index 0.
    Long kc = ecs.createApproval(named(new KnowledgeCenter(), "pass kc", ContentConstants.KNOWLEDGE_ROOT), UNIQUE_NONE).getId()[0];
    Long[] folders = ecs.create(new Content[] { named(new KnowledgeFolder(), "pass one", kc), named(new KnowledgeFolder(), "pass two", kc) }, UNIQUE_NONE);
    // The new version renames the first folder, and getVersion with the current version then
    // returns that new name.
    Long version = ecs.createVersion(named(ecs.getContent(folders[0]), "pass uno", kc), UNIQUE_NONE).getId()[0];
    assertEquals("pass uno", ecs.getVersion(version, ContentConstants.VERSION_CURRENT).getName());

    Content[] imports = { named(ecs.getContent(folders[1]), "pass dos", kc), named(new KnowledgeFolder(), "pass three", kc) };
    imports[1].setUuid("imported-folder");
    // Validation gives 1 for the item whose id already exists and 0 for the new uuid. The import
    // then keeps the existing id and creates the other item.
    assertArrayEquals(new Integer[] { 1, 0 }, ecs.importValidate(imports));
    Long[] imported = ecs.importContent(imports, UNIQUE_NONE);
    assertArrayEquals(new Long[] { folders[1], ecs.getIdByUuid("imported-folder") }, imported);
    // Results are joined by newlines. "PASS" matches lower-case names, so matching ignores case.
    // The first call stops at 3 names, and "pass uno" appears only in the call whose last argument
    // is true.
    assertEquals("pass dos\npass kc\npass three", ecs.suggest("PASS", 3, null, false));
    assertEquals("pass dos\npass three\npass uno\npass kc", ecs.suggest("pass", 10, null, true));

    // DATA gives a temporary file, and loadProperties takes its folder and its file name
    // separately.
    File props = DATA.newFile("entries.properties");
    Files.write(props.toPath(), "b=2\na=1\n".getBytes("UTF-8"));
    String[] lines = new String[2];
    assertTrue(ecs.loadProperties(props.getParent(), props.getName(), lines));
    // The entries were written b first, yet they come back sorted into the caller's array.
    assertArrayEquals(new String[] { "a=1", "b=2" }, lines);
  }
}
