package com.quasavio.ee.shared.categories;

public final class R {
    private R() {
    }
}
