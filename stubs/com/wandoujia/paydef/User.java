/*
 * Stand-in for the Wandoujia pay SDK (a billing service not in this tree): the paying user.
 */
package com.wandoujia.paydef;

public class User {
}
