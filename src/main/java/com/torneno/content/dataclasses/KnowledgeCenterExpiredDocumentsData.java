/*
 * Supplies one page of expired document content for a knowledge-center grid. getPage reads the
 * knowledge-center id from the GridResultsForm param and turns the grid's sort column and
 * direction into integer codes. It then asks the content service for expired items, filtered to
 * documents and using the KM_EXPIRATION_DURATION_CHECK setting, and fills in extension info on the
 * results before returning the page. Every failure is logged and rethrown as a
 * WebComponentException carrying only the message.
 */
package com.torneno.content.dataclasses;

import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.content.asi.SortColumnMapsContent;
import com.torneno.content.forms.GridResultsForm;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentFilter;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.content.exceptions.InvalidTypeMaskException;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

public class KnowledgeCenterExpiredDocumentsData extends AbstractContentsData {

  private static final String LOG_NAME = KnowledgeCenterExpiredDocumentsData.class.getName();
  private static final Logger LOG = Logger.getLogger( LOG_NAME );

  public ResultPage getPage(
      ServiceContext sc,
      ActionForm f,
      ColumnSortAttribute sortAttribute,
      boolean ascending,
      int startIndex,
      int batchSize) throws WebComponentException {

    try {
      ContentService cs = ServiceLocator.getContentService( sc );

      // The cast sits inside the try, so a form of another type raises a ClassCastException that
      // the general handler catches and wraps like any service error.
      GridResultsForm grf = (GridResultsForm)f;

      Long id = (Long) grf.getParam();
      
      Integer sortProperty = SortColumnMapsContent.convertColumnToInt(
          sortAttribute,
          SortColumnMapsContent.MAP_PROPERTY_COLUMNVALUE_CONTENT,
          SortColumnMapsContent.CONTAINER_CLASSES, 0);
      Integer sortOrder = SortColumnMapsContent.convertAscToInt(ascending);

      ResultPage resPage = cs.getExpiredPaging(id, ContentConstants.KM_EXPIRATION_DURATION_CHECK, new ContentFilter(ContentConstants.TYPE_DOCUMENT), startIndex, batchSize, sortProperty, sortOrder );
      // The results are cast to a Content array, and populateExtensionInfo runs on that array
      // before the same page object is returned to the grid.
      Content[] contentArray = (Content[]) resPage.getResults();
      cs.populateExtensionInfo( contentArray );

      return resPage;

    } catch ( InvalidContentException e ) {
      LOG.error(e.getMessage(), e );
      throw new WebComponentException( e.getMessage() );
    } catch ( InvalidTypeMaskException e ) {
      LOG.error(e.getMessage(), e );
      throw new WebComponentException( e.getMessage() );
    } catch (Exception e){
      LOG.error(e.getMessage(), e );
      throw new WebComponentException( e.getMessage() );
    }
  }
}
