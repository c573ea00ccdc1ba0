/*
 * Forwards each kind of upload or report to a single UploadService held in the public uploader
 * field, through a process-wide instance from getInstance. This class never assigns uploader, so
 * until a caller sets it, every upload method answers with onFailure on the given callback instead
 * of sending, and flush does nothing. Beans and lists pass through unchanged, and this class does
 * no checking of them.
 */
package com.mitatro;

import com.mitatro.UploadApi.UploadCallback;
import com.mitatro.UploadApi.UploadService;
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

public class UploadManager {
   /**
    * Read afresh on each call, so setting it takes effect for the next upload; null selects the
    * failure path.
    */
   public UploadService uploader;

   /**
    * The holder class is initialized once, on the first call, so concurrent first calls still get
    * the same instance.
    */
   public static UploadManager getInstance() {
      return UploadManager.SingletonHolder.instance;
   }

   /**
    * The constructor is public, so other instances can exist, and each has its own uploader field
    * separate from the shared one.
    */
   public UploadManager() {
   }

   public void uploadShows(List<ShowUploadBean> shows, UploadCallback callback) {
      if (this.uploader != null) {
         this.uploader.uploadShows(shows, callback);
      } else {
         // The callback is called synchronously here, on the caller's thread, so it must not be
         // null or this throws NullPointerException.
         callback.onFailure(StringDecoder.decode(""));
      }

   }

   public void uploadPageEvents(List<PageEventUploadBean> pageEvents, UploadCallback callback) {
      if (this.uploader != null) {
         this.uploader.uploadPageEvents(pageEvents, callback);
      } else {
         callback.onFailure(StringDecoder.decode(""));
      }

   }

   public void uploadClicks(List<ClickUploadBean> clicks, UploadCallback callback) {
      if (this.uploader != null) {
         this.uploader.uploadClicks(clicks, callback);
      } else {
         callback.onFailure(StringDecoder.decode(""));
      }

   }

   /**
    * The four behavior methods take the same bean type and differ only in which service method
    * receives it.
    */
   public void reportBehaviorEvent(BehaviorUploadBean behaviorUploadBean, UploadCallback callback) {
      if (this.uploader != null) {
         this.uploader.reportBehaviorEvent(behaviorUploadBean, callback);
      } else {
         callback.onFailure(StringDecoder.decode(""));
      }

   }

   public void uploadLogicRequests(List<LogicRequestUploadBean> logicRequestUploadBeans, UploadCallback callback) {
      if (this.uploader != null) {
         this.uploader.uploadLogicRequests(logicRequestUploadBeans, callback);
      } else {
         callback.onFailure(StringDecoder.decode(""));
      }

   }

   public void reportBehaviorItem(BehaviorUploadBean behaviorUploadBean, UploadCallback callback) {
      if (this.uploader != null) {
         this.uploader.reportBehaviorItem(behaviorUploadBean, callback);
      } else {
         callback.onFailure(StringDecoder.decode(""));
      }

   }

   public void reportBehavior(BehaviorUploadBean behaviorUploadBean, UploadCallback callback) {
      if (this.uploader != null) {
         this.uploader.reportBehavior(behaviorUploadBean, callback);
      } else {
         callback.onFailure(StringDecoder.decode(""));
      }

   }

   public void reportBehaviorRecord(BehaviorUploadBean behaviorUploadBean, UploadCallback callback) {
      if (this.uploader != null) {
         this.uploader.reportBehaviorRecord(behaviorUploadBean, callback);
      } else {
         callback.onFailure(StringDecoder.decode(""));
      }

   }

   /**
    * Single-bean uploads follow the same rule as list uploads: forward when a service is set,
    * otherwise fail through the callback.
    */
   public void uploadLtv(LtvUploadBean ltvUploadBean, UploadCallback callback) {
      if (this.uploader != null) {
         this.uploader.uploadLtv(ltvUploadBean, callback);
      } else {
         callback.onFailure(StringDecoder.decode(""));
      }

   }

   public void uploadUrkl(URKLUploadBean urklUploadBean, UploadCallback callback) {
      if (this.uploader != null) {
         this.uploader.uploadUrkl(urklUploadBean, callback);
      } else {
         callback.onFailure(StringDecoder.decode(""));
      }

   }

   public void uploadRequests(List<RequestUploadBean> requests, UploadCallback callback) {
      if (this.uploader != null) {
         this.uploader.uploadRequests(requests, callback);
      } else {
         callback.onFailure(StringDecoder.decode(""));
      }

   }

   public void uploadFills(List<FillUploadBean> fills, UploadCallback callback) {
      if (this.uploader != null) {
         this.uploader.uploadFills(fills, callback);
      } else {
         callback.onFailure(StringDecoder.decode(""));
      }

   }

   public void uploadActive(ActiveUploadBean activeUploadBean, UploadCallback callback) {
      if (this.uploader != null) {
         this.uploader.uploadActive(activeUploadBean, callback);
      } else {
         callback.onFailure(StringDecoder.decode(""));
      }

   }

   public void uploadDownloads(List<DownloadUploadBean> downloads, UploadCallback callback) {
      if (this.uploader != null) {
         this.uploader.uploadDownloads(downloads, callback);
      } else {
         callback.onFailure(StringDecoder.decode(""));
      }

   }

   /**
    * Null or empty lists are forwarded unchecked.
    */
   public void uploadInstalls(List<InstallUploadBean> installs, UploadCallback callback) {
      if (this.uploader != null) {
         this.uploader.uploadInstalls(installs, callback);
      } else {
         callback.onFailure(StringDecoder.decode(""));
      }

   }

   /**
    * Unlike the upload methods, flush gives no signal when it is skipped: with no service, or with
    * Dot disabled, it simply returns.
    */
   public void flush() {
      if (this.uploader != null && Dot.getInstance().isEnabled()) {
         this.uploader.flush();
      }

   }

   public static class SingletonHolder {
      /**
       * Created when the holder class initializes, which happens on the first getInstance call.
       */
      public static UploadManager instance = new UploadManager();
   }
}
