/*
 * Wraps an HTTP entity whose body is gzip-compressed, so that reading its content yields the
 * decompressed bytes.
 */
package com.lormebex.promoter.cache;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public final class GzipEntity extends HttpEntityWrapper {
    /**
     * Creates a new HttpEntityWrapper around a gzip entity.
     */
    public GzipEntity(HttpEntity wrapped) {
        super(wrapped);
    }

    @Override
    public InputStream getContent() throws IOException {
        // Each call opens a new GZIPInputStream over the wrapped content. That constructor reads
        // the gzip header, so a malformed stream fails here with IOException.
        return new GZIPInputStream(wrappedEntity.getContent());
    }

    @Override
    public long getContentLength() {
        // -1 marks the length as unknown, because the decompressed size is not known until the
        // stream has been read.
        return -1;
    }
}
