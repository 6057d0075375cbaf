/*
 * Stand-in for the Egame payment SDK (a billing service not in this tree): the channel a payment
 * went through.
 */
package com.egame.webfee;

public enum EgameFeeChannel {
	SMS, NET
}
