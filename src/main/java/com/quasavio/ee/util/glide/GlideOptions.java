package com.quasavio.ee.util.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's RequestOptions type that GlideRequests stores as its defaults. Glide's processor is
 * not run, and nothing needs typed option methods, so it adds nothing to RequestOptions.
 */
public final class GlideOptions extends RequestOptions {
}
