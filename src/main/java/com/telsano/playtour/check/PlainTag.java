/*
 * Declares an empty marker interface; implementing it adds no methods to a type.
 */
package com.telsano.playtour.check;

public interface PlainTag {}
