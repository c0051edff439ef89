/*
 * Each GET runs under the caller's service context, which is put on the thread before dispatch and
 * cleared in the finally block whatever the outcome. The path info picks the branch. Documents and
 * thumbnails first turn id and version into a DocumentFile through the service built in init.
 * Documents and branding images stream from disk through send, while thumbnails are written from
 * the cached bytes.
 */
package com.torneno.content;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suite.cfg.CustomBrandingService;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.knowledge.Document;

import java.io.IOException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Serves files through FileDownloadServiceImpl, as the signed-in user (made the thread's current
 * user for the call): /download?id=ID[&amp;version=N] a document's file, each download written to
 * the audit log; /download/thumbnail?id=ID[&amp;version=N][&amp;w=W][&amp;h=H] its thumbnail, kept
 * in the thumbnail cache; /download/logo and /download/favicon the branding images. An id is a
 * uuid or a content id. A document that cannot be found or read gives 404, a refused one 403.
 */
public class FileDownloadServlet extends HttpServlet {
  private static final long serialVersionUID = 1L;
  private static final Logger LOG = Logger.getLogger(FileDownloadServlet.class);
  /** Thumbnail width when the request names none, in pixels. */
  public static final int DEFAULT_THUMBNAIL_WIDTH = 150;

  /**
   * Built in init, which the container runs before any request, so doGet can rely on it.
   */
  private transient FileDownloadService downloads;
  private final transient ThumbnailCache thumbnails = new ThumbnailCacheImpl();
  private final transient FileAttachmentDownloadsLogger audit = new FileAttachmentDownloadsLogger();

  /**
   * Unless the logging configuration gives the download audit a destination, it goes to the CSV
   * file named by the system property torneno.audit.file (default target/file-attachment-downloads.csv).
   */
  @Override
  public void init() throws ServletException {
    downloads = new FileDownloadServiceImpl(new LegacyServiceProvider(), new CustomBrandingService());
    Logger auditLog = FileAttachmentDownloadsLogger.LOG;
    // Counts only appenders attached to this logger itself, not those of its ancestors.
    if (!auditLog.getAllAppenders().hasMoreElements()) {
      try {
        auditLog.addAppender(new FileAppender(new FileAttachmentDownloadsLogger.FileAttachmentDownloadsLoggerCsvLayout(),
            System.getProperty("torneno.audit.file", "target/file-attachment-downloads.csv")));
      } catch (IOException e) {
        throw new ServletException("Cannot open the download audit file", e);
      }
      // INFO, so download entries are written whatever level the ancestors have.
      auditLog.setLevel(Level.INFO);
      // Entries go only to the CSV file, not also to the ancestors' appenders.
      auditLog.setAdditivity(false);
    }
  }

  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
    ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
    // Service calls below run with this user's rights; the finally block clears it so the thread
    // carries no user into its next request.
    SpringSecurityContextHelper.setCurrentServiceContext(sc);
    try {
      String what = request.getPathInfo() == null ? "" : request.getPathInfo();
      if ("/logo".equals(what)) {
        send(response, downloads.getCustomBrandingLogo(), false);
      } else if ("/favicon".equals(what)) {
        send(response, downloads.getCustomBrandingFavicon(), false);
      } else if (request.getParameter("id") == null) {
        response.sendError(HttpServletResponse.SC_BAD_REQUEST);
      } else if ("/thumbnail".equals(what)) {
        sendThumbnail(request, response);
      } else {
        sendDocument(request, response, sc);
      }
    } catch (NumberFormatException e) {
      response.sendError(HttpServletResponse.SC_BAD_REQUEST);
    } catch (AppianRuntimeException e) {
      LOG.info("Refused " + request.getRequestURI() + "?" + request.getQueryString() + " for " + sc.getName(), e);
      // The refusal's cause decides: a PrivilegeException gives 403, anything else, such as a
      // missing document, 404.
      response.sendError(e.getCause() instanceof PrivilegeException ? HttpServletResponse.SC_FORBIDDEN
          : HttpServletResponse.SC_NOT_FOUND);
    } finally {
      SpringSecurityContextHelper.setCurrentServiceContext(null);
    }
  }

  private void sendDocument(HttpServletRequest request, HttpServletResponse response, ServiceContext sc)
      throws IOException {
    // Resolution failures throw before the try, so they leave no audit entry.
    DocumentFile file = downloads.getContentFile(request.getParameter("id"), version(request));
    Document d = file.getDocument();
    boolean sent = false;
    try {
      send(response, file, true);
      // Stays false if send throws part way, e.g. when the client disconnects, so the audit
      // records an unfinished attempt.
      sent = true;
    } finally {
      audit.logDownload(sc.getName(), d.getId(), d.getUuid(), fileName(d), sent);
    }
  }

  /**
   * Serves the thumbnail from the cache, rendering and caching it first when it is not there.
   */
  private void sendThumbnail(HttpServletRequest request, HttpServletResponse response) throws IOException {
    String w = request.getParameter("w");
    String h = request.getParameter("h");
    // E.g. ?w=64 gives maxWidth 64 and maxHeight null; with no w the width is 150.
    Integer maxWidth = w == null ? DEFAULT_THUMBNAIL_WIDTH : Integer.valueOf(w);
    Integer maxHeight = h == null ? null : Integer.valueOf(h);
    DocumentFile file = downloads.getContentFile(request.getParameter("id"), version(request));
    // The lookup takes the document and both bounds; a miss returns null.
    CachedThumbnail thumbnail = thumbnails.getCachedThumbnail(file.getDocument(), maxWidth, maxHeight);
    if (thumbnail == null) {
      // On a miss the image is rendered and stored, and the stored entry is what gets served.
      thumbnail = thumbnails.putThumbnailInCache(downloads.streamThumbnail(file, maxWidth, maxHeight), maxWidth,
          maxHeight);
    }
    if (thumbnail == null) {
      response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      return;
    }
    response.setContentType(thumbnail.getMimeType());
    response.setContentLength(thumbnail.getEncodedImage().length);
    response.getOutputStream().write(thumbnail.getEncodedImage());
  }

  private void send(HttpServletResponse response, DocumentFile file, boolean attachment) throws IOException {
    String name = fileName(file.getDocument());
    // The type comes from the name's extension; one the JDK's table does not know gives null,
    // hence application/octet-stream.
    String type = URLConnection.guessContentTypeFromName(name);
    response.setContentType(type != null ? type : "application/octet-stream");
    response.setContentLengthLong(file.getFile().length());
    // Only documents go out as attachments; logo and favicon are shown inline.
    if (attachment) {
      response.setHeader("Content-Disposition",
          "attachment; filename*=UTF-8''" + URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
    }
    Files.copy(file.getFile().toPath(), response.getOutputStream());
  }

  private static Integer version(HttpServletRequest request) {
    String version = request.getParameter("version");
    return version == null ? ContentConstants.VERSION_CURRENT : Integer.valueOf(version);
  }

  private static String fileName(Document d) {
    String extension = d.getExtension();
    // A null or empty extension gives the name alone: "notes" with "txt" gives notes.txt, with ""
    // just notes.
    return extension == null || extension.isEmpty() ? d.getName() : d.getName() + "." + extension;
  }
}
