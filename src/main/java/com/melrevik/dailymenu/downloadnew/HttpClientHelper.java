/*
 * Wraps each response body of a derived OkHttpClient so that reading it reports a running byte
 * count to a ProgressListener. addProgressResponseListener builds that client with a network
 * interceptor that swaps in a ProgressResponseBody. That body lazily wraps the real source in a
 * ForwardingSource that counts bytes on each read and calls the listener.
 */
package com.melrevik.dailymenu.downloadnew;

import com.melrevik.dailymenu.api.OkHttpUtils;
import com.melrevik.dailymenu.download.ProgressListener;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Clients that report download progress.
 */
public class HttpClientHelper {

    /**
     * A client derived from the shared one whose response bodies report to listener as they are
     * read.
     */
    public static OkHttpClient addProgressResponseListener(final ProgressListener listener) {
        // newBuilder keeps the shared client's pool and dispatcher, while the interceptor is added
        // only to the derived client, so the shared one is unaffected.
        return OkHttpUtils.getInstance().getOkHttpClient().newBuilder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        // Only the body is wrapped here and no bytes are read yet, so progress is
                        // reported as the caller reads.
                        return response.newBuilder()
                                .body(new ProgressResponseBody(response.body(), listener)).build();
                    }
                }).build();
    }

    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody body;
        private final ProgressListener listener;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Built once and cached, so repeated source() calls share one counter; a fresh
            // ForwardingSource on each call would restart bytesRead at 0.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    private long bytesRead;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // At end of stream read is -1, and adding it would lower the total, so 0
                        // is added instead. For example, reads of 8192, 1808 and -1 on a
                        // 10000-byte body report 8192, 10000, then 10000 with done true.
                        bytesRead += read != -1 ? read : 0;
                        // Runs on whatever thread reads the body, once per read, including the
                        // final end-of-stream read.
                        listener.onProgress(bytesRead, body.contentLength(), read == -1);
                        return read;
                    }
                });
            }
            return source;
        }
    }
}
