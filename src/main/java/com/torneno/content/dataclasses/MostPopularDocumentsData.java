/*
 * Returns one page of the most popular documents in a knowledge center, taken from the statistics
 * service using the center id in the GridResultsForm param.
 */
package com.torneno.content.dataclasses;

import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.content.forms.GridResultsForm;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.collaboration.StatisticsService;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.InvalidKnowledgeCenterException;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

public class MostPopularDocumentsData extends AbstractContentsData {

  private static final String LOG_NAME = MostPopularDocumentsData.class.getName();
  private static final Logger LOG = Logger.getLogger( LOG_NAME );
  
    public ResultPage getPage(
        ServiceContext sc,
        ActionForm f,
        ColumnSortAttribute sortAttribute,
        boolean ascending,
        int startIndex,
        int batchSize )
      throws WebComponentException
    {
    
    // The grid's sortAttribute and ascending arguments are not consulted; every request passes
    // these two fixed values as the sort column and order codes.
    Integer ascendingInteger = new Integer(1);
    Integer sortColumn = new Integer(26);
  
  // The lookup is outside the try, so a failure here propagates unwrapped. Inside the try, only
  // InvalidKnowledgeCenterException is converted, so a ClassCastException from the form or param
  // casts also escapes unwrapped.
  StatisticsService ss = ServiceLocator.getStatisticsService( sc );
  
  try {
    GridResultsForm grf = (GridResultsForm)f;
    Long kcId = (Long) grf.getParam();
    return ss.getPopularDocumentsKnowledgeCenterPaging(kcId, startIndex, batchSize, sortColumn, ascendingInteger);
  } catch (InvalidKnowledgeCenterException e) {
    LOG.error("Error getting grid data", e);
    throw new WebComponentException(e.getMessage());
  }
  
  }
  
}
