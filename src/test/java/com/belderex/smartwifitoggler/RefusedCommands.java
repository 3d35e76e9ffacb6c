/*
 * Makes a Runnable's attempts to start host programs fail as if the program were missing, and
 * records each command. A temporary SecurityManager allows every permission check except exec,
 * where it throws the IOException unchecked; finally removes the manager even if the run fails.
 */
package com.belderex.smartwifitoggler;

import java.io.IOException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps tests from starting programs on the host (su, logcat): each start fails as it does for a
 * program that is not there, with an IOException.
 */
class RefusedCommands {

	// Runs r with process starts refused; returns the programs tried.
	static List<String> commandsRunBy(Runnable r) {
		final List<String> commands = new ArrayList<String>();
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission perm) {}
			@Override public void checkPermission(Permission perm, Object context) {}
			@Override public void checkExec(String cmd) {
				commands.add(cmd);
				// checkExec cannot declare IOException, so sneakyThrow passes it through
				// unchecked.
				RefusedCommands.<RuntimeException>sneakyThrow(new IOException("no " + cmd + " here"));
			}
		});
		try {
			r.run();
		} finally {
			System.setSecurityManager(null);
		}
		return commands;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
