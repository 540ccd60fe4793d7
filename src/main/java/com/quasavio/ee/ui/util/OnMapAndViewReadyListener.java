package com.quasavio.ee.ui.util;

import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Waits for both the MapView's GoogleMap and the MapView's first layout, then calls the listener
 * once. Camera moves that fit bounds need the view's size, so they wait for both.
 */
public class OnMapAndViewReadyListener implements OnMapReadyCallback, ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnGlobalLayoutAndMapReadyListener {
        void onMapReady(GoogleMap googleMap);
    }

    private final MapView mapView;
    private final OnGlobalLayoutAndMapReadyListener listener;

    private boolean isViewReady = false;
    private boolean isMapReady = false;
    private GoogleMap googleMap = null;

    public OnMapAndViewReadyListener(MapView mapView, OnGlobalLayoutAndMapReadyListener listener) {
        this.mapView = mapView;
        this.listener = listener;
        registerListeners();
    }

    private void registerListeners() {
        // A view that already has a size is laid out, so only the map is awaited.
        if (mapView.getWidth() != 0 && mapView.getHeight() != 0) {
            isViewReady = true;
        } else {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        this.googleMap = googleMap;
        isMapReady = true;
        fireCallbackIfReady();
    }

    @Override
    public void onGlobalLayout() {
        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        isViewReady = true;
        fireCallbackIfReady();
    }

    private void fireCallbackIfReady() {
        if (isViewReady && isMapReady) {
            listener.onMapReady(googleMap);
        }
    }
}
