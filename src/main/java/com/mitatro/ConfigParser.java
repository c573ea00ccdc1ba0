/*
 * Turns a JSONObject into a config of type T; BaseConfig reads long weights by name from the JSON
 * into the map that its getWeights supplies.
 */
package com.mitatro;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class ConfigParser<T> {
   public abstract T parse(@NonNull JSONObject json);

   public static class BaseConfig {
      /**
       * Reads the weight of each name that getWeights() holds, where the JSON gives one.
       */
      public void parse(@NonNull JSONObject json) {
         // setValue writes into the map getWeights returns, so an override must return a map it
         // keeps for the read weights to last.
         for (Map.Entry<String, Long> weight : this.getWeights().entrySet()) {
            if (json.has(weight.getKey())) {
               // The current weight is the fallback, so a key whose value is not a number keeps
               // the old weight.
               weight.setValue(json.optLong(weight.getKey(), weight.getValue()));
            }
         }
      }

      public Map<String, Long> getWeights() {
         return new HashMap<>();
      }
   }
}
