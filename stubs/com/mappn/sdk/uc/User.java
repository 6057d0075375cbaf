/*
 * Stand-in for the Gfan market SDK (a sign-in and billing service not in this tree): its signed-in
 * user, a type that the payment callbacks carry.
 */
package com.mappn.sdk.uc;

public class User {
}
