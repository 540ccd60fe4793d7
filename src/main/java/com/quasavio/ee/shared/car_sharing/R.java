package com.quasavio.ee.shared.car_sharing;

public final class R {
    private R() {}
}
