package com.torneno.content;

/**
 * A part of the content repository that is stored apart from the rest.
 */
public class ContentPartition {
}
