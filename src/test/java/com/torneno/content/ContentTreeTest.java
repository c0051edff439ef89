/*
 * Renders the content tree by calling TreeServlet directly, with the container builder, root and
 * open node passed as request parameters, and checks the HTML it writes. By default it shows
 * containers only, with the open node expanded. The config parameter adds non-containers and
 * extension filters, and a write-only mode limits bob's tree. The leaf builder is checked to build
 * childless nodes. A tree cached in the session is shown to be served unchanged until a delete or
 * a move through the web actions drops it. The class setup creates a knowledge center with three
 * folders, one of them nested, and two uploaded documents, then opens the center to view and alpha
 * to change.
 */
package com.torneno.content;

import com.torneno.asi.components.hierarchy.Node;
import com.torneno.asi.components.hierarchy.TreeServlet;
import com.torneno.content.asi.GenericContainerBuilder;
import com.torneno.content.asi.GenericNonContainerBuilder;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;
import com.torneno.suiteapi.knowledge.KnowledgeFolder;

import java.io.ByteArrayInputStream;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import static com.torneno.suiteapi.content.ContentConstants.*;
import static org.junit.Assert.*;

/**
 * The tree that container.jsp includes (/tree with GenericContainerBuilder)
 * and its filters, the leaf builder, the session's cached tree after delete and move.
 */
public class ContentTreeTest extends WebTestBase {
  /**
   * The markup that opens a nested list right after a link, used to show one node expanded under
   * another.
   */
  private static final String UL = "<ul class=\"tree\">\n<li>";
  private static Long kc, alpha, beta, inner, scan;

  @BeforeClass
  public static void content() throws Exception {
    kc = create(new KnowledgeCenter(), "tree", KNOWLEDGE_ROOT);
    alpha = create(new KnowledgeFolder(), "alpha", kc);
    inner = create(new KnowledgeFolder(), "inner", alpha);
    beta = create(new KnowledgeFolder(), "beta", kc);
    // Scan is a pdf and notes a txt, both in beta, so beta holds documents only. Only scan's id is
    // kept, for link assertions.
    scan = ecs(admin()).upload("scan", null, "pdf", beta, new ByteArrayInputStream("p".getBytes()));
    ecs(admin()).upload("notes", null, "txt", beta, new ByteArrayInputStream("n".getBytes()));
    // every user may view (2) the knowledge center and change (4) alpha
    for (Long id : new Long[] { kc, alpha }) {
      ContentRoleMap map = new ContentRoleMap();
      map.setAdministrators(new String[] { admin().getName() });
      // == compares Long references; it picks kc only because id comes from the same array that
      // holds the kc reference.
      map.setSecurity(id == kc ? 2 : 4);
      ServiceLocator.getContentService(admin()).setRoleMap(id, map, false);
    }
  }


  /**
   * Sets the builder, config, root and open parameters and runs the servlet, returning the HTML
   * written. String.valueOf turns a null open into the text "null".
   */
  private static String tree(MockHttpServletRequest page, String config, Long root, Long open) throws Exception {
    page.addParameter("builder", GenericContainerBuilder.class.getName());
    page.addParameter("config", config);
    page.addParameter("root", root.toString());
    page.addParameter("open", String.valueOf(open));
    MockHttpServletResponse response = new MockHttpServletResponse();
    new TreeServlet().service(page, response);
    return response.getContentAsString();
  }

  private static String tree(String user, MockHttpSession session, String config, Long root, Long open) throws Exception {
    // The request uses the container page's path. A null session is replaced by a fresh one, so no
    // cached tree carries over between calls.
    MockHttpServletRequest page = request(user, "GET", "/container.do", Collections.<String, String>emptyMap());
    page.setSession(session == null ? new MockHttpSession(context) : session);
    return tree(page, config, root, open);
  }

  private static String link(String page, Long id, String name) {
    // The anchor format the builders emit, with page "container" for folders and "item" for
    // documents.
    return "<a href=\"" + page + ".do?id=" + id + "\">" + name + "</a>";
  }

  @Test
  public void theTreeShowsContainersOnlyWithTheOpenOnesExpanded() throws Exception {
    String tree = tree("administrator", null, "", kc, alpha);
    // Alpha is open, so its link is followed at once by the nested list that holds inner.
    assertTrue(tree, tree.contains("<li>" + link("container", alpha, "alpha") + UL + link("container", inner, "inner")));
    // beta holds documents only, so it cannot be expanded
    assertTrue(tree, tree.contains("<li>" + link("container", beta, "beta") + "</li>"));
    // No item links means no documents were rendered.
    assertFalse(tree, tree.contains("item.do"));
  }

  @Test
  public void nonContainersAreShownWhenConfiguredAndFilteredByExtension() throws Exception {
    String tree = tree("administrator", null, "noncontainers=true", kc, beta);
    assertTrue(tree, tree.contains(link("item", scan, "scan")) && tree.contains(">notes</a>"));
    // Extensions match without regard to case: "PDF" keeps scan, and notes, a txt, is left out.
    tree = tree("administrator", null, "noncontainers=true; extensions=PDF,doc", kc, beta);
    assertTrue(tree, tree.contains(link("item", scan, "scan")));
    assertFalse(tree, tree.contains(">notes</a>"));
  }

  @Test
  public void theWriteOnlyTreeShowsTheContainersTheUserMayChange() throws Exception {
    // Without write-only, bob sees beta through the center's view right.
    assertTrue(tree("bob", null, "", kc, null).contains(link("container", beta, "beta")));
    String tree = tree("bob", null, "write-only=true", kc, null);
    assertTrue(tree, tree.contains(link("container", alpha, "alpha")));
    // In write-only mode alpha, which was opened to change, stays, and beta disappears.
    assertFalse(tree, tree.contains("beta"));
  }

  @Test
  public void theLeafBuilderBuildsChildlessNodes() throws Exception {
    MockHttpServletRequest page = request("bob", "GET", "/item.do", Collections.<String, String>emptyMap());
    GenericNonContainerBuilder leaves = new GenericNonContainerBuilder();
    // The builder takes the id as a string and puts the loaded Content into the node's data.
    Node node = leaves.buildCurrentNode(new TreeServlet(), page, scan.toString());
    assertEquals("scan", ((Content) node.getData()).getName());
    assertFalse(node.isHasChildren());
    // A leaf gives an empty array of children.
    assertEquals(0, leaves.buildChildren(new TreeServlet(), page, scan.toString()).length);
  }

  @Test
  public void theCachedTreeIsRefreshedAfterDeleteAndMove() throws Exception {
    Long edits = create(new KnowledgeFolder(), "edits", kc);
    Long gone = create(new KnowledgeFolder(), "gone", edits);
    Long moved = create(new KnowledgeFolder(), "moved", edits);
    Long target = create(new KnowledgeFolder(), "target", edits);
    create(new KnowledgeFolder(), "old", target);
    // One session is shared by all the calls below, so the cached tree persists between them.
    MockHttpSession session = new MockHttpSession(context);
    assertTrue(tree("administrator", session, "", edits, target).contains(link("container", gone, "gone")));
    // the cache serves the tree until a change drops it
    create(new KnowledgeFolder(), "unseen", edits);
    // "unseen" was created after the first render and is missing, which shows the cached tree was
    // served.
    assertFalse(tree("administrator", session, "", edits, target).contains("unseen"));

    MockHttpServletRequest delete = request("administrator", "POST", "/delete.do", Collections.singletonMap("id", gone.toString()));
    delete.setSession(session);
    // The delete goes through the web action in the same session, which drops the cache; the next
    // render shows "unseen" and no longer "gone".
    run(delete);
    String tree = tree("administrator", session, "", edits, target);
    assertTrue(tree, tree.contains("unseen") && !tree.contains("gone"));

    MockHttpServletRequest move = request("administrator", "POST", "/move.do", Collections.singletonMap("id", moved.toString()));
    move.addParameter("parent", target.toString());
    move.setSession(session);
    run(move);
    // the page after the move includes the tree in the move's request; target's children were cached
    tree = tree(move, "", edits, target);
    // indexOf equals lastIndexOf only when "moved" appears at most once, so it is not listed under
    // edits as well; the next line shows it under target.
    assertEquals(tree.indexOf(">moved<"), tree.lastIndexOf(">moved<"));
    assertTrue(tree, tree.contains(link("container", target, "target") + UL + link("container", moved, "moved")));
  }
}
