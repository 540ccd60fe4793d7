package com.quasavio.ee.shared.payment_analytics;

public final class R {
    private R() {
    }
}
