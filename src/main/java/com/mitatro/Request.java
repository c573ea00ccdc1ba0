/*
 * Empty interface typed by T; it declares no methods.
 */
package com.mitatro;

public interface Request<T> {
}
