/*
 * Stand-in for the UC game SDK (a billing service not in this tree): its result callback.
 */
package cn.uc.gamesdk;

public interface UCCallbackListener<T> {
	void callback(int statusCode, T data);
}
