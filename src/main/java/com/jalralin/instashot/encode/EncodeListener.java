/*
 * Implemented by the caller and handed unchanged by LoaderThread to the VideoEncodeTask it builds.
 */
package com.jalralin.instashot.encode;

/**
 * Reports of the hardware save (VideoEncodeTask) to the service: start, whole-percent progress
 * and the final result code (0 success, 5120 cancelled, others errors).
 */
public interface EncodeListener {
    void onEncodeStart();

    void onEncodeResult(int encodeResult);

    void onEncodeProgress(int progress);
}
