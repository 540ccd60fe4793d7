package com.quasavio.ee.account;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int img_com_prefs_onboarding = 0x7f0803b7;

    public static final int img_splash_car_temp = 0x7f0803c6;

    private drawable() {}
  }
}
