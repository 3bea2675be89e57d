package com.fenreria.sdk.cache;

import android.content.Context;
import android.util.Log;
import android.webkit.URLUtil;

import com.fenreria.sdk.AppUtils;
import com.fenreria.sdk.HttpRequests;
import com.fenreria.sdk.SdkUtils;

import d.a.d_2;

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

/**
 * Keeps tracker URLs that have been sent or are waiting for a retry. The pending list is saved to
 * app storage so retries outlive the process.
 */
public class TrackerStore {

  public interface TrackerListener {
    void onTrackerSent(String url);

    void onTrackerFailed(String url);
  }

  private final List<TrackerListener> listeners = new LinkedList<>();

  /**
   * The order of this list matters: trimming removes entries from the front, so the oldest go
   * first.
   */
  final List<String> knownTrackers = new ArrayList<>();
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

  /**
   * Loads the saved pending URLs, keeps only network URLs and flushes them. Nothing is loaded if
   * the SDK has no Application yet.
   */
  private TrackerStore() {
    d_2<String[]> trackerSource = new d_2<String[]>() {
      @Override
      public void a(d.a.c_2<String[]> emitter) {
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
            ret = sb.toString();
          } catch (FileNotFoundException e) {
            Log.e("SerializeObject", "FileNot Found in ReadSettings filename = " + "fenreria.report_failed_trackers");
          } catch (IOException e) {
            Log.e("SerializeObject", "IO Error in ReadSettings filename = " + "fenreria.report_failed_trackers");
          }
          // Content that cannot be parsed leaves s null, so nothing is passed on and the stored
          // URLs are ignored.
          if (ret != null) {
            c.d.c.l gsonBuilder = new c.d.c.l();
            gsonBuilder.c(c.d.c.d_2.LOWER_CASE_WITH_UNDERSCORES);
            c.d.c.k gson = gsonBuilder.a();
            try {
              Object o = gson.e(ret, String[].class);
              s = AppUtils.wrap(String[].class).cast(o);
            } catch (c.d.c.z e) {
              // malformed content is ignored
            }
          }
        }
        if (s != null) {
          emitter.d(s);
        }
        emitter.onComplete();
      }
    };

    new d.a.q.e.a.c_2<>(trackerSource)
      .n(d.a.s.a_2.b())
      .j(d.a.m.a.a_2.a())
      .l(new d.a.p.c_2<String[]>() {
        @Override public void accept(String[] strings) {
          for (String url : strings) {
            if (URLUtil.isNetworkUrl(url))
              pendingUrls.add(url);
          }
          flushPending();
        }
      }, d.a.q.b.a_2.e, d.a.q.b.a_2.c, d.a.q.b.a_2.a());
    // A foreground flush is registered only if AdSdk was initialized before this store was first
    // created.
    AdSdk sdk=AdSdk.getInstance();
    ActivityTracker act=sdk.getActivityTracker();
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

  /**
   * A URL is sent if it has never been seen or is waiting for a retry. Non-network URLs are logged
   * and skipped, never queued. Each sent URL is first recorded as known.
   */
  public void sendTrackers(String[] urls) {
    for (String url : urls) {
      if ( !knownTrackers.contains(url) || pendingUrls.contains(url) )
      {
        if (!URLUtil.isNetworkUrl(url)) {
          AppUtils.log("a", "invalid tracker: " + url);
          continue;
        }
        d_2<Void> addSource = new AddTrackerSource(this,url);
        new d.a.q.e.a.c_2<>(addSource)
          .n(d.a.m.a.a_2.a())
          .l(d.a.q.b.a_2.a(), d.a.q.b.a_2.e, d.a.q.b.a_2.c, d.a.q.b.a_2.a());
        d.a.k request = HttpRequests.request(url, null);
        d.a.q.e.b.a_2 reportRequest = new d.a.q.e.b.a_2<>(request);
        reportRequest.f(SdkUtils.getExecutor())
          .c(d.a.m.a.a_2.a())
          .d(new TrackResponseConsumer(this, url), new d.a.p.c_2<Throwable>() {
            @Override public void accept(Throwable throwable) {
              TrackerStore.this.addPending(url);
              TrackerStore.this.notifyTrackerFailed(url);

            }
          });
      }
    }
  }

  /**
   * Takes a copy of the pending URLs before the list is cleared and the empty list saved, then
   * resends every copied URL.
   */
  public void flushPending() {

    if (pendingUrls.size() == 0) {
      return;
    }
    String[] urls = pendingUrls.toArray(new String[0]);
    int count=urls.length;
    ClearTrackersSource clearTrackers= new ClearTrackersSource(this);

    new d.a.q.e.a.c_2<>(clearTrackers)
      .n(d.a.m.a.a_2.a())
      .j(d.a.s.a_2.b())
      .k(new TrackerSaver(this));
    sendTrackers(urls);
  }

  /**
   * Duplicates are ignored; a new URL is appended and the whole list saved.
   */
  final void addPending(final String url) {
    d_2<String[]> trackerSource = new d_2<String[]>() {
      @Override
      public void a(d.a.c_2<String[]> emitter) {
        if (!pendingUrls.contains(url)) {

          pendingUrls.add(url);
          pendingUrls.size();
          emitter.d(pendingUrls.toArray(new String[pendingUrls.size()]));
          emitter.onComplete();
        }
      }
    };

    new d.a.q.e.a.c_2<>(trackerSource)
        .n(d.a.m.a.a_2.a())
        .j(d.a.s.a_2.b())
        .k(new TrackerSaver(this));
  }

  /**
   * Removes the URL, saves what remains, then flushes again if any URLs are still pending. Errors
   * and the removed result are ignored.
   */
  static void removePending(TrackerStore t, String url) {


    RemoveTrackerSource removeTracker=  new RemoveTrackerSource(t, url);
    new d.a.q.e.a.c_2<>(removeTracker)
      .n(d.a.m.a.a_2.a())
      .j(d.a.s.a_2.b())
      .d(new ThreadLoggingSaver(t))
      .j(d.a.m.a.a_2.a())
      .l(new IgnoreResultConsumer(),
        new ErrorIgnoringConsumer(),
        new PendingFlushAction(t),
        d.a.q.b.a_2.a());
  }

  /**
   * Does nothing before AdSdk has an Application. Each call replaces the whole file with the given
   * array, and write failures are only printed.
   */
  static void saveFailedTrackers(TrackerStore t, String[] to) {

    AdSdk sdk=AdSdk.getInstance();
    Context cxt=sdk.getApplication();
    if(cxt==null)
      return;
    c.d.c.l gsonBuilder = new c.d.c.l();
    gsonBuilder.c(c.d.c.d_2.LOWER_CASE_WITH_UNDERSCORES);
    c.d.c.k gson=gsonBuilder.a();
    String uidString = gson.j(to);

    FileOutputStream outputStream = null;
    OutputStreamWriter outputStreamWriter = null;
    try {
      outputStream = cxt.openFileOutput("fenreria.report_failed_trackers", Context.MODE_PRIVATE);
      outputStreamWriter = new OutputStreamWriter(outputStream);
      outputStreamWriter.write(uidString);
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

  /**
   * Iterates over a copy so listeners can unregister during the callback.
   */
  final void notifyTrackerFailed(String url) {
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
   * When the list goes past 200 entries, the oldest are removed until only 2 remain.
   */
  static void trimKnownTrackers(TrackerStore t) {
    if (t.knownTrackers.size() > 200L) {
      while (t.knownTrackers.size() > 2 ) {
        t.knownTrackers.remove(0);
      }
    }
  }

}
