/*
 * Pages through the communities directly under a browse node, after first fetching the ids of all
 * communities under that node that the user can administer. Membership in that id set decides,
 * item by item, whether a result is replaced by a descriptor. Unlike the inherited listing, it
 * does no container and document merge and no enrichment, and it returns null instead of throwing
 * when anything fails.
 */
package com.torneno.content.dataclasses;

import com.torneno.asi.components.browse.BrowseForm;
import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.content.asi.SortColumnMapsContent;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentFilter;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.knowledge.Community;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

/**
 * Lists the child communities of the root node, wrapping those the user can administer as
 * AdministratableCommunityDescriptor.
 */
public class AdministratableCommunityChildrenData extends ContainerChildrenData {
  private static final String LOG_NAME = AdministratableCommunityChildrenData.class.getName();
  private static final Logger LOG = Logger.getLogger(LOG_NAME);
  
  @Override
  public ResultPage getPage(ServiceContext sc_, ActionForm f_, ColumnSortAttribute sortAttribute_, boolean ascending_, int startIndex_, int batchSize_) throws WebComponentException {
    try {
      // Only a BrowseForm is accepted, and its root id must parse as a number; otherwise the catch
      // returns null.
      BrowseForm bf = (BrowseForm) f_;
      Long rootNodeId = new Long(bf.getRootNodeId());
      ContentService cs  = ServiceLocator.getContentService(sc_);
      ContentFilter cf = new ContentFilter(ContentConstants.TYPE_COMMUNITY);
      Integer sortColumn = SortColumnMapsContent.convertColumnToInt(sortAttribute_, SortColumnMapsContent.MAP_PROPERTY_COLUMNVALUE_CONTENT, SortColumnMapsContent.CONTAINER_CLASSES, 0);
      Integer ascendingInteger = SortColumnMapsContent.convertAscToInt(ascending_);
      // The administrable ids cover the whole node, not just this page, and the set lets each
      // result be checked by Long equality.
      Long[] adminIds = cs.getAdministratable(rootNodeId, cf);
      Set set = new HashSet();
      set.addAll(Arrays.asList(adminIds));
      // Get all the children
      ResultPage rpAll = cs.getChildrenPaging(rootNodeId, cf, new Integer(0), startIndex_, batchSize_, sortColumn, ascendingInteger);
      // Wrap all administratable communities as AdministratableCommunityDescriptor's
      Object[] results = rpAll.getResults();
      // The new array keeps the length and order of the page, so positions stay stable while items
      // become either a descriptor or the original Community.
      Object[] newResults = new Object[results.length];
      for (int i = 0; i < results.length; i++) {
        Community community = (Community) results[i];
        if (set.contains(community.getId())) {
          newResults[i] = new AdministratableCommunityDescriptor(community);
        } else {
          newResults[i] = community;
        }
      }
      rpAll.setResults(newResults);
      return rpAll;
    } catch (Exception e) {
      // Every failure ends here and the caller receives null.
      LOG.error("There was a problem while retrieving the administratable Communities.", e);
    }
    return null;
  }

}
