/*
 * Keeps remote configuration JSON keyed by numeric id and turns it into typed AdConfig objects.
 * Entries are fetched over the network, held in soft in-memory caches and persisted encoded in
 * SharedPreferences. Readers call getConfig; when neither cache nor prefs has the id, it is queued
 * in pendingIds and update hands every queued id to fetchConfigs. The response goes to
 * parseConfigs when 176 is the only id requested, and to parseScenes otherwise; both cache each
 * entry and record per-id success flags. init must run first, because sendRequest fails every
 * request while sceneId is empty.
 */
package com.mitatro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.money.common.util.SceneStatistics;
import com.money.common.utils.thread.ThreadPool;
import com.ui.ChangeNotifier;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used as a lazily created singleton through getInstance. Its public fields are shared by the
 * request callbacks, the lifecycle tasks and readers, while the synchronized methods cover
 * fetching, JSON lookup and queueing.
 */
@SuppressWarnings("unchecked")
public class RemoteConfig {

    public static final String STATS_KEY = StringDecoder.decode("");
    public static final String EXTRA_RESULT = StringDecoder.decode("");
    public static final String EXTRA_ID = StringDecoder.decode("");

    public static final String LAST_UPDATE_KEY = StringDecoder.decode("");
    public static final String VERSION_KEY = StringDecoder.decode("");
    public static final String INTERVAL_KEY = StringDecoder.decode("");
    public static final String PREFS_NAME = StringDecoder.decode("");
    public static final String ITEMS_KEY = StringDecoder.decode("");
    /**
     * Every stored config key is KEY_PREFIX followed by the decimal id; parseConfigs, parseScenes
     * and parseKeyId strip the prefix to get the id back.
     */
    public static final String KEY_PREFIX;

    static {
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        KEY_PREFIX = StringDecoder.decode("");
    }

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    public static volatile RemoteConfig instance;
    /**
     * Ids waiting to be requested, added on cache misses in getConfigJson, by addRequestIds and by
     * registerReceiver. Nothing in this class removes ids, so each update re-requests every id
     * queued so far.
     */
    public Set<Integer> pendingIds = new HashSet<>();
    /**
     * Id-to-version pairs from the latest parseScenes run; saveSceneVersions writes them to
     * ConfigStorage.
     */
    public Map<Integer, Integer> sceneVersions = new HashMap<>();
    /**
     * Maps the full prefixed key to raw JSON. Being soft, it can be cleared by the garbage
     * collector at any time, so cacheConfig and getConfigJson recreate or bypass it when get()
     * returns null.
     */
    @NonNull
    public SoftReference<Map<String, String>> jsonCache = new SoftReference<>(null);
    /**
     * Parsed objects by numeric id. cacheConfig only refreshes entries already present here, so a
     * typed object first appears when getConfig parses it.
     */
    @NonNull
    public SoftReference<SparseArray<AdConfig>> configCache = new SoftReference<>(null);
    /**
     * Set when a fetch starts and cleared in either callback; while it is true, non-forced fetches
     * return at once.
     */
    public boolean isUpdating = false;
    /**
     * Milliseconds of the last forced fetch of 176, restored from prefs in init.
     */
    public long lastUpdateTime;
    /**
     * Milliseconds; defaults to 4 hours in init and is replaced by the server's interval in
     * minutes times 60000.
     */
    public long refreshInterval;
    public String sceneId;
    public int appVersion;
    public Context context;

    public RemoteConfig() {
        // The context is used for prefs, local broadcasts, the scheduler and debug toasts.
        context = AppContextHolder.getContext();
    }

    public static RemoteConfig getInstance() {
        if (instance == null) {
            synchronized (RemoteConfig.class) {
                if (instance == null) instance = new RemoteConfig();
            }
        }
        return instance;
    }

    /**
     * 300000 ms is 5 minutes. The time is recorded when the request is sent rather than on
     * success, so a failed fetch still waits another 5 minutes before the next attempt.
     */
    public void refreshIfStale() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastUpdateTime > 300000L) {
            fetchConfigs(true, 176);
            lastUpdateTime = currentTime;
            PrefsStore.getInstance().putLong(LAST_UPDATE_KEY, currentTime);
        }
    }

    /**
     * Clears the TempStore value before requesting and keeps the old one so that onError can
     * restore it; on success, only parseScenes writes a new value. The callbacks capture ids for
     * per-id statistics and may run after this method's lock has been released.
     */
    public final synchronized void fetchConfigs(boolean force, final int... ids) {
        // A running request is only superseded by a forced one
        if (!force && isUpdating) return;
        final String old = TempStore.get();
        TempStore.set("");
        isUpdating = true;
        Logger.log(STATS_KEY, StringDecoder.decode(""));
        requestConfig(new RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
                if (AppSettings.current.isDebug() || DebugMode.isEnabled()) {
                    DebugLogger.log(StringDecoder.decode(""), StringDecoder.decode("") + (response != null ? response.toString() : StringDecoder.decode("")));
                }

                // Ids that are absent from the response never get an entry, so flags.get reports
                // them as false.
                SparseBooleanArray flags = new SparseBooleanArray(ids.length);
                if (response != null) {
                    // Route by request shape: fetchConfigs(true, 176) goes to parseConfigs, while
                    // fetchConfigs(false, 176, 5) or any other set goes to parseScenes followed by
                    // saveSceneVersions.
                    if (ids.length == 1 && ids[0] == 176) {
                        parseConfigs(response, flags);
                    } else {
                        parseScenes(response, flags);
                        saveSceneVersions();
                    }
                }

                isUpdating = false;

                // One statistic per requested id, carrying its success flag.
                for (int id : ids) {
                    SceneStatistics.AdStatisticBuilder statistic = new SceneStatistics.AdStatisticBuilder();
                    Boolean success = flags.get(id);
                    statistic.addKeyValue(StringDecoder.decode(""), id + StringDecoder.decode("") + success).statistic(StringDecoder.decode(""));
                }

                // Records in prefs that a fetch has succeeded; the error path reads this flag for
                // its own statistic.
                PrefsStore.getInstance().putBoolean(StringDecoder.decode(""), true);
                SceneStatistics.AdStatisticBuilder statistic = new SceneStatistics.AdStatisticBuilder();
                statistic.addKeyValue(StringDecoder.decode(""), StringDecoder.decode("")).statistic(StringDecoder.decode(""));
            }

            @Override
            public void onError(RequestError error) {
                Logger.log(StringDecoder.decode(""), error.getMessage());
                isUpdating = false;

                for (int id : ids) {
                    SceneStatistics.AdStatisticBuilder statistic = new SceneStatistics.AdStatisticBuilder();
                    statistic.addKeyValue(StringDecoder.decode(""), id + StringDecoder.decode("")).addFail(error.getMessage()).statistic(StringDecoder.decode(""));
                }

                // Puts back the value cleared at the start so that a failed fetch does not lose
                // it.
                TempStore.set(old);
                boolean hasUpdated = PrefsStore.getInstance().getBoolean(StringDecoder.decode(""), false);
                SceneStatistics.AdStatisticBuilder statistic = new SceneStatistics.AdStatisticBuilder();
                statistic.addKeyValue(StringDecoder.decode(""), StringDecoder.decode("") + hasUpdated).statistic(StringDecoder.decode(""));
            }
        }, force, ids);
    }

    /**
     * The action is a fixed prefix plus the id; parseId reverses this for receivers.
     */
    public static String getActionName(int configId) {
        return StringDecoder.decode("") + configId;
    }

    public final String getConfigKey(int configId) {
        return KEY_PREFIX + configId;
    }

    /**
     * Walks every response key with KEY_PREFIX, stamps the entry with the response timestamp, then
     * caches and persists it before checking its items. Only the first item is read for version
     * and interval. Each key has its own try block, so one malformed entry does not stop the rest;
     * in debug builds the exception is shown as a toast.
     */
    public final void parseConfigs(@NonNull JSONObject response, SparseBooleanArray flags) {
        String timestamp = response.optString(StringDecoder.decode(""), "");
        for (Iterator<String> iter = response.keys(); iter.hasNext(); ) {
            String key = iter.next();
            if (!key.startsWith(KEY_PREFIX)) continue;
            try {
                JSONObject object = response.optJSONObject(key);
                if (object == null) continue;
                // The timestamp is copied into each stored entry and defaults to an empty string
                // when the response has none.
                object.put(StringDecoder.decode(""), timestamp);

                String json = object.toString();
                cacheConfig(key, json, true);

                // A prefixed key with a non-numeric tail throws here after its JSON was already
                // cached; the catch below handles it.
                int id = Integer.parseInt(key.substring(KEY_PREFIX.length()));
                JSONArray items = object.optJSONArray(ITEMS_KEY);
                // An entry without items is still cached but is flagged as failed.
                if (items == null || items.length() == 0) {
                    flags.put(id, false);
                    continue;
                }
                flags.put(id, true);

                int sceneId = object.optInt(StringDecoder.decode(""));

                JSONObject firstItem = items.optJSONObject(0);
                if (firstItem != null) {
                    int version = firstItem.optInt(StringDecoder.decode(""), 0);

                    int interval = firstItem.optInt(StringDecoder.decode(""), 0);
                    if (interval > 0) {
                        // interval is given in minutes
                        refreshInterval = interval * 60000L;
                        PrefsStore.getInstance().putLong(INTERVAL_KEY, refreshInterval);
                        SyncScheduler.getInstance(context).setInterval(refreshInterval);
                    }

                    // A stored value of -1 means no version has been seen yet. Stored 3 and server
                    // 4 stores 4 and calls update(true); stored -1 and server 4 only stores 4,
                    // with no extra fetch.
                    int old = PrefsStore.getInstance().getInt(VERSION_KEY, -1);
                    if (version > old) {
                        PrefsStore.getInstance().putInt(VERSION_KEY, version);
                        if (-1 != old) {
                            update(true);
                        }
                    }
                }

                // The scene id is recorded even when the first item is null, but not for entries
                // that were skipped for having no items.
                ConfigStorage.put(StringDecoder.decode("") + id, String.valueOf(sceneId));
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugMode.isEnabled() || AppSettings.current.isDebug()) {
                    Toast toast = Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                }
            }
        }
    }

    /**
     * Like parseConfigs, but each entry's JSON is also broadcast to local receivers, and the
     * versions are collected into sceneVersions and a delimited id/version string. When that
     * string is non-empty, it is stored in TempStore and a user-info event is sent.
     */
    public final void parseScenes(@NonNull JSONObject response, SparseBooleanArray flags) {
        String timestamp = response.optString(StringDecoder.decode(""), "");
        StringBuilder builder = new StringBuilder();
        // Cleared so that saveSceneVersions, called right after, writes only this response's
        // versions.
        sceneVersions.clear();
        for (Iterator<String> iter = response.keys(); iter.hasNext(); ) {
            String key = iter.next();
            if (!key.startsWith(KEY_PREFIX)) continue;
            try {
                JSONObject object = response.optJSONObject(key);
                if (object == null) continue;
                object.put(StringDecoder.decode(""), timestamp);

                String json = object.toString();
                cacheConfig(key, json, true);

                int id = Integer.parseInt(key.substring(KEY_PREFIX.length()));
                // The broadcast happens before the items check, so receivers also hear about
                // entries with no items.
                broadcastResult(id, json);

                JSONArray items = object.optJSONArray(ITEMS_KEY);
                if (items == null || items.length() == 0) {
                    flags.put(id, false);
                    continue;
                }
                flags.put(id, true);
                int sceneId = object.optInt(StringDecoder.decode(""));
                int version = object.optInt(StringDecoder.decode(""));
                sceneId = items.optJSONObject(0) != null ? items.optJSONObject(0).optInt(StringDecoder.decode("")) : 0;
                sceneVersions.put(id, version);
                builder.append(id).append(StringDecoder.decode("")).append(version).append(StringDecoder.decode(""));
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugMode.isEnabled() || AppSettings.current.isDebug()) {
                    Toast toast = Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                }
            }
        }

        // The builder stays empty when no entry had items; TempStore then keeps the empty value
        // fetchConfigs set.
        if (!TextUtils.isEmpty(builder)) {
            TempStore.set(builder.toString());
            EventSender.getInstance().send(AppSettings.getInstance().getUserInfo());
        }
    }

    /**
     * Writes the raw JSON to the soft map, refreshes an existing typed object for the id, and
     * persists the encoded JSON only when update is true. getConfigJson passes false because its
     * JSON came from prefs.
     */
    public final void cacheConfig(String key, String json, boolean update) {
        Map<String, String> cache = jsonCache.get();
        if (cache == null) {
            jsonCache = new SoftReference<Map<String, String>>(cache = new HashMap<>());
        }
        cache.put(key, json);

        SparseArray<AdConfig> configCache = this.configCache.get();
        // parseKeyId returns 0 for a key it cannot parse, so such keys are never refreshed in
        // configCache.
        int id = parseKeyId(key);
        if (id != 0 && configCache != null) {
            AdConfig old = configCache.get(id);
            if (old != null) {
                // Re-parsing with the old object's class keeps the type that getConfig callers
                // asked for; if parsing returns null, the old object stays.
                AdConfig config = AdConfig.parse(id, json, old.getClass());
                if (config != null) {
                    configCache.put(id, config);
                }
            }
        }
        if (update) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, ValueCodec.encode(json)).apply();
        }
    }

    /**
     * Each id is stored under a prefixed key with its version as a string. Called after
     * parseScenes and on every PeriodicRefreshTask event.
     */
    public final void saveSceneVersions() {
        Map<String, String> versionMap = new HashMap<>();
        for (Map.Entry<Integer, Integer> entry : sceneVersions.entrySet()) {
            Integer key = entry.getKey();
            Integer value = entry.getValue();
            versionMap.put(StringDecoder.decode("") + key, String.valueOf(value));
        }
        ConfigStorage.putAll(versionMap);
    }

    /**
     * Uses LocalBroadcastManager, so only receivers registered in this process through
     * registerReceiver or registerReceivers get the result.
     */
    public final void broadcastResult(int id, String json) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(getActionName(id));
        intent.putExtra(EXTRA_RESULT, json);
        intent.putExtra(EXTRA_ID, id);
        manager.sendBroadcast(intent);
    }

    /**
     * Checks configCache first, then parses the JSON from getConfigJson. A miss there returns an
     * empty string, which leaves config null and has already queued a fetch.
     */
    @Nullable
    public <T extends AdConfig> T getConfig(int key, @NonNull Class<T> clazz) {
        SparseArray<AdConfig> configCache = this.configCache.get();
        if (configCache == null) {
            configCache = new SparseArray<>();
            this.configCache = new SoftReference<SparseArray<AdConfig>>(configCache);
        }
        AdConfig config = configCache.get(key);
        if (config == null) {
            String json = getConfigJson(key);
            if (!TextUtils.isEmpty(json)) {
                config = AdConfig.parse(key, json, clazz);
                if (config != null) configCache.put(key, config);
            }
        }
        // One id is bound to one class while the cache lives: if Foo is cached for an id, asking
        // for Bar with that id returns null.
        if (config != null && !TextUtils.equals(config.getClass().getName(), clazz.getName())) return null;
        return (T) config;
    }

    @Nullable
    public <TConfig extends AdConfig.AdConfigItem, T extends AdConfig<TConfig>> List<TConfig> getConfigList(int key, @NonNull Class<T> clazz) {
        AdConfig<TConfig> config = getConfig(key, clazz);
        return config != null ? config.getItems() : null;
    }

    @Nullable
    public <TConfig extends AdConfig.AdConfigItem, T extends AdConfig<TConfig>> TConfig getConfigItem(int key, @NonNull Class<T> clazz) {
        AdConfig<TConfig> config = getConfig(key, clazz);
        return config != null ? config.getItem() : null;
    }

    /**
     * Looks up memory, then decoded prefs, and otherwise queues the id, starts a non-forced update
     * and returns "". It never returns null, and the fetch is skipped if one is already running.
     */
    @Deprecated
    @NonNull
    public synchronized String getConfigJson(int key) {
        String id = getConfigKey(key);
        String json;
        Map<String, String> jsonCache = this.jsonCache.get();
        if (jsonCache != null && (json = jsonCache.get(id)) != null) {
            return json;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stored = prefs.getString(id, null);
        json = null;
        // Only non-empty stored values are decoded; a null decode result falls through to the
        // fetch path.
        if (!TextUtils.isEmpty(stored)) json = ValueCodec.decode(stored);
        if (json != null) {
            cacheConfig(id, json, false);
            return json;
        }

        if (!pendingIds.contains(key)) {
            pendingIds.add(key);
        }
        update();
        return "";
    }

    /**
     * Null or empty varargs are ignored; duplicate ids collapse because pendingIds is a set.
     */
    public synchronized void addRequestIds(int... ids) {
        if (ids != null && ids.length > 0) {
            for (int id : ids) {
                pendingIds.add(id);
            }
        }
    }

    public void update() {
        update(false);
    }

    /**
     * Copies the set into an array in the set's iteration order; an empty set sends no request.
     */
    public synchronized void update(boolean force) {
        if (pendingIds.size() == 0) return;
        int[] ids = new int[pendingIds.size()];
        int i = 0;
        for (Integer id : pendingIds) {
            ids[i] = id;
            i++;
        }
        fetchConfigs(force, ids);
    }

    /**
     * Queues the id but does not fetch it; the fetch happens on the next update.
     */
    public void registerReceiver(int configId, BroadcastReceiver receiver) {
        addRequestIds(configId);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(AppContextHolder.getContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction(getActionName(configId));
        manager.registerReceiver(receiver, filter);
    }

    /**
     * Unlike registerReceiver, this does not queue the ids for fetching.
     */
    public void registerReceivers(BroadcastReceiver receiver, int configId, int... ids) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(AppContextHolder.getContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction(getActionName(configId));
        for (int id : ids) {
            filter.addAction(getActionName(id));
        }
        manager.registerReceiver(receiver, filter);
    }

    /**
     * Sets sceneId and appVersion, which sendRequest needs, and restores the last fetch time and
     * the interval. Registering the lifecycle tasks and the first fetches run off the UI thread,
     * and a change listener re-runs update whenever the network is connected.
     */
    public void init(String sceneId, int version, int... ids) {
        this.sceneId = sceneId;
        this.appVersion = version;
        lastUpdateTime = PrefsStore.getInstance().getLong(LAST_UPDATE_KEY, 0L);
        // 4 * 60 * 60 * 1000 is 14,400,000 ms, used until the server sends an interval.
        refreshInterval = PrefsStore.getInstance().getLong(INTERVAL_KEY, 4 * 60 * 60 * 1000L);
        SyncScheduler.getInstance(context).setInterval(refreshInterval);

        addRequestIds(ids);
        ThreadPool.runOnNonUIThread(new Runnable() {
            @Override
            public void run() {
                LifecycleHub.getInstance().register(new PeriodicRefreshTask());
                LifecycleHub.getInstance().register(new ResumeRefreshTask());
                update();
                long now = System.currentTimeMillis();
                // 2 * 60 * 60 * 1000 is 7,200,000 ms, so a start more than 2 hours after the last
                // fetch forces a fetch of 176.
                if (now - lastUpdateTime > 2 * 60 * 60 * 1000) {
                    fetchConfigs(true, 176);
                    lastUpdateTime = now;
                    PrefsStore.getInstance().putLong(StringDecoder.decode(""), now);
                }
            }
        });

        ChangeNotifier.getInstance().addListener(new ChangeNotifier.Listener() {
            @Override
            public void onChange() {
                if (NetworkChecker.isConnected()) RemoteConfig.this.update();
            }
        });
    }

    /**
     * Passes the appVersion stored by init.
     */
    public void requestConfig(RequestCallback callback, boolean force, int... ids) {
        sendRequest(appVersion, callback, force, ids);
    }

    /**
     * Hands a configured request to SyncScheduler, which later invokes the callback.
     */
    public void sendRequest(int version, final RequestCallback callback, boolean force, int... ids) {
        if (TextUtils.isEmpty(sceneId) || ids == null || ids.length == 0 || !NetworkUtil.isAvailable(AppContextHolder.getContext())) {
            // ends like a failed request, on a background thread, so that isUpdating and the temp value are restored
            ThreadPool.runOnNonUIThread(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new RequestError("no scene id, ids or network"));
                }
            });
            return;
        }

        ConfigRequest request = new ConfigRequest(sceneId, callback);
        request.setVersion(version);
        request.setIds(ids);
        request.setForce(force);

        SyncScheduler.getInstance(context).enqueue(request);
    }

    /**
     * Same as pickConfig, without failure statistics.
     */
    public static <TConfig extends AdConfig.AdConfigItem> TConfig selectConfig(List<TConfig> configs) {
        return pickConfig(configs, null);
    }

    /**
     * Works on a copy sorted by ascending minDay; the sort is stable, so entries with equal minDay
     * keep their input order. Each entry is filtered by brand and model allow/deny lists, by the
     * install-day range and by the date window. The last entry that passes is returned, or null
     * for a null or empty list.
     */
    public static <TConfig extends AdConfig.AdConfigItem> TConfig pickConfig(List<TConfig> configs, SceneStatistics.AdStatisticBuilder statisticBuilder) {
        if (configs == null || configs.isEmpty()) return null;
        List<TConfig> clones = new ArrayList<>(configs);
        long launch = SyncScheduler.getInstance(AppContextHolder.getContext()).getLaunchTime();
        long currentTime = SyncScheduler.getInstance(AppContextHolder.getContext()).getCurrentTime();
        // Falls back to the device clock when the scheduler time is zero or negative.
        if (currentTime <= 0) currentTime = System.currentTimeMillis();
        int days;
        // With no launch time stored, the current time becomes the launch time and this counts as
        // day 1.
        if (launch <= 0) {
            days = 1;
            SyncScheduler.getInstance(AppContextHolder.getContext()).setLaunchTime(currentTime);
        } else {
            long firstLaunch = DateUtil.toDayNumber(launch);
            long nowDate = DateUtil.toDayNumber(currentTime);
            // Days count from 1: launch on day number 100 and now on day 102 gives 3.
            days = (int) (nowDate - firstLaunch + 1);
        }

        SimpleDateFormat format = new SimpleDateFormat(StringDecoder.decode(""), Locale.getDefault());

        Date now = null;
        try {
            // Formatting and re-parsing trims the current time to the format's precision, so it
            // compares on the same terms as the parsed start and end dates.
            now = format.parse(format.format(new Date(currentTime)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String brand = DeviceInfo.getInstance().getBrand();
        String model = DeviceInfo.getInstance().getModel();

        Collections.sort(clones, new Comparator<TConfig>() {
            @Override
            public int compare(TConfig entity1, TConfig entity2) {
                if (entity1.getMinDay() > entity2.getMinDay()) {
                    return 1;
                } else if (entity1.getMinDay() == entity2.getMinDay()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });

        TConfig config = null;
        for (TConfig clone : clones) {
            // Brand checks apply only when the device reports a brand; an empty allow-list or
            // deny-list does not filter.
            if (!TextUtils.isEmpty(brand)) {
                String whiteBrand = clone.getBrandWhitelist();
                // The brand is wrapped in fixed strings before the substring check against the
                // list.
                if (!TextUtils.isEmpty(whiteBrand) && !whiteBrand.contains(StringDecoder.decode("") + brand + StringDecoder.decode(""))) {
                    if (statisticBuilder != null) {
                        SceneStatistics.AdStatisticBuilder.newInstance(statisticBuilder).addFail(StringDecoder.decode("")).statistic(StringDecoder.decode(""));
                    }
                    continue;
                }
                String blackBrand = clone.getBrandBlacklist();
                if (!TextUtils.isEmpty(blackBrand) && blackBrand.contains(StringDecoder.decode("") + brand + StringDecoder.decode(""))) {
                    if (statisticBuilder != null) {
                        SceneStatistics.AdStatisticBuilder.newInstance(statisticBuilder).addFail(StringDecoder.decode("")).statistic(StringDecoder.decode(""));
                    }
                    continue;
                }
            }
            // The model checks work the same way as the brand checks above.
            if (!TextUtils.isEmpty(model)) {
                String whiteModel = clone.getModelWhitelist();
                if (!TextUtils.isEmpty(whiteModel) && !whiteModel.contains(StringDecoder.decode("") + model + StringDecoder.decode(""))) {
                    if (statisticBuilder != null) {
                        SceneStatistics.AdStatisticBuilder.newInstance(statisticBuilder).addFail(StringDecoder.decode("")).statistic(StringDecoder.decode(""));
                    }
                    continue;
                }
                String blackModel = clone.getModelBlacklist();
                if (!TextUtils.isEmpty(blackModel) && blackModel.contains(StringDecoder.decode("") + model + StringDecoder.decode(""))) {
                    if (statisticBuilder != null) {
                        SceneStatistics.AdStatisticBuilder.newInstance(statisticBuilder).addFail(StringDecoder.decode("")).statistic(StringDecoder.decode(""));
                    }
                    continue;
                }
            }
            // For minDay 2 and maxDay 5: day 1 is skipped, day 3 passes and day 6 is skipped. A
            // maxDay of zero or less means no upper limit.
            if (days < clone.getMinDay()) continue;

            if (clone.getMaxDay() > 0 && days > clone.getMaxDay()) continue;
            Date start = null;
            // A start date that is missing or unparseable becomes now, and the inclusive
            // comparison below then always passes that bound.
            if (!TextUtils.isEmpty(clone.getStartDate())) {
                try {
                    start = format.parse(clone.getStartDate());
                } catch (ParseException ignored) {
                    start = now;
                }
            } else {
                start = now;
            }

            Date end = null;
            // The end date follows the same rule as the start date.
            if (!TextUtils.isEmpty(clone.getEndDate())) {
                try {
                    end = format.parse(clone.getEndDate());
                } catch (ParseException ignored) {
                    end = now;
                }
            } else {
                end = now;
            }
            // The last matching entry in ascending order wins
            if ((now.after(start) || now.getTime() == start.getTime()) && (now.before(end) || now.getTime() == end.getTime())) {
                config = clone;
            }
        }
        return config;
    }

    /**
     * Removes every occurrence of the prefix and returns 0 when the rest is not an integer.
     */
    public int parseKeyId(String key) {
        String s = key.replace(KEY_PREFIX, "");
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
        }
        return 0;
    }

    /**
     * Returns -1 for an empty action or one that does not reduce to an integer.
     */
    public static int parseId(String action) {
        if (TextUtils.isEmpty(action)) return -1;
        String s = action.replace(StringDecoder.decode(""), "");
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * The clock starts at construction, so the first forced update comes only on an event more
     * than 4 hours later. Every event still saves scene versions and refreshes device info.
     */
    public static class PeriodicRefreshTask implements LifecycleHub.LifecycleCallback {
        public long lastRefreshTime = 0;

        public PeriodicRefreshTask() {
            this.lastRefreshTime = System.currentTimeMillis();
        }

        @Override
        public void onEvent() {
            if (System.currentTimeMillis() - lastRefreshTime > (4 * 60 * 60 * 1000)) {
                RemoteConfig.getInstance().update(true);
                lastRefreshTime = System.currentTimeMillis();
            }
            RemoteConfig.getInstance().saveSceneVersions();
            DeviceInfo.getInstance().refresh();
        }
    }

    /**
     * Applies the same 2-hour rule as init, on each event, using the singleton's lastUpdateTime.
     */
    public static class ResumeRefreshTask implements LifecycleHub.LifecycleCallback {
        @Override
        public void onEvent() {
            long now = System.currentTimeMillis();
            if (now - RemoteConfig.getInstance().lastUpdateTime > 2 * 60 * 60 * 1000) {
                RemoteConfig.getInstance().fetchConfigs(true, 176);
                RemoteConfig.getInstance().lastUpdateTime = now;
                PrefsStore.getInstance().putLong(StringDecoder.decode(""), now);
            }
        }
    }
}
