/*
 * Stand-in for the PaiDog SDK, a billing service not in this tree: the answer to a purchase
 * (onSuccess with 1 when paid, 0 when not; onFailure when the request failed).
 */
package com.paidog.callback;

public abstract class OnCustomProcessListener {

	protected abstract void onSuccess(int resultCode);

	protected abstract void onFailure(Throwable e);
}
