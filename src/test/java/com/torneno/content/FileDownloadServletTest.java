/*
 * Exercises FileDownloadServlet through mock GET requests as the administrator and as bob,
 * checking bodies, headers, statuses and the CSV audit file it writes. Before the servlet
 * initialises, the class setup points the audit log at a file in the per-class data folder and
 * empties the thumbnails cache. It also creates one knowledge center that upload puts every
 * document in. The teardown removes the log appenders and the property again. One test calls
 * FileDownloadServiceImpl directly so it can ask for a particular version.
 */
package com.torneno.content;

import com.torneno.cache.CacheManager;
import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.content.util.ContentUtils;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.suite.cfg.CustomBrandingService;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import static com.torneno.suiteapi.content.ContentConstants.*;
import static org.junit.Assert.*;

/**
 * The download servlet: files with their audit line, thumbnails cached by their key and rendered
 * from the version asked, the branding images, refusals.
 */
public class FileDownloadServletTest extends ServiceTestBase {
  private static final String ADMIN = "administrator";
  /**
   * One servlet instance serves every request that get builds.
   */
  private static FileDownloadServlet servlet = new FileDownloadServlet();
  private static File audit;
  private static Long kc;

  @BeforeClass
  public static void start() throws Exception {
    // The thumbnails cache outlives test classes, so an earlier entry with the same key could be
    // served instead of a fresh rendering.
    CacheManager.getInstance().getCacheFactory().createCache("thumbnails").clear();
    // With earlier appenders gone, the servlet's init adds one for the audit file named below, so
    // only this class's downloads land in it.
    FileAttachmentDownloadsLogger.LOG.removeAllAppenders();
    audit = new File(DATA.getRoot(), "audit.csv");
    // Set before init so the appender that init adds writes to this file.
    System.setProperty("torneno.audit.file", audit.getPath());
    servlet.init(new MockServletConfig());
    // a second servlet finds the appender there and adds none
    new FileDownloadServlet().init(new MockServletConfig());
    KnowledgeCenter c = new KnowledgeCenter();
    c.setName("files");
    c.setParent(KNOWLEDGE_ROOT);
    kc = ServiceLocator.getContentService(admin()).create(c, UNIQUE_NONE);
  }

  @AfterClass
  public static void stop() {
    FileAttachmentDownloadsLogger.LOG.removeAllAppenders();
    System.clearProperty("torneno.audit.file");
  }

  /**
   * params alternate name and value, so an odd count makes params[i + 1] run past the end. An
   * empty path leaves pathInfo null, which is the plain file download.
   */
  private static MockHttpServletResponse get(String user, String path, String... params) throws Exception {
    MockHttpServletRequest request = new MockHttpServletRequest("GET", "/download" + path);
    request.setPathInfo(path.isEmpty() ? null : path);
    request.setRemoteUser(user);
    for (int i = 0; i < params.length; i += 2) {
      request.addParameter(params[i], params[i + 1]);
    }
    MockHttpServletResponse response = new MockHttpServletResponse();
    servlet.service(request, response);
    return response;
  }

  private static Long upload(String name, String extension, ByteArrayInputStream data) throws Exception {
    // Every upload goes in as the administrator, into the class's knowledge center, with no
    // description.
    return ecs(admin()).upload(name, null, extension, kc, data);
  }

  private static ByteArrayInputStream png(int width, int height) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // A blank RGB image of the given size, encoded as PNG bytes.
    ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
    return new ByteArrayInputStream(out.toByteArray());
  }

  private static BufferedImage image(MockHttpServletResponse response) throws Exception {
    // Fails on any status other than 200 before decoding, so the image tests also check that the
    // request succeeded.
    assertEquals(200, response.getStatus());
    return ImageIO.read(new ByteArrayInputStream(response.getContentAsByteArray()));
  }

  @Test
  public void aDocumentsFileIsSentAndWrittenToTheAuditFile() throws Exception {
    Long id = upload("report", "txt", new ByteArrayInputStream("sales".getBytes()));
    String uuid = ServiceLocator.getContentService(admin()).getContent(id).getUuid();
    // The plain download path takes the uuid, not the numeric id, in its id parameter.
    MockHttpServletResponse response = get(ADMIN, "", "id", uuid);
    assertEquals("sales", response.getContentAsString());
    // The file name is sent in the UTF-8 extended form, as name plus extension.
    assertEquals("attachment; filename*=UTF-8''report.txt", response.getHeader("Content-Disposition"));
    List<String> lines = Files.readAllLines(audit.toPath());
    assertEquals("Timestamp,User,File ID,File opaque ID,File name,Download Successful", lines.get(0));
    // The line starts with a timestamp, hence endsWith. The last column, Y, marks the download as
    // successful.
    assertTrue(lines.get(1), lines.get(1).endsWith(",administrator," + id + "," + uuid + ",report.txt,Y"));
    assertEquals(2, lines.size());
  }

  /** The second request, with height 0 where the first gave none, is served from the cache. */
  @Test
  public void aThumbnailIsRenderedOnceThenServedFromTheCache() throws Exception {
    Long id = upload("wide", "png", png(40, 20));
    // Width 20 on a 40x20 image keeps the ratio, giving a height of 10.
    assertEquals(10, image(get(ADMIN, "/thumbnail", "id", id.toString(), "w", "20")).getHeight());
    // After this overwrite with a 40x40 image, a fresh rendering at width 20 would be 20x20.
    ecs(admin()).overwriteDocument(id, png(40, 40));
    BufferedImage second = image(get(ADMIN, "/thumbnail", "id", id.toString(), "w", "20", "h", "0"));
    assertEquals(20, second.getWidth());
    // The result is still 20x10, so the second request, with h=0 where the first had none, got the
    // cached first rendering.
    assertEquals(10, second.getHeight());
  }

  /** The thumbnail has the width asked and comes from the version asked. */
  @Test
  public void aThumbnailIsRenderedAtTheWidthFromTheVersionAsked() throws Exception {
    Long id = upload("photo", "png", png(40, 20));
    // The later version is square, so the thumbnail's height shows which version it was made from.
    ecs(admin()).uploadVersion("photo", null, id, png(40, 40));
    String uuid = ServiceLocator.getContentService(admin()).getContent(id).getUuid();
    // streamThumbnail runs outside the servlet, so the current service context is set by hand. It
    // is cleared in finally so later tests do not run as the administrator.
    SpringSecurityContextHelper.setCurrentServiceContext(admin());
    try {
      FileDownloadService downloads = new FileDownloadServiceImpl(new LegacyServiceProvider(), new CustomBrandingService());
      // Width 10 on the 40x20 first version gives 10x5; the 40x40 version would have given 10x10.
      BufferedImage thumb = (BufferedImage) downloads.streamThumbnail(uuid, 10, null, 0).getThumbnail();
      assertEquals(10, thumb.getWidth());
      assertEquals(5, thumb.getHeight());
    } finally {
      SpringSecurityContextHelper.setCurrentServiceContext(null);
    }
  }

  @Test
  public void theBrandingLogoAndFaviconAreServedToAnyUser() throws Exception {
    // The favicon item already exists under its fixed uuid, and a new 16x16 version replaces the
    // image it serves.
    Long favicon = ServiceLocator.getContentService(admin()).getIdByUuid(CustomBrandingService.FAVICON_UUID);
    ecs(admin()).uploadVersion("favicon", null, favicon, png(16, 16));
    // bob has no rights on the uploads here, yet the branding images are served to him.
    MockHttpServletResponse response = get("bob", "/favicon");
    assertEquals("image/png", response.getContentType());
    // With no Content-Disposition header the image goes out inline, unlike the attachment
    // downloads.
    assertNull(response.getHeader("Content-Disposition"));
    assertEquals(16, image(response).getWidth());
    // The logo, which is not uploaded here, decodes as an image 1 pixel wide.
    assertEquals(1, image(get("bob", "/logo")).getWidth());
  }

  @Test
  public void refusedDownloads() throws Exception {
    // A transient deactivated file is not served even to the administrator, who gets 404.
    Long temp = ecs(admin()).uploadTransientDeactivatedFile("upload", "txt", ContentUtils.getTemporaryDocumentsKcId(),
        new ByteArrayInputStream("t".getBytes()), null);
    assertEquals(404, get(ADMIN, "", "id", temp.toString()).getStatus());
    // bob cannot read the administrator's document, so he gets 403. An unknown uuid gives 404, and
    // a request with no id gives 400.
    assertEquals(403, get("bob", "", "id", upload("secret", "txt", png(1, 1)).toString()).getStatus());
    assertEquals(404, get("bob", "", "id", "no-such-uuid").getStatus());
    assertEquals(400, get("bob", "").getStatus());
  }
}
