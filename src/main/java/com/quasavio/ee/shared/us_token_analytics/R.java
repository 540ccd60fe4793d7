package com.quasavio.ee.shared.us_token_analytics;

public final class R {
    private R() {}
}
