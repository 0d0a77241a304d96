package us.fc2.util;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager.PageTransformer;
import android.view.View;

public final class ZoomPageTransformer implements PageTransformer {
    /**
     * Scale reached by a page one full width to the right.
     */
    private static float minScale = 0.75f;
    @Override
    @SuppressLint("NewApi")
	public final void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);

        } else if (position <= 0) { // [-1,0]
            // Use the default slide transition when moving to the left page
            view.setAlpha(1);
            // Reset, as the same view is also drawn at other positions.
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);

        } else if (position <= 1) { // (0,1]
            // Fade the page out.
            view.setAlpha(1 - position);
            // Moving left by position times the width cancels the pager's slide, so the page stays
            // put while it fades and shrinks; at 0.5, alpha 0.5 and scale 0.875.
            view.setTranslationX(pageWidth * -position);
            float scaleFactor = minScale
                    + (1 - minScale) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
