package com.galnenix.android.tank.downjoy;

import java.security.Permission;

/** Traps System.exit, so that a run or a test sees the game end instead of the JVM. */
public class ExitTrap extends SecurityManager {
	public static Integer status;

	public static void install() {
		status = null;
		if (!(System.getSecurityManager() instanceof ExitTrap)) {
			System.setSecurityManager(new ExitTrap());
		}
	}

	/** Lets the test JVM end again. */
	public static void remove() {
		System.setSecurityManager(null);
	}

	@Override
	public void checkPermission(Permission perm) {
	}

	@Override
	public void checkExit(int exitStatus) {
		status = exitStatus;
		throw new SecurityException("exit " + exitStatus);
	}
}
