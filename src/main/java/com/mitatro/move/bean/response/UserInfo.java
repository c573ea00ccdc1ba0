/*
 * Bean with the user's uuid, which AppCacheStore appends to CACHE to name the per-user store.
 */
package com.mitatro.move.bean.response;

public class UserInfo {
   public String userUuid;

   public String getUserUuid() {
      return this.userUuid;
   }
}
