package com.fenreria.sdk.cache;

import com.fenreria.sdk.HttpClientRequest;

import io.reactivex.functions.Consumer;

class TrackResponseConsumer implements Consumer<HttpClientRequest.Response<String>> {

  private final TrackerStore store;
  private final String url;

  TrackResponseConsumer(TrackerStore store, String url) {
    this.store = store;
    this.url = url;
  }

  /**
   * Any 2xx (200, 204, ...) counts as sent. 3xx and 4xx (for example 302 / 100 = 3) are dropped
   * without notice and never retried. Anything else, such as 5xx, is queued again and reported as
   * failed.
   */
  @Override public void accept(HttpClientRequest.Response<String> r) {
    int status = r.statusCode;
    if (status / 100 == 2) {
      TrackerStore.removePending(store,url);

      TrackerStore.notifyTrackerSent(store,url);
    } else if (status / 100 == 3 || status / 100 == 4){
      TrackerStore.removePending(store,url);
    } else {
      store.addPending(url);
      store.notifyTrackerFailed(url);
    }
  }
}
