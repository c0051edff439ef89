package com.torneno.ac.util;

import com.torneno.content.ContentActionConstants;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.collaboration.Folder;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.collaboration.KnowledgeCenter;
import com.torneno.suiteapi.collaboration.KnowledgeCenterService;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.ContentService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Helpers of the collaboration administration pages.
 */
public final class AdminUtil {
  private static final Logger LOG = Logger.getLogger(AdminUtil.class);

  /** Name of the forward to the knowledge center subscribe page. */
  public static final String FORWARD_SUBSCRIBE_KC = "subscribeKC";
  /** Query parameter of that forward: the knowledge center's content id. */
  public static final String PARAM_KC_ID = "kcId";

  private AdminUtil() {
  }

  /**
   * The way to the page where the signed-in user asks to subscribe to the knowledge center that
   * holds some content, for a user who has no access to it. The knowledge center is found with the
   * administrator's context, since the user cannot read it: the content is that knowledge center,
   * or, for a folder, the folder's knowledge center. Only a searchable (subscribable) knowledge
   * center qualifies. The result is a copy of the mapping's "subscribeKC" forward with the
   * knowledge center's content id appended as "kcId"; the request gets the attributes
   * knowledgeCenterId, knowledgeCenterName and isKcAutoApproval, as the subscribe view reads them.
   *
   * @param contentId the content the user was refused; null gives null
   * @param contentIsFolder whether the content is a folder inside the knowledge center rather than
   *          the knowledge center itself
   * @return the forward, or null when no subscribe page applies (no such forward, no knowledge
   *         center, not searchable, the user already has access, or a lookup failed)
   */
  public static ActionForward goToKCSubscribe(Long contentId, boolean contentIsFolder, HttpServletRequest request,
      ActionMapping mapping) {
    // A null id returns at once, before the forward lookup, so no warning is logged.
    if (contentId == null) {
      return null;
    }
    // Without this forward in the mapping there is no subscribe page to go to. This is logged as a
    // warning rather than thrown.
    ActionForward subscribe = mapping.findForward(FORWARD_SUBSCRIBE_KC);
    if (subscribe == null) {
      LOG.warn("No " + FORWARD_SUBSCRIBE_KC + " forward for " + mapping.getPath());
      return null;
    }
    try {
      // The lookups run as administrator because the refused user cannot read the knowledge
      // center.
      ServiceContext adminSc = ServiceLocator.getAdministratorServiceContext();
      KnowledgeCenterService adminKcs = ServiceLocator.getKnowledgeCenterService(adminSc);
      Long kcId;
      Long kcContentId;
      // A folder gives its knowledge center by id, so the content id for "kcId" has to be looked
      // up. Otherwise the content is the knowledge center itself.
      if (contentIsFolder) {
        FolderService adminFs = ServiceLocator.getFolderService(adminSc);
        Folder folder = adminFs.getFolder(adminFs.getFolderIdForContentId(contentId));
        // A folder that is not searchable ends here, before its knowledge center is read.
        if (folder == null || !folder.isSearchable()) {
          return null;
        }
        kcId = folder.getKnowledgeCenterId();
        kcContentId = adminKcs.getContentIdForKnowledgeCenterId(kcId);
      } else {
        kcId = adminKcs.getKnowledgeCenterIdForContentId(contentId);
        kcContentId = contentId;
      }
      KnowledgeCenter kc = adminKcs.getKnowledgeCenter(kcId);
      if (kc == null || !kc.isIsSearchable()) {
        return null;
      }
      ContentService userCs = ServiceLocator.getContentService(WebServiceContextFactory.getServiceContext(request));
      // Access is checked with the user's own context. ACCESS_SUBSCRIBED_FAVORITE means the user
      // needs no subscribe page.
      Integer access = userCs.checkAccess(kcContentId);
      if (access != null && access.intValue() == ContentActionConstants.ACCESS_SUBSCRIBED_FAVORITE) {
        return null;
      }
      request.setAttribute("knowledgeCenterId", kc.getId());
      request.setAttribute("knowledgeCenterName", kc.getName());
      request.setAttribute("isKcAutoApproval", kc.isAutoApproveForReadOnlyAccess());
      // The forward is copied, so the mapping's shared forward keeps its own path.
      ActionForward forward = new ActionForward(subscribe);
      String path = subscribe.getPath();
      // The separator follows any query already in the path. For example, "/s.do" becomes
      // "/s.do?kcId=42" and "/s.do?a=1" becomes "/s.do?a=1&kcId=42".
      forward.setPath(path + (path.indexOf('?') < 0 ? '?' : '&') + PARAM_KC_ID + "=" + encode(kcContentId.toString()));
      return forward;
    } catch (Exception e) {
      LOG.error("Could not find the knowledge center to subscribe to for content " + contentId, e);
      return null;
    }
  }

  private static String encode(String value) throws UnsupportedEncodingException {
    return URLEncoder.encode(value, "UTF-8");
  }
}
