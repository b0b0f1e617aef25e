/*
 * Decorates an OkHttp ResponseBody so that reading it reports progress. contentType and
 * contentLength pass straight to the wrapped body, and source() wraps the wrapped body's source
 * once in a counting ForwardingSource that tells the listener the running byte total after each
 * read.
 */
package com.evdarex.datacenter.http;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps a response body and reports how many bytes have been read.
 */
public class DownloadResponseBody extends ResponseBody {
    private final ResponseBody mDelegate;
    private final Listener mListener;
    private BufferedSource mSource;

    public DownloadResponseBody(ResponseBody delegate, Listener listener) {
        mDelegate = delegate;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mDelegate.contentType();
    }

    @Override
    public long contentLength() {
        return mDelegate.contentLength();
    }

    @NonNull
    @Override
    public BufferedSource source() {
        // Built once and cached, so repeated source() calls share one buffer and one counter
        // instead of restarting the count at 0.
        if (mSource == null) {
            // Taken once when the source is built; it is -1 when the length is unknown, and the
            // listener then gets -1 as total.
            long total = contentLength();
            mSource = Okio.buffer(new ForwardingSource(mDelegate.source()) {
                private long read;

                @Override
                public long read(@NonNull Buffer sink, long byteCount) throws IOException {
                    long n = super.read(sink, byteCount);
                    // -1 marks the end of the stream and is not added. For example, reads of 8192
                    // and then 100 bytes report 8192 and then 8292.
                    if (n != -1) {
                        read += n;
                        mListener.onResponseProgress(read, total);
                    }
                    return n;
                }
            });
        }
        return mSource;
    }

    public interface Listener {
        void onResponseProgress(long current, long total);
    }
}
