/*
 * Turns an instant into a local day number, so calendar days can be compared.
 */
package com.mitatro;

import java.util.TimeZone;

public class DateUtil {
   /**
    * The number of the local calendar day that holds the given time.
    */
   public static long toDayNumber(long millis) {
      // The local offset is added before dividing, and floorDiv rounds negative times down. At
      // offset +2h, 82800000 becomes 90000000, which is day 1. At offset 0, -1 gives day -1, not
      // 0.
      return Math.floorDiv(millis + TimeZone.getDefault().getOffset(millis), 86400000L);
   }
}
