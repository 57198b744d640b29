/*
 * Hands the client-token response, on the main thread, to the loader given at construction;
 * fetchClientToken is never called here.
 */
package com.synera.android.async;

import com.synera.android.network.Response;

public class ClientTokenAsync extends HttpTask {

    public interface ClientTokenLoader {
        void fetchClientToken();

        void onClientTokenFetched(Response response);
    }

    private final ClientTokenLoader mLoader;

    public ClientTokenAsync(ClientTokenLoader loader) {
        mLoader = loader;
    }

    @Override
    void onResponse(Response response) {
        mLoader.onClientTokenFetched(response);
    }
}
