package com.fenreria.sdk;

class ForwardingCallback implements OfflineHtmlLoader.LoadListener {

    final OfflineHtmlLoader.LoadListener delegate;
    final OfflineManager owner;

    ForwardingCallback(OfflineManager owner, OfflineHtmlLoader.LoadListener cb) {
        this.owner = owner;
        this.delegate = cb;
    }

    @Override
    public void onFailure(String email) {
        OfflineManager.removeFetchingUrl(owner, email);
        if (delegate != null) {
            delegate.onFailure(email);
        }
    }

    @Override
    public void onSuccess(String email, String adObject) {
        OfflineManager.removeFetchingUrl(owner, email);
        if (delegate != null) {
            delegate.onSuccess(email, adObject);
        }
    }


}
