/*
 * Struts action, limited to POST, that deletes content chosen by id and optional versions, then
 * leaves request attributes describing what changed. main reads ids and versions through
 * ContentActionUtils and passes them to deleteContent. It then walks the returned items to handle
 * system rules, record type attributes and refresh each affected parent hierarchy once. The
 * response goes to a forward URL from the request when that URL names an action of this module,
 * otherwise to the success or back forward. Failures map to the content error forward.
 */
package com.torneno.content.actions;

import aQute.libg.tuple.Pair;

import com.torneno.asi.components.hierarchy.HierarchyUtil;
import com.torneno.common.struts.BaseViewAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.content.ContentActionConstants;
import com.torneno.content.forms.GenericContentForm;
import com.torneno.rules.util.SystemRulesHelper;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Container;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.HasChildrenException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * DeleteContentAction provides a generic delete which works for most documents,
 * folders, etc.
 * 
 */
@SupportedHttpMethods({ SupportedHttpMethods.Method.POST })
public class DeleteContentAction extends BaseViewAction implements ContentActionConstants {
  private static final Logger LOG = Logger.getLogger(DeleteContentAction.class.getName());

  // Returns the items as fetched before any change, so the caller can still read their type and
  // parent. With versions, only ids[0] is used: ordinary versions are deleted, while the original
  // and current ones are deactivated. Without versions, all ids are deleted outright unless a
  // folder id is given.
  private static Content[] deleteContent(final Long[] ids, final Integer[] versions, final Long folderId,
      final ContentService contentService) throws InvalidContentException, HasChildrenException, PrivilegeException,
      InvalidVersionException {
    Content[] contents = null;
    if (versions != null) {
      contents = contentService.getVersions(ids[0], versions);
      Pair<Integer[], Integer[]> versionsArrays = partitionVersionsToDeleteOrDeactivate(versions);
      if (versionsArrays.a.length > 0) {
        contentService.deleteVersions(ids[0], versionsArrays.a, Boolean.FALSE);
      }
      if (versionsArrays.b.length > 0) {
        contentService.deactivateVersions(ids[0], versionsArrays.b, Boolean.FALSE);
      }
      return contents;
    }

    contents = contentService.getContent(ids);
    if (folderId == null) {
      contentService.delete(ids, Boolean.FALSE);
      return contents;
    }

    // Inside a folder, a document whose parent is another folder is only linked here, so just its
    // link is removed. Documents parented by this folder and all non-documents are deleted.
    // Example: folder 10 holding doc 5 (parent 10) and doc 6 (parent 20) deletes 5 and unlinks 6.
    List<Long> linkIdsList = new ArrayList<Long>();
    List<Long> docIdsList = new ArrayList<Long>();
    for (int i = 0; i < contents.length; i++) {
      Content content = contents[i];
      boolean isDocument = content instanceof Document;
      Long contentId = content.getId();
      if (isDocument && !folderId.equals(content.getParent())) {
        linkIdsList.add(contentId);
      } else {
        docIdsList.add(contentId);
      }
    }
    // Each service call runs only when its list is non-empty, so an all-link or all-delete
    // selection makes one call.
    if (linkIdsList.size() > 0) {
      Long[] linkIds = linkIdsList.toArray(new Long[0]);
      contentService.removeLinks(folderId, linkIds);
    }
    if (docIdsList.size() > 0) {
      Long[] docIds = docIdsList.toArray(new Long[0]);
      contentService.delete(docIds, Boolean.FALSE);
    }

    return contents;
  }

  @VisibleForTesting
  protected static Pair<Integer[], Integer[]> partitionVersionsToDeleteOrDeactivate(Integer[] versions) {
    List<Integer> versionsToDelete = Lists.newArrayList();
    List<Integer> versionsToDeactivate = Lists.newArrayListWithCapacity(2);
    for (Integer i : versions) {
      if (i.equals(ContentConstants.VERSION_ORIGINAL) || i.equals(ContentConstants.VERSION_CURRENT)) {
        versionsToDeactivate.add(i);
      } else {
        versionsToDelete.add(i);
      }

    }
    Integer[] versionsToDeleteArray = versionsToDelete.toArray(new Integer[versionsToDelete.size()]);
    Integer[] versionsToDeactivateArray = versionsToDeactivate.toArray(new Integer[versionsToDeactivate.size()]);
    return new Pair<Integer[], Integer[]>(versionsToDeleteArray, versionsToDeactivateArray);
  }

  /**
   * The forward URL that the request names when its path is that of an action of this module;
   * null for any other path.
   */
  private static String getActionForwardUrl(ActionMapping mapping, HttpServletRequest request, GenericContentForm gcf) {
    // Only the part before the first question mark is checked. It must be one or more /word
    // segments ending in .do, and the module must define an action at that path without .do.
    // Example: /content/view.do?id=5 is looked up as /content/view, and if found the full URL,
    // query included, is returned.
    String forwardUrl = ContentActionUtils.getForwardUrl(request, gcf);
    String path = forwardUrl == null ? "" : forwardUrl.split("\\?", 2)[0];
    if (path.matches("(/\\w+)+\\.do") && mapping.getModuleConfig().findActionConfig(path.substring(0, path.length() - 3)) != null) {
      return forwardUrl;
    }
    return null;
  }

  /**
   * <p>
   * Delete the specified content
   * </p>
   * 
   * @return the standard "success" forward
   */
  @Override
  public ActionForward main(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) {
    // Ids and versions are read before the try. A NumberFormatException from a bad parameter
    // therefore escapes main instead of reaching the handlers below.
    GenericContentForm gcf = (GenericContentForm) form;
    Long[] ids = ContentActionUtils.getIds(request, gcf);
    Integer[] versions = ContentActionUtils.getVersions(request, gcf);

    try {
      ServiceContext serviceContext = WebServiceContextFactory.getServiceContext(request);
      ContentService contentService = ServiceLocator.getContentService(serviceContext);
      // TODO: Where should folderId come from?
      Content[] contents = deleteContent(ids, versions, gcf.getFolderId(), contentService);
      List<Long> parentIds = new ArrayList<Long>();
      for (int i = 0; i < contents.length; i++) {
        Content c = contents[i];
        
        // Called once for each deleted item.
        SystemRulesHelper.maybeDeleteSystemRule(c);
        int contentType = c.getType();
        int subType = (c.getSubtype() != null) ? c.getSubtype().intValue() : 0;

        // TODO: Should we only set these attributes in the case of the 'single case'?
        request.setAttribute("contentType", contentType);
        // These attributes are overwritten on each pass, so with several items the last item's
        // values remain. Because the container check runs after the rule check, a container's
        // treeContentType wins.
        if (contentType == ContentConstants.TYPE_RULE) {
          request.setAttribute("treeContentType", "rule");
        }
        if (c instanceof Container) {
          request.setAttribute("treeContentType", "container");
          request.setAttribute("contentSubtype", subType);
        }

        // Keep track of all parent ids being deleted which are rules or containers.
        if ((contentType == ContentConstants.TYPE_RULE || c instanceof Container) && !parentIds.contains(c.getParent())) {
          HierarchyUtil.refreshContentHierarchies(request.getSession(), c.getParent(), contentType);
          parentIds.add(c.getParent());
        }
      }

      // Left on the request, together with the deduplicated parent ids below, for whatever the
      // chosen forward renders.
      request.setAttribute("forceRefreshLeftNav", Boolean.TRUE);
      
      // Set the parent id and update the hierarchy accordingly
      request.setAttribute("updateHierarchyDelete", new Boolean(true));
      request.setAttribute("parentIds", parentIds.toArray(new Long[0]));
      
      //For AJAX returning the id of the page we started on
      request.setAttribute("id", ContentActionUtils.getForwardId(request, gcf));

      //Use the ajax method we were told to rather than default if needed
      String forwardUrl = getActionForwardUrl(mapping, request, gcf);
      // A validated forward URL from the request takes precedence over the mapped success forward.
      if (forwardUrl != null) {
        return new ActionForward(forwardUrl);
      } else {
        return mapping.findForward("success");
      }
    } catch (InvalidContentException ice) {     
      // No error message is added here; only the content error forward is returned.
      return mapping.findForward(ContentActionUtils.FORWARD_CONTENT_ERROR);
    } catch (HasChildrenException hce) {
      // The error is added before choosing the forward, so it is present on whichever page is
      // reached. The id attribute is set only for the back forward.
      addError(request, new ActionError("error.delete.haschildren"));
      String forwardUrl = getActionForwardUrl(mapping, request, gcf);
      if (forwardUrl != null) {
        return new ActionForward(forwardUrl);
      } else {
        request.setAttribute("id", ContentActionUtils.getForwardId(request, gcf));
        return mapping.findForward("back");
      }
    } catch (Exception e) {
      // Any other failure is logged with its stack trace before the content error forward.
      LOG.error(e, e);
      return mapping.findForward(ContentActionUtils.FORWARD_CONTENT_ERROR);
    }
  }

}
