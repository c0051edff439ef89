/*
 * Lists the top of the content tree by running the shared paging with the "root" call type, so the
 * form's id must be the knowledge root or the community root, and only containers come back.
 */
package com.torneno.content.dataclasses;

import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ResultPage;

import org.apache.struts.action.ActionForm;

public class ContainerRootChildrenData extends AbstractContentsData {
 
  public ResultPage getPage(ServiceContext sc_, ActionForm f_, ColumnSortAttribute sortAttribute_, boolean ascending_, int startIndex_, int batchSize_) throws WebComponentException {
    return getPage(sc_, f_, sortAttribute_, ascending_, startIndex_, batchSize_, "root");
  }

}
