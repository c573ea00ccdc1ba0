/*
 * Implements UploadService by deferring: every upload method only records its kind, body and
 * callback. flush sends a snapshot of the queue on a pool thread, posting each body as JSON
 * through SyncScheduler.call and telling its callback the result. MainApplication installs it as
 * UploadManager's uploader and flushes it on each activity resume. The queue is the one shared
 * state; enqueue and the snapshot take this object's lock, so uploads may come from any thread. A
 * failed upload is not queued again.
 */
package com.mitatro;

import com.google.gson.Gson;
import com.mitatro.UploadApi.UploadCallback;
import com.mitatro.UploadApi.UploadService;
import com.money.common.service.bean.ActiveUploadBean;
import com.money.common.service.bean.BehaviorUploadBean;
import com.money.common.service.bean.ClickUploadBean;
import com.money.common.service.bean.DownloadUploadBean;
import com.money.common.service.bean.FillUploadBean;
import com.money.common.service.bean.InstallUploadBean;
import com.money.common.service.bean.LogicRequestUploadBean;
import com.money.common.service.bean.LtvUploadBean;
import com.money.common.service.bean.PageEventUploadBean;
import com.money.common.service.bean.RequestUploadBean;
import com.money.common.service.bean.ShowUploadBean;
import com.money.common.service.bean.URKLUploadBean;
import com.money.common.utils.thread.ThreadPool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The UploadService of the app: queues each upload, and flush() sends the queue to the stats
 * server, one POST to /stats/KIND with the upload as JSON each, and answers each callback.
 */
public class StatsUploader implements UploadService {
   /**
    * Guarded by this object's lock; read and changed only inside enqueue and inside flush's
    * synchronized block.
    */
   public final List<Pending> queue = new ArrayList<>();

   /**
    * Because it shares the lock with flush's snapshot, an upload added during a flush lands in
    * that batch or the next one, never between the copy and the clear.
    */
   public synchronized void enqueue(String kind, Object body, UploadCallback callback) {
      this.queue.add(new Pending(kind, body, callback));
   }

   @Override
   public void flush() {
      final List<Pending> pending;
      synchronized (this) {
         // The copy and the clear happen under one lock, so the network work below runs without
         // holding it; uploads that arrive meanwhile wait for the next flush.
         pending = new ArrayList<>(this.queue);
         this.queue.clear();
      }

      // HTTP runs off the calling thread. For the resume callback that thread is the main thread,
      // where Android forbids network access.
      ThreadPool.runOnNonUIThread(new Runnable() {
         @Override
         public void run() {
            Gson gson = new Gson();
            // Uploads go out one after another in queue order, and a failure on one does not stop
            // the rest.
            for (Pending upload : pending) {
               try {
                  // The kind becomes the last path segment, so uploadClicks sends a POST to
                  // /stats/clicks with the list as a JSON array. call throws IOException on any
                  // answer but 200.
                  SyncScheduler.getInstance(AppContextHolder.getContext()).call("POST", "/stats/" + upload.kind, gson.toJson(upload.body));
                  // Callbacks run on the pool thread, not on the thread that queued the upload.
                  upload.callback.onSuccess();
               } catch (IOException e) {
                  // The message is the exception's toString, for example java.io.IOException: HTTP
                  // 500 from /stats/clicks.
                  upload.callback.onFailure(e.toString());
               }
            }
         }
      });
   }

   /**
    * Each upload method below only queues. Its kind string names the endpoint, and a list body is
    * sent whole as one request.
    */
   @Override
   public void uploadShows(List<ShowUploadBean> shows, UploadCallback callback) {
      this.enqueue("shows", shows, callback);
   }

   @Override
   public void uploadPageEvents(List<PageEventUploadBean> pageEvents, UploadCallback callback) {
      this.enqueue("page_events", pageEvents, callback);
   }

   @Override
   public void uploadClicks(List<ClickUploadBean> clicks, UploadCallback callback) {
      this.enqueue("clicks", clicks, callback);
   }

   @Override
   public void reportBehaviorEvent(BehaviorUploadBean behaviorUploadBean, UploadCallback callback) {
      this.enqueue("behavior_event", behaviorUploadBean, callback);
   }

   @Override
   public void uploadLogicRequests(List<LogicRequestUploadBean> logicRequestUploadBeans, UploadCallback callback) {
      this.enqueue("logic_requests", logicRequestUploadBeans, callback);
   }

   @Override
   public void reportBehaviorItem(BehaviorUploadBean behaviorUploadBean, UploadCallback callback) {
      this.enqueue("behavior_item", behaviorUploadBean, callback);
   }

   @Override
   public void reportBehavior(BehaviorUploadBean behaviorUploadBean, UploadCallback callback) {
      this.enqueue("behavior", behaviorUploadBean, callback);
   }

   @Override
   public void reportBehaviorRecord(BehaviorUploadBean behaviorUploadBean, UploadCallback callback) {
      this.enqueue("behavior_record", behaviorUploadBean, callback);
   }

   @Override
   public void uploadLtv(LtvUploadBean ltvUploadBean, UploadCallback callback) {
      this.enqueue("ltv", ltvUploadBean, callback);
   }

   @Override
   public void uploadUrkl(URKLUploadBean urklUploadBean, UploadCallback callback) {
      this.enqueue("urkl", urklUploadBean, callback);
   }

   @Override
   public void uploadRequests(List<RequestUploadBean> requests, UploadCallback callback) {
      this.enqueue("requests", requests, callback);
   }

   @Override
   public void uploadFills(List<FillUploadBean> fills, UploadCallback callback) {
      this.enqueue("fills", fills, callback);
   }

   @Override
   public void uploadActive(ActiveUploadBean activeUploadBean, UploadCallback callback) {
      this.enqueue("active", activeUploadBean, callback);
   }

   @Override
   public void uploadDownloads(List<DownloadUploadBean> downloads, UploadCallback callback) {
      this.enqueue("downloads", downloads, callback);
   }

   @Override
   public void uploadInstalls(List<InstallUploadBean> installs, UploadCallback callback) {
      this.enqueue("installs", installs, callback);
   }

   /**
    * One queued upload, unchanged once made.
    */
   public static class Pending {
      public final String kind;
      public final Object body;
      public final UploadCallback callback;

      public Pending(String kind, Object body, UploadCallback callback) {
         this.kind = kind;
         this.body = body;
         this.callback = callback;
      }
   }
}
