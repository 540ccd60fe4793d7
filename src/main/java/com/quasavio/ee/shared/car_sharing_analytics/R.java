package com.quasavio.ee.shared.car_sharing_analytics;

public final class R {
    private R() {}
}
