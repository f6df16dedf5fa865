/*
 * Declares a single no-argument action that callers implement and invoke.
 */
package com.dc.xandroid.util;

public interface OperationCallback {
	public void doSth();
}
