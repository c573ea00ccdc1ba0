/*
 * One test that says whether a given item is accepted.
 */
package com.mitatro;

public interface ItemFilter<T> {
   boolean accept(T t);
}
