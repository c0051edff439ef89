/*
 * Routes a content id to the view that matches its type. main loads the content through the
 * caller's content service, and getForwardName turns its type and subtype into a forward name,
 * with "contentError" for any pairing it does not know. A refused load asks
 * AdminUtil.goToKCSubscribe whether the item can be subscribed to and, if so, redirects the
 * browser to the subscription page. Missing or malformed ids go to contentError, and anything else
 * goes to the generic error page.
 */
package com.torneno.content.actions;

import com.torneno.ac.util.AdminUtil;
import com.torneno.ap2.common.RelativeInternalURI;
import com.torneno.asi.components.common.Decorators;
import com.torneno.asi.components.common.ResponseUtils;
import com.torneno.common.struts.BaseViewAction;
import com.torneno.content.forms.GenericContentForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetContentAction extends BaseViewAction {
    private static final String LOG_NAME = GetContentAction.class.getName();
    private static final Logger LOG = Logger.getLogger(LOG_NAME);
    private static final String NOT_FOUND = "folderNotFound";
    private static final String NO_PRIVILEGES = "folderPrivilege";
    private static final String ERROR_GENERIC = "error.view.folder.contents.generic";
    private static final String FORWARD_DOCUMENT = "document";
    private static final String FORWARD_RULES_FOLDER = "rulesFolder";
    private static final String FORWARD_KNOWLEDGE_FOLDER = "knowledgeFolder";
    private static final String FORWARD_KNOWLEDGE_CENTER = "knowledgeCenter";
    private static final String FORWARD_COMMUNITY = "community";
    private static final String FORWARD_FREEFORM_RULE = "freeformRule";
    private static final String FORWARD_FREEFORM_DECISION_TABLE = "decisionTable";
    private static final String FORWARD_CONSTANT = "constant";
    private static final String FORWARD_DATASTORE = "datastore";
    private static final String FORWARD_QUERY_RULE = "queryrule";
    
    public ActionForward main(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // get the current service context
        ContentService cs = null;
        // id is read before the content, so the subscribe lookup below knows what was refused.
        Long id = null;
        try {
            ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
            cs = ServiceLocator.getContentService(sc);
            
            // get the content
            GenericContentForm genericForm = (GenericContentForm)form;
            id = ContentActionUtils.getId(request, genericForm);
            Content content = ContentActionUtils.getContent(request, cs, genericForm);
            
            // pass content to the proper JSP
            String forwardName = getForwardName(content); 
            
            return mapping.findForward(forwardName);
        } catch (PrivilegeException ex) {
            // Only whether goToKCSubscribe returns a forward is used. A non-null result means a
            // subscribe page applies, and the browser is redirected to the admin interface's
            // subscribe.jsp in the frameset decorator rather than following that forward.
            ActionForward forward = AdminUtil.goToKCSubscribe(id, false, request, mapping);
            if (forward != null) {
                RelativeInternalURI url = new RelativeInternalURI(request, response);
                url.setPath("/collaboration/start/admininterface.do");
                url.setDecorator(Decorators.Decorator.FRAMESET);
                url.addQueryParameter("page", "subscribe.jsp");
                try {
                    ResponseUtils.sendRedirect(request, response, url);
                    // Returning null tells Struts the redirect has already produced the response,
                    // so no forward is processed.
                    return null;
                } catch (Exception e) {
                    // If the redirect itself fails, the user gets the same privilege message as
                    // when no subscribe option exists.
                    LOG.error(e, e);
                    request.setAttribute("contentErrorMsg", NO_PRIVILEGES);
                    return mapping.findForward("contentError");
                }
            } else {
                LOG.error("Insufficient privileges to view folder", ex);
                request.setAttribute("contentErrorMsg", NO_PRIVILEGES);
                return mapping.findForward("contentError");
            }
        } catch (InvalidContentException ex) {
            LOG.error("The folder does not exist", ex);
            request.setAttribute("contentErrorMsg", NOT_FOUND);
            return mapping.findForward("contentError");
        } catch (NumberFormatException ex) {
            LOG.error("The folder does not exist", ex);
            request.setAttribute("contentErrorMsg", NOT_FOUND);
            return mapping.findForward("contentError");
        } catch (Exception ex) {
            LOG.error("An error occurred retrieving the folder", ex);
            addError(request, new ActionError(ERROR_GENERIC));
            return mapping.findForward("error");
        }
    }
    
    /** 
     * Identify the correct forward page result for the given content.
     */
    private static String getForwardName(Content content) {
        // The switch unboxes the Integer type, so a null type throws NullPointerException, which
        // main's generic catch maps to "error". Examples: a rule with subtype 2 gives
        // "decisionTable", a rule with subtype 7 gives "constant", and an application with subtype
        // 5 gives "contentError".
        switch (content.getType()) {
        case ContentConstants.TYPE_DOCUMENT:
            return FORWARD_DOCUMENT;
            
        case ContentConstants.TYPE_FOLDER:
            // Subtype 1 is the rules folder; every other type 2 subtype is a knowledge folder.
            switch (content.getSubtype()) {
            case 1:
                return FORWARD_RULES_FOLDER;
            default:
                return FORWARD_KNOWLEDGE_FOLDER;
            }
        case ContentConstants.TYPE_PERSONAL_KC:
        case ContentConstants.TYPE_COMMUNITY_KC:
            return FORWARD_KNOWLEDGE_CENTER;
            
        case ContentConstants.TYPE_COMMUNITY:
            return FORWARD_COMMUNITY;
            
        case ContentConstants.TYPE_RULE: {
            switch (content.getSubtype()) {
            case 1:
                return FORWARD_FREEFORM_RULE;
            case 2:
                return FORWARD_FREEFORM_DECISION_TABLE;
            case 3:
                return FORWARD_QUERY_RULE;
            default:
                return FORWARD_CONSTANT;
            }
        }
        // Among applications, only subtype 100000 has a view ("datastore"); every other subtype
        // gets the content error page.
        case ContentConstants.TYPE_APPLICATION: {
            switch (content.getSubtype()) {
            case 100000:
                return FORWARD_DATASTORE;
            default:
                return "contentError";
            }
        }
        // Custom content and any type not listed fall through to the "contentError" return at the
        // end.
        case ContentConstants.TYPE_CUSTOM:
            // no forward exists for any subtype of this type
            content.getSubtype().intValue();
            break;
        default:
            break;
        }
        return "contentError";
    }

    
}
