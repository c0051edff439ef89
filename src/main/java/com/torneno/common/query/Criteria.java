package com.torneno.common.query;

/**
 * Conditions that the objects of a query must meet.
 */
public class Criteria {
}
