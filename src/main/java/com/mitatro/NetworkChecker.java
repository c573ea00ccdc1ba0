/*
 * Checks connectivity using the application context from AppContextHolder.
 */
package com.mitatro;

public class NetworkChecker {
   public static boolean isConnected() {
      return NetworkUtil.isAvailable(AppContextHolder.getContext());
   }
}
