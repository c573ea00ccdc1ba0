/*
 * MainApplication creates one settings object at start and stores it in current. Until then
 * getInstance returns null, so callers must run after onCreate.
 */
package com.mitatro;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.mitatro.move.bean.response.UserInfo;

/**
 * The app's settings: its scene id, and the backend's base URL, this machine's port 8080 unless
 * the system property "backend.url" names another.
 */
public class AppSettings {
   public static AppSettings current;
   public Context context;
   public String sceneId;
   public String backendUrl;

   public AppSettings(Context context) {
      this.context = context;
      this.sceneId = "mitatro";
      this.backendUrl = System.getProperty("backend.url", "http://localhost:8080");
   }

   public static AppSettings getInstance() {
      return current;
   }

   public boolean isDebug() {
      // True when the manifest marks the app debuggable, read from the flags of its
      // ApplicationInfo.
      return (this.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
   }

   public UserInfo getUserInfo() {
      // The user is read from AppCacheStore on each call rather than kept here.
      return AppCacheStore.getUserInfo();
   }
}
