/*
 * Checks what the app's start leaves behind under Robolectric, and how later lifecycle and
 * connectivity events reach the config and upload code. Each test extends BackendTest, so the
 * backend is already running and the start's fetch and its two statistics have been awaited before
 * the body runs. Counts are taken before each event and compared after it.
 */
package com.mitatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends BackendTest {
   @Test
   public void theAppStartsFromItsManifestAndAsksForConfig176() {
      Application app = RuntimeEnvironment.getApplication();
      assertTrue(app instanceof MainApplication);
      assertSame(app, AppContextHolder.getContext());
      assertTrue(UploadManager.getInstance().uploader instanceof StatsUploader);
      assertEquals("mitatro", RemoteConfig.getInstance().sceneId);
      // The query is matched as a whole string, so a change in parameter order or in the first
      // version sent breaks this check.
      assertTrue(backend.configRequests.contains("scene=mitatro&version=0&force=true&ids=176"));
   }

   @Test
   public void anActivityResumeRunsEveryRegisteredCallback() {
      AtomicInteger runs = new AtomicInteger();
      LifecycleHub.getInstance().register(runs::incrementAndGet);
      // A last update time of 0 makes the config stale, so the resume must add exactly one config
      // request. The counts are taken before setup so that the await compares differences.
      RemoteConfig.getInstance().lastUpdateTime = 0;
      int asked = backend.configRequests.size();
      long reported = uploadsOf("behavior_event");

      Robolectric.buildActivity(Activity.class).setup();

      assertEquals(1, runs.get());
      // RemoteConfig's resume task fetches the stale config 176, the start's callback flushes uploads
      await(() -> backend.configRequests.size() == asked + 1 && uploadsOf("behavior_event") == reported + 2);
   }

   @Test
   public void aConnectivityChangeFetchesThePendingIdsOnlyWithANetwork() {
      Application app = RuntimeEnvironment.getApplication();
      ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo network = connectivity.getActiveNetworkInfo();
      RemoteConfig.getInstance().addRequestIds(301);
      // With no active network the broadcast must not start a fetch. Idling the main looper
      // delivers the broadcast before isUpdating is checked.
      shadowOf(connectivity).setActiveNetworkInfo(null);
      app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
      shadowOf(Looper.getMainLooper()).idle();
      assertFalse(RemoteConfig.getInstance().isUpdating);

      // Putting back the original network info lets the second broadcast send the pending id 301.
      shadowOf(connectivity).setActiveNetworkInfo(network);
      app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
      shadowOf(Looper.getMainLooper()).idle();
      await(() -> requested("301"));
   }

   @Test
   public void refreshTaskRunsTheRegisteredTasksAtOnce() {
      AtomicInteger runs = new AtomicInteger();
      LifecycleHub.getInstance().register(runs::incrementAndGet);

      // refreshTask runs the registered callbacks synchronously, so the count is asserted without
      // waiting.
      AppCacheStore.refreshTask();

      assertEquals(1, runs.get());
   }
}
