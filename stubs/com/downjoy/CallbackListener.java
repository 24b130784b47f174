/*
 * Stand-in for the Downjoy SDK (sign-in, payment and exit are not rebuilt here).
 * Code 2000 is success, 2001 failure, 2002 cancel.
 */
package com.downjoy;

public interface CallbackListener<T> {
	void callback(int code, T result);
}
