package com.torneno.suiteapi.content;

/**
 * The roles that the current user holds on one item.
 */
public class ContentRoleSet {
}
