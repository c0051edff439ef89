/*
 * Prepares the version-history page for one content item. main loads the item and its ancestor
 * chain with the caller's content service. It places the breadcrumb list, approval flag, parent id
 * and the parent's access level in the request, then hands the item's id to the grid form that
 * lists its versions. Privilege failures show a permissions error and every other failure a
 * generic one, both through the "error" forward.
 */
package com.torneno.content.actions;

import com.torneno.common.struts.BaseViewAction;
import com.torneno.content.forms.GenericContentForm;
import com.torneno.content.forms.GridResultsForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetContentVersionsAction extends BaseViewAction {
    private static final String LOG_NAME = GetContentVersionsAction.class.getName();
    private static final Logger LOG = Logger.getLogger(LOG_NAME);
    private static final String ERROR_GENERIC = "error.view.content.versions.generic";
    private static final String ERROR_PERMISSIONS = "error.view.content.versions.permissions";
    
    public ActionForward main(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // get the current service context
        ContentService cs = null;
        try {
            ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
            cs = ServiceLocator.getContentService(sc);
            
            // get the content
            GenericContentForm genericForm = (GenericContentForm)form;
            Long id = ContentActionUtils.getId(request, genericForm);
            Content content = ContentActionUtils.getContent(request, cs, id);
            
            // get the parent containers
            Content[] parents = cs.getParentsFromRoot(id, new Integer(ContentConstants.TYPE_CONTAINERS));
            // Only the ancestors are localized here; the item itself is not passed to localize.
            cs.localize(parents);
            
            // place the parents in the request
            List parentsList = new LinkedList();
            // Index 0 is left out of the breadcrumb, matching the container view, so three
            // ancestors yield entries 1 and 2.
            for (int i = 1; i < parents.length; i++) {
                parentsList.add(parents[i]);
            }
            request.setAttribute("parentContainers", parentsList);
            
            // determine if changes require approval of the change
            Boolean changesRequireApproval = new Boolean(((content.getSecurity() & 0x00000001) == 0));
            request.setAttribute("changesRequireApproval", changesRequireApproval);
            
            // place the parent id in the request
            Long parent = content.getParent();
            request.setAttribute("parent", parent);
            
            // place the access level in the request
            Integer accessLevel = cs.getAccessLevel(parent, ContentConstants.TYPE_CONTAINERS);
            request.setAttribute("containerAccessLevel", accessLevel);
            
            // put the parent id in a new form to pass to the grid to get the versions of the content
            GridResultsForm grf = new GridResultsForm();
            grf.setParam(id);
            request.setAttribute("gridResultsForm", grf);
        
            return mapping.findForward("success");
        } catch (PrivilegeException e) {
            LOG.error("Insufficient privileges to view content versions", e);
            addError(request, new ActionError(ERROR_PERMISSIONS));
            return mapping.findForward("error");
        } catch (Exception ex) {
            LOG.error("An error occurred retrieving the content information or parents", ex);
            addError(request, new ActionError(ERROR_GENERIC));
            return mapping.findForward("error");
        }
    }
}
