/*
 * A Runnable whose run does nothing, for places where a Runnable is required but no work is
 * needed.
 */
package com.jalralin.ads;

final class NoOpAction
    implements Runnable {

    NoOpAction() {
    }

    public final void run() {
    }
}
