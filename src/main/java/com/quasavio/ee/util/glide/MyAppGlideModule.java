/*
 * Declares an empty AppGlideModule so Glide's annotation processing finds the app module.
 */
package com.quasavio.ee.util.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}
