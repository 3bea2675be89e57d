/*
 * Queues one placement's load requests in first-in, first-out order. As AdLoader builds them, each
 * request carries type 2 for a caller's load or type 1 for a preload, and it delegates the work to
 * the RewardedVideoAdapter. A cached or network load keeps a handle for cancel, while a preload
 * keeps none.
 */
package com.fenreria.sdk.video;

import androidx.annotation.Nullable;

import com.fenreria.sdk.Cancelable;
import com.fenreria.sdk.PreloadedAd;
import com.fenreria.sdk.rewardedvideo.RewardedVideoAdapter;

import java.util.LinkedList;
import java.util.List;

class LoadQueue {
    private final List<LoadRequest> requests = new LinkedList<>();

    @Nullable
    LoadRequest poll() {
        if (requests.size() > 0) {
            LoadRequest request = requests.get(0);
            requests.remove(request);
            return request;
        }
        return null;
    }

    void push(LoadRequest request) {
        this.requests.add(request);
    }

    /**
     * Matches the listener by identity and takes the first hit only; the immediate return keeps
     * the loop from continuing over the changed list. A null argument would match preload
     * requests, which have no listener.
     */
    boolean removeByListener(LoadListener listener) {
        for (LoadRequest request : requests) {
            if (request.getListener() == listener) {
                requests.remove(request);
                return true;
            }
        }
        return false;
    }

    static class LoadRequest {
        private final String placementId;
        private final LoadAdapter adapter;
        private final int requestType;
        private LoadListener listener;
        private Cancelable cancelable;

        public LoadRequest(String placementId, LoadAdapter adapter, int requestType, LoadListener listener) {
            this.placementId = placementId;
            this.adapter = adapter;
            this.requestType = requestType;
            this.listener = listener;
        }

        /**
         * Clearing the listener keeps callbacks such as CacheLoadCallback from reaching the
         * caller, even if the adapter still reports. A preload has no handle, so for it only the
         * listener is cleared.
         */
        public void cancel() {
            if (this.cancelable != null) {
                this.cancelable.cancel();
                this.cancelable = null;
            }
            this.listener = null;
        }

        public void loadWithoutCache(LoadListener callback) {
            this.cancelable = ((RewardedVideoAdapter) adapter).createNetworkLoad(this.placementId, callback);
        }

        public void preloadAd(AdLoadCallback callback) {
            ((RewardedVideoAdapter) adapter).preloadAd(this.placementId, callback);
        }

        public void loadWithCache(List<PreloadedAd> ads, LoadListener callback) {
            this.cancelable = ((RewardedVideoAdapter) adapter).createCachedLoad(this.placementId, ads, callback);
        }

        public LoadListener getListener() {
            return this.listener;
        }

        public int getRequestType() {
            return requestType;
        }
    }
}
