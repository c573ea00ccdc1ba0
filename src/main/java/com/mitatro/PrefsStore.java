/*
 * Hands out the PreferenceStore named PrefsStore for the application context.
 */
package com.mitatro;

public class PrefsStore {
   public static PreferenceStore getInstance() {
      return PreferenceStore.getInstance(AppContextHolder.getContext(), "PrefsStore");
   }
}
