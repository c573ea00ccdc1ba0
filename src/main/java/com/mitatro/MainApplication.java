/*
 * Sets up the app at process start, in an order that later steps depend on. The context holder and
 * settings come first, because storage, network and debug helpers read them. Then come MMKV, the
 * lifecycle and connectivity hooks, and the stats uploader with a flush on each activity resume.
 * The remote config comes last.
 */
package com.mitatro;

import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.tencent.mmkv.MMKV;
import com.ui.ChangeNotifier;

/**
 * The app's start, named in AndroidManifest.xml.
 */
public class MainApplication extends Application {
   @Override
   public void onCreate() {
      super.onCreate();
      AppContextHolder.context = this.getApplicationContext();
      AppSettings.current = new AppSettings(this);
      // MMKV must be initialized before anything reads or writes an MMKV store.
      MMKV.initialize(this);
      this.registerActivityLifecycleCallbacks(LifecycleHub.getInstance());
      this.registerReceiver(ChangeNotifier.getInstance(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
      // The uploader is installed before the flush callback is registered, so the first resume
      // already has an uploader to flush.
      UploadManager.getInstance().uploader = new StatsUploader();
      LifecycleHub.getInstance().register(new LifecycleHub.LifecycleCallback() {
         @Override
         public void onEvent() {
            UploadManager.getInstance().flush();
         }
      });
      int versionCode;
      try {
         versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
      } catch (PackageManager.NameNotFoundException e) {
         // If the package lookup fails, version 0 is sent to the remote config.
         versionCode = 0;
      }

      // Runs last, once the settings and the uploader are in place.
      RemoteConfig.getInstance().init(AppSettings.current.sceneId, versionCode);
   }
}
