/*
 * Static string that lasts only as long as the process and is null until set; EventSender reports
 * it as scene_versions.
 */
package com.mitatro;

/**
 * The scene-version string, held in memory.
 */
public class TempStore {
   public static String value;

   public static String get() {
      return value;
   }

   public static void set(String value) {
      TempStore.value = value;
   }
}
