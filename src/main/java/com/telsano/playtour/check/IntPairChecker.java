/*
 * Declares a callback that tests a pair of ints and returns a boolean verdict.
 */
package com.telsano.playtour.check;

public interface IntPairChecker {
	public boolean check(int x,int y);
}
