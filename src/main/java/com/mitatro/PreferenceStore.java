package com.mitatro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class PreferenceStore {
   public SharedPreferences preferences;
   public static Map<String, SoftReference<SharedPreferences>> cache = new HashMap();

   public PreferenceStore(SharedPreferences preferences) {
      this.preferences = preferences;
   }

   @SuppressLint({"WrongConstant"})
   public static SharedPreferences getMultiProcessPrefs(Context context, String name) {
      return context.getSharedPreferences(name, 4);
   }

   public static PreferenceStore getInstance(Context context, String name) {
      SharedPreferences p = null;
      if (cache.containsKey(name)) {
         SoftReference<SharedPreferences> ref = (SoftReference)cache.get(name);
         if (ref != null) {
            p = (SharedPreferences)ref.get();
         }
      }

      if (p == null) {
         p = context.getSharedPreferences(name, 0);
         cache.put(name, new SoftReference(p));
      }

      return new PreferenceStore(p);
   }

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

   static {
      StringDecoder.decode("");
   }
}
