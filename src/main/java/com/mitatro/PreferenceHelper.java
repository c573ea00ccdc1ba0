/*
 * Hands out the PreferenceStore named PreferenceHelper for the application context.
 */
package com.mitatro;

public class PreferenceHelper {
   public static PreferenceStore getInstance() {
      return PreferenceStore.getInstance(AppContextHolder.getContext(), "PreferenceHelper");
   }
}
