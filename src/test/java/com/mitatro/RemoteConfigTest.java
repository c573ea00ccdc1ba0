/*
 * Drives RemoteConfig against the running backend. It covers fetching and caching configs in
 * memory and in an encoded preferences file, per-id broadcasts, reading configs as a given class,
 * item selection by device and launch day, refetching stale configs, and ending failed fetches.
 * Statistics are read back from the uploader's queue as BehaviorUploadBean bodies, so most checks
 * wait for a matching bean rather than a server upload.
 */
package com.mitatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.money.common.service.bean.BehaviorUploadBean;
import com.money.common.util.SceneStatistics;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RemoteConfigTest extends BackendTest {
   /**
    * Two subclasses of the same shape show that a config cached under one class reads as null when
    * asked for as the other, until the caches are cleared.
    */
   public static class SceneConfig extends AdConfig<AdConfig.AdConfigItem> {
   }

   public static class OtherConfig extends AdConfig<AdConfig.AdConfigItem> {
   }

   static class Recorder extends BroadcastReceiver {
      final List<Intent> received = Collections.synchronizedList(new ArrayList<>());

      @Override
      public void onReceive(Context context, Intent intent) {
         received.add(intent);
      }
   }

   static List<BehaviorUploadBean> reported() {
      // The queue is streamed while holding the uploader's monitor, which excludes only code that
      // also synchronizes on it.
      synchronized (uploader()) {
         return uploader().queue.stream().filter(upload -> upload.kind.equals("behavior_event"))
               .map(upload -> (BehaviorUploadBean) upload.body).collect(Collectors.toList());
      }
   }

   static boolean reportedValues(Map<String, String> values) {
      return reported().stream().anyMatch(bean -> bean.values.equals(values));
   }

   static long asked176() {
      return backend.configRequests.stream().filter(query -> query.endsWith("ids=176")).count();
   }

   static AdConfig.AdConfigItem select(String item) {
      // One JSON object is wrapped in brackets so Gson yields a one-item list; selectConfig then
      // returns that item or null.
      List<AdConfig.AdConfigItem> items = new Gson().fromJson("[" + item + "]", new TypeToken<List<AdConfig.AdConfigItem>>() {}.getType());
      return RemoteConfig.selectConfig(items);
   }

   @Test
   public void fetchedConfigsAreCachedBroadcastAndReported() {
      RemoteConfig config = RemoteConfig.getInstance();
      String stored = RuntimeEnvironment.getApplication().getSharedPreferences(RemoteConfig.PREFS_NAME, 0).getString("176", null);
      // The preferences file holds the ValueCodec-encoded config under its bare id, and its
      // decoded text equals the in-memory JSON cache entry.
      assertEquals(config.jsonCache.get().get("176"), ValueCodec.decode(stored));
      assertTrue(ValueCodec.decode(stored).startsWith("{\"items\":[{\"minDay\":1,\"maxDay\":0}]"));
      assertTrue(reportedValues(Collections.singletonMap("", "176false")));

      Recorder one = new Recorder();
      Recorder both = new Recorder();
      config.registerReceiver(300, one);
      // one listens for 300 only, and both for 300 and 301. So a single update bringing both ids
      // gives both two intents, and gives one just the 300 intent.
      config.registerReceivers(both, 300, 301);
      config.addRequestIds(301);
      config.update();
      await(() -> {
         shadowOf(Looper.getMainLooper()).idle();
         return both.received.size() == 2;
      });

      assertEquals("300", one.received.get(0).getAction());
      assertEquals(300, one.received.get(0).getIntExtra(RemoteConfig.EXTRA_ID, 0));
      assertEquals(Collections.singleton("301"), both.received.stream().map(Intent::getAction).filter(a -> !a.equals("300")).collect(Collectors.toSet()));
      assertTrue(ValueCodec.decode(RuntimeEnvironment.getApplication().getSharedPreferences(RemoteConfig.PREFS_NAME, 0).getString("300", "")).contains("[blocked]"));
      await(() -> reportedValues(Collections.singletonMap("", "300false")) && reportedValues(Collections.singletonMap("", "301false")));
   }

   @Test
   public void configsReadAsTheirOwnClassAlsoFromThePreferencesFile() {
      RemoteConfig config = RemoteConfig.getInstance();
      SceneConfig scene = config.getConfig(176, SceneConfig.class);
      assertEquals(SceneConfig.class, scene.getClass());
      assertEquals(1, scene.getItems().size());
      assertNull(config.getConfig(176, OtherConfig.class));

      config.jsonCache.clear();
      config.configCache.clear();
      // With both caches cleared, the config is parsed again from the preferences file, this time
      // as OtherConfig.
      assertEquals(OtherConfig.class, config.getConfig(176, OtherConfig.class).getClass());
      assertEquals(1, config.getConfigList(176, OtherConfig.class).size());
      assertEquals(1, config.getConfigItem(176, OtherConfig.class).getMinDay());

      // An id that was never fetched reads as an empty string and is queued in pendingIds, which
      // then leads to a request for it.
      assertEquals("", config.getConfigJson(999));
      assertTrue(config.pendingIds.contains(999));
      await(() -> requested("999"));
   }

   @Test
   public void selectionDropsItemsByDeviceListsAndDaysSinceTheFirstLaunch() {
      assertNull(RemoteConfig.selectConfig(null));
      assertNull(RemoteConfig.selectConfig(new ArrayList<>()));
      SyncScheduler scheduler = SyncScheduler.getInstance(RuntimeEnvironment.getApplication());
      assertEquals(0, scheduler.getLaunchTime());
      // The test relies on Robolectric reporting robolectric as both brand and model. A whitelist
      // without that value, or a blacklist with it, drops the only item.
      assertNull(select("{\"brandWhitelist\":\"[samsung]\"}"));
      assertTrue(scheduler.getLaunchTime() > 0);
      assertNull(select("{\"brandBlacklist\":\"[robolectric]\"}"));
      assertNull(select("{\"modelWhitelist\":\"[Pixel 9]\"}"));
      assertNull(select("{\"modelBlacklist\":\"[robolectric]\"}"));
      assertNull(select("{\"minDay\":2}"));
      // minDay 2 already failed on launch day. Moving the launch ten days back makes maxDay 5 fail
      // as well.
      scheduler.setLaunchTime(scheduler.getCurrentTime() - 10 * 86400000L);
      assertNull(select("{\"maxDay\":5}"));
      // an item that passes every filter meets the hidden date pattern, so now is null
      assertThrows(NullPointerException.class, () -> select("{\"brandWhitelist\":\"[robolectric]\",\"minDay\":5,\"maxDay\":20}"));

      SceneStatistics.AdStatisticBuilder builder = new SceneStatistics.AdStatisticBuilder().addKeyValue("scene", "300");
      // Filtering out the only item makes pickConfig return null and report one bean with the
      // builder's values and one fail, while the builder's own fails stay empty.
      assertNull(RemoteConfig.pickConfig(new ArrayList<>(Collections.singletonList(new Gson().fromJson("{\"brandBlacklist\":\"[robolectric]\"}", AdConfig.AdConfigItem.class))), builder));
      assertTrue(reported().stream().anyMatch(bean -> bean.values.equals(builder.values) && bean.fails.equals(Collections.singletonList(""))));
      assertTrue(builder.fails.isEmpty());
   }

   @Test
   public void staleConfigsAreFetchedAgain() {
      RemoteConfig config = RemoteConfig.getInstance();
      long asked = asked176();
      // Four minutes old is not stale for refreshIfStale, and one hour old is not stale for the
      // resume hook, since lastUpdateTime stays unchanged. Six minutes and three hours are stale:
      // each adds one request for 176 and resets lastUpdateTime to now.
      long recent = System.currentTimeMillis() - 4 * 60000L;
      config.lastUpdateTime = recent;
      config.refreshIfStale();
      assertEquals(recent, config.lastUpdateTime);
      long hourAgo = System.currentTimeMillis() - 60 * 60000L;
      config.lastUpdateTime = hourAgo;
      LifecycleHub.getInstance().onActivityResumed(null);
      assertEquals(hourAgo, config.lastUpdateTime);

      config.lastUpdateTime = System.currentTimeMillis() - 6 * 60000L;
      config.refreshIfStale();
      await(() -> asked176() == asked + 1);
      config.lastUpdateTime = System.currentTimeMillis() - 3 * 60 * 60000L;
      LifecycleHub.getInstance().onActivityResumed(null);
      await(() -> asked176() == asked + 2);
      assertEquals(System.currentTimeMillis(), config.lastUpdateTime, 1000);

      // A 100 ms interval makes the repeating sync fetch 176 at least twice more within the 10 s
      // await.
      SyncScheduler.getInstance(RuntimeEnvironment.getApplication()).setInterval(100);
      await(() -> asked176() >= asked + 4);
   }

   @Test
   public void failedRequestsEndThroughOnErrorAndFreeTheNextRequest() throws IOException {
      RemoteConfig config = RemoteConfig.getInstance();
      String url = AppSettings.current.backendUrl;
      int stoppedPort;
      // The closed socket leaves a port that refuses connections, and the /missing prefix leads to
      // a path the backend does not serve. Each failure must clear isUpdating and report a bean
      // with exactly one fail.
      try (ServerSocket socket = new ServerSocket(0)) {
         stoppedPort = socket.getLocalPort();
      }
      for (String broken : new String[] {"http://localhost:" + stoppedPort, url + "/missing"}) {
         AppSettings.current.backendUrl = broken;
         uploader().queue.clear();
         config.fetchConfigs(true, 300);
         await(() -> !config.isUpdating && reported().stream().anyMatch(bean -> bean.fails.size() == 1));
      }

      // with no network the request is not sent, and ends through onError all the same
      ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo network = connectivity.getActiveNetworkInfo();
      shadowOf(connectivity).setActiveNetworkInfo(null);
      // The await requires TempStore to still read 300:2 after the fetch ends with no network.
      TempStore.set("300:2");
      config.fetchConfigs(true, 300);
      await(() -> !config.isUpdating && "300:2".equals(TempStore.get()));
      shadowOf(connectivity).setActiveNetworkInfo(network);

      AppSettings.current.backendUrl = url;
      // A fetch for 301 going out after the URL is restored shows that the failures above left
      // isUpdating clear.
      config.fetchConfigs(false, 301);
      await(() -> requested("301"));
   }
}
