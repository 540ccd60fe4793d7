package com.quasavio.ee.shared.payment;

public final class R {
	private R() {}
}
