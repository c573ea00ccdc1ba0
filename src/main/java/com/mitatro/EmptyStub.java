/*
 * Declares a public class whose only member is an empty no-argument constructor.
 */
package com.mitatro;

public class EmptyStub {
   public EmptyStub() {
   }
}
