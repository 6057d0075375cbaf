/*
 * Stand-in for the Xiaomi game-centre SDK, a billing service not in this tree: the prepaid card
 * types. The code only looks one up by the name its config gives, and no config names one.
 */
package com.xiaomi.gamecenter.sdk.entry;

public enum CardType {
}
