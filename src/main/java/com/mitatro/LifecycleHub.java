/*
 * MainApplication registers the one hub with the application, so every activity resume runs the
 * callbacks added through register, the upload flush among them. TaskManager.refresh calls
 * onActivityResumed directly to run them without a resume.
 */
package com.mitatro;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's activity lifecycle callbacks: each activity resume runs every registered callback.
 */
public class LifecycleHub implements Application.ActivityLifecycleCallbacks {
   public static LifecycleHub instance = new LifecycleHub();
   /**
    * Copy-on-write lets a callback register another one while the loop runs, without a
    * ConcurrentModificationException; the new callback runs from the next resume on.
    */
   public List<LifecycleCallback> callbacks = new CopyOnWriteArrayList<>();

   public static LifecycleHub getInstance() {
      return instance;
   }

   public void register(LifecycleCallback callback) {
      // Duplicates are not filtered, so a callback registered twice runs twice per resume.
      this.callbacks.add(callback);
   }

   @Override
   public void onActivityResumed(Activity activity) {
      // The activity is not used, which lets TaskManager pass null.
      for (LifecycleCallback callback : this.callbacks) {
         callback.onEvent();
      }
   }

   /**
    * The other lifecycle events belong to the interface and do nothing here.
    */
   @Override
   public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
   }

   @Override
   public void onActivityStarted(Activity activity) {
   }

   @Override
   public void onActivityPaused(Activity activity) {
   }

   @Override
   public void onActivityStopped(Activity activity) {
   }

   @Override
   public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
   }

   @Override
   public void onActivityDestroyed(Activity activity) {
   }

   public interface LifecycleCallback {
      void onEvent();
   }
}
