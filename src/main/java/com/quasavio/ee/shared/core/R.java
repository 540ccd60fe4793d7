package com.quasavio.ee.shared.core;

public final class R {
    private R() {
    }
}
