package com.quasavio.ee.shared.home_analytics;

public final class R {
    private R() {
    }
}
