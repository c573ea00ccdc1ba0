/*
 * Checks that PlayLimitParser reads play_min, play_max and max_time from JSON, giving -1 for a
 * missing limit. Weights come from the shared static playWeights map: keys present in the JSON
 * override their defaults, and unknown keys such as other are ignored.
 */
package com.mitatro;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;

public class PlayLimitParserTest {
   @Test
   public void parseReadsTheLimitsAndKeepsTheDefaultWeights() throws Exception {
      PlayLimitParser.PlayLimitConfig config = new PlayLimitParser().parse(new JSONObject("{\"play_min\":1,\"play_max\":5,\"max_time\":30}"));
      assertEquals(1, config.getPlayMin());
      assertEquals(5, config.getPlayMax());
      assertEquals(30, config.getMaxTime());
      assertEquals(Map.of("play_wheel", 2L, "play_card", 4L, "play_quiz", 8L), config.getWeights());
   }

   @Test
   public void missingLimitsReadMinusOneAndNamedWeightsReplaceTheirDefaults() throws Exception {
      try {
         PlayLimitParser.PlayLimitConfig config = new PlayLimitParser().parse(new JSONObject("{\"play_max\":3,\"play_card\":10,\"other\":7}"));
         assertEquals(-1, config.getPlayMin());
         assertEquals(3, config.getPlayMax());
         assertEquals(-1, config.getMaxTime());
         assertEquals(Map.of("play_wheel", 2L, "play_card", 10L, "play_quiz", 8L), config.getWeights());
      } finally {
         // playWeights is static and parse changed it, so the default of 4 is put back to let the
         // first test pass in any order.
         PlayLimitParser.PlayLimitConfig.playWeights.put("play_card", 4L);
      }
   }
}
