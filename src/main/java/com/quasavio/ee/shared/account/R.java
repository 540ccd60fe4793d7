package com.quasavio.ee.shared.account;

public final class R {
    private R() {
    }
}
