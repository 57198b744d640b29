/*
 * Subclasses override only onResponse, which is package-private, so they must live in this
 * package; executeTask may be called from any thread.
 */
package com.synera.android.async;

import android.os.Handler;
import android.os.Looper;

import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs a request off the main thread and hands its response back on the main thread.
 */
abstract class HttpTask {

    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    public void executeTask(final Request request) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            final Response response = request.execute();
            // Posting through the main looper lets onResponse touch views, while the blocking
            // request never runs there.
            mainHandler.post(() -> onResponse(response));
        });
    }

    abstract void onResponse(Response response);
}
