/*
 * Formats the current time with a pattern in the default locale; a new SimpleDateFormat per call
 * keeps threads from sharing one.
 */
package com.mitatro;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
   public static String formatNow(String pattern) {
      return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
   }
}
