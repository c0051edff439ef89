/*
 * Posts to delete.do, move.do and discuss.do as the administrator through post() and run(), then
 * checks the outcome: which items still exist, which children a folder lists, which parent a
 * document keeps, where the request is forwarded and which Struts message it saved. desk() must
 * run first, because it sets kc, the knowledge center every test builds in. Each test creates its
 * own folders and documents under kc, so the tests share no item but kc itself.
 */
package com.torneno.content;

import static com.torneno.suiteapi.content.ContentConstants.*;
import static org.junit.Assert.*;

import com.torneno.engine.ForumsEngine;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentFilter;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;
import com.torneno.suiteapi.knowledge.KnowledgeFolder;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.apache.struts.Globals;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.MessageResources;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The change screens delete.do, move.do and discuss.do, POST only, in a knowledge center
 * "desk" that the administrator owns and every user may view.
 */
public class ChangeScreensWebTest extends WebTestBase {
  private static final String CONTAINER = "/container.do";
  /**
   * Id of the "desk"; folder() creates directly under it, and several tests use it as the
   * destination or the forwardId.
   */
  private static Long kc;

  @BeforeClass
  public static void desk() throws Exception {
    kc = create(new KnowledgeCenter(), "desk", KNOWLEDGE_ROOT);
    // The role map names only the administrator as administrator, so other users such as alice
    // hold no administrator role on the desk.
    ContentRoleMap map = new ContentRoleMap();
    map.setAdministrators(new String[] { admin().getName() });
    map.setSecurity(2);
    cs().setRoleMap(kc, map, false);
  }

  private static ContentService cs() {
    return ServiceLocator.getContentService(admin());
  }


  private static Long folder(String name) throws Exception {
    return create(new KnowledgeFolder(), name, kc);
  }

  private static Long doc(String name, Long parent) throws Exception {
    // The file's bytes are the bytes of the name, so every document has some content; the
    // extension is always txt.
    return ecs(admin()).upload(name, null, "txt", parent, new ByteArrayInputStream(name.getBytes()));
  }

  /** The administrator's POST of the path with the parameters (name, value, ...; names may repeat). */
  private static MockHttpServletRequest post(String path, Object... params) {
    MockHttpServletRequest request = request(admin().getName(), "POST", path, Map.of());
    // The params are read as name, value pairs, so their count must be even. Each value becomes
    // text through String.valueOf, and a repeated name adds another value: "id", 5, "id", 6 sends
    // id=5 and id=6.
    for (int i = 0; i < params.length; i += 2) {
      request.addParameter((String) params[i], String.valueOf(params[i + 1]));
    }
    return request;
  }

  /** The text, from the Struts resources, of the only error or message saved on the request. */
  private static String text(MockHttpServletRequest request, String key) {
    MessageResources resources = (MessageResources) context.getAttribute(Globals.MESSAGES_KEY);
    ActionMessages saved = (ActionMessages) request.getAttribute(key);
    // Exactly one message must be saved under the key. Its key is then looked up in English in the
    // application's Struts resources, so the tests compare the text users see.
    assertEquals(1, saved.size());
    return resources.getMessage(Locale.ENGLISH, ((ActionMessage) saved.get().next()).getKey());
  }

  private static Set<Long> children(Long id) throws Exception {
    Set<Long> ids = new HashSet<Long>();
    // Links count as children here: a document linked into a folder is listed there even though
    // its parent is elsewhere.
    for (Object c : cs().getChildrenPaging(id, null, 0, 0, 100, null, null).getResults()) {
      ids.add(((Content) c).getId());
    }
    return ids;
  }

  private static boolean exists(Long id) throws Exception {
    // A deleted item makes getContent throw InvalidContentException, which maps to false; any
    // other exception fails the test.
    try {
      cs().getContent(id);
      return true;
    } catch (InvalidContentException e) {
      return false;
    }
  }

  @Test
  public void getIsRefused() throws Exception {
    Long id = folder("kept");
    for (String path : new String[] { "/delete.do", "/move.do", "/discuss.do" }) {
      // Each GET is built like a valid POST with only its method changed, so the 405 can come from
      // the method alone.
      MockHttpServletRequest get = post(path, "id", id, "parent", kc);
      get.setMethod("GET");
      assertEquals(path, 405, run(get).getStatus());
    }
    // The folder still has no forum, which shows that the refused discuss.do changed nothing.
    assertNull(cs().getContent(id).getForum());
  }

  @Test
  public void deleteRemovesTheItemsAndShowsTheContainer() throws Exception {
    Long from = folder("bin");
    Long empty = create(new KnowledgeFolder(), "empty", from);
    Long d = doc("scrap", from);
    // The two id values delete both items in one request; forwardId comes back as the request's id
    // attribute, naming the container to show.
    MockHttpServletRequest request = post("/delete.do", "id", empty, "id", d, "forwardId", from);
    assertEquals(CONTAINER, run(request).getForwardedUrl());
    assertFalse(exists(empty) || exists(d));
    assertEquals(from, request.getAttribute("id"));
  }

  @Test
  public void deleteForwardsToTheActionItNamesAndToTheContainerForAnyOtherPath() throws Exception {
    Long d = doc("outdated", kc);
    // A forwardUrl that is an action path is followed, while a JSP path falls back to the
    // container screen; both deletes happen either way.
    assertEquals("/versions.do", run(post("/delete.do", "id", d, "forwardUrl", "/versions.do")).getForwardedUrl());
    Long e = doc("obsolete", kc);
    assertEquals(CONTAINER, run(post("/delete.do", "id", e, "forwardUrl", "/WEB-INF/jsp/item.jsp")).getForwardedUrl());
    assertFalse(exists(d) || exists(e));
  }

  @Test
  public void deleteVersionsDeactivatesTheOriginalAndCurrentAndDeletesTheOthers() throws Exception {
    Long d = doc("drafts", kc);
    // Together with the first upload, the document now has three versions.
    ecs(admin()).uploadVersion("drafts", null, d, new ByteArrayInputStream(new byte[] { 1 }));
    ecs(admin()).uploadVersion("drafts", null, d, new ByteArrayInputStream(new byte[] { 2 }));
    // Only version 1 is really deleted, so 3 - 1 = 2 versions stay listed, and the document
    // appears among kc's inactive items.
    run(post("/delete.do", "id", d, "version", VERSION_ORIGINAL, "version", 1, "version", VERSION_CURRENT, "forwardId", kc));
    assertEquals(2, cs().getAllVersionsPaging(d, 0, 10, null, null).getAvailableItems());
    Object[] inactive = cs().getInactivePaging(kc, new ContentFilter(TYPE_ALL), 0, 10, null, null).getResults();
    assertEquals(d, ((Content) inactive[0]).getId());
  }

  @Test
  public void deleteInAFolderUnlinksTheDocumentsThatLiveElsewhere() throws Exception {
    Long home = folder("home"), shelf = folder("shelf");
    Long linked = doc("linked", home), own = doc("own", shelf);
    cs().addLinks(shelf, new Long[] { linked });
    // With folderId set to shelf, the linked document, whose parent is home, loses only its link,
    // while own, whose parent is shelf, is deleted.
    run(post("/delete.do", "id", linked, "id", own, "folderId", shelf, "forwardId", shelf));
    assertEquals(Set.of(), children(shelf));
    assertFalse(exists(own));
    assertEquals(home, cs().getContent(linked).getParent());
  }

  @Test
  public void aFolderWithChildrenIsNotDeleted() throws Exception {
    Long full = folder("full");
    doc("inside", full);
    MockHttpServletRequest request = post("/delete.do", "id", full, "forwardId", kc);
    assertEquals(CONTAINER, run(request).getForwardedUrl());
    // The delete is refused with an error, yet the screen still forwards to the container that
    // forwardId names.
    assertEquals("A folder that still holds items cannot be deleted.", text(request, Globals.ERROR_KEY));
    assertEquals(kc, request.getAttribute("id"));
    assertTrue(exists(full));
  }

  @Test
  public void moveMovesTheItems() throws Exception {
    Long from = folder("old place"), to = folder("new place");
    Long sub = create(new KnowledgeFolder(), "sub", from), d = doc("mover", from);
    MockHttpServletRequest request = post("/move.do", "id", sub, "id", d, "parent", to, "forwardId", from);
    assertEquals(CONTAINER, run(request).getForwardedUrl());
    // Both the subfolder and the document end up in to; the message and the id attribute point
    // back to the source container.
    assertEquals(Set.of(sub, d), children(to));
    assertEquals("The items were moved.", text(request, Globals.MESSAGE_KEY));
    assertEquals(from, request.getAttribute("id"));
  }

  @Test
  public void moveOutOfAFolderMovesItsLinksAndItsOwnDocuments() throws Exception {
    Long home = folder("origin"), from = folder("source"), to = folder("target");
    Long linked = doc("link", home), own = doc("resident", from);
    cs().addLinks(from, new Long[] { linked });
    // Moving out of from carries the link over to to without changing the linked document's
    // parent, while own's parent becomes to.
    run(post("/move.do", "id", linked, "id", own, "parent", to, "folderId", from, "forwardId", from));
    assertEquals(Set.of(), children(from));
    assertEquals(Set.of(own, linked), children(to));
    assertEquals(home, cs().getContent(linked).getParent());
    assertEquals(to, cs().getContent(own).getParent());
  }

  @Test
  public void aLinkThatTheDestinationRefusesStaysInTheSource() throws Exception {
    Long home = folder("first home"), from = folder("link shelf");
    Long linked = doc("shared", home);
    cs().addLinks(from, new Long[] { linked });
    // a knowledge center holds no links
    run(post("/move.do", "id", linked, "parent", kc, "folderId", from, "forwardId", from));
    // The refused link is still listed in from; the request names no other item that could move.
    assertEquals(Set.of(linked), children(from));
  }

  @Test
  public void aFolderIsNotMovedIntoItself() throws Exception {
    Long f = folder("loop");
    MockHttpServletRequest request = post("/move.do", "id", f, "parent", f);
    assertEquals(CONTAINER, run(request).getForwardedUrl());
    assertEquals("An item cannot be moved into itself.", text(request, Globals.ERROR_KEY));
    // without a forwardId the community root is shown
    assertEquals(COMMUNITY_ROOT, request.getAttribute("id"));
    // The folder keeps kc as its parent.
    assertEquals(kc, cs().getContent(f).getParent());
  }

  @Test
  public void discussCreatesTheForumOnceAndShowsIt() throws Exception {
    Long d = doc("topic", kc);
    StringWriter log = new StringWriter();
    // ForumsEngine's INFO output is captured in memory, so the test can count how many forums were
    // created.
    WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
    Logger forums = Logger.getLogger(ForumsEngine.class);
    forums.addAppender(appender);
    forums.setLevel(Level.INFO);
    MockHttpServletRequest first = post("/discuss.do", "id", d);
    String forumPage;
    try {
      forumPage = run(first).getForwardedUrl();
      // The second discuss must forward to the same forum page as the first.
      assertEquals(forumPage, run(post("/discuss.do", "id", d)).getForwardedUrl());
    } finally {
      // Removing the appender and setting the level back to null, which inherits the parent
      // logger's level, keeps the capture from leaking into other tests.
      forums.removeAppender(appender);
      forums.setLevel(null);
    }
    Long forum = cs().getContent(d).getForum();
    assertEquals("/WEB-INF/jsp/forum.jsp?forumId=" + forum, forumPage);
    // The first request stores /content/ plus the document id in the session as forumExitURL.
    // Exactly one "Created forum" line in the log proves that the second call reused the forum.
    assertEquals("/content/" + d, first.getSession().getAttribute("forumExitURL"));
    // one forum, named from DiscussContentAction's bundle
    assertEquals("INFO - Created forum " + forum + " \"Discussion of the document topic\" for administrator\n", log.toString());
  }

  @Test
  public void discussWithoutTheRightToChangeTheDocumentIsRefused() throws Exception {
    Long d = doc("read only", kc);
    MockHttpServletRequest request = post("/discuss.do", "id", d);
    // This replaces the administrator set by post() with alice, who has no right to change the
    // document.
    request.setRemoteUser("alice");
    assertEquals("/WEB-INF/jsp/error.jsp", run(request).getForwardedUrl());
    assertEquals("You do not have the rights to discuss this document.", text(request, Globals.ERROR_KEY));
    // The refusal leaves the document without a forum.
    assertNull(cs().getContent(d).getForum());
  }
}
