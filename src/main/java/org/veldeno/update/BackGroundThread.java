/*
 * Holds a public bFinish flag; run is empty, so a started thread ends at once.
 */
package org.veldeno.update;

public class BackGroundThread extends Thread {
	public boolean bFinish = false;

	public void run() {
	}

}
