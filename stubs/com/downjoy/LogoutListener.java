/*
 * Stand-in for the Downjoy SDK (sign-in, payment and exit are not rebuilt here).
 */
package com.downjoy;

public interface LogoutListener {
	void onLogoutSuccess();

	void onLogoutError(String message);
}
