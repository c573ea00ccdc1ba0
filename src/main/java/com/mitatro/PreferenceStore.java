/*
 * Wraps SharedPreferences with typed getters and setters. getInstance opens private preferences by
 * name and caches them in a static map of soft references, so later lookups reuse the same object
 * until the garbage collector clears it; each call still returns a new wrapper. Every put takes a
 * fresh editor and calls apply, so each value is written on its own and asynchronously.
 */
package com.mitatro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PreferenceStore {
   public SharedPreferences preferences;
   /**
    * Keyed by preference name. Entries are never removed, only replaced after their reference has
    * been cleared.
    */
   public static Map<String, SoftReference<SharedPreferences>> cache = new HashMap<>();

   public PreferenceStore(SharedPreferences preferences) {
      this.preferences = preferences;
   }

   @SuppressLint({"WrongConstant"})
   public static SharedPreferences getMultiProcessPrefs(Context context, String name) {
      return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
   }

   public static PreferenceStore getInstance(Context context, String name) {
      SharedPreferences p = null;
      if (cache.containsKey(name)) {
         SoftReference<SharedPreferences> ref = cache.get(name);
         if (ref != null) {
            p = ref.get();
         }
      }

      // Reached on first use or after the soft reference was cleared; the fresh object replaces
      // the stale entry.
      if (p == null) {
         p = context.getSharedPreferences(name, Context.MODE_PRIVATE);
         cache.put(name, new SoftReference<>(p));
      }

      return new PreferenceStore(p);
   }

   /**
    * Several puts in a row are separate edits; to batch them, take getEditor once, make all the
    * changes, then apply.
    */
   public void putInt(String key, int value) {
      this.getEditor().putInt(key, value).apply();
   }

   public SharedPreferences.Editor getEditor() {
      return this.preferences.edit();
   }

   public void putLong(String key, long value) {
      this.getEditor().putLong(key, value).apply();
   }

   public void putString(String key, String value) {
      this.getEditor().putString(key, value).apply();
   }

   public long getLong(String key, long defaultValue) {
      return this.preferences.getLong(key, defaultValue);
   }

   public int getInt(String key, int defaultValue) {
      return this.preferences.getInt(key, defaultValue);
   }

   public String getString(String key, String defaultValue) {
      return this.preferences.getString(key, defaultValue);
   }

   public String readString(String key) {
      return this.getString(key, null);
   }

   public boolean getBoolean(String key, boolean defaultValue) {
      return this.preferences.getBoolean(key, defaultValue);
   }

   public boolean getFlag(String key) {
      return this.getBoolean(key, false);
   }

   public void putBoolean(String key, boolean value) {
      this.getEditor().putBoolean(key, value).apply();
   }

   /**
    * Android requires callers not to modify the returned set.
    */
   public Set<String> getStringSet(String key, Set<String> defaultValue) {
      return this.preferences.getStringSet(key, defaultValue);
   }

   public void putStringSet(String key, Set<String> value) {
      this.getEditor().putStringSet(key, value).apply();
   }

   static {
      StringDecoder.decode("");
   }
}
