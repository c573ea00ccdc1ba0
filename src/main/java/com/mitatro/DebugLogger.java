/*
 * Writes a message at debug level to Android's Log under the given tag.
 */
package com.mitatro;

import android.util.Log;

public class DebugLogger {
   public static void log(String tag, String msg) {
      Log.d(tag, msg);
   }
}
