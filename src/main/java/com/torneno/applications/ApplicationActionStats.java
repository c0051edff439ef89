package com.torneno.applications;

/**
 * Counts of the actions taken on an application's objects.
 */
public class ApplicationActionStats {
}
