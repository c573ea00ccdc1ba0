package com.mitatro;

/**
 * The code's own strings stay hidden: decode hands its argument back unchanged.
 */
public class StringDecoder {
   public static String decode(String s) {
      return s;
   }
}
