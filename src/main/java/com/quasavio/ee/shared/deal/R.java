package com.quasavio.ee.shared.deal;

public final class R {
    private R() {
    }
}
