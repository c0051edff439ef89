package com.torneno.suiteapi.common.paging;

/**
 * Start, size and sort of a page of results.
 */
public class PagingInfo {
}
