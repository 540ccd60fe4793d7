package com.quasavio.ee.shared.trip;

public final class R {
    private R() {
    }
}
