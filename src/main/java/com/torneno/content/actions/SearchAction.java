/*
 * Passes a search query on to the results page. It reads the target id and the query from the
 * request or form, and sets the navigation section for that id. It stores the query, plus a
 * GridResultsForm carrying the id and query, as request attributes and forwards to "success". A
 * PrivilegeException or InvalidContentException is logged and leads to "error".
 */
package com.torneno.content.actions;

import com.torneno.common.struts.BaseViewAction;
import com.torneno.content.forms.GenericContentForm;
import com.torneno.content.forms.GridResultsForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SearchAction extends BaseViewAction {

    private static final String LOG_NAME = SearchAction.class.getName();
    private static final Logger LOG = Logger.getLogger(LOG_NAME);

    public ActionForward main(
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
        // The content service is obtained outside the try, so an exception thrown here does not
        // reach the error forward below.
        ContentService cs = ServiceLocator.getContentService(sc);

        try {
            Long id = null;
            GenericContentForm genericForm = (GenericContentForm)form;
                id = ContentActionUtils.getId(request, genericForm);


            ContentActionUtils.setNavSection(request, cs, id);

            // just forward the query along
            String query = ContentActionUtils.getQuery(request, genericForm);
            request.setAttribute("query", query);

            // set query and param in the GridResultsForm for results page
            GridResultsForm grf = new GridResultsForm();
            grf.setParam(id);
            request.setAttribute("gridResultsForm", grf);
            grf.setQuery(query);

            return mapping.findForward("success");

        } catch (PrivilegeException e) {
            LOG.error("Search failed", e);
        } catch (InvalidContentException e) {
            LOG.error("Search failed", e);
        }

        return mapping.findForward("error");

    }
}
