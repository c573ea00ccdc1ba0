/*
 * Lazily made singleton tied to the application context. enqueue remembers the request as
 * lastRequest and sends it on the pool. send asks the backend with a GET and answers the request's
 * callback. call performs every HTTP exchange, StatsUploader's included, and records the server's
 * Date header against the elapsed-realtime clock for getCurrentTime. setInterval repeats
 * lastRequest on a timer thread of its own.
 */
package com.mitatro;

import android.content.Context;
import android.os.SystemClock;

import com.money.common.utils.thread.ThreadPool;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.ArrayUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the backend named by AppSettings: sends config requests, keeps the server's clock and
 * the first launch time, and sends the last request again at an interval.
 */
public class SyncScheduler {
   public static SyncScheduler instance;
   public Context context;
   /**
    * The request the timer repeats; each enqueue replaces it.
    */
   public ConfigRequest lastRequest;
   /**
    * serverTime and serverTimeElapsed are written together under this object's lock, so
    * getCurrentTime never mixes readings from two answers.
    */
   public long serverTime;
   public long serverTimeElapsed;
   public ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
   public ScheduledFuture<?> repeat;

   public SyncScheduler(Context context) {
      this.context = context;
   }

   public static synchronized SyncScheduler getInstance(Context context) {
      if (instance == null) {
         // The application context is kept so the singleton holds no activity; the context passed
         // to later calls is ignored.
         instance = new SyncScheduler(context.getApplicationContext());
      }

      return instance;
   }

   public void enqueue(final ConfigRequest request) {
      // Set before the send is queued, so a timer tick that fires meanwhile already repeats this
      // request.
      this.lastRequest = request;
      ThreadPool.runOnNonUIThread(new Runnable() {
         @Override
         public void run() {
            SyncScheduler.this.send(request);
         }
      });
   }

   /**
    * Asks the config server for the request's ids and answers its callback.
    */
   public void send(ConfigRequest request) {
      JSONObject response;
      try {
         // Only the scene needs encoding, since version, force and ids are numbers and booleans.
         // Scene mitatro, version 12 and ids {3, 7} give
         // /config?scene=mitatro&version=12&force=false&ids=3,7.
         String path = "/config?scene=" + URLEncoder.encode(request.sceneId, "UTF-8") + "&version=" + request.version
               + "&force=" + request.force + "&ids=" + ArrayUtil.join(request.ids, ",");
         response = new JSONObject(this.call("GET", path, null));
      } catch (IOException | JSONException e) {
         // Network failures, answers other than 200 and bodies that are not a JSON object all end
         // here, and onSuccess is then skipped.
         request.callback.onError(new RequestError(e.toString()));
         return;
      }

      // Outside the try, so an exception thrown by onSuccess is not turned into a call to onError.
      request.callback.onSuccess(response);
   }

   /**
    * One HTTP exchange with the backend; an answer other than 200 is an IOException.
    */
   public String call(String method, String path, String body) throws IOException {
      // The path is appended to backendUrl as given, so it must start with a slash and carry its
      // own query.
      HttpURLConnection connection = (HttpURLConnection) new URL(AppSettings.getInstance().backendUrl + path).openConnection();
      try {
         connection.setRequestMethod(method);
         if (body != null) {
            // Output is switched on only when there is a body, so the GET calls from send write
            // nothing.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // The stream is closed before the response is read.
            try (OutputStream out = connection.getOutputStream()) {
               out.write(body.getBytes(StandardCharsets.UTF_8));
            }
         }

         // Sends the request and blocks until the status line arrives.
         int code = connection.getResponseCode();
         // getDate is 0 when there is no Date header. The clock is updated even for error answers,
         // because they carry the server's time too.
         if (connection.getDate() > 0) {
            synchronized (this) {
               this.serverTime = connection.getDate();
               // Elapsed realtime keeps counting during sleep and ignores changes to the wall
               // clock, so the extrapolated server time stays right when the user changes the
               // device clock.
               this.serverTimeElapsed = SystemClock.elapsedRealtime();
            }
         }

         if (code != HttpURLConnection.HTTP_OK) {
            // The message names the code and the path, for example HTTP 404 from /stats/clicks.
            throw new IOException("HTTP " + code + " from " + path);
         }

         return IoUtil.read(connection.getInputStream(), StandardCharsets.UTF_8);
      } finally {
         // Runs on every path, including the thrown IOException.
         connection.disconnect();
      }
   }

   /**
    * The server's clock from its last answer plus the time since, or 0 before any answer.
    */
   public synchronized long getCurrentTime() {
      // Example: serverTime 1000000 recorded at elapsed 5000 and read at elapsed 8000 gives
      // 1003000.
      return this.serverTime <= 0 ? 0 : this.serverTime + SystemClock.elapsedRealtime() - this.serverTimeElapsed;
   }

   public long getLaunchTime() {
      // Kept in the PreferenceStore named SyncScheduler under launch_time; it reads 0 until
      // setLaunchTime runs.
      return PreferenceStore.getInstance(this.context, "SyncScheduler").getLong("launch_time", 0L);
   }

   public void setLaunchTime(long launchTime) {
      PreferenceStore.getInstance(this.context, "SyncScheduler").putLong("launch_time", launchTime);
   }

   /**
    * Sends the last request again every interval milliseconds.
    */
   public synchronized void setInterval(long interval) {
      // Only one schedule is kept: the old one is cancelled without interrupting a tick that is
      // already running.
      if (this.repeat != null) {
         this.repeat.cancel(false);
      }

      // The first repeat comes one interval after the call, not at once, and an interval of zero
      // or less makes scheduleAtFixedRate throw IllegalArgumentException. The tick only enqueues,
      // so the HTTP call runs on the pool rather than on the timer thread.
      this.repeat = this.timer.scheduleAtFixedRate(new Runnable() {
         @Override
         public void run() {
            // Read once into a local, so a concurrent enqueue cannot change it between the null
            // check and the send.
            ConfigRequest request = SyncScheduler.this.lastRequest;
            if (request != null) {
               SyncScheduler.this.enqueue(request);
            }
         }
      }, interval, interval, TimeUnit.MILLISECONDS);
   }
}
