/*
 * Checks UploadManager's fifteen upload methods end to end. Each method queues its bean on the
 * uploader under a kind, flush sends the queue to the backend's stats path in call order, and
 * every callback gets one onSuccess or onFailure. The tests also cover a missing uploader, a flush
 * held back while Dot is disabled, an unreachable server, and the config statistics sent at start.
 */
package com.mitatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mitatro.UploadApi.UploadCallback;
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
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class UploadManagerTest extends BackendTest {
   /**
    * KINDS follows the order in which uploadEachKind calls the methods, and the first test
    * compares it entry by entry with the backend's log.
    */
   static final String[] KINDS = {"shows", "page_events", "clicks", "behavior_event", "logic_requests", "behavior_item", "behavior",
      "behavior_record", "ltv", "urkl", "requests", "fills", "active", "downloads", "installs"};

   static class Counter implements UploadCallback {
      final AtomicInteger successes = new AtomicInteger();
      final AtomicInteger failures = new AtomicInteger();

      @Override
      public void onSuccess() {
         successes.incrementAndGet();
      }

      @Override
      public void onFailure(String message) {
         failures.incrementAndGet();
      }
   }

   static void uploadEachKind(UploadCallback callback) {
      UploadManager uploads = UploadManager.getInstance();
      uploads.uploadShows(Collections.singletonList(new ShowUploadBean()), callback);
      uploads.uploadPageEvents(Collections.singletonList(new PageEventUploadBean()), callback);
      uploads.uploadClicks(Collections.singletonList(new ClickUploadBean()), callback);
      uploads.reportBehaviorEvent(new BehaviorUploadBean(), callback);
      uploads.uploadLogicRequests(Collections.singletonList(new LogicRequestUploadBean()), callback);
      uploads.reportBehaviorItem(new BehaviorUploadBean(), callback);
      uploads.reportBehavior(new BehaviorUploadBean(), callback);
      uploads.reportBehaviorRecord(new BehaviorUploadBean(), callback);
      uploads.uploadLtv(new LtvUploadBean(), callback);
      uploads.uploadUrkl(new URKLUploadBean(), callback);
      uploads.uploadRequests(Collections.singletonList(new RequestUploadBean()), callback);
      uploads.uploadFills(Collections.singletonList(new FillUploadBean()), callback);
      uploads.uploadActive(new ActiveUploadBean(), callback);
      uploads.uploadDownloads(Collections.singletonList(new DownloadUploadBean()), callback);
      uploads.uploadInstalls(Collections.singletonList(new InstallUploadBean()), callback);
   }

   @Test
   public void eachUploadReachesTheStatsServerUnderItsKind() {
      Counter counter = new Counter();
      // Clearing the queue drops the start's pending statistics, so only these fifteen uploads are
      // sent, in call order.
      uploader().queue.clear();
      int before = backend.uploads.size();
      uploadEachKind(counter);
      UploadManager.getInstance().flush();

      await(() -> counter.successes.get() == KINDS.length);
      assertEquals(before + KINDS.length, backend.uploads.size());
      for (int i = 0; i < KINDS.length; i++) {
         assertEquals(KINDS[i], backend.uploads.get(before + i)[0]);
      }
      // A one-item list holding an empty bean is sent as [{}].
      assertEquals("[{}]", backend.uploads.get(before)[1]);
   }

   @Test
   public void withoutAnUploaderEveryUploadFailsAtOnce() {
      Counter counter = new Counter();
      // With a null uploader each call fails through its callback at once, so no await is needed.
      UploadManager.getInstance().uploader = null;
      uploadEachKind(counter);
      UploadManager.getInstance().flush();
      assertEquals(KINDS.length, counter.failures.get());
      assertEquals(0, counter.successes.get());
   }

   @Test
   public void flushWaitsForDotAndFailsEachUploadWhenTheServerIsStopped() throws Exception {
      Counter counter = new Counter();
      // While Dot is disabled flush sends nothing: after 200 ms neither callback has run, even for
      // the empty show list.
      Dot.getInstance().enabled = false;
      UploadManager.getInstance().uploadShows(Collections.emptyList(), counter);
      UploadManager.getInstance().flush();
      Thread.sleep(200);
      assertEquals(0, counter.successes.get() + counter.failures.get());

      // Closing the socket leaves a port that nothing listens on.
      try (ServerSocket socket = new ServerSocket(0)) {
         AppSettings.current.backendUrl = "http://localhost:" + socket.getLocalPort();
      }
      Dot.getInstance().enabled = true;
      UploadManager.getInstance().uploadLtv(new LtvUploadBean(), counter);
      UploadManager.getInstance().flush();
      // Once Dot is enabled, both the held show upload and the ltv upload fail, and the queue is
      // emptied rather than kept.
      await(() -> counter.failures.get() == 2);
      assertEquals(0, counter.successes.get());
      assertTrue(uploader().queue.isEmpty());
   }

   @Test
   public void statisticsOfAConfigFetchArriveAsBehaviorEvents() {
      // The start's statistic for 176 is sent as a behavior_event whose body is the bean's JSON,
      // matched as an exact string.
      UploadManager.getInstance().flush();
      await(() -> backend.uploads.stream().anyMatch(upload -> upload[0].equals("behavior_event")
            && upload[1].equals("{\"event\":\"\",\"values\":{\"\":\"176false\"},\"fails\":[]}")));
   }
}
