/*
 * Turns a JSON object into a PlayLimitConfig. The parser's parse calls fromJson, which creates an
 * instance and runs its parse, reading three integers on top of the base config fields. The weight
 * table is static and filled at class load, so every config reports the same map.
 */
package com.mitatro;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlayLimitParser extends ConfigParser<PlayLimitParser.PlayLimitConfig> {
   @Override
   public PlayLimitConfig parse(@NonNull JSONObject json) {
      return PlayLimitConfig.fromJson(json);
   }

   public static class PlayLimitConfig extends ConfigParser.BaseConfig {
      /**
       * This map is shared by all instances and is mutable, so a change made through getWeights on
       * one config shows in every other.
       */
      public static HashMap<String, Long> playWeights = new HashMap<>();
      public int playMin;
      public int playMax;
      public int maxTime;

      static {
         playWeights.put("play_wheel", 2L);
         playWeights.put("play_card", 4L);
         playWeights.put("play_quiz", 8L);
      }

      public static PlayLimitConfig fromJson(JSONObject json) {
         return create(json);
      }

      public static PlayLimitConfig create(JSONObject json) {
         PlayLimitConfig playLimitConfig = new PlayLimitConfig();
         playLimitConfig.parse(json);
         return playLimitConfig;
      }

      public int getPlayMin() {
         return this.playMin;
      }

      @Override
      public Map<String, Long> getWeights() {
         return playWeights;
      }

      public int getMaxTime() {
         return this.maxTime;
      }

      public int getPlayMax() {
         return this.playMax;
      }

      public void setMaxTime(int maxTime) {
         this.maxTime = maxTime;
      }

      @Override
      public void parse(@NonNull JSONObject json) {
         // Base fields are read first. Any key missing here yields -1, so an object holding only
         // play_min 3 gives playMin 3, playMax -1 and maxTime -1.
         super.parse(json);
         this.playMin = json.optInt("play_min", -1);
         this.playMax = json.optInt("play_max", -1);
         this.maxTime = json.optInt("max_time", -1);
         this.setPlayMin(this.playMin);
         this.setPlayMax(this.playMax);
         this.setMaxTime(this.maxTime);
      }

      public void setPlayMax(int playMax) {
         this.playMax = playMax;
      }

      public void setPlayMin(int playMin) {
         this.playMin = playMin;
      }
   }
}
