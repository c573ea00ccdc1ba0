/*
 * Defines the upload contract: UploadService has one method per upload kind plus flush, and each
 * takes an UploadCallback that hears of success or gets a failure message. StatsUploader
 * implements it by queueing until flush. LOG_CALLBACK is the shared callback that EventSender and
 * SceneStatistics pass for reports nobody waits on.
 */
package com.mitatro;

import com.money.common.service.bean.ActiveUploadBean;
import com.money.common.service.bean.BehaviorUploadBean;
import com.money.common.service.bean.ClickUploadBean;
import com.money.common.service.bean.DownloadUploadBean;
import com.money.common.service.bean.FillUploadBean;
import com.money.common.service.bean.InstallUploadBean;
import com.money.common.service.bean.LogicRequestUploadBean;
import com.money.common.service.bean.LtvUploadBean;
import com.money.common.service.bean.PageEventUploadBean;
import com.money.common.service.bean.RequestUploadBean;
import com.money.common.service.bean.ShowUploadBean;
import com.money.common.service.bean.URKLUploadBean;

import java.util.List;

public class UploadApi {
   /**
    * For reports whose outcome nobody waits for: it only logs the answer.
    */
   public static final UploadCallback LOG_CALLBACK = new UploadCallback() {
      @Override
      public void onSuccess() {
         // Called from StatsUploader's pool thread, once for each upload that got a 200 answer.
         Logger.d("upload", "reported");
      }

      @Override
      public void onFailure(String message) {
         Logger.d("upload", "report failed: " + message);
      }
   };

   /**
    * During a flush, StatsUploader calls exactly one of the two for each queued upload.
    */
   public interface UploadCallback {
      void onSuccess();

      /**
       * The message is the text of the exception that ended the upload.
       */
      void onFailure(String message);
   }

   /**
    * Methods that take a List send all of its beans as one upload; the others send one bean each.
    */
   public interface UploadService {
      void uploadShows(List<ShowUploadBean> shows, UploadCallback callback);

      void uploadPageEvents(List<PageEventUploadBean> pageEvents, UploadCallback callback);

      void uploadClicks(List<ClickUploadBean> clicks, UploadCallback callback);

      void reportBehaviorEvent(BehaviorUploadBean behaviorUploadBean, UploadCallback callback);

      void uploadLogicRequests(List<LogicRequestUploadBean> logicRequestUploadBeans, UploadCallback callback);

      void reportBehaviorItem(BehaviorUploadBean behaviorUploadBean, UploadCallback callback);

      void reportBehavior(BehaviorUploadBean behaviorUploadBean, UploadCallback callback);

      void reportBehaviorRecord(BehaviorUploadBean behaviorUploadBean, UploadCallback callback);

      void uploadLtv(LtvUploadBean ltvUploadBean, UploadCallback callback);

      void uploadUrkl(URKLUploadBean urklUploadBean, UploadCallback callback);

      void uploadRequests(List<RequestUploadBean> requests, UploadCallback callback);

      void uploadFills(List<FillUploadBean> fills, UploadCallback callback);

      void uploadActive(ActiveUploadBean activeUploadBean, UploadCallback callback);

      void uploadDownloads(List<DownloadUploadBean> downloads, UploadCallback callback);

      void uploadInstalls(List<InstallUploadBean> installs, UploadCallback callback);

      /**
       * Sends what the upload methods have queued; StatsUploader does this on a pool thread and
       * returns at once.
       */
      void flush();
   }
}
