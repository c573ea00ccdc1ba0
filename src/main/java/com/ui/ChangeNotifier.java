/*
 * One shared receiver that MainApplication registers for connectivity changes. Each broadcast
 * calls every listener, on the main thread, since the receiver is registered without a handler.
 */
package com.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The receiver of connectivity changes: each change reaches every listener.
 */
public class ChangeNotifier extends BroadcastReceiver {
   public static ChangeNotifier instance = new ChangeNotifier();
   /**
    * Copy-on-write lets listeners be added while a broadcast is being handled; a listener added
    * mid-loop hears only later changes.
    */
   public List<Listener> listeners = new CopyOnWriteArrayList<>();

   public static ChangeNotifier getInstance() {
      return instance;
   }

   public void addListener(Listener listener) {
      this.listeners.add(listener);
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      for (Listener listener : this.listeners) {
         listener.onChange();
      }
   }

   public interface Listener {
      void onChange();
   }
}
