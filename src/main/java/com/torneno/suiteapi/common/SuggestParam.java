package com.torneno.suiteapi.common;

/**
 * A parameter that narrows the suggestions of a search.
 */
public class SuggestParam {
}
