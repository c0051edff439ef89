/*
 * Immutable document metadata whose content stream is opened on demand through a supplier.
 */
package com.torneno.content.api;

import com.torneno.suiteapi.common.exceptions.AppianStorageException;

import java.io.InputStream;

public record ContentDocument(
    Long parent,
    String name,
    String extension,
    String externalFileName,
    ContentDocumentInputStreamSupplier inputStreamSupplier) {

    /**
     * Invokes the supplier on each call; a null supplier throws NullPointerException.
     */
    public InputStream getInputStream() throws AppianStorageException {
        return inputStreamSupplier.get();
    }
}
