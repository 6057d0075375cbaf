/*
 * Stand-in for the Wali game SDK (a billing service not in this tree): the kinds of prepaid card.
 * The stand-in takes none.
 */
package com.wali.g.sdk.entry;

public enum CardType {
}
