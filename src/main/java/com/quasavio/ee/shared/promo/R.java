package com.quasavio.ee.shared.promo;

public final class R {
    private R() {
    }
}
