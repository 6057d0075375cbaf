/*
 * A Runnable with a name and a finish flag; its run does nothing.
 */
package com.veldeno.version.thread;

public class LtThread implements Runnable {

	private String name = "";
	public boolean bFinish = false;

	@Override
	public void run() {

	}

	public void setName(String name) {
		this.name = name;
	}

}
