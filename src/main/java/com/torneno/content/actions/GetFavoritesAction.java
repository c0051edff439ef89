/*
 * Prepares the favorites view. main resolves the id from the request or form, sets the navigation
 * section for that id and passes the id to the grid form that lists the entries, then forwards to
 * "success". Unknown or malformed ids go to "contentError"; any other failure goes to "error".
 */
package com.torneno.content.actions;

import com.torneno.common.struts.BaseViewAction;
import com.torneno.content.forms.GenericContentForm;
import com.torneno.content.forms.GridResultsForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetFavoritesAction extends BaseViewAction {
    private static final String LOG_NAME = GetFavoritesAction.class.getName();
    private static final Logger LOG = Logger.getLogger(LOG_NAME);
    
    public ActionForward main(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) { 
        // get the current service context
        ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
        ContentService cs = ServiceLocator.getContentService(sc);
        try {
            // get the parent folder id
            GenericContentForm genericForm = (GenericContentForm)form;
            Long id = ContentActionUtils.getId(request, genericForm);
            // An InvalidContentException from getId or setNavSection is shown as folderNotFound
            // through the handler below.
            ContentActionUtils.setNavSection(request, cs, id);
            
            // put the parent id in a new form to pass to the grid to get the contents of the folder
            GridResultsForm grf = new GridResultsForm();
            // The grid uses this id as its parameter to list the favorites.
            grf.setParam(id);
            request.setAttribute("gridResultsForm", grf);
        
            return mapping.findForward("success");
        } catch (InvalidContentException ex) {
            LOG.error("The container does not exist", ex);
            request.setAttribute("contentErrorMsg", "folderNotFound");
            return mapping.findForward("contentError");
        } catch (NumberFormatException ex) {
            // A malformed id raises NumberFormatException from getId and gets the same not-found
            // message.
            LOG.error("The container does not exist", ex);
            request.setAttribute("contentErrorMsg", "folderNotFound");
            return mapping.findForward("contentError");
        } catch (Exception ex) {
            // Any other failure is reported with a generic ActionError on the "error" forward.
            LOG.error("An error occurred retrieving the container", ex);
            addError(request, new ActionError("error.view.folder.contents.generic"));
            return mapping.findForward("error");
        }
    }
}
