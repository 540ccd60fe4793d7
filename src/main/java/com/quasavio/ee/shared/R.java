package com.quasavio.ee.shared;

public final class R {
    private R() {
    }
}
