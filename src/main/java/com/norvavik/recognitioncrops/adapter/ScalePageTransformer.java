/*
 * Shrinks ViewPager pages as they move away from the center; all four position ranges apply the
 * same scale.
 */
package com.norvavik.recognitioncrops.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer{

    @Override
    public void transformPage(View page, float position) {
        // Scale drops linearly from 1 at the center and stops at 0.85: position 0 gives 1.0, 0.1
        // gives 0.9, and 0.5 or beyond gives 0.85.
        float scale = Math.max(0.85f, 1 - Math.abs(position));
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setScaleX(scale);
            page.setScaleY(scale);
        } else if (position < 0) { // [-1,0)
            page.setScaleX(scale);
            page.setScaleY(scale);
        } else if (position >= 0 && position < 1f) { // [0,+1)
            page.setScaleX(scale);
            page.setScaleY(scale);
        } else if (position >= 1) { // [+1,+Infinity)
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
