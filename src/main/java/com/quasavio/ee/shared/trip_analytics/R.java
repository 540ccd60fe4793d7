package com.quasavio.ee.shared.trip_analytics;

public final class R {
    private R() {
    }
}
