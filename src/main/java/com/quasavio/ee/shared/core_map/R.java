package com.quasavio.ee.shared.core_map;

public final class R {
    private R() {
    }
}
