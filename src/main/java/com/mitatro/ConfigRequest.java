/*
 * Carries one config request: the scene, the callback and the query options that
 * SyncScheduler.send puts into the query. version starts at 0 and force at false.
 */
package com.mitatro;

public class ConfigRequest {
   public String sceneId;
   public RequestCallback callback;
   public int version;
   public int[] ids;
   public boolean force;

   public ConfigRequest(String sceneId, RequestCallback callback) {
      this.sceneId = sceneId;
      this.callback = callback;
   }

   public void setVersion(int version) {
      this.version = version;
   }

   public void setIds(int[] ids) {
      this.ids = ids;
   }

   public void setForce(boolean force) {
      this.force = force;
   }
}
