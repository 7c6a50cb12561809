/*
 * Runnable holding a billing service connection, which starts it on a new thread once the service
 * binds.
 */
package com.jalralin.billing;

final class BindingIdleRunnable implements Runnable {
    final HelperServiceConnection connection;

    BindingIdleRunnable(HelperServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void run() {
    }
}
