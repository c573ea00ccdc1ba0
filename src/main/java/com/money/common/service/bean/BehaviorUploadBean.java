/*
 * Behavior report with an event name, key-value pairs and failure reasons, which Gson serializes
 * for the behavior endpoints.
 */
package com.money.common.service.bean;

import java.util.List;
import java.util.Map;

public class BehaviorUploadBean {
   public String event;
   public Map<String, String> values;
   public List<String> fails;
}
