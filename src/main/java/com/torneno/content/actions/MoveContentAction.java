/*
 * Handles a POST that moves a set of content items into a destination and turns the outcome into a
 * forward. main reads the ids, the destination and an optional source folder from the form, then
 * fetches the current versions. It then calls moveContent, the system-rules helper and
 * populateRequestAttributes in that order before forwarding to "success". moveContent relinks
 * documents that are only linked into the source folder and moves everything else. Any failure is
 * logged, mapped to an error code and sent to the "error" forward.
 */
package com.torneno.content.actions;

import com.torneno.asi.components.hierarchy.HierarchyUtil;
import com.torneno.common.struts.BaseViewAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.content.ContentActionConstants;
import com.torneno.content.forms.GenericContentForm;
import com.torneno.rules.util.SystemRulesHelper;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Container;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.IllegalRecursionException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

/**
 * A class that calls an API call (move) to move a list of objects into a given folder
 */
@SupportedHttpMethods({SupportedHttpMethods.Method.POST})
public class MoveContentAction extends BaseViewAction implements ContentActionConstants {
	// Message key added to the request only after every step of the move has returned without an
	// exception.
	private static final String MESSAGE_SUCCESS_MOVE = "success.move.content";


    private final static Logger LOG = Logger.getLogger(MoveContentAction.class.getName());

      /**
     * Struts calls this method as part of its normal operation
     */
    public ActionForward main(  ActionMapping mapping,
                                ActionForm form,
                                HttpServletRequest request,
                                HttpServletResponse response)
    {
        GenericContentForm gcf = (GenericContentForm) form;

        ServiceContext sc = WebServiceContextFactory.getServiceContext(request);

        // ids are the items to move and parent is the destination. folderId is the folder being
        // moved out of and may be null, which moveContent treats as a plain move.
        Long[] ids = ContentActionUtils.getIds(request, gcf);
        Long parent = ContentActionUtils.getParent(request, gcf);
        Long folderId = gcf.getFolderId();

        // The forward id falls back to the community root when the request names none. It is set
        // as the "id" attribute before the try, so the success and error pages both receive it.
        Long forwardId = ContentActionUtils.getForwardId(request, gcf);
        if (forwardId == null) {
          forwardId = ContentConstants.COMMUNITY_ROOT;
        }

        request.setAttribute("id", forwardId);

        try {
            ContentService cs = ServiceLocator.getContentService(sc);
            // The current versions are read before anything moves, so these Content objects were
            // fetched while the items were still in their old places. moveContent uses them to
            // tell links from owned documents, and populateRequestAttributes uses their parents.
            Content[] contents = cs.getVersions(ids, ContentConstants.VERSION_CURRENT);
            moveContent(folderId, parent, ids, contents, cs);
            // System rules are handled after the content itself has moved and before the tree
            // attributes are written, so a failure here skips the request attributes and the
            // success message.
            SystemRulesHelper.maybeMoveSystemRules(folderId, parent, contents, cs, sc);
            populateRequestAttributes(contents, parent, cs, request);

            addMessage(request, new ActionMessage(MESSAGE_SUCCESS_MOVE));
            return mapping.findForward("success");
        } catch (InvalidContentException ice) {
            LOG.error("The content does not exist or has been deleted.", ice);
            addError(request, ErrorCode.MOVE_CONTENT_ACTION_INVALID_CONTENT);
        } catch (IllegalRecursionException ire) {
            LOG.error("The content cannot be moved into itself.", ire);
            addError(request, ErrorCode.MOVE_CONTENT_ACTION_ILLEGAL_RECURSION);
        } catch (PrivilegeException pe) {
            String username = sc.getIdentity().getIdentity();
            LOG.error("The user " + username +
                    " does not have sufficient privileges to move the content.", pe);
            addError(request, ErrorCode.MOVE_CONTENT_ACTION_INSUFFICIENT_PRIVILEGES);
        } catch (Exception ex){
            LOG.error("An unexpected error occurred while moving the content with ids="
            		   + ArrayUtils.toString(ids) + " to the object with id=" + parent, ex);
           	addError(request, ErrorCode.MOVE_CONTENT_ACTION);
        }
        return mapping.findForward("error");
    }
    /** Documents that are only linked into the source folder are moved by removing the links and adding them to the destination */
    private static void moveContent(Long folderId, Long parent, Long[] ids, Content[] contents, ContentService cs)
            throws InvalidContentException, PrivilegeException, IllegalRecursionException {
    	// if we aren't moving out of a folder, behave normal
    	if (folderId == null) {
    		// Without a source folder, all ids go through a single move call and the contents
    		// array is not consulted.
    		cs.move(ids, parent);
    	} else {

            List<Long> linkIdsList = new ArrayList<Long>();
            List<Long> docIdsList = new ArrayList<Long>();
            for (int i = 0; i < contents.length; i++) {
                Content content = contents[i];
                boolean isDocument = content instanceof Document;
                Long contentId = content.getId();
                // A document whose parent differs from the source folder is only linked there.
                // With folderId 10, a document whose parent is 10 is moved, while one whose parent
                // is 20 has its link in 10 replaced by a link in the destination. Every
                // non-document goes to the move list whatever its parent.
                if (isDocument && !folderId.equals(content.getParent())) {
                    linkIdsList.add(contentId);
                } else {
                    docIdsList.add(contentId);
                }
            }
            if (linkIdsList.size() > 0) {
                Long[] linkIds = linkIdsList.toArray(new Long[linkIdsList.size()]);
                // Links are removed from the source before they are added to the destination; if
                // addLinks fails they are linked into the source again.
                cs.removeLinks(folderId, linkIds);
                try {
                    cs.addLinks(parent, linkIds);
                } catch (Exception e) {
                    // Relinking into the source before rethrowing puts the links back where they
                    // started when addLinks fails. If this call fails as well, its exception
                    // replaces the original one.
                    cs.addLinks(folderId, linkIds);
                    throw e;
                }
            }
            // Owned items are moved only after the links have been handled, so a link failure ends
            // the method before any owned item moves.
            if (docIdsList.size() > 0) {
                Long[] docIds = docIdsList.toArray(new Long[docIdsList.size()]);
                cs.move(docIds, parent);
            }
	    }
    }

    private static void populateRequestAttributes(Content[] contents,
                                                  Long parent,
                                                  ContentService cs,
                                                  HttpServletRequest request)
            throws InvalidContentException, InvalidVersionException, PrivilegeException {
        // Each distinct parent is recorded once, so the session hierarchy for that parent is
        // refreshed a single time; the list keeps first-seen order.
        List<Long> parentIds = new ArrayList<Long>();
        for (int i = 0; i < contents.length; i++) {
            Content content = contents[i];
            int contentType = content.getType();
            // These attributes are overwritten on every pass, so after the loop contentType
            // describes the last item. treeContentType is set only for rules and containers, so it
            // can keep a value from an earlier item.
            request.setAttribute("contentType", contentType);
            if (contentType==ContentConstants.TYPE_RULE) {
                request.setAttribute("treeContentType", "rule");
            }
            else {
                if (content instanceof Container) {
                    request.setAttribute("treeContentType", "container");
                    request.setAttribute("contentSubtype", content.getSubtype());
                }
            }
            if (!parentIds.contains(content.getParent())){
                HierarchyUtil.refreshContentHierarchies(request.getSession(), content.getParent(), contentType);
                parentIds.add(content.getParent());
            }
        }
        // Marks the request as a move and passes along the refreshed parent ids and the
        // destination id.
        request.setAttribute("updateHierarchyMove", new Boolean(true));
        request.setAttribute("parentIds", parentIds.toArray(new Long[0]));
        request.setAttribute("destinationId", parent);
    }


}
