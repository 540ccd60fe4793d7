package com.quasavio.ee.shared.core_analytics_constants;

public final class R {
    private R() {
    }
}
