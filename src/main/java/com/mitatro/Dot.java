/*
 * A single shared instance holds the flag, which starts true.
 */
package com.mitatro;

/**
 * Whether uploads may be flushed: on unless set off.
 */
public class Dot {
   public static Dot instance = new Dot();
   public boolean enabled = true;

   public static Dot getInstance() {
      return instance;
   }

   public boolean isEnabled() {
      return this.enabled;
   }
}
