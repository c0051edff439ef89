/*
 * Lists inactive content under the knowledge root, filtered by the ContentConstants field that the
 * container-mask setting names. Sorting is always by name; only the direction follows the grid,
 * and the sort attribute is not used. Errors are logged and null is returned instead of an
 * exception.
 */
package com.torneno.content.dataclasses;

import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.asi.components.grid.GridPageData;
import com.torneno.content.asi.SortColumnMapsContent;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentFilter;
import com.torneno.suiteapi.content.ContentService;

import java.lang.reflect.Field;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

public class DeactivatedContentsData extends GridPageData {

  private static Logger LOG = Logger.getLogger(DeactivatedContentsData.class);

  @Override
  public ResultPage getPage(final ServiceContext sc_,
      final ActionForm f_,
      final ColumnSortAttribute sortAttribute_,
      final boolean ascending_,
      final int startIndex_,
      final int batchSize_) throws WebComponentException {
    try {
      ContentService cs = ServiceLocator.getContentService(sc_);

      // the type mask is the ContentConstants field named by the configured container mask
      String typemaskFieldName = getConfigParamAsString("container-mask");
      Field typeMaskField = ContentConstants.class.getField(typemaskFieldName);
      int typeMask = typeMaskField.getInt(null);

      // The form is not read; the listing always starts at Content.KNOWLEDGE_ROOT.
      return cs.getInactivePaging(Content.KNOWLEDGE_ROOT ,new ContentFilter(typeMask), startIndex_, batchSize_,
          ContentConstants.COLUMN_NAME, SortColumnMapsContent.convertAscToInt(ascending_));
    } catch (Exception e) {
      LOG.error("An error occurred while retrieving the deactivated communities.", e);
    }
    return null;
  }
}
