package com.quasavio.ee.shared.home;

public final class R {
	private R() {
	}
}
