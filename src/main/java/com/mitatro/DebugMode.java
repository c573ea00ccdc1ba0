/*
 * Tells whether the build is debuggable, through AppSettings.current, which must be set first.
 */
package com.mitatro;

public class DebugMode {
   public static boolean isEnabled() {
      return AppSettings.current.isDebug();
   }
}
