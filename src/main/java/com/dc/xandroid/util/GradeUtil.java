package com.dc.xandroid.util;

/**
 * Kept by CustBasePPwinAdapter, which uses none of its members.
 */
public class GradeUtil {

	public GradeUtil() {
	}
}
