/*
 * Sends tracking URLs and keeps the ones that failed so they can be resent later. sendTrackers
 * marks each URL as known and requests it on the SDK executor; the response handlers then remove
 * it from pendingUrls or add it back. Changes to pendingUrls are made on the main thread, and the
 * resulting array is written to a private file on an IO thread. The constructor reloads that file
 * and flushes it, and each return to the foreground flushes again.
 */
package com.fenreria.sdk.cache;

import android.content.Context;
import android.util.Log;
import android.webkit.URLUtil;

import com.fenreria.sdk.AppUtils;
import com.fenreria.sdk.HttpClientRequest;
import com.fenreria.sdk.HttpRequests;
import com.fenreria.sdk.SdkUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TrackerStore {

  public interface TrackerListener {
    void onTrackerSent(String url);

    void onTrackerFailed(String url);
  }

  private final List<TrackerListener> listeners = new LinkedList<>();

  /**
   * URLs already sent at least once; sendTrackers skips them unless they are also pending. Changed
   * only inside main-thread subscriptions.
   */
  final List<String> knownTrackers = new ArrayList<>();
  /**
   * URLs whose send failed and that wait for a retry. The failed-tracker file is rewritten after
   * each add, remove or clear.
   */
  final List<String> pendingUrls = new ArrayList<>();

  private static class TrackerStoreHolder {
    static final TrackerStore instance = new TrackerStore();
  }

  public synchronized static TrackerStore getInstance() {
    return TrackerStoreHolder.instance;
  }

  public boolean isPending(String url) {

    return pendingUrls.contains(url);
  }

  public boolean isKnown(String url) {

    return knownTrackers.contains(url);
  }

  private TrackerStore() {
    ObservableOnSubscribe<String[]> trackerSource = new ObservableOnSubscribe<String[]>() {
      @Override
      public void subscribe(ObservableEmitter<String[]> emitter) {
        // Before AdSdk.init the Application is null, so nothing is read and the source only
        // completes.
        AdSdk sdk=AdSdk.getInstance();
        Context cxt=sdk.getApplication();
        String[] s=null;
        if(cxt!=null) {
          String ret = null;

          try {
            StringBuilder sb = new StringBuilder();
            InputStream inputStream = cxt.openFileInput("fenreria.report_failed_trackers");
            if (inputStream != null) {
              BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
              String receiveString = "";

              while ((receiveString = reader.readLine()) != null) {
                sb.append(receiveString);
              }
              inputStream.close();
            }
            // ret stays null when the file is missing or cannot be read, and then no URLs are
            // restored.
            ret = sb.toString();
          } catch (FileNotFoundException e) {
            Log.e("SerializeObject", "FileNot Found in ReadSettings filename = " + "fenreria.report_failed_trackers");
          } catch (IOException e) {
            Log.e("SerializeObject", "IO Error in ReadSettings filename = " + "fenreria.report_failed_trackers");
          }
          if (ret != null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
            Gson gson = gsonBuilder.create();
            try {
              Object o = gson.fromJson(ret, String[].class);
              s = AppUtils.wrap(String[].class).cast(o);
            } catch (JsonSyntaxException e) {
              // malformed content is ignored
            }
          }
        }
        if (s != null) {
          emitter.onNext(s);
        }
        emitter.onComplete();
      }
    };

    // The file is read on an IO thread and the results are applied on the main thread, where
    // pendingUrls is otherwise changed.
    Observable.create(trackerSource)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Consumer<String[]>() {
        @Override public void accept(String[] strings) {
          for (String url : strings) {
            // Entries that are not http or https URLs are dropped while restoring.
            if (URLUtil.isNetworkUrl(url))
              pendingUrls.add(url);
          }
          flushPending();
        }
      });
    AdSdk sdk=AdSdk.getInstance();
    ActivityTracker act=sdk.getActivityTracker();
    // The foreground listener is attached only if AdSdk.init ran before this singleton was first
    // requested; otherwise no foreground flush happens.
    if (act != null
    ) {
      act.addListener(new ForegroundListener() {
        @Override public void onForeground() {
          flushPending();
        }

        @Override public void onBackground() {
        }
      });
    }
  }

  public void sendTrackers(String[] urls) {
    for (String url : urls) {
      // A URL is sent if it was never sent or if it is pending a retry. A URL that already
      // succeeded and is not pending is skipped.
      if ( !knownTrackers.contains(url) || pendingUrls.contains(url) )
      {
        if (!URLUtil.isNetworkUrl(url)) {
          AppUtils.log("a", "invalid tracker: " + url);
          continue;
        }
        ObservableOnSubscribe<Void> addSource = new AddTrackerSource(this,url);
        Observable.create(addSource)
          .subscribeOn(AndroidSchedulers.mainThread())
          .subscribe();
        SingleOnSubscribe<HttpClientRequest.Response<String>> request = HttpRequests.request(url, null);
        Single<HttpClientRequest.Response<String>> reportRequest = Single.create(request);
        // The request runs on the SDK executor and its outcome is handled on the main thread. A
        // thrown error is treated like a server failure and puts the URL back in the queue.
        reportRequest.subscribeOn(SdkUtils.getExecutor())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new TrackResponseConsumer(this, url), new Consumer<Throwable>() {
            @Override public void accept(Throwable throwable) {
              TrackerStore.this.addPending(url);
              TrackerStore.this.notifyTrackerFailed(url);

            }
          });
      }
    }
  }

  public void flushPending() {

    if (pendingUrls.size() == 0) {
      return;
    }
    // The snapshot is taken before clearing. The clear is posted to the main thread and runs after
    // this method returns, so during sendTrackers below these URLs are still pending and pass its
    // check even though they are known.
    String[] urls = pendingUrls.toArray(new String[0]);
    ClearTrackersSource clearTrackers= new ClearTrackersSource(this);

    Observable.create(clearTrackers)
      .subscribeOn(AndroidSchedulers.mainThread())
      .observeOn(Schedulers.io())
      .subscribe(new TrackerSaver(this));
    sendTrackers(urls);
  }

  final void addPending(final String url) {
    ObservableOnSubscribe<String[]> trackerSource = new ObservableOnSubscribe<String[]>() {
      @Override
      public void subscribe(ObservableEmitter<String[]> emitter) {
        // A URL that is already pending is not added twice and not saved again.
        if (!pendingUrls.contains(url)) {

          pendingUrls.add(url);
          pendingUrls.size();
          emitter.onNext(pendingUrls.toArray(new String[pendingUrls.size()]));
          emitter.onComplete();
        }
      }
    };

    Observable.create(trackerSource)
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(Schedulers.io())
        .subscribe(new TrackerSaver(this));
  }

  static void removePending(TrackerStore t, String url) {


    RemoveTrackerSource removeTracker=  new RemoveTrackerSource(t, url);
    // Removal runs on the main thread and the remaining list is saved on IO. Back on the main
    // thread, completion runs PendingFlushAction to resend whatever is still pending. Errors are
    // swallowed.
    Observable.create(removeTracker)
      .subscribeOn(AndroidSchedulers.mainThread())
      .observeOn(Schedulers.io())
      .doOnNext(new ThreadLoggingSaver(t))
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new IgnoreResultConsumer(),
        new ErrorIgnoringConsumer(),
        new PendingFlushAction(t));
  }

  /**
   * Overwrites the failed-tracker file with the array as JSON, e.g. ["u1","u2"], or [] after a
   * clear. Does nothing before AdSdk.init, and write errors are only printed.
   */
  static void saveFailedTrackers(TrackerStore t, String[] urls) {

    AdSdk sdk=AdSdk.getInstance();
    Context cxt=sdk.getApplication();
    if(cxt==null)
      return;
    GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
    Gson gson=gsonBuilder.create();
    String json = gson.toJson(urls);

    FileOutputStream outputStream = null;
    OutputStreamWriter outputStreamWriter = null;
    try {
      outputStream = cxt.openFileOutput("fenreria.report_failed_trackers", Context.MODE_PRIVATE);
      outputStreamWriter = new OutputStreamWriter(outputStream);
      outputStreamWriter.write(json);
      outputStreamWriter.flush();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (outputStreamWriter != null) outputStreamWriter.close();
        if (outputStream != null) outputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  final void notifyTrackerFailed(String url) {
    // Listeners are copied first so the list can change during the callbacks.
    TrackerListener[] listeners = this.listeners.toArray(new TrackerListener[0]);
    for (TrackerListener l : listeners) {
      l.onTrackerFailed(url);
    }
  }

  static void notifyTrackerSent(TrackerStore t, String url) {
    TrackerListener[] listeners = t.listeners.toArray(new TrackerListener[0]);
    for (TrackerListener l : listeners) {
      l.onTrackerSent(url);
    }
  }

  /**
   * Once the list holds more than 200 entries, the oldest are removed from the front until 2
   * remain, so 201 entries become 2.
   */
  static void trimKnownTrackers(TrackerStore t) {
    if (t.knownTrackers.size() > 200L) {
      while (t.knownTrackers.size() > 2 ) {
        t.knownTrackers.remove(0);
      }
    }
  }

}
