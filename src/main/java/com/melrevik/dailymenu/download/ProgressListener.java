package com.melrevik.dailymenu.download;

/**
 * Told as a response body is read.
 */
public interface ProgressListener {

    /**
     * @param bytesRead     bytes read so far
     * @param contentLength the body's length, -1 when unknown
     * @param done          true once the body is read to its end
     */
    void onProgress(long bytesRead, long contentLength, boolean done);
}
