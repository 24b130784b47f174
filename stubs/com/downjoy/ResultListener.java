/*
 * Stand-in for the Downjoy SDK (sign-in, payment and exit are not rebuilt here).
 */
package com.downjoy;

public interface ResultListener {
	void onResult(Object response);
}
