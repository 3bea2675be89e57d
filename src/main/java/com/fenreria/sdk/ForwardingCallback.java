/*
 * Wraps a load listener so that on success or failure the URL is first cleared through
 * OfflineManager.removeFetchingUrl and only then passed on to the wrapped listener.
 */
package com.fenreria.sdk;

class ForwardingCallback implements OfflineHtmlLoader.LoadListener {

    final OfflineHtmlLoader.LoadListener delegate;
    final OfflineManager owner;

    ForwardingCallback(OfflineManager owner, OfflineHtmlLoader.LoadListener cb) {
        this.owner = owner;
        this.delegate = cb;
    }

    @Override
    public void onFailure(String url) {
        OfflineManager.removeFetchingUrl(owner, url);
        // A null delegate is allowed; the cleanup above still runs.
        if (delegate != null) {
            delegate.onFailure(url);
        }
    }

    @Override
    public void onSuccess(String url, String offlinePath) {
        OfflineManager.removeFetchingUrl(owner, url);
        if (delegate != null) {
            delegate.onSuccess(url, offlinePath);
        }
    }


}
