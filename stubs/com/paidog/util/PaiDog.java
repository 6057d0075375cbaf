/*
 * Stand-in for the PaiDog SDK, a billing and sign-in service not in this tree: nobody is signed
 * in until a test's own call to setLogin names a user.
 */
package com.paidog.util;

public class PaiDog {

	private static final PaiDog instance = new PaiDog();
	private static String user;

	public static PaiDog getInstance() {
		return instance;
	}

	/** Only a test calls this. */
	public static void setLogin(String user) {
		PaiDog.user = user;
	}

	/** The signed-in user, or null. */
	public String islogin() {
		return user;
	}
}
