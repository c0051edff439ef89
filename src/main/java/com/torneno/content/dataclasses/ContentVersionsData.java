/*
 * Pages through every version of one content item, whose id the GridResultsForm carries as its
 * param. It then localizes each version and fills in role sets, favorites and extension info
 * before returning the page. Any failure is logged and rethrown as a WebComponentException
 * carrying only the message.
 */
package com.torneno.content.dataclasses;

import com.torneno.ac.asi.SortColumnMapsCollab;
import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.asi.components.grid.GridPageData;
import com.torneno.content.asi.SortColumnMapsContent;
import com.torneno.content.forms.GridResultsForm;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentService;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

/**
 * Retrieves pages of all versions of a content item
 */
public class ContentVersionsData extends GridPageData  {

  private static final Logger _log = Logger.getLogger(ContentVersionsData.class);

  public ResultPage getPage(ServiceContext sc_, ActionForm f_, ColumnSortAttribute sortAttribute_, boolean ascending_, int startIndex_, int batchSize_) throws WebComponentException {
    ContentService cs = null;
    try {
      cs = ServiceLocator.getContentService(sc_);
      // Any form other than a GridResultsForm fails this cast and ends in the catch.
      GridResultsForm grf = (GridResultsForm) f_;
      Long id = (Long) grf.getParam();
      // The sort column is looked up against the Content class, which covers every version in the
      // list.
      Integer sortColumnDoc = SortColumnMapsContent.convertColumnToInt(sortAttribute_, SortColumnMapsContent.MAP_PROPERTY_COLUMNVALUE_CONTENT, Content.class, 0);
      // The sort direction is converted through the collaboration sort map, not the content map
      // that the column came from.
      ResultPage resPage = cs.getAllVersionsPaging(id, startIndex_, batchSize_, sortColumnDoc, SortColumnMapsCollab.convertAscToInt(ascending_));
      
      // apply populate and localize functions to every item in the returned page
      Content contentArray[] = (Content[]) resPage.getResults();
      // Localization is called without a locale here, unlike the locale-aware call in
      // AbstractContentsData.
      cs.localize(contentArray);
      cs.populateRoleSets(contentArray);
      cs.populateFavorites(contentArray);
      cs.populateExtensionInfo(contentArray);
      
      return resPage;
    } catch (Exception ex) {
      _log.error(ex.getMessage(), ex);
      throw new WebComponentException(ex.getMessage());
    }
  }
}
