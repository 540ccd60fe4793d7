package com.quasavio.ee.shared.core_services;

public final class R {
	private R() {
	}
}
