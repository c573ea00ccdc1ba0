/*
 * Keeps small pieces of app state on the device, in MMKV key-value stores (the default one, a
 * shared "CACHE" store, a per-user store and several named ones) and in PreferenceHelper.
 * putToCache/getFromCache and their per-user twins store whole objects under their class name,
 * either as Parcelable or as Gson JSON. getUserInfo and getConfigResponse put a lazily filled
 * static field in front of those stores. Most other members wrap one key each. Counters whose key
 * ends in today's date start again each day because a new key is used. The "consume" methods read
 * a first-time flag and flip it in the same call.
 */
package com.mitatro;

import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitatro.move.bean.response.ConfigResponse;
import com.mitatro.move.bean.response.UserInfo;
import com.tencent.mmkv.MMKV;

import java.util.List;
import java.util.Set;

public class AppCacheStore {
    /**
     * In-memory copies that getConfigResponse and getUserInfo fill on first use; writing these
     * fields directly changes what later getters return but persists nothing.
     */
    public static ConfigResponse configResponse;
    public static UserInfo userInfo;

    /**
     * Builds the MMKV id for the per-user store by appending the current user's uuid to "CACHE",
     * so user uuid "u1" gets store id "CACHEu1". It chains on UserManager.getInstance().getUser(),
     * so every per-user read or write depends on UserManager returning a user at that moment.
     */
    public static String getCacheId() {
        return "CACHE" + UserManager.getInstance().getUser().getUserUuid();
    }

    /**
     * A null object writes nothing and still returns true, so whatever was stored before stays
     * readable. The key is the runtime class name, so an instance of a subclass lands under the
     * subclass name and getFromCache(Base.class) does not see it. The return value is MMKV's
     * result for the encode.
     */
    public static boolean putToCache(Object obj) {
        if (obj == null) {
            return true;
        } else {
            // The storage form follows the object's runtime type. getFromCache picks its decoding
            // from the requested class in the same way, so reads and writes must name the same
            // class for the forms to match.
            if (obj instanceof Parcelable) {
                // Logs the full toString of the object being cached, in both branches.
                Logger.d("cache", "=====> put to cache: " + obj.getClass().getName() + ": " + obj.toString());
                return MMKV.mmkvWithID("CACHE").encode(obj.getClass().getName(), (Parcelable) obj);
            } else {
                Logger.d("cache", "=====> put to cache: " + obj.getClass().getName() + ": " + obj.toString());
                // Non-Parcelable objects are turned into a JSON string with a new Gson instance
                // and stored as a plain string value.
                return MMKV.mmkvWithID("CACHE").encode(obj.getClass().getName(), new Gson().toJson(obj));
            }
        }
    }

    /**
     * Same rules as putToCache, but the store id comes from getCacheId at call time. An object
     * written while one user is current is not found after UserManager switches to another user.
     */
    public static boolean putToUserCache(Object obj) {
        if (obj == null) {
            return true;
        } else {
            if (obj instanceof Parcelable) {
                Logger.d("cache", "=====> put to cache: " + obj.getClass().getName() + ": " + obj.toString());
                return MMKV.mmkvWithID(getCacheId()).encode(obj.getClass().getName(), (Parcelable) obj);
            } else {
                Logger.d("cache", "=====> put to cache: " + obj.getClass().getName() + ": " + obj.toString());
                return MMKV.mmkvWithID(getCacheId()).encode(obj.getClass().getName(), new Gson().toJson(obj));
            }
        }
    }

    /**
     * 从缓存中取
     */
    public static <T> T getFromCache(Class<T> clazz) {
        // Takes the Parcelable path whenever the requested class implements Parcelable, matching
        // the instanceof check in putToCache.
        if (Parcelable.class.isAssignableFrom(clazz)) {
            // The raw Class cast satisfies decodeParcelable's generic bound. A missing key gives
            // null, which is returned unchanged.
            Parcelable parcelable = MMKV.mmkvWithID("CACHE").decodeParcelable(clazz.getName(), (Class) clazz);
            Logger.d("cache", "=====> get from cache: " + clazz.getName() + ": " + parcelable);
            return (T) parcelable;
        }
        //其他类型简单json
        String json = MMKV.mmkvWithID("CACHE").decodeString(clazz.getName(), null);
        // Logs the raw JSON string, or null when the key is absent.
        Logger.d("cache", "=====> get from cache: " + clazz.getName() + ": " + json);
        // A missing or empty string returns null without calling Gson. Malformed JSON makes Gson
        // throw JsonSyntaxException, which propagates to the caller because nothing here catches
        // it.
        if (!TextUtils.isEmpty(json)){
            return new Gson().fromJson(json, clazz);
        }
        return null;
    }

    /**
     * 从用户缓存中取
     */
    public static <T> T getFromUserCache(Class<T> clazz) {
        // Per-user counterpart of getFromCache. It resolves getCacheId on each call, so it reads
        // whichever user is current now, not the user who wrote the value.
        if (Parcelable.class.isAssignableFrom(clazz)) {
            Parcelable parcelable = MMKV.mmkvWithID(getCacheId()).decodeParcelable(clazz.getName(), (Class) clazz);
            Logger.d("cache", "=====> get from cache: " + clazz.getName() + ": " + parcelable);
            return (T) parcelable;
        }
        //其他类型简单json
        String json = MMKV.mmkvWithID(getCacheId()).decodeString(clazz.getName(), null);
        Logger.d("cache", "=====> get from cache: " + clazz.getName() + ": " + json);
        // Same empty-string guard as the shared-cache read: nothing stored yields null rather than
        // a parse.
        if (!TextUtils.isEmpty(json)){
            return new Gson().fromJson(json, clazz);
        }
        return null;
    }


    /**
     * Returns 0 when no install time has been recorded.
     */
    public static long getInstallTime() {
        return PreferenceHelper.getInstance().getLong("sp_install_time_a", 0L);
    }

    /**
     * Writes the current time only while the stored value is 0 or below. The first recorded
     * timestamp is therefore kept through all later calls.
     */
    public static void recordInstallTimeIfAbsent() {
        if (getInstallTime() <= 0) {
            PreferenceHelper.getInstance().putLong("sp_install_time_a", System.currentTimeMillis());
        }
    }

    public static long getFirstRedEnvelope() {
        return PreferenceHelper.getInstance().getLong("first_red_envelope", 0L);
    }

    public static void setFirstRedEnvelope(long firstRedEnvelope) {
        PreferenceHelper.getInstance().putLong("first_red_envelope", firstRedEnvelope);
    }

    /**
     * Besides recording a play, this timestamp is what getPlayCardCount checks to decide whether
     * the stored count belongs to today.
     */
    public static void recordLastPlayCardTime() {
        PreferenceHelper.getInstance().putLong("sp_last_play_card", System.currentTimeMillis());
    }

    public static long getLastPlayCardTime() {
        return PreferenceHelper.getInstance().getLong("sp_last_play_card", 0L);
    }

    /**
     * Delegates to TaskManager; it reads and writes no stored key.
     */
    public static void refreshTask() {
        TaskManager.getInstance().refresh();
    }

    public static void setAree() {
        MMKV.defaultMMKV().encode("aree", true);
    }

    /**
     * The "kep_ae" store is opened with MULTI_PROCESS_MODE, so several processes of the app can
     * share it. It holds two separate boolean keys, "init" and "kep_ae", and both default to
     * false.
     */
    public static boolean isKepAeInit() {
        return MMKV.mmkvWithID("kep_ae", MMKV.MULTI_PROCESS_MODE).decodeBool("init", false);
    }

    public static void setKepAeInit() {
        MMKV.mmkvWithID("kep_ae", MMKV.MULTI_PROCESS_MODE).encode("init", true);
    }

    public static boolean isKepAeEnabled() {
        return MMKV.mmkvWithID("kep_ae", MMKV.MULTI_PROCESS_MODE).decodeBool("kep_ae", false);
    }

    public static void setKepAeEnabled() {
        MMKV.mmkvWithID("kep_ae", MMKV.MULTI_PROCESS_MODE).encode("kep_ae", true);
    }

    public static boolean isAree() {
        return MMKV.defaultMMKV().decodeBool("aree", false);
    }

    /**
     * decodeString without a default returns null when the key was never written.
     */
    public static String getSportRedBagKey() {
        return MMKV.mmkvWithID("sportredbag").decodeString("SportRedBag_Key");
    }

    public static void setSportRedBagKey(String key) {

        MMKV.mmkvWithID("sportredbag").encode("SportRedBag_Key", key);
    }

    /**
     * Stored as a string; an unset value reads as "0".
     */
    public static String getWithdrawalAmount() {
        return MMKV.defaultMMKV().decodeString("withdrawal_amount", "0");
    }

    public static void setWithdrawalAmount(String withdrawalAmount) {
        MMKV.defaultMMKV().encode("withdrawal_amount", withdrawalAmount);
    }

    public static void setSuspendRedBagKey(String key) {

        MMKV.mmkvWithID("suspendredbag").encode("SuspendRedBag_Key", key);
    }

    /**
     * The turntable list is kept as one opaque string; any parsing is left to callers.
     */
    public static String getTurntableList() {
        return MMKV.mmkvWithID("TurntableList").decodeString("TurntableList_Key");
    }

    public static void setTurntableList(String turntableList) {
        MMKV.mmkvWithID("TurntableList").encode("TurntableList_Key", turntableList);
    }

    public static void setAutoTurntable(boolean isAuto) {
        MMKV.mmkvWithID("AutoTurntable").encode("AutoTurntable_Key", isAuto);
    }

    public static boolean isAutoTurntable() {
        return MMKV.mmkvWithID("AutoTurntable").decodeBool("AutoTurntable_Key", false);
    }

    /**
     * One boolean per id, e.g. id 7 reads key "TurntableRedBagClick_Key7". Ids never marked read
     * as false.
     */
    public static boolean isTurntableRedBagClicked(int id) {
        return MMKV.mmkvWithID("TurntableRedBagClick").decodeBool("TurntableRedBagClick_Key" + id, false);
    }

    public static void setTurntableRedBagClicked(boolean isClicked, int id) {
        MMKV.mmkvWithID("TurntableRedBagClick").encode("TurntableRedBagClick_Key" + id, isClicked);
    }

    public static String getTurntableTime() {
        return MMKV.mmkvWithID("TurntableTime").decodeString("TurntableTime_Key");
    }

    public static void setTurntableTime(String turntableTime) {
        MMKV.mmkvWithID("TurntableTime").encode("TurntableTime_Key", turntableTime);
    }

    /**
     * The key ends with today's date formatted as yyyy-MM-dd. On a new day a different key is
     * read, which defaults to 0, so the count restarts daily. Keys from past days stay in the
     * store.
     */
    public static int getAllTurntableTimesForDebris() {
        return MMKV.mmkvWithID("debris").decodeInt("AllTurntableTimesForDebris_" + DateFormatter.formatNow("yyyy-MM-dd"), 0);
    }

    /**
     * Reads today's count through the getter and writes it back plus one under today's key: a
     * stored 4 becomes 5. The date string is formatted separately in the getter and here.
     */
    public static void incrementAllTurntableTimesForDebris() {
        MMKV debris = MMKV.mmkvWithID("debris");
        int allTurntableTimesForDebris = getAllTurntableTimesForDebris();
        debris.encode("AllTurntableTimesForDebris_" + DateFormatter.formatNow("yyyy-MM-dd"), ++allTurntableTimesForDebris);
    }

    /**
     * Same daily-key scheme as the other debris counters, under the "EachTurntableTimesForDebris_"
     * prefix.
     */
    public static int getEachTurntableTimesForDebris() {
        return MMKV.mmkvWithID("debris").decodeInt("EachTurntableTimesForDebris_" + DateFormatter.formatNow("yyyy-MM-dd"), 0);
    }

    /**
     * Increments the daily "Each" counter by one through the same
     * read-then-write-under-today's-key steps.
     */
    public static void incrementEachTurntableTimes() {
        MMKV debris = MMKV.mmkvWithID("debris");
        int eachTurntableTimesForDebris = getEachTurntableTimesForDebris();
        debris.encode("EachTurntableTimesForDebris_" + DateFormatter.formatNow("yyyy-MM-dd"), ++eachTurntableTimesForDebris);
    }

    /**
     * Daily idiom counter in the "debris" store, read under today's date key and defaulting to 0.
     */
    public static int getAllIdiomTimesForDebris() {
        return MMKV.mmkvWithID("debris").decodeInt("AllIdiomTimesForDebris_" + DateFormatter.formatNow("yyyy-MM-dd"), 0);
    }

    /**
     * Adds one to today's idiom counter; a count of 0 on a fresh day becomes 1.
     */
    public static void incrementAllIdiomTimesForDebris() {
        MMKV debris = MMKV.mmkvWithID("debris");
        int allIdiomTimesForDebris = getAllIdiomTimesForDebris();
        debris.encode("AllIdiomTimesForDebris_" + DateFormatter.formatNow("yyyy-MM-dd"), ++allIdiomTimesForDebris);
    }


    /**
     * Holds a comma-joined list built by appendTodayRecommendedPlay; it is "" when unset or
     * cleared.
     */
    public static String getTodayRecommendedPlay() {
        return PreferenceHelper.getInstance().getString("TODAY_RECOMMENDED_PLAY", "");
    }

    /**
     * Resets by writing an empty string rather than removing the key, so the getter returns ""
     * either way.
     */
    public static void clearTodayRecommendedPlay() {
        PreferenceHelper.getInstance().putString("TODAY_RECOMMENDED_PLAY", "");
    }

    /**
     * Null or empty input is ignored. Every append puts a comma before the value, so starting from
     * "" appending "a" then "b" gives ",a,b". Splitting on commas therefore yields an empty first
     * element.
     */
    public static void appendTodayRecommendedPlay(String addPlay) {
        if (TextUtils.isEmpty(addPlay)) {
            return;
        }
        PreferenceHelper.getInstance().putString("TODAY_RECOMMENDED_PLAY", getTodayRecommendedPlay() + "," + addPlay);
    }

    /**
     * One of several "is…" flags that default to true and are turned off by a matching "clear…"
     * method; clearNewOpenTab writes false here.
     */
    public static boolean isNewOpenTab() {
        return PreferenceHelper.getInstance().getBoolean("NewOpenTab", true);
    }

    /**
     * One string slot per index in the "luckredbag" store, e.g. index 2 uses "LuckRedBag_Key2".
     * getLuckRedBag returns null for an index never set.
     */
    public static void setLuckRedBag(String luckRedBag, int index) {
        MMKV.mmkvWithID("luckredbag").encode("LuckRedBag_Key" + index, luckRedBag);
    }

    public static String getLuckRedBag(int index) {
        return MMKV.mmkvWithID("luckredbag").decodeString("LuckRedBag_Key" + index);
    }

    /**
     * Keeps the details as a JSON string supplied by the caller; an unset value reads as "".
     */
    public static void setRedEnvelopeDetails(String json) {
        MMKV.defaultMMKV().encode("red_envelope_details", json);
    }

    public static String getRedEnvelopeDetails() {
        return MMKV.defaultMMKV().decodeString("red_envelope_details", "");
    }

    /**
     * Days one, two and three each keep three int values in the default store: a total, a progress
     * and a progress red-envelope count, under separate keys. All nine default to 0.
     */
    public static void setOneDayTotalRedEnvelopes(int oneDayTotalRedEnvelopes) {
        MMKV.defaultMMKV().encode("one_day_total_red_envelopes", oneDayTotalRedEnvelopes);
    }

    public static int getOneDayTotalRedEnvelopes() {
        return MMKV.defaultMMKV().decodeInt("one_day_total_red_envelopes", 0);
    }

    public static void setOneDayProgress(int oneDayProgress) {
        MMKV.defaultMMKV().encode("one_day_progress", oneDayProgress);
    }

    public static int getOneDayProgress() {
        return MMKV.defaultMMKV().decodeInt("one_day_progress", 0);
    }

    public static void setOneDayProgressRedEnvelopes(int oneDayProgressRedEnvelopes) {
        MMKV.defaultMMKV().encode("one_day_progress_red_envelopes", oneDayProgressRedEnvelopes);
    }

    public static int getOneDayProgressRedEnvelopes() {
        return MMKV.defaultMMKV().decodeInt("one_day_progress_red_envelopes", 0);
    }

    public static void setTwoDayTotalRedEnvelopes(int twoDayTotalRedEnvelopes) {
        MMKV.defaultMMKV().encode("two_day_total_red_envelopes", twoDayTotalRedEnvelopes);
    }

    public static int getTwoDayTotalRedEnvelopes() {
        return MMKV.defaultMMKV().decodeInt("two_day_total_red_envelopes", 0);
    }

    public static void setTwoDayProgress(int twoDayProgress) {
        MMKV.defaultMMKV().encode("two_day_progress", twoDayProgress);
    }

    public static int getTwoDayProgress() {
        return MMKV.defaultMMKV().decodeInt("two_day_progress", 0);
    }

    public static void setTwoDayProgressRedEnvelopes(int twoDayProgressRedEnvelopes) {
        MMKV.defaultMMKV().encode("two_day_progress_red_envelopes", twoDayProgressRedEnvelopes);
    }

    public static int getTwoDayProgressRedEnvelopes() {
        return MMKV.defaultMMKV().decodeInt("two_day_progress_red_envelopes", 0);
    }

    public static void setThreeDayTotalRedEnvelopes(int threeDayTotalRedEnvelopes) {
        MMKV.defaultMMKV().encode("three_day_total_red_envelopes", threeDayTotalRedEnvelopes);
    }

    public static int getThreeDayTotalRedEnvelopes() {
        return MMKV.defaultMMKV().decodeInt("three_day_total_red_envelopes", 0);
    }

    public static void setThreeDayProgress(int threeDayProgress) {
        MMKV.defaultMMKV().encode("three_day_progress", threeDayProgress);
    }

    public static int getThreeDayProgress() {
        return MMKV.defaultMMKV().decodeInt("three_day_progress", 0);
    }

    public static void setThreeDayProgressRedEnvelopes(int threeDayProgressRedEnvelopes) {
        MMKV.defaultMMKV().encode("three_day_progress_red_envelopes", threeDayProgressRedEnvelopes);
    }

    public static int getThreeDayProgressRedEnvelopes() {
        return MMKV.defaultMMKV().decodeInt("three_day_progress_red_envelopes", 0);
    }

    /**
     * Gson writes the list as a JSON array, so [3, 7] becomes "[3,7]". A null list is written as
     * the string "null", which getQuestionIdsList parses back to null.
     */
    public static void setQuestionIdsList(List<Long> ids) {
        String jsonString = new Gson().toJson(ids);
        MMKV.defaultMMKV().encode("question_ids_list_key", jsonString);
    }

    public static void setAnswerQuestionPage(int page) {
        MMKV.defaultMMKV().encode("answer_question_page", page);
    }

    /**
     * Defaults to 1 when unset, while the question index defaults to 0.
     */
    public static int getAnswerQuestionPage() {
        return MMKV.defaultMMKV().decodeInt("answer_question_page", 1);
    }

    /**
     * Returns null when nothing is stored or the stored string is empty. The TypeToken keeps the
     * element type as Long; parsing with List.class alone would give Gson's Double values for the
     * numbers.
     */
    public static List<Long> getQuestionIdsList() {
        String jsonString = MMKV.defaultMMKV().decodeString("question_ids_list_key");
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        } else {
            Gson gson = new Gson();
            return gson.fromJson(jsonString, new TypeToken<List<Long>>() {
            }.getType());
        }

    }

    /**
     * Position within the current question list; it is stored separately from the list and the
     * page, so callers keep the three in step.
     */
    public static void setAnswerQuestionIndex(int index) {
        MMKV.defaultMMKV().encode("answer_question_index", index);
    }

    public static int getAnswerQuestionIndex() {
        return MMKV.defaultMMKV().decodeInt("answer_question_index", 0);
    }

    /**
     * The per-answer and summed correct-answer counts are separate keys; nothing here updates one
     * when the other changes.
     */
    public static void setCorrectAnswerTime(int correctAnswerTime) {
        MMKV.defaultMMKV().encode("correct_answer_time", correctAnswerTime);
    }

    public static int getCorrectAnswerTime() {
        return MMKV.defaultMMKV().decodeInt("correct_answer_time", 0);
    }

    public static void setSumCorrectAnswerTime(int sumCorrectAnswerTime) {
        MMKV.defaultMMKV().encode("sum_correct_answer_time", sumCorrectAnswerTime);
    }

    public static int getSumCorrectAnswerTime() {
        return MMKV.defaultMMKV().decodeInt("sum_correct_answer_time", 0);
    }

    /**
     * Idiom answer counts for the "today" and "box" cases, both plain ints defaulting to 0 and not
     * date-scoped.
     */
    public static void setIdiomTodayAnswerTime(int idiomTodayAnswerTime) {
        MMKV.defaultMMKV().encode("idiom_today_answer_time", idiomTodayAnswerTime);
    }

    public static int getIdiomTodayAnswerTime() {
        return MMKV.defaultMMKV().decodeInt("idiom_today_answer_time", 0);
    }

    public static void setIdiomBoxAnswerTime(int idiomBoxAnswerTime) {
        MMKV.defaultMMKV().encode("idiom_box_answer_time", idiomBoxAnswerTime);
    }

    public static int getIdiomBoxAnswerTime() {
        return MMKV.defaultMMKV().decodeInt("idiom_box_answer_time", 0);
    }

    /**
     * Defaults to false, unlike the first-time flags around it that default to true.
     */
    public static void setShowNotificationDialog(boolean isShow) {
        PreferenceHelper.getInstance().putBoolean("IS_SHOW_NOTIFICATION_DIALOG", isShow);
    }

    public static boolean isShowNotificationDialog() {
        return PreferenceHelper.getInstance().getBoolean("IS_SHOW_NOTIFICATION_DIALOG", false);
    }

    public static void clearNewOpenTab() {
        PreferenceHelper.getInstance().putBoolean("NewOpenTab", false);
    }

    public static boolean isNewReward() {
        return PreferenceHelper.getInstance().getBoolean("newReward", true);
    }

    public static void setNewRewardTurnTable(boolean newReward) {
        PreferenceHelper.getInstance().putBoolean("newRewardTurnTable", newReward);
    }

    public static void clearNewReward() {
        PreferenceHelper.getInstance().putBoolean("newReward", false);
    }

    public static boolean isNewRewardTurnTable() {
        return PreferenceHelper.getInstance().getBoolean("newRewardTurnTable", true);
    }

    public static boolean isNewBubbleClick() {
        return PreferenceHelper.getInstance().getBoolean("newBubbleClick", true);
    }

    public static void clearNewBubbleClick() {
        PreferenceHelper.getInstance().putBoolean("newBubbleClick", false);
    }

    /**
     * isNewFlash and isNewFlashShown read the same "NEWFLASH" key with the same default, so they
     * return the same value. clearNewFlash turns both to false.
     */
    public static boolean isNewFlash() {
        return PreferenceHelper.getInstance().getBoolean("NEWFLASH", true);
    }

    public static boolean isNewFlashShown() {
        return PreferenceHelper.getInstance().getBoolean("NEWFLASH", true);
    }

    public static void clearNewFlash() {
        PreferenceHelper.getInstance().putBoolean("NEWFLASH", false);
    }

    /**
     * Reads true until clearFirstSign writes false; nothing in this class sets it back to true.
     */
    public static boolean isFirstSign() {
        return PreferenceHelper.getInstance().getBoolean("FIRST_SIGN", true);
    }

    public static void clearFirstSign() {
        PreferenceHelper.getInstance().putBoolean("FIRST_SIGN", false);
    }

    public static boolean isFirstInTab() {
        return PreferenceHelper.getInstance().getBoolean("FIRST_IN_TAB", true);
    }

    public static void clearFirstInTab() {
        PreferenceHelper.getInstance().putBoolean("FIRST_IN_TAB", false);
    }

    /**
     * Unlike the clear-only flags, this one has a setter that can write true or false.
     */
    public static boolean isFirstBigRedEnvelope() {
        return PreferenceHelper.getInstance().getBoolean("the_first_big_red_envelope", true);
    }

    public static void setFirstBigRedEnvelope(boolean isFirst) {
        PreferenceHelper.getInstance().putBoolean("the_first_big_red_envelope", isFirst);
    }

    /**
     * Sign time is a caller-formatted string, "" when unset; the sign count beside it is a
     * separate int defaulting to 0.
     */
    public static String getSignTime() {
        return PreferenceHelper.getInstance().getString("SIGN_TIME", "");
    }

    public static void setSignTime(String signTime) {
        PreferenceHelper.getInstance().putString("SIGN_TIME", signTime);
    }

    public static int getSignCount() {
        return PreferenceHelper.getInstance().getInt("SIGNCOUNT", 0);
    }

    public static void setSignCount(int signCount) {
        PreferenceHelper.getInstance().putInt("SIGNCOUNT", signCount);
    }

    /**
     * Defaults to true, and the setter can write either value.
     */
    public static boolean isMineLimitPacketFirstShow() {
        return PreferenceHelper.getInstance().getBoolean("MINE_LIMIT_PACKET_FIRST_SHOW", true);
    }

    public static void setMineLimitPacketFirstShow(boolean isMineLimitPacketFirstShow) {
        PreferenceHelper.getInstance().putBoolean("MINE_LIMIT_PACKET_FIRST_SHOW", isMineLimitPacketFirstShow);
    }

    public static String getFirstComeWalk() {
        return PreferenceHelper.getInstance().getString("FIRST_COME_WALK", "");
    }

    public static void setBubbleBtTime(long bubbleBtTime) {
        PreferenceHelper.getInstance().putLong("BUBBLE_BT_TIME", bubbleBtTime);
    }

    public static String getOpenDzzTime() {
        return PreferenceHelper.getInstance().getString("TIME_OPEN_DZZ", "");
    }

    public static void setOpenDzzTime(String openDzzTime) {
        PreferenceHelper.getInstance().putString("TIME_OPEN_DZZ", openDzzTime);
    }

    /**
     * The "add" settings come in pairs: an int count (ADDDIFNUM, ADDSTEPNUM) and a boolean switch
     * (ADDDIF, ADDSTEP), each under its own key.
     */
    public static int getAddDifNum() {
        return PreferenceHelper.getInstance().getInt("ADDDIFNUM", 0);
    }

    public static void setAddDifNum(int addDifNum) {
        PreferenceHelper.getInstance().putInt("ADDDIFNUM", addDifNum);
    }

    public static int getAddStepNum() {
        return PreferenceHelper.getInstance().getInt("ADDSTEPNUM", 0);
    }

    public static void setAddDif(boolean addDif) {
        PreferenceHelper.getInstance().putBoolean("ADDDIF", addDif);
    }

    public static boolean isAddDif() {
        return PreferenceHelper.getInstance().getBoolean("ADDDIF", false);
    }

    public static void setAddStep(boolean addStep) {
        PreferenceHelper.getInstance().putBoolean("ADDSTEP", addStep);
    }

    /**
     * Reads through PreferenceHelper.getFlag instead of getBoolean with an explicit default, so
     * for a missing key the result is whatever getFlag returns.
     */
    public static boolean isAddStep() {
        return PreferenceHelper.getInstance().getFlag("ADDSTEP");
    }

    public static void setAddStepNum(int addStepNum) {
        PreferenceHelper.getInstance().putInt("ADDSTEPNUM", addStepNum);
    }

    /**
     * Defaults to -1 when unset, unlike the 0 defaults used by most int keys here.
     */
    public static int getPreShowTreasureIndex2() {
        return PreferenceHelper.getInstance().getInt("PRESHOWTREASUREINDEX2", -1);
    }

    public static void setPreShowTreasureIndex2(int preShowTreasureIndex2) {
        PreferenceHelper.getInstance().putInt("PRESHOWTREASUREINDEX2", preShowTreasureIndex2);
    }


    /**
     * Writes "PRESHOWTREASUREINDEX", a different key from the "…INDEX2" pair above it.
     */
    public static void setPreShowTreasureIndex(int preShowTreasureIndex) {
        PreferenceHelper.getInstance().putInt("PRESHOWTREASUREINDEX", preShowTreasureIndex);
    }

    /**
     * The "money" store holds the get_money flag, a long under the key "isShowRedRain" and the
     * "isFirstHomePageShow" flag.
     */
    public static boolean isMoneyObtained() {
        return MMKV.mmkvWithID("money").decodeBool("get_money", false);
    }

    public static void markMoneyObtained() {
        MMKV.mmkvWithID("money").encode("get_money", true);
    }

    /**
     * Returns the long stored under "isShowRedRain", or 0 when it was never set.
     */
    public static long getRedRainShowTime() {
        return MMKV.mmkvWithID("money").decodeLong("isShowRedRain", 0);
    }

    public static void setRedRainShowTime(long showTime) {
        MMKV.mmkvWithID("money").encode("isShowRedRain", showTime);
    }

    public static void clearFirstHomePageShow() {
        MMKV.mmkvWithID("money").encode("isFirstHomePageShow", false);
    }

    /**
     * Click and show flags for the money and bubble motions default to true and are only ever
     * cleared to false by the methods below.
     */
    public static boolean isMoneyMotionClick() {
        return PreferenceHelper.getInstance().getBoolean("MONEYMOTIONCLICK", true);
    }

    public static void clearMoneyMotionClick() {
        PreferenceHelper.getInstance().putBoolean("MONEYMOTIONCLICK", false);
    }

    public static boolean isBubbleMotionClick() {
        return PreferenceHelper.getInstance().getBoolean("BUBBLEMOTIONCLICK", true);
    }

    public static void clearBubbleMotionClick() {
        PreferenceHelper.getInstance().putBoolean("BUBBLEMOTIONCLICK", false);
    }

    public static boolean isMoneyMotionShow() {
        return PreferenceHelper.getInstance().getBoolean("MONEYMOTIONSHOW", true);
    }

    public static void clearMoneyMotionShow() {
        PreferenceHelper.getInstance().putBoolean("MONEYMOTIONSHOW", false);
    }

    /**
     * Returns null when no cookie set has been stored, since null is passed as the default.
     */
    public static Set<String> getCookies() {
        return PreferenceHelper.getInstance().getStringSet("COOKIE", null);
    }

    public static void setCookies(Set<String> cookies) {
        PreferenceHelper.getInstance().putStringSet("COOKIE", cookies);
    }

    /**
     * Defaults to -1, so an unset grant time can be told apart from a stored 0.
     */
    public static long getPermissionGrantedTime() {
        return PreferenceHelper.getInstance().getLong("PERMISSION_GRANTED_TIME_MS", -1L);
    }

    public static void setPermissionGrantedTime(long permissionGrantedTime) {
        PreferenceHelper.getInstance().putLong("PERMISSION_GRANTED_TIME_MS", permissionGrantedTime);
    }

    /**
     * Unlike most "debris" keys, "debris_times" carries no date suffix, so it does not restart
     * daily.
     */
    public static int getDebrisTimes() {
        return MMKV.mmkvWithID("debris").decodeInt("debris_times", 0);
    }

    public static void setDebrisTimes(int debrisTimes) {
        MMKV.mmkvWithID("debris").encode("debris_times", debrisTimes);
    }

    /**
     * Overwrites today's idiom debris count with the given value instead of incrementing it.
     */
    public static void setDebrisIdiomTimes(int times) {
        MMKV.mmkvWithID("debris").encode("debris_idiom_times_" + DateFormatter.formatNow("yyyy-MM-dd"), times);
    }

    public static int getDebrisWatchTimes() {
        return MMKV.mmkvWithID("debris").decodeInt("debris_watch_times_" + DateFormatter.formatNow("yyyy-MM-dd"), 0);
    }

    /**
     * Reads today's watch count and writes it back plus one under today's key, so 0 on a fresh day
     * becomes 1.
     */
    public static void incrementDebrisWatchTimes() {
        MMKV debris = MMKV.mmkvWithID("debris");
        int debrisWatchTimes = getDebrisWatchTimes();
        debris.encode("debris_watch_times_" + DateFormatter.formatNow("yyyy-MM-dd"), ++debrisWatchTimes);
    }

    public static int getDebrisAddIdiomTimes() {
        return MMKV.mmkvWithID("debris").decodeInt("debris_add_idiom_times_" + DateFormatter.formatNow("yyyy-MM-dd"), 0);
    }

    /**
     * Same daily read-and-add-one pattern for today's "debris_add_idiom_times_" key.
     */
    public static void incrementDebrisAddIdiomTimes() {
        MMKV debris = MMKV.mmkvWithID("debris");
        int debrisAddIdiomTimes = getDebrisAddIdiomTimes();
        debris.encode("debris_add_idiom_times_" + DateFormatter.formatNow("yyyy-MM-dd"), ++debrisAddIdiomTimes);
    }

    public static int getDebrisAddTurntableTimes() {
        return MMKV.mmkvWithID("debris").decodeInt("debris_add_turntable_times_" + DateFormatter.formatNow("yyyy-MM-dd"), 0);
    }

    /**
     * Writes 0 under today's key; counts stored under earlier dates are left as they are.
     */
    public static void resetDebrisAddTurntableTimes() {
        MMKV.mmkvWithID("debris").encode("debris_add_turntable_times_" + DateFormatter.formatNow("yyyy-MM-dd"), 0);
    }

    public static int getDebrisTurntableTimes() {
        return MMKV.mmkvWithID("debris").decodeInt("debris_turntable_times_" + DateFormatter.formatNow("yyyy-MM-dd"), 0);
    }

    /**
     * Per-day flag: marking it sets only today's key, so isDebrisFreeObtained returns false again
     * on the next calendar day.
     */
    public static void markDebrisFreeObtained() {
        MMKV.mmkvWithID("debris").encode("setHasObtainDebrisFree_" + DateFormatter.formatNow("yyyy-MM-dd"), true);
    }

    public static boolean isDebrisFreeObtained() {
        return MMKV.mmkvWithID("debris").decodeBool("setHasObtainDebrisFree_" + DateFormatter.formatNow("yyyy-MM-dd"), false);
    }

    /**
     * Writes a true flag under today's dated "debris_idiom_times_has_add_" key.
     */
    public static void markDebrisIdiomTimesAdded() {
        MMKV.mmkvWithID("debris").encode("debris_idiom_times_has_add_" + DateFormatter.formatNow("yyyy-MM-dd"), true);
    }

    /**
     * Stored in its own "coin" store; it is false until marked and is never reset here.
     */
    public static void markFirstGet25wCoin() {
        MMKV.mmkvWithID("coin").encode("firstGet25wCoin", true);
    }

    public static boolean isFirstGet25wCoin() {
        return MMKV.mmkvWithID("coin").decodeBool("firstGet25wCoin", false);
    }

    public static void setFinishStepTarget(boolean finishStepTarget) {
        PreferenceHelper.getInstance().putBoolean("ISFINISHSTEPTARGET", finishStepTarget);
    }

    /**
     * One-way flag: it only ever writes true, and isPermissionReward returns false until that
     * happens.
     */
    public static void setPermissionReward() {
        PreferenceHelper.getInstance().putBoolean("PERMISSION_REWARD", true);
    }

    public static boolean isPermissionReward() {
        return PreferenceHelper.getInstance().getBoolean("PERMISSION_REWARD", false);
    }

    /**
     * "MAKE_MONEY_IS_NEW" is what isMakeMoneyNew reads. setMakeMoneyClicked writes the separate
     * key "MAKE_MONEY_IS_CLICK", so clicking alone does not change isMakeMoneyNew.
     */
    public static boolean isMakeMoneyNew() {
        return PreferenceHelper.getInstance().getBoolean("MAKE_MONEY_IS_NEW", true);
    }

    public static void setMakeMoneyClicked() {
        PreferenceHelper.getInstance().putBoolean("MAKE_MONEY_IS_CLICK", true);
    }

    public static void clearMakeMoneyNew() {
        PreferenceHelper.getInstance().putBoolean("MAKE_MONEY_IS_NEW", false);
    }

    public static void clearShowNewGuide() {
        PreferenceHelper.getInstance().putBoolean("SHOWNEWGUIDE1", false);
    }

    /**
     * Returns true on the first call ever and writes false right away, so every later call returns
     * false. The other consume… methods below follow the same pattern, each with its own key.
     */
    public static boolean consumePermissionResultFirst() {
        boolean isFirst = PreferenceHelper.getInstance().getBoolean("isPermissionResultFirst", true);
        if (isFirst) {
            PreferenceHelper.getInstance().putBoolean("isPermissionResultFirst", false);
        }
        return isFirst;
    }

    public static boolean consumeSplashAdClickFirst() {
        boolean isFirst = PreferenceHelper.getInstance().getBoolean("isSplashAdClickFirst", true);
        if (isFirst) {
            PreferenceHelper.getInstance().putBoolean("isSplashAdClickFirst", false);
        }
        return isFirst;
    }

    public static boolean consumeSplashAdShowFirst() {
        boolean isFirst = PreferenceHelper.getInstance().getBoolean("isSplashAdShowFirst", true);
        if (isFirst) {
            PreferenceHelper.getInstance().putBoolean("isSplashAdShowFirst", false);
        }
        return isFirst;
    }

    public static boolean consumePermissionShowFirst() {
        boolean isFirst = PreferenceHelper.getInstance().getBoolean("isPermissionShowFirst", true);
        if (isFirst) {
            PreferenceHelper.getInstance().putBoolean("isPermissionShowFirst", false);
        }
        return isFirst;
    }

    /**
     * One-way flag set to true; there is no reset in this class.
     */
    public static void setWithdrawCash() {
        PreferenceHelper.getInstance().putBoolean("IS_WITHDRAW_CASH", true);
    }

    public static boolean isWithdrawCash() {
        return PreferenceHelper.getInstance().getBoolean("IS_WITHDRAW_CASH", false);
    }

    public static void setNewUserRedBag() {
        PreferenceHelper.getInstance().putBoolean("IS_NEW_USER_RED_BAG", true);
    }

    /**
     * Defaults to true until the matching clear method writes false; the second-page show and
     * click keys are only ever cleared here.
     */
    public static boolean isNewRedFirstPageFirstShow() {
        return PreferenceHelper.getInstance().getBoolean("NEW_RED_FIRST_PAGE_FIRST_SHOW", true);
    }

    public static void clearNewRedFirstPageFirstShow() {
        PreferenceHelper.getInstance().putBoolean("NEW_RED_FIRST_PAGE_FIRST_SHOW", false);
    }

    public static boolean isNewRedFirstPageFirstClick() {
        return PreferenceHelper.getInstance().getBoolean("NEW_RED_FIRST_PAGE_FIRST_CLICK", true);
    }

    public static void clearNewRedFirstPageFirstClick() {
        PreferenceHelper.getInstance().putBoolean("NEW_RED_FIRST_PAGE_FIRST_CLICK", false);
    }

    public static void clearNewRedSecondPageFirstShow() {
        PreferenceHelper.getInstance().putBoolean("NEW_RED_SECOND_PAGE_FIRST_SHOW", false);
    }

    public static void clearNewRedSecondPageFirstClick() {
        PreferenceHelper.getInstance().putBoolean("NEW_RED_SECOND_PAGE_FIRST_CLICK", false);
    }

    public static void setPreviousDate(String previousDate) {
        PreferenceHelper.getInstance().putString("PREVIOUS_DATE", previousDate);
    }

    public static String getPreviousDate() {
        // Read with readString rather than getString with an explicit default, so the value for a
        // missing key comes from that method.
        return PreferenceHelper.getInstance().readString("PREVIOUS_DATE");
    }

    public static void recordSignInRedBagTime() {
        PreferenceHelper.getInstance().putLong("SING_IN_RED_BAG_TIME", System.currentTimeMillis());
    }

    /**
     * Sets the flag first, then stores the current time through recordSignInRedBagTime, so marking
     * always refreshes the timestamp as well.
     */
    public static void markSignInRedBag() {
        PreferenceHelper.getInstance().putBoolean("IS_SING_IN_RED_BAG", true);
        recordSignInRedBagTime();
    }

    public static void recordSurpriseRedBagTime() {
        PreferenceHelper.getInstance().putLong("SURPRISE_RED_BAG_TIME", System.currentTimeMillis());
    }

    public static void setReceiveRedBag() {
        PreferenceHelper.getInstance().putBoolean("IS_RECEIVE_RED_BAG", true);
    }

    /**
     * When unset, this returns today's date formatted at call time, so an app that never stored a
     * value reads as having opened the page today.
     */
    public static String getOpenMakeMoneyPageTime() {
        return PreferenceHelper.getInstance().getString("OPEN_MAKE_MONEY_PAGE_TIME", DateFormatter.formatNow("yyyy-MM-dd"));
    }

    public static void setOpenMakeMoneyPageTime(String time) {
        PreferenceHelper.getInstance().putString("OPEN_MAKE_MONEY_PAGE_TIME", time);
    }

    /**
     * Defaults to a single space rather than "". Compared with a yyyy-MM-dd date, an unset value
     * never matches.
     */
    public static String getClickPlayEntranceTime() {
        return PreferenceHelper.getInstance().getString("CLICK_PLAY_ENTRANCE_TIME", " ");
    }

    public static void setClickPlayEntranceTime(String time) {
        PreferenceHelper.getInstance().putString("CLICK_PLAY_ENTRANCE_TIME", time);
    }

    /**
     * Same single-space default as the play-entrance time, so an unset value never equals a real
     * date string.
     */
    public static String getClickRoundBubbleFirstInSameDay() {
        return PreferenceHelper.getInstance().getString("CLICK_ROUND_BUBBLE_FIRST_IN_SAME_DAY", " ");
    }

    public static void setClickRoundBubbleFirstInSameDay(String date) {
        PreferenceHelper.getInstance().putString("CLICK_ROUND_BUBBLE_FIRST_IN_SAME_DAY", date);
    }

    public static boolean isIdiomGuide() {
        return PreferenceHelper.getInstance().getBoolean("IDIOM_GUIDE", false);
    }

    public static void setIdiomGuide() {
        PreferenceHelper.getInstance().putBoolean("IDIOM_GUIDE", true);
    }

    public static void setClickPlayEntrance() {
        PreferenceHelper.getInstance().putBoolean("CLICK_PLAY_ENTRANCE", true);
    }

    public static void setLeave(boolean isLeave) {
        PreferenceHelper.getInstance().putBoolean("leave", isLeave);
    }

    /**
     * Defaults to true when never written.
     */
    public static boolean isLeave() {
        return PreferenceHelper.getInstance().getBoolean("leave", true);
    }

    public static void setLastGetMoneyTime(long lastGetMoneyTime) {
        PreferenceHelper.getInstance().putLong("LAST_GET_MONEY_TIME", lastGetMoneyTime);
    }

    public static long getLastGetMoneyTime() {
        return PreferenceHelper.getInstance().getLong("LAST_GET_MONEY_TIME", 0L);
    }

    public static void setLastApplyTime(long lastApplyTime) {
        PreferenceHelper.getInstance().putLong("LASTAPPLYTIMEMSS", lastApplyTime);
    }

    public static String getSignRemindTime() {
        return PreferenceHelper.getInstance().getString("SIGN_REMIDE_TIME", "");
    }

    public static void setSignRemindTime(String time) {
        PreferenceHelper.getInstance().putString("SIGN_REMIDE_TIME", time);
    }

    public static void setCanRefresh(boolean isCanRefresh) {
        PreferenceHelper.getInstance().putBoolean("IS_CAN_REFRESH", isCanRefresh);
    }

    /**
     * DateUtils.isToday checks the stored timestamp against the device's local day. If it is not
     * today, including the never-set case of 0, the count is reset to 0, the current time is
     * recorded and 0 is returned. Example: last play yesterday with a stored count of 5 leads to 0
     * being written and returned. A read can therefore write.
     */
    public static int getPlayCardCount() {
        long lastPlayCardTime = getLastPlayCardTime();
        if (DateUtils.isToday(lastPlayCardTime)) {
            return PreferenceHelper.getInstance().getInt("sp_play_card_count", 0);
        } else {
            PreferenceHelper.getInstance().putInt("sp_play_card_count", 0);
            recordLastPlayCardTime();
            return 0;
        }
    }

    /**
     * Relies on getPlayCardCount doing the daily reset first, so the first increment of a new day
     * stores 1 rather than the previous day's count plus one.
     */
    public static void incrementPlayCardCount() {
        int playCardCount = getPlayCardCount();
        PreferenceHelper.getInstance().putInt("sp_play_card_count", ++playCardCount);
    }

    /**
     * The opposite sense of the consume… methods: it returns false on the first call, because the
     * flag was not yet set, and writes true. Every later call returns true.
     */
    public static boolean consumeFirstSwitchFlag() {
        boolean hasSetSwitch = MMKV.defaultMMKV().decodeBool("f_m_p_sw_st", false);
        if (!hasSetSwitch) {
            MMKV.defaultMMKV().encode("f_m_p_sw_st", true);
        }
        return hasSetSwitch;
    }

    /**
     * Each key gets its own flag, e.g. key "x" uses "sp_first_key_x". The first call for a key
     * returns true and every later call returns false.
     */
    public static boolean consumeFirstKey(String key) {
        boolean isFirst = PreferenceHelper.getInstance().getBoolean("sp_first_key_" + key, true);
        if (isFirst) {
            PreferenceHelper.getInstance().putBoolean("sp_first_key_" + key, false);
        }
        return isFirst;
    }

    /**
     * Loads lazily from the shared "CACHE" store, not the per-user one. If nothing is cached it
     * creates an empty UserInfo that is kept in memory but not written. The result is never null.
     */
    public static UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = getFromCache(UserInfo.class);
            if (userInfo == null) {
                userInfo = new UserInfo();
            }
        }
        return userInfo;
    }

    /**
     * A null argument clears the field but persists an empty UserInfo. The next getUserInfo then
     * sees the null field and reloads that empty object from the cache.
     */
    public static void setUserInfo(UserInfo userInfo) {
        AppCacheStore.userInfo = userInfo;
        if (AppCacheStore.userInfo == null) {
            AppCacheStore.putToCache(new UserInfo());
        } else {
            AppCacheStore.putToCache(AppCacheStore.userInfo);
        }
    }

    /**
     * Reads from the per-user store only while the static field is null. After a user switch it
     * keeps returning the previous config until setConfigResponse runs. It falls back to a new,
     * unsaved ConfigResponse, so it never returns null.
     */
    public static ConfigResponse getConfigResponse() {
        if (configResponse == null) {
            configResponse = getFromUserCache(ConfigResponse.class);
        }
        if (configResponse == null) {
            configResponse = new ConfigResponse();
        }
        return configResponse;
    }

    /**
     * Passing null clears the field, but putToUserCache writes nothing for null. The next
     * getConfigResponse therefore reloads the config last persisted for the current user.
     */
    public static void setConfigResponse(ConfigResponse config) {
        configResponse = config;
        putToUserCache(configResponse);
    }

    public static void setSelectedWallpaperResId(int selectedWallpaperResId) {
        PreferenceHelper.getInstance().putInt("SELECTED_WALLPAPER_RES_ID", selectedWallpaperResId);
    }

    /**
     * Returns 0 when the count was never stored.
     */
    public static int getWallpaperTimes() {
        return PreferenceHelper.getInstance().getInt("WALLPAPER_TIMES", 0);
    }

    public static void setHideTurntableGuide(boolean hideTurntableGuide) {
        PreferenceHelper.getInstance().putBoolean("IS_HIDE_TURNTABLE_GUIDE", hideTurntableGuide);
    }

    /**
     * Defaults to true until clearFirstShowTurntableGuide writes false. It is separate from the
     * IS_HIDE_TURNTABLE_GUIDE key set by setHideTurntableGuide.
     */
    public static boolean isFirstShowTurntableGuide() {
        return PreferenceHelper.getInstance().getBoolean("FIRSTSHOWBTURNTABBLEGUIDE", true);
    }

    public static void clearFirstShowTurntableGuide() {
        PreferenceHelper.getInstance().putBoolean("FIRSTSHOWBTURNTABBLEGUIDE", false);
    }

    /**
     * Defaults to false, and setActivityEnd can write either value.
     */
    public static boolean isActivityEnd() {
        return PreferenceHelper.getInstance().getBoolean("is_activity_end", false);
    }

    public static void setActivityEnd(boolean isActivityEnd) {
        PreferenceHelper.getInstance().putBoolean("is_activity_end", isActivityEnd);
    }
}
