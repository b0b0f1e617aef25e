/*
 * Decorates a RequestBody so that writing it reports progress. contentType and contentLength come
 * from the wrapped body, and writeTo sends the wrapped body through a counting ForwardingSink that
 * tells the listener the running total after each write.
 */
package com.evdarex.datacenter.http;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and reports how many bytes have been written.
 */
public class UploadRequestBody extends RequestBody {
    private final RequestBody mDelegate;
    private final Listener mListener;

    public UploadRequestBody(RequestBody delegate, Listener listener) {
        mDelegate = delegate;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mDelegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mDelegate.contentLength();
    }

    @Override
    public void writeTo(@NonNull BufferedSink sink) throws IOException {
        // Read once per writeTo; it is -1 when the wrapped body does not know its length.
        long total = contentLength();
        // A fresh counter for each writeTo, so a body written again starts reporting from 0.
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(@NonNull Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // Counted only after super.write returns, so a write that throws is not reported.
                written += byteCount;
                mListener.onRequestProgress(written, total);
            }
        });
        mDelegate.writeTo(counting);
        // The counting buffer still holds bytes the wrapped body wrote. Without this flush the
        // tail would not reach sink and its progress would go unreported.
        counting.flush();
    }

    public interface Listener {
        void onRequestProgress(long written, long total);
    }
}
