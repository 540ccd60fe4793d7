package com.google.android.gms.maps;

public final class R {
  private R() {}

  public static final class attr {
    public static final int ambientEnabled = 0x7F040034;

    public static final int backgroundColor = 0x7F04004F;

    public static final int cameraBearing = 0x7F0400A3;

    public static final int cameraMaxZoomPreference = 0x7F0400A4;

    public static final int cameraMinZoomPreference = 0x7F0400A5;

    public static final int cameraTargetLat = 0x7F0400A6;

    public static final int cameraTargetLng = 0x7F0400A7;

    public static final int cameraTilt = 0x7F0400A8;

    public static final int cameraZoom = 0x7F0400A9;

    public static final int latLngBoundsNorthEastLatitude = 0x7F040287;

    public static final int latLngBoundsNorthEastLongitude = 0x7F040288;

    public static final int latLngBoundsSouthWestLatitude = 0x7F040289;

    public static final int latLngBoundsSouthWestLongitude = 0x7F04028A;

    public static final int liteMode = 0x7F0402EB;

    public static final int mapId = 0x7F040306;

    public static final int mapType = 0x7F040307;

    public static final int uiCompass = 0x7F040532;

    public static final int uiMapToolbar = 0x7F040533;

    public static final int uiRotateGestures = 0x7F040534;

    public static final int uiScrollGestures = 0x7F040535;

    public static final int uiScrollGesturesDuringRotateOrZoom = 0x7F040536;

    public static final int uiTiltGestures = 0x7F040537;

    public static final int uiZoomControls = 0x7F040538;

    public static final int uiZoomGestures = 0x7F040539;

    public static final int useViewLifecycle = 0x7F040540;

    public static final int zOrderOnTop = 0x7F040561;

    private attr() {}
  }

  public static final class id {
    public static final int hybrid = 0x7F0A01C6;

    public static final int none = 0x7F0A02C5;

    public static final int normal = 0x7F0A02C6;

    public static final int satellite = 0x7F0A030D;

    public static final int terrain = 0x7F0A0384;

    private id() {}
  }

  public static final class styleable {
    public static final int MapAttrs_ambientEnabled = 0;

    public static final int MapAttrs_backgroundColor = 1;

    public static final int MapAttrs_cameraBearing = 2;

    public static final int MapAttrs_cameraMaxZoomPreference = 3;

    public static final int MapAttrs_cameraMinZoomPreference = 4;

    public static final int MapAttrs_cameraTargetLat = 5;

    public static final int MapAttrs_cameraTargetLng = 6;

    public static final int MapAttrs_cameraTilt = 7;

    public static final int MapAttrs_cameraZoom = 8;

    public static final int MapAttrs_latLngBoundsNorthEastLatitude = 9;

    public static final int MapAttrs_latLngBoundsNorthEastLongitude = 10;

    public static final int MapAttrs_latLngBoundsSouthWestLatitude = 11;

    public static final int MapAttrs_latLngBoundsSouthWestLongitude = 12;

    public static final int MapAttrs_liteMode = 13;

    public static final int MapAttrs_mapId = 14;

    public static final int MapAttrs_mapType = 15;

    public static final int MapAttrs_uiCompass = 16;

    public static final int MapAttrs_uiMapToolbar = 17;

    public static final int MapAttrs_uiRotateGestures = 18;

    public static final int MapAttrs_uiScrollGestures = 19;

    public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 20;

    public static final int MapAttrs_uiTiltGestures = 21;

    public static final int MapAttrs_uiZoomControls = 22;

    public static final int MapAttrs_uiZoomGestures = 23;

    public static final int MapAttrs_useViewLifecycle = 24;

    public static final int MapAttrs_zOrderOnTop = 25;

    public static final int[] MapAttrs = {
      0x7F040034, 0x7F04004F, 0x7F0400A3, 0x7F0400A4,
      0x7F0400A5, 0x7F0400A6, 0x7F0400A7, 0x7F0400A8,
      0x7F0400A9, 0x7F040287, 0x7F040288, 0x7F040289,
      0x7F04028A, 0x7F0402EB, 0x7F040306, 0x7F040307,
      0x7F040532, 0x7F040533, 0x7F040534, 0x7F040535,
      0x7F040536, 0x7F040537, 0x7F040538, 0x7F040539,
      0x7F040540, 0x7F040561
    };

    private styleable() {}
  }
}
