/*
 * Builds one grid page of content under a target node by asking the content service for containers
 * and then for non-containers, and merging both into a single ResultPage. The protected getPage
 * takes the target id, plus a search query for grid forms, from the form, reads display settings
 * from configuration, and picks its service calls by the call type string that each subclass
 * passes in. The start index and batch size given by the grid apply to containers first and are
 * then adjusted before documents are requested. Every returned item is then enriched in place
 * before the page is handed back.
 */
package com.torneno.content.dataclasses;

import com.torneno.asi.components.browse.BrowseForm;
import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.asi.components.grid.GridPageData;
import com.torneno.content.asi.SortColumnMapsContent;
import com.torneno.content.forms.GridResultsForm;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.collaboration.KnowledgeCenterService;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentFilter;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.content.exceptions.InvalidPersonalContentException;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

public abstract class AbstractContentsData extends GridPageData {
  private static final String LOG_NAME = AbstractContentsData.class.getName();
  private static final Logger LOG = Logger.getLogger(LOG_NAME);

  /**
   * Configuration keys read through the getConfigParamAs* helpers in getPage.
   */
  private static final String CONFIG_EXTENSIONS = "extensions";
  private static final String CONFIG_SUBTYPE = "subtype";
  private static final String CONFIG_USER_ACCESS = "user-access";
  private static final String CONFIG_SHOW_ADVERTISED = "show-advertised";
  private static final String CONFIG_BUILD_NON_CONTAINERS = "build-non-containers";
  private static final String CONFIG_BUILD_CONTAINERS = "build-containers";
  private static final String TOKENIZER_DELIMITERS = ",";

  /**
   * Splits on commas and lowercases each token; null or blank input gives null, not an empty
   * array. StringTokenizer drops empty tokens but keeps spaces, so "PDF,,Doc" gives {"pdf", "doc"}
   * while "pdf, doc" gives {"pdf", " doc"}.
   */
  public static String[] retrieveExtensionsToDisplay(String extensionsCsv_) {
    if (extensionsCsv_ != null && !extensionsCsv_.trim().equals("")) {
      List<String> extensions = new ArrayList<String>();
      StringTokenizer tokenizer = new StringTokenizer(extensionsCsv_, TOKENIZER_DELIMITERS);
      while (tokenizer.hasMoreTokens()) {
        extensions.add(tokenizer.nextToken().toLowerCase());
      }
      return (String[]) extensions.toArray(new String[] {});
    } else {
      return null;
    }
  }

  /**
   * Basic method to retrieve the pages of data corresponding to the supplied parameters.
   * 
   * @param sc_
   *          the service context
   * @param f_
   *          form to be examined in order to identify the correct target folder
   * @param sortAttribute_
   *          used to identify the column and direction to sort the returns on
   * @param ascending_
   *          whether or not the sorting occurs in an ascending order
   * @param startIndex_
   *          the index of the first node/atom to be returned in the return pile
   * @param batchSize_
   *          the number of nodes/atoms to be placed in the return pile
   * @param callType_
   *          the type of call to be made, i.e. query, retrieve children by root, etc.
   * @return a result pile representing the nodes/atoms fulfilling the search request
   */
  protected ResultPage getPage(ServiceContext sc_, ActionForm f_, ColumnSortAttribute sortAttribute_, boolean ascending_, int startIndex_, int batchSize_, String callType_) throws WebComponentException {
    ContentService cs = null;
    try {
      cs = ServiceLocator.getContentService(sc_);
      Long id = null;
      String query = null;
      // A grid form's param must be a Long; any other type throws a ClassCastException, which the
      // catch at the end rewraps.
      if (f_ instanceof GridResultsForm) {
        GridResultsForm grf = (GridResultsForm) f_;
        id = (Long) grf.getParam();
        query = grf.getQuery();
      } else if (f_ instanceof BrowseForm) {
        BrowseForm bf = (BrowseForm) f_;
        if (bf.getRootNodeId() != null) {
          // The browse form holds the root id as text; a non-numeric value throws
          // NumberFormatException, rewrapped by the catch below.
          id = new Long(bf.getRootNodeId());
        }
      }
      
      // Any other form type, or a missing id, lands here, and the catch turns this into a
      // WebComponentException.
      if (id == null) {
        throw new IllegalArgumentException("Could not retrieve the target id from form: " + f_);
      }

      // Containers and non-containers are both built unless configured off, while advertised
      // listing is off by default; userAccess and subtype stay null when not configured.
      boolean buildContainers = getConfigParamAsBoolean(CONFIG_BUILD_CONTAINERS, true);
      boolean buildNonContainers = getConfigParamAsBoolean(CONFIG_BUILD_NON_CONTAINERS, true);
      boolean showAdvertised = getConfigParamAsBoolean(CONFIG_SHOW_ADVERTISED, false);
      Integer userAccess = getConfigParamAsInteger(CONFIG_USER_ACCESS);
      Integer subtype = getConfigParamAsInteger(CONFIG_SUBTYPE);
      String[] extension = retrieveExtensionsToDisplay(getConfigParamAsString(CONFIG_EXTENSIONS));

      Integer ascendingInteger = SortColumnMapsContent.convertAscToInt(ascending_);
      
      // Both part pages start empty, so the total at the end can read them even when a branch
      // never queries the service.
      ResultPage resPage = new ResultPage();
      ResultPage resPageFol  = new ResultPage();
      ResultPage resPageDoc = new ResultPage();

      // Only access levels 2 and 3 are honoured; null or any other value falls back to 1, so a
      // configured 5 becomes 1.
      Integer access = null;
      if (userAccess != null) {
        switch (userAccess) {
          case 2:
          case 3:
            access = userAccess;
            break;
          
          default:
            break;
        }
      }

      if (access == null) {
        access = new Integer(1);
      }
      
      ContentFilter containerFilter = getContainerFilter(access);
      // The sort attribute is mapped twice because container and non-container classes are looked
      // up separately and may yield different column numbers.
      Integer containerSort = SortColumnMapsContent.convertColumnToInt(sortAttribute_, SortColumnMapsContent.MAP_PROPERTY_COLUMNVALUE_CONTENT, SortColumnMapsContent.CONTAINER_CLASSES, 0);
      Integer nonContainerSort = SortColumnMapsContent.convertColumnToInt(sortAttribute_, SortColumnMapsContent.MAP_PROPERTY_COLUMNVALUE_CONTENT, SortColumnMapsContent.NON_CONTAINER_CLASSES, 0);
      ContentFilter noncontainerFilter = new ContentFilter( new Integer(ContentConstants.TYPE_NON_CONTAINERS), subtype);
      noncontainerFilter.setAccessLevel(access);
      noncontainerFilter.setExtension(extension);

      if (buildContainers) {
        // A "root" call accepts only the knowledge root or the community root as id; any other id
        // throws.
        if ("root".equals(callType_)) {
          if (id.equals(ContentConstants.KNOWLEDGE_ROOT)) {
            containerFilter.setTypemask(new Integer(ContentConstants.TYPE_PERSONAL_KC));
            // At the knowledge root the mask is narrowed to personal knowledge centers, and the
            // listing comes from the helper that can create the private knowledge center and
            // retry.
            resPageFol = getPersonalAndTeams(containerFilter, startIndex_, batchSize_, containerSort, ascendingInteger, sc_);
          } else if (id.equals(ContentConstants.COMMUNITY_ROOT)) {
            // The community root is replaced by the knowledge root, so the later symbolic link
            // check also compares against the knowledge root.
            id = ContentConstants.KNOWLEDGE_ROOT;
            containerFilter.setTypemask(new Integer(24));
            resPageFol  = cs.getChildrenPaging(id, containerFilter,
              new Integer(0), startIndex_, batchSize_, containerSort, ascendingInteger);
          } else {
            throw new IllegalArgumentException();
          }
        } else if ("container".equals(callType_)) {
          // Advertised children are listed only below the knowledge root and only when configured;
          // at the knowledge root itself a plain listing runs with a different fixed mask.
          if (!id.equals(ContentConstants.KNOWLEDGE_ROOT) && showAdvertised) {
            resPageFol  = cs.getAdvertisedChildrenPaging(id, containerFilter,
                new Integer(0), startIndex_, batchSize_, containerSort, ascendingInteger);
          } else if (!id.equals(ContentConstants.KNOWLEDGE_ROOT)) {
            containerFilter.setTypemask(new Integer(26));
            resPageFol  = cs.getChildrenPaging(id, containerFilter,
                new Integer(0), startIndex_, batchSize_, containerSort, ascendingInteger);
          } else {
            containerFilter.setTypemask(new Integer(24));
            resPageFol  = cs.getChildrenPaging(id, containerFilter,
                new Integer(0), startIndex_, batchSize_, containerSort, ascendingInteger);
          }
        } else if ("favorites".equals(callType_)) {
          resPageFol  = cs.getFavoritesByRootPaging(id, containerFilter, Boolean.FALSE, startIndex_, batchSize_, containerSort, ascendingInteger);
        } else if ("search".equals(callType_)) {
          // When the form was a BrowseForm, query is still null here.
          resPageFol  = cs.queryByRootPaging(id, query, containerFilter, startIndex_, batchSize_, containerSort, ascendingInteger);
        } else if ("personalAndTeams".equals(callType_)) {
          // This call ignores the id; an unrecognised call type leaves the container page empty.
          resPageFol = getPersonalAndTeams(containerFilter, startIndex_, batchSize_, containerSort, ascendingInteger, sc_);
        }
        // add containers
        resPage.addResults(resPageFol.getResults());
      }
      // Containers fill the page first and documents take whatever room is left; when containers
      // fill the page, documents are still asked for with a batch of 0, so that they are counted.
      // "root" calls never return documents.
      if(buildNonContainers && !"root".equals(callType_)) {
        // returning documents
        if (resPageFol.getResults() != null) {
          // Documents only get the room that containers left: a batch of 20 with 8 folders
          // returned asks for 12 documents.
          batchSize_ = batchSize_ - resPageFol.getResults().length;
        }
        // The batch goes negative only if the service returned more containers than asked for;
        // documents are then skipped and their total is not counted.
        if(batchSize_ >= 0) {
          // The start index moves past every available container, not just the returned ones:
          // start 40 with 25 containers gives documents from index 15, and start 10 gives -15,
          // clamped to 0.
          startIndex_ = startIndex_ - (int) resPageFol.getAvailableItems();
          startIndex_ = startIndex_ < 0 ? 0 : startIndex_;

          if ("container".equals(callType_)) {
            Integer modifier = new Integer(3);
            if (showAdvertised) {
              resPageDoc = cs.getAdvertisedChildrenPaging(id,  noncontainerFilter, modifier, startIndex_, batchSize_, nonContainerSort, ascendingInteger);
            } else {
              resPageDoc = cs.getChildrenPaging(id,  noncontainerFilter, modifier, startIndex_, batchSize_, nonContainerSort, ascendingInteger);
            }
          } else if ("favorites".equals(callType_)) {
            resPageDoc = cs.getFavoritesByRootPaging(id, noncontainerFilter, Boolean.FALSE, startIndex_, batchSize_, nonContainerSort, ascendingInteger);
          } else if ("search".equals(callType_)) {
            resPageDoc = cs.queryByRootPaging(id, query, noncontainerFilter, startIndex_, batchSize_, nonContainerSort, ascendingInteger);
          }
          // add non-containers
          resPage.addResults(resPageDoc.getResults());
        }
      }
      // The grid pages containers and documents as one list, so the total is the sum of both
      // totals.
      resPage.setAvailableItems(resPageFol.getAvailableItems() + resPageDoc.getAvailableItems());

      // The results must be Content objects, or this cast fails and the catch rewraps it.
      Content[] content = (Content[]) resPage.getResults();
      // apply populate and localize functions to every item in the returned page
      cs.populateRoleSets(content);
      populateAccessLevels(content, cs);
      cs.populateFavorites(content);
      cs.localize(content, sc_.getLocale());
      cs.populateExtensionInfo(content);
      
      // The id here is the one possibly rewritten in the root branch.
      setDocumentSymbolicLink(content, id);
      
      return resPage;
    } catch (Exception ex) {
      // Every failure is logged in full but rethrown with only its message; the cause is not
      // attached.
      LOG.error(ex.getMessage(), ex);
      throw new WebComponentException(ex.getMessage());
    }
  }

  /**
   * Makes one retry: on InvalidPersonalContentException it creates the private knowledge center
   * and repeats the same call, and a second failure propagates to the caller.
   */
  private static ResultPage getPersonalAndTeams(ContentFilter filter, Integer startIndex, Integer batchSize, Integer sort, Integer ascending, ServiceContext sc) throws InvalidPersonalContentException {
    ContentService cs = ServiceLocator.getContentService( sc );
    try {
      return cs.getPersonalAndTeamsPaging(filter, startIndex, batchSize, sort, ascending);
    } catch (InvalidPersonalContentException e) {
      LOG.info("Creating personal content exception", e);
      KnowledgeCenterService kcSvc = ServiceLocator.getKnowledgeCenterService(sc);
      kcSvc.createPrivateKnowledgeCenter();
      return cs.getPersonalAndTeamsPaging(filter, startIndex, batchSize, sort, ascending);
    }
  }
  
  /**
   * Builds the container filter from the configured container mask and the given access level.
   */
  private ContentFilter getContainerFilter(final Integer accesslevel_) {
    // The "container-mask" setting names a public ContentConstants field, not a number. An unknown
    // name is logged and the default mask of every container type is kept.
    String containerMaskString = getConfigParamAsString("container-mask");
    // With no setting, or a name that cannot be read, the mask stays at every container type.
    int containerMask = ContentConstants.TYPE_CONTAINERS;
    if (containerMaskString != null) {
      try {
        // getField finds only public fields, and getInt(null) needs a static field readable as an
        // int; anything else throws and is logged.
        Field f = ContentConstants.class.getField(containerMaskString);
        containerMask = f.getInt(null);
      } catch (Exception e) {
        LOG.error(e, e);
      }
    }
    ContentFilter containerFilter = new ContentFilter(containerMask);
    containerFilter.setAccessLevel(accesslevel_);
    return containerFilter;
  }
  
  /**
   * Checks access for the whole page in one service call and matches each status to its item by
   * position; only KnowledgeCenter items receive it.
   */
  private void populateAccessLevels(final Content[] contents_, final ContentService cs_) throws InvalidContentException {
    Long[] contentIds = new Long[contents_.length];
    for (int i = 0; i < contents_.length; i++) {
      contentIds[i] = contents_[i].getId();
    }
    Integer[] accessStatuses = cs_.checkAccess(contentIds);
    for (int i = 0; i < accessStatuses.length; i++) {
      if (contents_[i] instanceof KnowledgeCenter) {
        ((KnowledgeCenter) contents_[i]).setAccessStatus(accessStatuses[i]);
      }
    }
  }

  /**
   * Looks up all documents in the content array and adds the symbolic link property if the parent does not equal the folder id.
   * 
   * @param content_
   * @param folderId_
   */
  private void setDocumentSymbolicLink(final Content[] content_, final Long folderId_) {
    // Only documents are touched, and only to set the flag to TRUE, so items found through
    // favorites or search in other folders below the target are marked too; a null parent leaves
    // the document unchanged.
    for (int i = 0; i < content_.length; i++) {
      if (content_[i] instanceof Document) {
        Document doc = (Document) content_[i];
        if(doc.getParent() != null){
          if (!doc.getParent().equals(folderId_)) {
            doc.setSymbolicLink(Boolean.TRUE);
          }
        }
      }
    }
  }
}
