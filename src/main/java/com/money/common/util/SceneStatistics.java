/*
 * Collects behavior data step by step. addKeyValue and addFail gather pairs and failure reasons,
 * and newInstance copies a builder so a shared base can be extended per event. statistic sends a
 * snapshot to UploadManager as a behavior event with LOG_CALLBACK.
 */
package com.money.common.util;

import com.mitatro.UploadApi;
import com.mitatro.UploadManager;
import com.money.common.service.bean.BehaviorUploadBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SceneStatistics {
   public static class AdStatisticBuilder {
      /**
       * Insertion order is kept; adding a key again replaces its value but keeps its first
       * position.
       */
      public Map<String, String> values = new LinkedHashMap<>();
      public List<String> fails = new ArrayList<>();

      public AdStatisticBuilder() {
      }

      public static AdStatisticBuilder newInstance(AdStatisticBuilder builder) {
         AdStatisticBuilder copy = new AdStatisticBuilder();
         // The copy gets its own map and list, so later adds to either builder leave the other
         // alone.
         copy.values.putAll(builder.values);
         copy.fails.addAll(builder.fails);
         return copy;
      }

      public AdStatisticBuilder addKeyValue(String key, String value) {
         this.values.put(key, value);
         return this;
      }

      public AdStatisticBuilder addFail(String reason) {
         this.fails.add(reason);
         return this;
      }

      /**
       * Reports the event with its pairs and fails as a behavior event.
       */
      public void statistic(String event) {
         BehaviorUploadBean bean = new BehaviorUploadBean();
         bean.event = event;
         // Copies, so later adds to this builder do not change a bean that is still waiting to be
         // serialized.
         bean.values = new LinkedHashMap<>(this.values);
         bean.fails = new ArrayList<>(this.fails);
         UploadManager.getInstance().reportBehaviorEvent(bean, UploadApi.LOG_CALLBACK);
      }
   }
}
