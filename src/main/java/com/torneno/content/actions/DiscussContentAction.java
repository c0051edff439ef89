/*
 * Struts action, limited to POST, that sends the user to the discussion forum of a content item.
 * It loads the item's current version. When the item has no forum, it creates a public forum named
 * from localized text, relates it to the item and saves only the forum column on the content. It
 * then forwards to the forum page and stores the content page URL in the session as the exit URL.
 * Privilege failures produce a permission message chosen by content type.
 */
package com.torneno.content.actions;

import com.torneno.common.struts.BaseViewAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.content.forms.GenericContentForm;
import com.torneno.forums.util.ForumUtils;
import com.torneno.i18n.LocaleUtils;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.LocalObject;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.forums.DiscussionMetadataCoreService;
import com.torneno.suiteapi.forums.Forum;
import com.torneno.suiteapi.web.portal.PortalState;
import com.torneno.util.BundleUtils;

import java.sql.Timestamp;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action which redirects to the discussion for a piece of content, creating the
 * forum if needed.
 * 
 */
@SupportedHttpMethods({ SupportedHttpMethods.Method.POST })
public class DiscussContentAction extends BaseViewAction {
  private static final String LOG_NAME = DiscussContentAction.class.getName();
  private static final Logger LOG = Logger.getLogger(LOG_NAME);
  // Base bundle key. The content type, and if needed the subtype, are appended with underscores.
  private static final String FORUM_NAME_CONTENT_KEY_PREFIX = "message.forum_name_content";
  // Prefix of the exit URL: content 42 gives /content/42.
  private static final String BASE_CONTENT_URL = "/content/";

  @Override
  public ActionForward main(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) {
    ContentService contentService = null;
    DiscussionMetadataCoreService discussionMetadataCoreService = null;
    GenericContentForm genericForm = (GenericContentForm) form;
    String forward = null;
    String exit = null;
    Content content = null;

    try {
      ServiceContext serviceContext = WebServiceContextFactory.getServiceContext(request);
      contentService = ServiceLocator.getContentService(serviceContext);
      discussionMetadataCoreService = ServiceLocator.getDiscussionMetadataCoreService(serviceContext);
      HttpSession session = request.getSession();
      Long contentId = ContentActionUtils.getId(request, genericForm);
      Long forumId = null;

      // Without an id, content, exit and forumId stay null, so the forum branch below is entered
      // and the stored exit URL is null.
      if (contentId != null) {
        content = contentService.getVersion(contentId, ContentConstants.VERSION_CURRENT);
        exit = BASE_CONTENT_URL + content.getId();
        forumId = content.getForum();
      }

      // Zero is treated like null; both mean the item has no forum yet.
      if (forumId == null || forumId.longValue() == 0) {
        Forum forum = new Forum();
        Locale currentLocale = LocaleUtils.getCurrentLocale(request);
        String forumName = getForumName(content, currentLocale);
        // The forum is related back to the item, made public, closed to anonymous posts, and
        // stamped with the current time and the portal user's username as creator.
        forum.setRelateds(new LocalObject[] { new LocalObject(content) });
        forum.setName(forumName);
        forum.setPublicForum(true);
        forum.setAllowAnonymousPosting(false);
        Timestamp date = new Timestamp(System.currentTimeMillis());
        forum.setDateCreated(date);
        PortalState portalState = new PortalState(request);
        forum.setCreator(portalState.getUser().getUsername());
        forumId = discussionMetadataCoreService.createForum(forum);

        // Only the forum column is written back, so other fields of the loaded version stay as
        // stored.
        if (content != null) {
          content.setForum(forumId);
          contentService.updateFields(content, new Integer[] { ContentConstants.COLUMN_FORUM },
              ContentConstants.UNIQUE_NONE);
        }
      }

      // ForumUtils builds the success forward with the forum id as the forumId parameter, and only
      // its path is kept for the new ActionForward.
      forward = ForumUtils.getForward(mapping, "success", "forumId", "" + forumId).getPath();
      // Stored in the session after the forward is built, so the exit URL outlives this request.
      session.setAttribute("forumExitURL", exit);
      return new ActionForward(forward);
    } catch (PrivilegeException pe) {
      LOG.info(pe, pe);
      ActionError ae = null;
      // A message is added only when the item was loaded before the failure; otherwise only the
      // error forward is returned.
      if (content != null) {
        // Pick the permission message by content type code
        switch (content.getType()) {
        case ContentConstants.TYPE_DOCUMENT:
          ae = new ActionError("error.discuss.document.permissions");
          break;
        case ContentConstants.TYPE_FOLDER:
          ae = new ActionError("error.discuss.folder.permissions");
          break;
        case ContentConstants.TYPE_PERSONAL_KC:
        case ContentConstants.TYPE_COMMUNITY_KC:
          ae = new ActionError("error.discuss.kc.permissions");
          break;
        default:
          ae = new ActionError("error.discuss.document");
          break;
        }
        addError(request, ae);
      }
      return mapping.findForward("error");
    } catch (Exception e) {
      LOG.error(e, e);
      addError(request, new ActionError("error.discuss.document"));

      // If the failure came after the forum forward was built, the user still goes to the forum,
      // with the error message attached.
      if (forward != null)
    	  return new ActionForward(forward);
      else
    	  return mapping.findForward("error");
    }
  }

  // Looks up text in this class's bundle, with the content name and creator as parameters. For
  // type T and subtype S it first tries message.forum_name_content_T. If that key is missing, it
  // tries message.forum_name_content_T_S. content must be non-null.
  private String getForumName(Content content, Locale locale) {
    Object[] params = { content.getName(), content.getCreator() };
    String forumName;
    String baseKey = FORUM_NAME_CONTENT_KEY_PREFIX + "_" + content.getType();
    Class i18nClass = getClass();
    forumName = BundleUtils.getText(i18nClass, locale, baseKey, params);
    // A missing key comes back wrapped in "???"; fall back to the subtype-specific key
    if (("???" + baseKey + "???").equals(forumName)) {
      forumName = BundleUtils.getText(i18nClass, locale, baseKey + "_" + content.getSubtype(), params);
    }
    return forumName;
  }
}
