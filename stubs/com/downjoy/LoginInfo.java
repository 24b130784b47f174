/*
 * Stand-in for the Downjoy SDK (sign-in, payment and exit are not rebuilt here): the account that
 * signed in, with the umid the stand-in gives that name and a fresh token.
 */
package com.downjoy;

import java.util.UUID;

public class LoginInfo {
	private final String userName;
	private final String token = UUID.randomUUID().toString();

	LoginInfo(String userName) {
		this.userName = userName;
	}

	public String getUmid() {
		return String.valueOf(userName.hashCode() & 0x7fffffff);
	}

	public String getUserName() {
		return userName;
	}

	public String getNickName() {
		return userName;
	}

	public String getToken() {
		return token;
	}
}
