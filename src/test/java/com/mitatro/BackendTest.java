/*
 * Base for tests that need the HTTP backend. The class setup starts the backend on an ephemeral
 * port and publishes its URL through the backend.url system property. Each test first waits for
 * the start's uploads, and afterwards the shared thread pool is drained and the app's lazily built
 * singletons are nulled or cleared. The helpers read the backend's logged queries and uploads, and
 * poll conditions.
 */
package com.mitatro;

import static org.junit.Assert.fail;

import backend.BackendServer;
import com.money.common.utils.thread.ThreadPool;
import com.ui.ChangeNotifier;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app's own start against the backend stand-in, started in-process on a free port before
 * the app; Robolectric keeps static singletons across tests, so each test leaves them as at first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
   static BackendServer backend;

   @BeforeClass
   public static void startBackend() throws IOException {
      // Port 0 lets the OS choose a free port, and getPort reports the one actually bound.
      backend = new BackendServer(0, "stubs/backend/configs.properties");
      System.setProperty("backend.url", "http://localhost:" + backend.getPort());
   }

   @AfterClass
   public static void stopBackend() {
      backend.stop();
   }

   /** Waits until the start's fetch of config 176 has ended and reported its two statistics. */
   @Before
   public void awaitStart() {
      await(() -> uploader() != null && uploader().queue.size() >= 2);
   }

   @After
   public void resetSingletons() throws InterruptedException {
      ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPool.executor;
      // A zero active count can also be seen between two tasks, so the loop sleeps 50 ms and
      // checks again until the pool stays idle. This keeps a late task from touching singletons
      // after they have been reset.
      do {
         await(() -> pool.getActiveCount() == 0);
         Thread.sleep(50);
      } while (pool.getActiveCount() > 0);
      if (SyncScheduler.instance != null) {
         // The repeating sync task is cancelled without interrupting a run in progress, so it
         // cannot keep firing into the next test's state.
         SyncScheduler.instance.repeat.cancel(false);
      }
      SyncScheduler.instance = null;
      RemoteConfig.instance = null;
      PreferenceStore.cache.clear();
      AppCacheStore.userInfo = null;
      AppCacheStore.configResponse = null;
      LifecycleHub.instance.callbacks.clear();
      ChangeNotifier.instance.listeners.clear();
      DeviceInfo.instance = null;
      // Dot is enabled again because a test turns it off to hold back flushing.
      Dot.instance.enabled = true;
   }

   static StatsUploader uploader() {
      return (StatsUploader) UploadManager.getInstance().uploader;
   }

   static boolean requested(String ids) {
      return backend.configRequests.stream().anyMatch(query -> query.endsWith("&ids=" + ids));
   }

   static long uploadsOf(String kind) {
      return backend.uploads.stream().filter(upload -> upload[0].equals(kind)).count();
   }

   /**
    * Polls every 10 ms for up to 10 s and fails the test on timeout. An interrupt is turned into
    * an AssertionError.
    */
   static void await(BooleanSupplier condition) {
      long end = System.currentTimeMillis() + 10000;
      while (!condition.getAsBoolean()) {
         if (System.currentTimeMillis() > end) {
            fail("condition not met in 10 s");
         }
         try {
            Thread.sleep(10);
         } catch (InterruptedException e) {
            throw new AssertionError(e);
         }
      }
   }
}
