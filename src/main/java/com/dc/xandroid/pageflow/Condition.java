/*
 * Declares a single yes-or-no decision that implementers compute on demand.
 */
package com.dc.xandroid.pageflow;

public interface Condition {
	
	public boolean decide();

}
