/*
 * Returns one page of content with pending changes in a knowledge center. The id comes from
 * KcPropertiesForm and falls back to the knowledge root when it is unset. The sort column and
 * direction are converted to integer codes, and the content service is queried with
 * FILTER_TYPE_ALL. Extension info is populated on the results before the page is returned.
 */
package com.torneno.content.dataclasses;

import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.content.asi.SortColumnMapsContent;
import com.torneno.km.forms.KcPropertiesForm;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

public class PendingChangesData extends AbstractContentsData {
  private static final Logger LOG = Logger.getLogger(PendingChangesData.class);
  /**
   * Passed as the last argument of convertColumnToInt on every call.
   */
  private final static int COLUMN_INDEX = 0;

  @Override
  public ResultPage getPage(ServiceContext sc, ActionForm f, ColumnSortAttribute sortAttribute, boolean ascending,
      int startIndex, int batchSize) throws WebComponentException {

    Long kcId = null;  
    ContentService cs = ServiceLocator.getContentService(sc);
    // The cast is outside the try, so a form of another type throws ClassCastException to the
    // caller unwrapped.
    kcId = ((KcPropertiesForm) f).getKcId();
    // Initiallly, no grid alement is selected, but we know that we're on the root page and should therefore get pending approved changes for the root.
    if (kcId == null) {
      kcId = ContentConstants.KNOWLEDGE_ROOT;
    }

    Integer sortOrder    = SortColumnMapsContent.convertAscToInt(ascending);
    Integer sortProperty = SortColumnMapsContent.convertColumnToInt(sortAttribute, SortColumnMapsContent.MAP_PROPERTY_COLUMNVALUE_CONTENT, SortColumnMapsContent.CONTAINER_CLASSES, COLUMN_INDEX);
    try {
      ResultPage resPage = cs.getPendingPaging(kcId, ContentConstants.FILTER_TYPE_ALL, startIndex, batchSize, sortProperty, sortOrder);
      Content[] content = (Content[]) resPage.getResults();
      
      cs.populateExtensionInfo(content);
      
      return resPage;
    } catch (Exception e) {
      LOG.error("Error getting the pending for approval changes in KC " + kcId, e);
      throw new WebComponentException(e.getMessage());
    }
  }
}
