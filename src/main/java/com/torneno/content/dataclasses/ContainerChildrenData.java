package com.torneno.content.dataclasses;

import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ResultPage;

import org.apache.struts.action.ActionForm;

/**
 * Lists a container's children, folders first and then documents, using the "container" call type.
 */
public class ContainerChildrenData extends AbstractContentsData {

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
   * @return a result pile representing the nodes/atoms fulfilling the search request
   */
  public ResultPage getPage(ServiceContext sc_, ActionForm f_, ColumnSortAttribute sortAttribute_, boolean ascending_, int startIndex_, int batchSize_) throws WebComponentException {
    // Uses the "container" branch, which honours the show-advertised setting and special-cases the
    // knowledge root.
    return getPage(sc_, f_, sortAttribute_, ascending_, startIndex_, batchSize_, "container");
  }
  
}
