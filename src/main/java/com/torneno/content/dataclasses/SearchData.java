/*
 * Supplies search results for a grid by forwarding every getPage call to the seven-argument
 * getPage inherited from AbstractContentsData, adding the fixed key "search". Sorting, paging and
 * error handling are all left to that method.
 */
package com.torneno.content.dataclasses;

import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.grid.ColumnSortAttribute;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ResultPage;

import org.apache.struts.action.ActionForm;

/**
 * Data class for ASI search data.
 *
 */
public class SearchData extends AbstractContentsData {
    
    public ResultPage getPage(
        ServiceContext sc,
        ActionForm f,
        ColumnSortAttribute sortAttribute,
        boolean ascending,
        int startIndex,
        int batchSize )
    throws WebComponentException
    {
        return getPage( sc, f, sortAttribute, ascending, startIndex, batchSize, "search" );
    }
}
