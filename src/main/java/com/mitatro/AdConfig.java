/*
 * Reads ad config JSON into a list of items with Gson. A subclass fixes TConfig to its own item
 * type, so Gson fills items with that type. parse builds one config from its JSON; on malformed
 * JSON it logs and returns null. getItem hands out the first item.
 */
package com.mitatro;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

public class AdConfig<TConfig extends AdConfig.AdConfigItem> {
   public List<TConfig> items;

   /**
    * Builds an instance of exactly clazz from the config JSON, or null when the JSON does not fit.
    */
   public static <T extends AdConfig> T parse(int id, String json, Class<T> clazz) {
      try {
         return new Gson().fromJson(json, clazz);
      } catch (JsonParseException e) {
         Logger.log("AdConfig", "config " + id + ": " + e);
         return null;
      }
   }

   public List<TConfig> getItems() {
      return this.items;
   }

   public TConfig getItem() {
      // Null when the JSON had no items key or an empty array; when there are several items, only
      // the first is returned.
      return this.items == null || this.items.isEmpty() ? null : this.items.get(0);
   }

   /**
    * Gson fills these by field name; a key missing from the JSON leaves an int at 0 and a String
    * at null.
    */
   public static class AdConfigItem {
      public int minDay;
      public int maxDay;
      public String brandWhitelist;
      public String brandBlacklist;
      public String modelWhitelist;
      public String modelBlacklist;
      public String startDate;
      public String endDate;

      public int getMinDay() {
         return this.minDay;
      }

      public int getMaxDay() {
         return this.maxDay;
      }

      public String getBrandWhitelist() {
         return this.brandWhitelist;
      }

      public String getBrandBlacklist() {
         return this.brandBlacklist;
      }

      public String getModelWhitelist() {
         return this.modelWhitelist;
      }

      public String getModelBlacklist() {
         return this.modelBlacklist;
      }

      public String getStartDate() {
         return this.startDate;
      }

      public String getEndDate() {
         return this.endDate;
      }
   }
}
