/*
 * Drives the item, container, versions, favorites and search actions through Struts as
 * administrator or alice. It checks the view each one forwards to, the request attributes it sets,
 * and the HTML of the grids its views include. library builds one fixture before all tests, and
 * the tests share it, some adding content of their own. grid replays a page's gridResultsForm into
 * a GridServlet request, so it must follow run on that same page. Errors forward to error.jsp with
 * either a contentErrorMsg key or a Struts ActionMessage.
 */
package com.torneno.content;

import static com.torneno.suiteapi.content.ContentConstants.*;
import static org.junit.Assert.*;

import com.torneno.asi.components.grid.GridServlet;
import com.torneno.content.forms.GridResultsForm;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.content.Folder;
import com.torneno.suiteapi.knowledge.Community;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;
import com.torneno.suiteapi.knowledge.KnowledgeFolder;
import com.torneno.suiteapi.rules.Rule;

import java.io.ByteArrayInputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The view screens item.do, container.do, versions.do, favorites.do and search.do, with
 * the grids that their views include, over a knowledge center "library" (searchable, changes need
 * approval) holding the folder "shelf" (with the subfolder "open shelf" that every user may change
 * and the document "guide" of two versions) and the expired document "stale"; alice asked for
 * access to the library and made a change in the open shelf that waits for approval.
 */
public class ViewScreensWebTest extends WebTestBase {
  /**
   * View that every refused or unknown request forwards to.
   */
  private static final String ERROR = "/WEB-INF/jsp/error.jsp";
  private static final String CONTAINER = "/WEB-INF/jsp/container.jsp";
  /**
   * Ids set once by library and read by every test.
   */
  private static Long kc, shelf, openShelf, guide;

  @BeforeClass
  public static void library() throws Exception {
    KnowledgeCenter library = new KnowledgeCenter();
    library.setVisibility(1);
    kc = create(library, "library", KNOWLEDGE_ROOT);
    shelf = create(new KnowledgeFolder(), "shelf", kc);
    openShelf = create(new KnowledgeFolder(), "open shelf", shelf);
    // open shelf gets a role map of its own, with admin as its administrator.
    ContentRoleMap map = new ContentRoleMap();
    map.setAdministrators(new String[] { admin().getName() });
    map.setSecurity(4);
    ecs(admin()).setRoleMap(openShelf, map, false);
    // guide gets a first version holding the byte 1 and then a second holding 2. The versions grid
    // counts these as "1-2 of 2".
    guide = ecs(admin()).upload("guide", null, "txt", shelf, new ByteArrayInputStream(new byte[] { 1 }));
    ecs(admin()).uploadVersion("guide", null, guide, new ByteArrayInputStream(new byte[] { 2 }));
    Document stale = new Document();
    // Expired a minute ago, so the knowledge center test counts it in ExpiredCounter, while the
    // children grid still lists it.
    stale.setExpirationTimestamp(new Timestamp(System.currentTimeMillis() - 60000));
    create(stale, "stale", kc);
    ecs(user("alice")).addFavorite(kc);
    // alice's document sits two levels below the library, in open shelf, yet the library reports
    // it in pendingChangesForApprovalCount.
    ecs(user("alice")).create(new Document(openShelf, "draft", "txt"), UNIQUE_NONE);
  }


  /**
   * Sets type and subtype before create, because item.do picks its view from these two values. It
   * returns the same object so it can be used inline.
   */
  private static Content typed(Content c, int type, int subtype) {
    c.setType(type);
    c.setSubtype(subtype);
    return c;
  }

  /**
   * Extra parameters come as name, value pairs: even positions are names and odd positions are
   * values. An odd count overruns the array.
   */
  private static MockHttpServletRequest get(String user, String path, String... params) {
    MockHttpServletRequest request = request(user, "GET", path, Map.of());
    for (int i = 0; i < params.length; i += 2) {
      request.addParameter(params[i], params[i + 1]);
    }
    return request;
  }

  /** The grid that the page's view includes, over the page's gridResultsForm. */
  private static String grid(MockHttpServletRequest page, String data, String config, String... more) throws Exception {
    // The grid request runs as the same user as the page. data names a class in the dataclasses
    // package, and config is passed through as given.
    MockHttpServletRequest request = request(page.getRemoteUser(), "GET", "/grid",
        Map.of("data", "com.torneno.content.dataclasses." + data, "config", config));
    for (int i = 0; i < more.length; i += 2) {
      request.addParameter(more[i], more[i + 1]);
    }
    // The grid lists what the page's action set up only because the form that the action stored is
    // copied over here.
    request.setAttribute("gridResultsForm", page.getAttribute("gridResultsForm"));
    MockHttpServletResponse response = new MockHttpServletResponse();
    new GridServlet().service(request, response);
    String html = response.getContentAsString();
    // The HTML is the failure message, so a failing check shows the rendered grid.
    assertFalse(html, html.contains("grid-error"));
    return html;
  }

  /**
   * The attribute must be a List of Content. Anything else fails on the cast.
   */
  private static List<Long> ids(Object contents) {
    List<Long> ids = new ArrayList<Long>();
    for (Object c : (List<?>) contents) {
      ids.add(((Content) c).getId());
    }
    return ids;
  }

  @Test
  public void itemForwardsEachTypeAndSubtypeToItsView() throws Exception {
    // Rules, rule folders and the data store are created under the system rules root.
    Long rules = ecs(admin()).getIdByUuid("SYSTEM_RULES_ROOT");
    // Each key is the view name that item.do should put in the forwarded URL for the content id it
    // maps to. Map.ofEntries has no fixed iteration order, so each pair is checked independently.
    Map<String, Long> views = Map.ofEntries(
        Map.entry("document", guide),
        Map.entry("knowledgeFolder", shelf),
        Map.entry("rulesFolder", create(typed(new Folder(), TYPE_FOLDER, 1), "rules folder", rules)),
        Map.entry("knowledgeCenter", kc),
        Map.entry("community", create(new Community(), "item community", KNOWLEDGE_ROOT)),
        Map.entry("freeformRule", create(typed(new Rule(), TYPE_RULE, 1), "freeform", rules)),
        Map.entry("decisionTable", create(typed(new Rule(), TYPE_RULE, 2), "table", rules)),
        Map.entry("queryrule", create(typed(new Rule(), TYPE_RULE, 3), "query", rules)),
        Map.entry("constant", create(typed(new Rule(), TYPE_RULE, 0), "constant", rules)),
        Map.entry("datastore", create(typed(new Content(), TYPE_APPLICATION, 100000), "store", rules)));
    for (Map.Entry<String, Long> view : views.entrySet()) {
      MockHttpServletRequest request = get("administrator", "/item.do", "id", view.getValue().toString());
      assertEquals("/WEB-INF/jsp/item.jsp?view=" + view.getKey(), run(request).getForwardedUrl());
      // The action stores the content it loaded under "content".
      assertEquals(view.getValue(), ((Content) request.getAttribute("content")).getId());
    }
    // A personal knowledge center uses the same knowledgeCenter view as a regular one.
    Long personal = create(typed(new KnowledgeCenter(), TYPE_PERSONAL_KC, 0), "team kc", KNOWLEDGE_ROOT);
    assertEquals("/WEB-INF/jsp/item.jsp?view=knowledgeCenter", run(get("administrator", "/item.do", "id", personal.toString())).getForwardedUrl());
    // types and subtypes without a page
    for (Content c : new Content[] { typed(new Content(), TYPE_APPLICATION, 1), typed(new Content(), TYPE_CUSTOM, 0) }) {
      // These type and subtype pairs have no view, so item.do forwards to the error page.
      String id = create(c, "no page", rules).toString();
      assertEquals(ERROR, run(get("administrator", "/item.do", "id", id)).getForwardedUrl());
    }
  }

  @Test
  public void itemErrorsAndTheSubscribePage() throws Exception {
    // An id that names no content gives folderNotFound.
    MockHttpServletRequest unknown = get("administrator", "/item.do", "id", "987654");
    assertEquals(ERROR, run(unknown).getForwardedUrl());
    assertEquals("folderNotFound", unknown.getAttribute("contentErrorMsg"));
    // a searchable knowledge center that alice may not see: the subscribe page
    MockHttpServletRequest refused = get("alice", "/item.do", "id", kc.toString());
    MockHttpServletResponse response = run(refused);
    // For the refused library the answer is a redirect rather than a forward, and the library's
    // name is left on the request for the subscribe page.
    assertEquals("/collaboration/start/admininterface.do?decorator=frameset&page=subscribe.jsp", response.getRedirectedUrl());
    assertEquals("library", refused.getAttribute("knowledgeCenterName"));
    // one that is not searchable: the privilege error
    Long hidden = create(new KnowledgeCenter(), "hidden", KNOWLEDGE_ROOT);
    MockHttpServletRequest privilege = get("alice", "/item.do", "id", hidden.toString());
    assertEquals(ERROR, run(privilege).getForwardedUrl());
    assertEquals("folderPrivilege", privilege.getAttribute("contentErrorMsg"));
  }

  @Test
  public void containerShowsAFolder() throws Exception {
    MockHttpServletRequest request = get("administrator", "/container.do", "id", shelf.toString());
    assertEquals(CONTAINER, run(request).getForwardedUrl());
    // parentContainers lists the ancestors from the knowledge center down, without the folder
    // itself. For shelf that is [kc], and for guide in the versions test it is [kc, shelf].
    assertEquals(List.of(kc), ids(request.getAttribute("parentContainers")));
    assertEquals(kc, request.getAttribute("knowledgeCenterId"));
    assertEquals(kc, request.getAttribute("parent"));
    assertEquals(3, request.getAttribute("containerAccessLevel"));
    assertEquals(Boolean.TRUE, request.getAttribute("changesRequireApproval"));
    assertEquals(Boolean.TRUE, request.getAttribute("upload"));
    assertEquals(Boolean.FALSE, request.getAttribute("isCommunity"));
    // pendingUsers is left unset for a folder. For the library it is 1.
    assertNull(request.getAttribute("pendingUsers"));
    String children = grid(request, "ContainerChildrenData", "show-advertised=true");
    // The index test shows that the subfolder is listed before the document.
    assertTrue(children, children.indexOf(">open shelf<") > 0 && children.indexOf(">open shelf<") < children.indexOf(">guide<"));
    // a page that the folder fills still counts the document
    String first = grid(request, "ContainerChildrenData", "show-advertised=true", "batch", "1");
    assertTrue(first, first.contains(">open shelf<") && first.contains("1-1 of 2"));
  }

  @Test
  public void containerShowsAKnowledgeCenterWithItsCounts() throws Exception {
    MockHttpServletRequest request = get("administrator", "/container.do", "id", kc.toString());
    assertEquals(CONTAINER, run(request).getForwardedUrl());
    // The library has no ancestor containers, and its parent attribute is COMMUNITY_ROOT even
    // though it was created under KNOWLEDGE_ROOT.
    assertEquals(List.of(), ids(request.getAttribute("parentContainers")));
    assertEquals(COMMUNITY_ROOT, request.getAttribute("parent"));
    assertEquals(3, request.getAttribute("containerAccessLevel"));
    assertEquals(Boolean.TRUE, request.getAttribute("changesRequireApproval"));
    assertEquals(1, request.getAttribute("ExpiredCounter"));
    assertEquals(1, request.getAttribute("pendingUsers"));
    assertEquals(1, request.getAttribute("pendingChangesForApprovalCount"));
    assertEquals(Boolean.TRUE, request.getAttribute("isSubscribed"));
    String children = grid(request, "ContainerChildrenData", "show-advertised=true");
    // Only direct children are listed: guide lives inside shelf, so it is absent, while the
    // expired stale is still shown.
    assertTrue(children, children.contains(">shelf<") && children.contains(">stale<") && !children.contains(">guide<"));
  }

  @Test
  public void containerShowsACommunityAndBothRoots() throws Exception {
    Long guild = create(new Community(), "guild", KNOWLEDGE_ROOT);
    create(new KnowledgeCenter(), "guild kc", guild);
    MockHttpServletRequest community = get("administrator", "/container.do", "id", guild.toString());
    assertEquals(CONTAINER, run(community).getForwardedUrl());
    assertEquals(Boolean.TRUE, community.getAttribute("isCommunity"));
    assertEquals(COMMUNITY_ROOT, community.getAttribute("parent"));
    assertTrue(grid(community, "ContainerChildrenData", "show-advertised=true").contains(">guild kc<"));

    // The id 0 opens the communities root, and -1 below opens the personal knowledge centers root.
    MockHttpServletRequest communities = get("administrator", "/container.do", "id", "0");
    assertEquals(CONTAINER, run(communities).getForwardedUrl());
    assertEquals("Communities", communities.getAttribute("rootContainers"));
    assertEquals(Boolean.TRUE, communities.getAttribute("isCommunity"));
    String top = grid(communities, "ContainerRootChildrenData", "");
    // The root grid shows top-level items only, so guild kc, which sits inside guild, is absent.
    assertTrue(top, top.contains(">guild<") && top.contains(">library<") && !top.contains(">guild kc<"));

    MockHttpServletRequest knowledge = get("administrator", "/container.do", "id", "-1");
    assertEquals(CONTAINER, run(knowledge).getForwardedUrl());
    assertEquals("Personal Knowledge Centers", knowledge.getAttribute("rootContainers"));
    assertEquals(Boolean.FALSE, knowledge.getAttribute("isCommunity"));
    assertEquals(Boolean.TRUE, knowledge.getAttribute("isSubscribed"));
    String personal = grid(knowledge, "ContainerRootChildrenData", "");
    // The personal root lists an entry shown as administrator, and not the library.
    assertTrue(personal, personal.contains(">administrator<") && !personal.contains(">library<"));
  }

  @Test
  public void containerErrors() throws Exception {
    // On container.do, alice's refusal for the library is a plain privilege error, not the
    // subscribe redirect that item.do gives.
    MockHttpServletRequest refused = get("alice", "/container.do", "id", kc.toString());
    assertEquals(ERROR, run(refused).getForwardedUrl());
    assertEquals("folderPrivilege", refused.getAttribute("contentErrorMsg"));
    MockHttpServletRequest unknown = get("administrator", "/container.do", "id", "987654");
    assertEquals(ERROR, run(unknown).getForwardedUrl());
    assertEquals("folderNotFound", unknown.getAttribute("contentErrorMsg"));
  }

  @Test
  public void versionsListsTheVersionsOfADocument() throws Exception {
    MockHttpServletRequest request = get("administrator", "/versions.do", "id", guide.toString());
    assertEquals("/WEB-INF/jsp/versions.jsp", run(request).getForwardedUrl());
    assertEquals(List.of(kc, shelf), ids(request.getAttribute("parentContainers")));
    assertEquals(shelf, request.getAttribute("parent"));
    assertEquals(3, request.getAttribute("containerAccessLevel"));
    // The form's param carries the document id, which the versions grid uses to list guide's
    // versions.
    assertEquals(guide, ((GridResultsForm) request.getAttribute("gridResultsForm")).getParam());
    assertTrue(grid(request, "ContentVersionsData", "").contains("1-2 of 2"));
    // alice may not see the document
    MockHttpServletRequest refused = get("alice", "/versions.do", "id", guide.toString());
    assertEquals(ERROR, run(refused).getForwardedUrl());
    // This refusal is reported as a Struts ActionMessages under Globals.ERROR_KEY rather than
    // contentErrorMsg. get().next() takes its first message.
    ActionMessage error = (ActionMessage) ((ActionMessages) refused.getAttribute(Globals.ERROR_KEY)).get().next();
    assertEquals("error.view.content.versions.permissions", error.getKey());
  }

  @Test
  public void favoritesListsTheUsersFavoritesUnderTheRoot() throws Exception {
    // Only shelf and guide are made favorites, so open shelf, though inside shelf, must not be
    // listed.
    ecs(admin()).addFavorites(new Long[] { shelf, guide });
    MockHttpServletRequest request = get("administrator", "/favorites.do", "id", "-1");
    assertEquals("/WEB-INF/jsp/favorites.jsp", run(request).getForwardedUrl());
    assertEquals("documents", request.getAttribute("navSection"));
    String favorites = grid(request, "FavoritesData", "");
    assertTrue(favorites, favorites.contains(">shelf<") && favorites.contains(">guide<") && !favorites.contains(">open shelf<"));
    MockHttpServletRequest unknown = get("administrator", "/favorites.do", "id", "987654");
    assertEquals(ERROR, run(unknown).getForwardedUrl());
    assertEquals("folderNotFound", unknown.getAttribute("contentErrorMsg"));
  }

  @Test
  public void searchListsTheItemsWhoseNamesMatch() throws Exception {
    // "GUI" in capitals still finds "guide", while shelf does not match.
    MockHttpServletRequest match = get("administrator", "/search.do", "id", "-1", "query", "GUI");
    assertEquals("/WEB-INF/jsp/search.jsp", run(match).getForwardedUrl());
    assertEquals("GUI", match.getAttribute("query"));
    String found = grid(match, "SearchData", "");
    assertTrue(found, found.contains(">guide<") && !found.contains(">shelf<"));
    MockHttpServletRequest none = get("administrator", "/search.do", "id", "-1", "query", "no such name");
    run(none);
    // An empty result renders as "No items" rather than as a grid error, which grid would reject.
    assertTrue(grid(none, "SearchData", "").contains("No items"));
  }
}
