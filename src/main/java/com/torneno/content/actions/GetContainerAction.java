/*
 * Prepares the request for viewing one container's contents. main reads the id and version from
 * the request or form, loads the container and its ancestor chain through the caller's content
 * service, and sets request attributes for the page: breadcrumb list, parent id, access level,
 * approval flag, grid form and knowledge-center counts, then forwards to "success". The two root
 * ids skip loading and go through populateRootDataAndForward, which sets a smaller set of
 * attributes. When access is refused, the administrator-context helpers look up the folder or
 * knowledge center behind the id and can send the user to "subscribeKC" instead of an error page.
 */
package com.torneno.content.actions;

import com.torneno.common.struts.BaseViewAction;
import com.torneno.content.ContentActionConstants;
import com.torneno.content.forms.GenericContentForm;
import com.torneno.content.forms.GridResultsForm;
import com.torneno.i18n.LocaleUtils;
import com.torneno.km.asi.PersonalCollabBuilder;
import com.torneno.km.asi.PublicCommunitiesBuilder;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.collaboration.Folder;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.collaboration.KnowledgeCenterService;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Container;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentFilter;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Community;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;
import com.torneno.util.BundleUtils;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

public class GetContainerAction extends BaseViewAction {
    private static final String UPLOAD_ATTRIBUTE = "upload";
    private static final String LOG_NAME = GetContainerAction.class.getName();
    private static final Logger LOG = Logger.getLogger(LOG_NAME);
    private static final String MESSAGE = "message";
    private static final String MESSAGE_PARAM = "messageParam";
    private static final String IS_KC_AUTOAPPROVAL = "isKcAutoApproval";
    /**
     * Request attribute holding the number of expired documents; it is set only when the container
     * is a personal or community knowledge center.
     */
    private static final String EXPIRED_COUNTER = "ExpiredCounter";
    
    /**
     * id and sc are declared outside the try so the PrivilegeException handler can use them for
     * the subscription lookup. Every path ends in a forward: "success" or "subscribeKC" on
     * success, "contentError" for privilege and not-found cases, "error" for anything else.
     */
    public ActionForward main(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) { 
        String saveMessage = request.getParameter(MESSAGE);
        // A "message" parameter, when present, is queued as a user message with "messageParam" as
        // its single argument, before any content is loaded.
        if (saveMessage != null) {
            addMessage(request, new ActionMessage(saveMessage, request.getParameter(MESSAGE_PARAM)));
        }
        
        // get the current service context
        ServiceContext sc = null;
        ContentService cs = null;
        Long id = null;
        try {
            sc = WebServiceContextFactory.getServiceContext(request);
            cs = ServiceLocator.getContentService(sc);
            
            // get the parent folder id
            GenericContentForm genericForm = (GenericContentForm)form;
            id = ContentActionUtils.getId(request, genericForm);
           
            // Root ids have no container record to load here, so they return early after
            // populateRootDataAndForward has set the root label and grid attributes.
            if (id.equals(ContentConstants.COMMUNITY_ROOT) || id.equals(ContentConstants.KNOWLEDGE_ROOT)) {
                return populateRootDataAndForward(id, cs, request, mapping);
            }
            
            Integer version = ContentActionUtils.getVersion(request, genericForm);
            // The cast assumes the id names a container. A content item of another kind raises
            // ClassCastException, which the generic catch turns into the "error" forward.
            Container content = (Container)ContentActionUtils.getContent(request, cs, id, version);            
           
            // check for 'Content Expired'
            if(content.getType().intValue() == ContentConstants.TYPE_COMMUNITY_KC || content.getType().intValue() == ContentConstants.TYPE_PERSONAL_KC) {
                Long[] expiredContent = cs.getExpiredIds(id, ContentConstants.KM_EXPIRATION_DURATION_CHECK, new ContentFilter(ContentConstants.TYPE_DOCUMENT));
                request.setAttribute(EXPIRED_COUNTER, Integer.valueOf(expiredContent.length));
            }
            
            // get the parent containers
            Content[] parents = cs.getParentsFromRoot(id, ContentConstants.TYPE_CONTAINERS);
            // ArrayUtils.add returns a new array with the container appended, so the ancestors and
            // the container are localized in one service call. parents keeps its own length for
            // the loop below.
            cs.localize((Content[])ArrayUtils.add(parents, content));
            
            // place the flag determining if upload should be shown in the request
            boolean canUpload = (content.getType().intValue()==ContentConstants.TYPE_FOLDER);
            // Upload is offered only when the container's type is TYPE_FOLDER; knowledge centers
            // and communities get false.
            request.setAttribute(UPLOAD_ATTRIBUTE, canUpload);
            
            // place the parents in the request
            List<Content> parentsList = new LinkedList<Content>();
            // Index 0 is left out of the breadcrumb, so for three ancestors the list holds entries
            // 1 and 2. Each entry's name is copied into its log name. If more than one ancestor is
            // a KnowledgeCenter, the last one's id and name stay in the request.
            for (int i = 1; i < parents.length; i++) {
                String name = parents[i].getName();
                parents[i].setLogName(name);
                parentsList.add(parents[i]);
                if (parents[i] instanceof KnowledgeCenter) {
                    request.setAttribute("knowledgeCenterId", parents[i].getId());
                    request.setAttribute("knowledgeCenterName", name);
                }                
            }
            request.setAttribute("parentContainers", parentsList);
            
            Long parent = content.getParent(); // parentId is necessary to check for KC content
            // Three cases. A container that is its own parent gets no "parent" attribute. One
            // directly under KNOWLEDGE_ROOT is reported under COMMUNITY_ROOT, unless its id is
            // among the personal knowledge-center ids, in which case KNOWLEDGE_ROOT is restored.
            // Any other container reports its real parent. For example, a personal center returned
            // by getPersonalAndTeamsIds keeps KNOWLEDGE_ROOT, while a community center becomes
            // COMMUNITY_ROOT.
            if (id.equals(parent) || ContentConstants.KNOWLEDGE_ROOT.equals(parent)) {
                if (ContentConstants.KNOWLEDGE_ROOT.equals(parent)) {
                    parent = ContentConstants.COMMUNITY_ROOT; // despite of real value of parent, for KC to have com root
                    Long[] persAndTeams = cs.getPersonalAndTeamsIds(new ContentFilter(ContentConstants.TYPE_PERSONAL_KC));
                    for (int i = 0; i < persAndTeams.length; i++) {
                        if (persAndTeams[i].equals(id)) {
                            parent = ContentConstants.KNOWLEDGE_ROOT; // restoring right parentId for personal folders
                            break;
                        }
                    }
                    request.setAttribute("parent", parent);
                }
            } else {
                request.setAttribute("parent", parent);
            }
            
            // place the access level in the request
            Integer accessLevel = cs.getAccessLevel(id, ContentConstants.TYPE_CONTAINERS);
            request.setAttribute("containerAccessLevel", accessLevel);
            
            cs.populateRoleSets(new Content[] {content});
            
            // determine if changes require approval of the change
            Boolean changesRequireApproval = new Boolean(((content.getSecurity() & 0x00000001) == 0));
            request.setAttribute("changesRequireApproval", changesRequireApproval);
        
            // put the parent id in a new form to pass to the grid to get the contents of the folder
            GridResultsForm grf = new GridResultsForm();
            // The grid uses this id as its parameter when it lists the container's children.
            grf.setParam(id);
            request.setAttribute("gridResultsForm", grf);
        
            // flag this as a container so the parent is passed on properly
            request.setAttribute("isContainer", true);
        
            // put information in the request about whether a community is being viewed
            boolean isCommunity = (content instanceof Community);
            request.setAttribute("isCommunity", isCommunity);
            
            // Only knowledge centers get the pending-subscriber count, the subscription flag and
            // the count of pending changes across all filter types.
            if (content instanceof KnowledgeCenter) {
                //get the number of users requesting access to subscribe to this community
                String[] pendingUsers = cs.getPendingUsers(content.getId());
                request.setAttribute("pendingUsers", pendingUsers.length);
                // put information in the request about whether current may view the KC
                boolean isSubscribed = (cs.checkAccess(id).intValue() == ContentActionConstants.ACCESS_SUBSCRIBED_FAVORITE);
                request.setAttribute("isSubscribed", isSubscribed);
                // Put in the request the number of pending changes that needs approval
                int pendingChangesCount = cs.getPending(content.getId(), ContentConstants.FILTER_TYPE_ALL).length;
                request.setAttribute("pendingChangesForApprovalCount", pendingChangesCount);
            }
            return mapping.findForward("success");
        } catch (PrivilegeException ex) {
            // Default message key. It is replaced by "kcPrivilege" only in the knowledge-center
            // branch below.
            String error = "folderPrivilege";
            // The type comes from a request attribute rather than from the refused content. When
            // that attribute is absent, no subscription path is tried and folderPrivilege is
            // shown.
            Integer contentType = getContentType(request);
            if (contentType != null) {
                com.torneno.suiteapi.collaboration.KnowledgeCenter kc = null;
                // For a folder, its knowledge center is looked up only if the folder itself is
                // searchable. For any other type, the id is treated directly as a knowledge-center
                // content id.
                if(contentType.intValue() == ContentConstants.TYPE_FOLDER) {
                    Folder folder = getFolderByAdministrator(id);
                    if(folder != null && folder.isSearchable()) {
                        kc = getKCByAdministrator(folder.getKnowledgeCenterId());
                    }
                }
                else {
                    kc = getKCByAdministrator(id);
                }
                // The subscribe page is reached only when the center is searchable and the user's
                // status lookup returns a value. A searchable center with a null status falls
                // through to folderPrivilege, because the kcPrivilege branch applies only when no
                // searchable center was found.
                if(kc != null && kc.isIsSearchable()) {
                    Long userSubscriptionStatus = getKCUserStatus(sc, kc.getId());
                    if (userSubscriptionStatus != null) {
                        request.setAttribute("knowledgeCenterId", kc.getId());
                        request.setAttribute("knowledgeCenterName", kc.getName());
                        request.setAttribute("knowledgeCenterUserStatus", userSubscriptionStatus);
                        request.setAttribute(IS_KC_AUTOAPPROVAL, kc.isAutoApproveForReadOnlyAccess());
                        return mapping.findForward("subscribeKC");
                    }
                }
                else if(contentType.intValue() == ContentConstants.TYPE_KNOWLEDGE_CENTER) {
                    // Reached when the type is a knowledge center but no searchable center was
                    // found for it.
                    error = "kcPrivilege"; // Observe permissions are being rejected for Kc root folder
                }
            }
            LOG.error("Insufficient privileges to view container", ex);
            request.setAttribute("contentErrorMsg", error);
            return mapping.findForward("contentError");
        } catch (InvalidContentException ex) {
            LOG.error("The container does not exist", ex);
            request.setAttribute("contentErrorMsg", "folderNotFound");
            return mapping.findForward("contentError");
        } catch (NumberFormatException ex) {
            LOG.error("The container does not exist", ex);
            request.setAttribute("contentErrorMsg", "folderNotFound");
            return mapping.findForward("contentError");
        } catch (Exception ex) {
            LOG.error("An error occurred retrieving the container", ex);
            addError(request, new ActionError("error.view.folder.contents.generic"));
            return mapping.findForward("error");
        }
    }
    
    /**
     * Returns null both when the "contentType" attribute is missing and when it holds something
     * other than an Integer.
     */
    private Integer getContentType(HttpServletRequest request) {
        Object contentTypeAttribute = request.getAttribute("contentType");
        if (contentTypeAttribute instanceof Integer)
            return (Integer)contentTypeAttribute;
        else
            return null;
    }
    
    /**
     * Resolves a content id to a knowledge center in two steps, content id to center id and center
     * id to center, through the administrator service context rather than the request's. Any
     * exception is logged and yields null, so the caller treats a failed lookup like a missing
     * center.
     */
    private com.torneno.suiteapi.collaboration.KnowledgeCenter getKCByAdministrator(Long kcContentId) {
        ServiceContext adminSc = null;
        KnowledgeCenterService adminKcs = null;
        com.torneno.suiteapi.collaboration.KnowledgeCenter kc = null;
        Long kcId = null;
        try{
            adminSc = ServiceLocator.getAdministratorServiceContext();
            adminKcs = ServiceLocator.getKnowledgeCenterService(adminSc);
            kcId = adminKcs.getKnowledgeCenterIdForContentId(kcContentId);
            kc = adminKcs.getKnowledgeCenter(kcId);
        }
        catch (Exception e) {
            LOG.error("An error occurred while retrieving knowledge center by content id " + kcContentId, e);
        }
        return kc;
    }
    
    /**
     * Resolves a content id to a folder in the same two steps as getKCByAdministrator, through the
     * administrator context. Any exception is logged and yields null.
     */
    private Folder getFolderByAdministrator(Long folderContentId){
        ServiceContext adminSc = null;
        FolderService adminFs = null;
        Folder folder = null;
        Long folderId = null;
        try {
            adminSc = ServiceLocator.getAdministratorServiceContext();
            adminFs = ServiceLocator.getFolderService(adminSc);
            folderId = adminFs.getFolderIdForContentId(folderContentId);
            folder = adminFs.getFolder(folderId);
        }
        catch(Exception e) {
            LOG.error("An error occurred while retrieving folder by content id " + folderContentId, e);
        }
        return folder;
    }
    
    /**
     * Unlike the two lookups above, this one uses the caller's own service context. A null result,
     * whether from the service or from a logged exception, makes main show the privilege error.
     */
    private Long getKCUserStatus(ServiceContext sc, Long kcId){
        KnowledgeCenterService userKcs = null;
        Long userStatus = null;
        try{
            userKcs = ServiceLocator.getKnowledgeCenterService(sc);
            userStatus = userKcs.getUserStatusForKnowledgeCenter(kcId);
        }
        catch (Exception e) {
            LOG.error("An error occurred while retrieving KnowledgeCenter user's subscription by id " + kcId, e);
        }
        return userStatus;
    }
    
    /**
     * Handles only COMMUNITY_ROOT and KNOWLEDGE_ROOT, since main calls it for no other id. Uploads
     * are always off, and the root label is read from a resource bundle in the request's locale. A
     * declared InvalidContentException propagates to main's handler and becomes folderNotFound.
     */
    private ActionForward populateRootDataAndForward(Long id, ContentService cs, HttpServletRequest request, ActionMapping mapping) throws InvalidContentException {
        // do not allow uploads to root parents
        request.setAttribute(UPLOAD_ATTRIBUTE, Boolean.FALSE);
        
        // put the parent id in a new form to pass to the grid to get the contents of the folder
        GridResultsForm grf = new GridResultsForm();
        grf.setParam(id);
        request.setAttribute("gridResultsForm", grf);
    
        // flag this as a container so the parent is passed on properly
        request.setAttribute("isContainer", Boolean.TRUE);
    
        // The community root is flagged as a community and gets no subscription check.
        if (id.equals(ContentConstants.COMMUNITY_ROOT)){
            request.setAttribute("rootContainers", BundleUtils.getText(PublicCommunitiesBuilder.class,LocaleUtils.getCurrentLocale(request),"appian.ac.appname.displayname"));
            request.setAttribute("isCommunity", Boolean.TRUE);
        }
        else { // ContentConstants.KNOWLEDGE_ROOT
            request.setAttribute("rootContainers", BundleUtils.getText(PersonalCollabBuilder.class,LocaleUtils.getCurrentLocale(request),"message.ac.privateSecName"));
            request.setAttribute("isCommunity", Boolean.FALSE);
            
            // Only the knowledge root gets isSubscribed, using the same ACCESS_SUBSCRIBED_FAVORITE
            // comparison as main.
            request.setAttribute("isSubscribed", new Boolean(cs.checkAccess(id).intValue() == ContentActionConstants.ACCESS_SUBSCRIBED_FAVORITE));
        }
        
        return mapping.findForward("success");
    }
}
