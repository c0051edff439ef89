/*
 * Renders grids from container.jsp through GridServlet as the administrator, over fixtures the
 * class setup builds once. The fixtures are a knowledge center holding an expired document, a
 * document downloaded twice, one with a deletion awaiting approval and one deactivated, plus a
 * community. Each test first runs container.do for a knowledge center or a root, so the request
 * carries what the action put on it. grid then copies the include's parameters from the JSP source
 * onto that request, and the test asserts on the HTML rows. The pending and administrable grids
 * also need form beans, which those tests set as request attributes.
 */
package com.torneno.content;

import static com.torneno.suiteapi.content.ContentConstants.*;
import static org.junit.Assert.*;

import com.torneno.asi.components.browse.BrowseForm;
import com.torneno.asi.components.grid.GridServlet;
import com.torneno.km.forms.KcPropertiesForm;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.knowledge.Community;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Container.jsp's grids of a knowledge center and, for
 * administrators, of the roots, run through the GridServlet as the JSP includes them.
 */
public class GridScreensWebTest extends WebTestBase {
  /**
   * Ids assigned by the class setup that the tests look for in the grids.
   */
  private static Long kc, stale, popular, pending, gone;

  /** A knowledge center that every user may change (changes need approval), and a community. */
  @BeforeClass
  public static void archive() throws Exception {
    kc = create(new KnowledgeCenter(), "archive", KNOWLEDGE_ROOT);
    ContentRoleMap map = new ContentRoleMap();
    map.setAdministrators(new String[] { admin().getName() });
    // Security 4 lets every user change the center, with changes left for approval, so alice's
    // deletion below stays pending.
    map.setSecurity(4);
    cs().setRoleMap(kc, map, false);
    Document expired = new Document();
    // Expired a minute ago, so this is the only document that belongs in the expired grid.
    expired.setExpirationTimestamp(new Timestamp(System.currentTimeMillis() - 60000));
    stale = create(expired, "stale", kc);
    popular = doc("popular");
    // Two downloads give popular the count of 2 that the popular and downloads grids show.
    cs().download(popular, VERSION_CURRENT, false);
    cs().download(popular, VERSION_CURRENT, false);
    pending = doc("unwanted");
    // alice is not an administrator of kc, so her deletion is recorded as a pending change by her
    // instead of removing the document.
    ServiceLocator.getContentService(user("alice")).delete(pending, false);
    gone = doc("retired");
    // Deactivated by the administrator, it appears in the deactivated grid of the knowledge root.
    cs().deactivate(gone, false);
    create(new Community(), "club", KNOWLEDGE_ROOT);
  }

  private static ContentService cs() {
    return ServiceLocator.getContentService(admin());
  }


  private static Long doc(String name) throws Exception {
    return ecs(admin()).upload(name, null, "txt", kc, new ByteArrayInputStream(name.getBytes()));
  }

  /** The administrator's request of container.do for the id, after the action ran. */
  private static MockHttpServletRequest page(Long id) throws Exception {
    // The only parameter is id. The forward check proves that the action ran and chose
    // container.jsp.
    MockHttpServletRequest request = request(admin().getName(), "GET", "/container.do", Map.of("id", String.valueOf(id)));
    assertEquals("/WEB-INF/jsp/container.jsp", run(request).getForwardedUrl());
    return request;
  }

  /** The HTML of container.jsp's grid of the id, with the include's parameters but the url. */
  private static String grid(MockHttpServletRequest page, String id) throws Exception {
    // Read from the webapp source relative to the working directory, so the grid parameters tested
    // are the ones the JSP actually passes.
    String jsp = Files.readString(Path.of("src/main/webapp/WEB-INF/jsp/container.jsp"));
    // Locates the include whose id parameter has this value. The scan below runs from there to
    // that include's closing tag.
    int at = jsp.indexOf("name=\"id\" value=\"" + id + "\"");
    String include = jsp.substring(at, jsp.indexOf("</jsp:include>", at));
    Matcher param = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(include);
    while (param.find()) {
      // url is skipped. Every other name and value, id included, is set on the page request and
      // replaces any earlier value.
      if (!param.group(1).equals("url")) {
        page.setParameter(param.group(1), param.group(2));
      }
    }
    MockHttpServletResponse response = new MockHttpServletResponse();
    // The servlet answers the same request the action filled, as it does when the JSP includes it.
    new GridServlet().service(page, response);
    return response.getContentAsString();
  }

  private static String link(Long id, String name) {
    // The anchor each grid is expected to render for an item's name.
    return "<a href=\"item.do?id=" + id + "\">" + name + "</a>";
  }

  @Test
  public void expiredDocuments() throws Exception {
    String html = grid(page(kc), "expired");
    // popular has no expiration, so it must not appear.
    assertTrue(html, html.contains(link(stale, "stale")) && !html.contains("popular"));
  }

  @Test
  public void mostPopularDocuments() throws Exception {
    String html = grid(page(kc), "popular");
    // The popular row pairs the document with its 2 downloads.
    assertTrue(html, html.contains("<tr><td>" + link(popular, "popular") + "</td><td>2</td></tr>"));
  }

  @Test
  public void recentDownloads() throws Exception {
    String html = grid(page(kc), "downloads");
    assertTrue(html, html.contains("<td>2</td></tr>"));
  }

  @Test
  public void pendingChanges() throws Exception {
    MockHttpServletRequest page = page(kc);
    KcPropertiesForm kcForm = new KcPropertiesForm();
    kcForm.setKcId(kc);
    // The pending grid reads the knowledge center id from the kcForm attribute.
    page.setAttribute("kcForm", kcForm);
    String html = grid(page, "pending");
    assertTrue(html, html.contains("<tr><td>" + link(pending, "unwanted") + "</td><td>delete</td><td>alice</td></tr>"));
  }

  @Test
  public void administrableCommunities() throws Exception {
    MockHttpServletRequest page = page(COMMUNITY_ROOT);
    BrowseForm browseForm = new BrowseForm();
    // The administrable grid reads its root node from browseForm, here -1.
    browseForm.setRootNodeId("-1");
    page.setAttribute("browseForm", browseForm);
    String html = grid(page, "administrable");
    assertTrue(html, html.contains(">club</a></td></tr>"));
  }

  @Test
  public void deactivatedContent() throws Exception {
    String html = grid(page(KNOWLEDGE_ROOT), "deactivated");
    // The row shows retired, 1 and the administrator who deactivated it. Active documents such as
    // popular stay out of the grid.
    assertTrue(html, html.contains("<tr><td>" + link(gone, "retired") + "</td><td>1</td><td>administrator</td></tr>"));
    assertFalse(html, html.contains("popular"));
  }
}
