package com.torneno.common.paging;

/**
 * Where a page of results that is walked by id goes on from.
 */
public class IdBookmark {
}
