/*
 * Writes string pairs into the PreferenceStore named ConfigStorage. Every put fetches the store
 * through AppContextHolder, which must already hold the context.
 */
package com.mitatro;

import java.util.Map;

/**
 * Persisted string pairs.
 */
public class ConfigStorage {
   public static PreferenceStore getStore() {
      return PreferenceStore.getInstance(AppContextHolder.getContext(), "ConfigStorage");
   }

   public static void put(String key, String value) {
      getStore().putString(key, value);
   }

   public static void putAll(Map<String, String> values) {
      for (Map.Entry<String, String> entry : values.entrySet()) {
         put(entry.getKey(), entry.getValue());
      }
   }
}
