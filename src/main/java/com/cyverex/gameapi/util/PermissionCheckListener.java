package com.cyverex.gameapi.util;

/**
 * Receives the result of PermissionChecker: 0 granted, -1 denied, -2 when the check throws.
 */
public interface PermissionCheckListener {
	void onChecked(int result);
}
