package com.talrevex.hashtagify.utils;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide module of the app
 */
public final class HashtagifyGlideModule extends AppGlideModule {
}
