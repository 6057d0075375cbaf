/*
 * Runs LtThread tasks on one static pool with 5 core threads, 15 maximum threads and a 180-second
 * idle time. The work queue is an unbounded LinkedBlockingQueue, so the pool does not grow past
 * its 5 core threads. removeDownloadThread looks tasks up in ts, but addDownloadThread never adds
 * to ts, so callers must fill ts themselves.
 */
package com.veldeno.version.thread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LtThreadGroup {

	public static ThreadPoolExecutor executor = null;
	public static Map<String, LtThread> ts = new HashMap<String, LtThread>();
	private static BlockingQueue queue = new LinkedBlockingQueue();

	static {
		executor = new ThreadPoolExecutor(5, 15, 180, TimeUnit.SECONDS, queue);
	}

	public static void addDownloadThread(String ident ,LtThread thread) {
		try {
			if(executor == null){
				executor = new ThreadPoolExecutor(5, 15, 180, TimeUnit.SECONDS, queue);
			}
			executor.execute(thread);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

	public static void removeDownloadThread(String ident){
		try {
			// remove only takes effect while the task is still queued. A task that is already
			// running is flagged through bFinish instead.
			executor.remove(ts.get(ident));
			LtThread t = ts.get(ident);
			if (t != null) {
				t.bFinish = true;
			}
			ts.remove(ident);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
