/*
 * Gives the current user by asking AppSettings, which reads AppCacheStore; AppSettings.current
 * must be set first.
 */
package com.mitatro;

import com.mitatro.move.bean.response.UserInfo;

public class UserManager {
   public static UserManager instance = new UserManager();

   public static UserManager getInstance() {
      return instance;
   }

   public UserInfo getUser() {
      return AppSettings.getInstance().getUserInfo();
   }
}
