/*
 * Stand-in for the Weibo SDK (a billing service's part not in this tree): an error the service
 * answered.
 */
package com.weibo.net;

public class WeiboException extends Exception {
}
