package com.quasavio.ee.map;

public final class R {
    private R() {}
}
