/*
 * Lambda-compatible source of a document's content stream that may fail with
 * AppianStorageException.
 */
package com.torneno.content.api;

import com.torneno.suiteapi.common.exceptions.AppianStorageException;

import java.io.InputStream;

@FunctionalInterface
public interface ContentDocumentInputStreamSupplier {
    InputStream get() throws AppianStorageException;
}
