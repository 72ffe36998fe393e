/*
 * Replaces AssetManager's native list call on SDK 34 and up, so listing a folder returns each
 * direct entry once, in first-seen order.
 */
package com.philips.cl.di.saecoavanti;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Robolectric's AssetManager lists a folder's files recursively ("a/b.json"), where Android lists the folder's
 * direct entries ("a"). This host-side shadow lists them as Android does.
 */
@Implements(value = AssetManager.class, minSdk = 34, isInAndroidSdk = false)
public class AssetListShadow extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
        if (all == null) {
            return null;
        }
        Set<String> entries = new LinkedHashSet<>();
        for (String name : all) {
            // For example, "a/b.json" and "a/c.json" both become "a" and the set keeps it once,
            // while a plain "x.json" stays as it is.
            entries.add(name.split("/")[0]);
        }
        return entries.toArray(new String[0]);
    }
}
