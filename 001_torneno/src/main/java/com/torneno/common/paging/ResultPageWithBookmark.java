package com.torneno.common.paging;

/**
 * A page of results with the bookmark of the next one.
 */
public class ResultPageWithBookmark {
}
