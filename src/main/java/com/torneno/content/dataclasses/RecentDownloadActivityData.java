/*
 * Returns one page of download activity for a knowledge center from the statistics service, over a
 * fixed window passed as DAYS. The center id is read from the GridResultsForm param, and the
 * grid's sort column and direction become integer codes before the call.
 */
package com.torneno.content.dataclasses;

import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.content.asi.SortColumnMapsContent;
import com.torneno.content.forms.GridResultsForm;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.collaboration.StatisticsService;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.InvalidKnowledgeCenterException;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

public class RecentDownloadActivityData extends AbstractContentsData {

  private static final String LOG_NAME = RecentDownloadActivityData.class.getName();
  private static final Logger LOG = Logger.getLogger( LOG_NAME );
  /**
   * Built once from the string "60" when the class loads; every request passes this same value, so
   * the window cannot vary per call.
   */
  private static final Long DAYS = Long.valueOf("60");
  
  public ResultPage getPage(
      ServiceContext sc,
      ActionForm f,
      ColumnSortAttribute sortAttribute,
      boolean ascending,
      int startIndex,
      int batchSize) throws WebComponentException {
    
    Integer ascendingInteger = SortColumnMapsContent.convertAscToInt(
        ascending);
    
    Integer sortColumn = SortColumnMapsContent.convertColumnToInt(
        sortAttribute,
        SortColumnMapsContent.MAP_PROPERTY_COLUMNVALUE_CONTENT,
        SortColumnMapsContent.CONTAINER_CLASSES, 0);
    
    StatisticsService ss = ServiceLocator.getStatisticsService( sc );
    
    // Only InvalidKnowledgeCenterException is converted to WebComponentException; cast failures on
    // the form or param escape as unchecked exceptions.
    try {
      GridResultsForm grf = (GridResultsForm)f;
      Long kcId = (Long) grf.getParam();
      return ss.getDownloadsByDayForKnowledgeCenterPaging(kcId, DAYS, startIndex, batchSize, sortColumn, ascendingInteger);
    } catch (InvalidKnowledgeCenterException e) {
      LOG.error("Error getting grid data", e);
      throw new WebComponentException(e.getMessage());
    }
  }
}
