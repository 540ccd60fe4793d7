package com.quasavio.ee.shared.account_analytics;

public final class R {
    private R() {
    }
}
