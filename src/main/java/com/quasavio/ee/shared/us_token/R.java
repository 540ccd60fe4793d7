package com.quasavio.ee.shared.us_token;

public final class R {
	private R() {}
}
