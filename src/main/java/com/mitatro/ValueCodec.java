/*
 * Encodes a string as Base64 of its UTF-8 bytes without line breaks, and back, so
 * decode(encode(s)) equals s; for example, hi becomes aGk=.
 */
package com.mitatro;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The storage form of cached config JSON: Base64 of its UTF-8 bytes.
 */
public class ValueCodec {
   public static String encode(String value) {
      return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
   }

   public static String decode(String value) {
      return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
   }
}
