package com.quasavio.ee.shared.delivery;

public final class R {
	private R() {}
}
