/*
 * Runs tasks on one shared cached pool that starts threads on demand and reuses idle ones, so
 * callers return at once.
 */
package com.money.common.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
   public static ExecutorService executor = Executors.newCachedThreadPool();

   public static void runOnNonUIThread(Runnable runnable) {
      executor.execute(runnable);
   }
}
