/*
 * Reports the current user as a behavior upload through UploadManager with LOG_CALLBACK, so the
 * outcome is only logged.
 */
package com.mitatro;

import com.mitatro.move.bean.response.UserInfo;
import com.money.common.service.bean.BehaviorUploadBean;

import java.util.HashMap;

public class EventSender {
   public static EventSender instance = new EventSender();

   public static EventSender getInstance() {
      return instance;
   }

   /**
    * Reports the user with the scene versions that TempStore holds.
    */
   public void send(UserInfo userInfo) {
      BehaviorUploadBean bean = new BehaviorUploadBean();
      bean.values = new HashMap<>();
      // userInfo must not be null. If TempStore was never set, a null scene_versions value goes
      // into the map.
      bean.values.put("user_uuid", userInfo.getUserUuid());
      bean.values.put("scene_versions", TempStore.get());
      UploadManager.getInstance().reportBehavior(bean, UploadApi.LOG_CALLBACK);
   }
}
