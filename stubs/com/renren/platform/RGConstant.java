/*
 * Stand-in for the Renren games platform SDK, a billing service not in this tree: its result codes.
 */
package com.renren.platform;

public class RGConstant {
	public static final int STATUS_OPERATION_SUCCUESS = 0;
	public static final int STATUS_OPERATION_CANCELLED = 1;
}
