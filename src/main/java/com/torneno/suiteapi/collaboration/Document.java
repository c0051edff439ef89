package com.torneno.suiteapi.collaboration;

/**
 * A document as the collaboration services see it.
 */
public class Document {
}
