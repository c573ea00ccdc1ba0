/*
 * Runs the callbacks registered with LifecycleHub, the upload flush among them, by calling its
 * resume handler with a null activity.
 */
package com.mitatro;

public class TaskManager {
   public static TaskManager instance = new TaskManager();

   public static TaskManager getInstance() {
      return instance;
   }

   /**
    * Runs the registered refresh tasks now, as an activity resume would.
    */
   public void refresh() {
      LifecycleHub.getInstance().onActivityResumed(null);
   }
}
