package com.quasavio.ee.shared.chat;

public final class R {
    private R() {}
}
