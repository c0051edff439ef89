package com.torneno.suiteapi.content;

/**
 * The outcome of approving a pending change.
 */
public class Approved {
}
