/*
 * Stand-in for the Weibo SDK (a billing service's part not in this tree): a web dialog's load
 * error.
 */
package com.weibo.net;

public class DialogError extends Throwable {
}
