package com.quasavio.ee.shared.core_analytics;

public final class R {
	private R() {
	}
}
