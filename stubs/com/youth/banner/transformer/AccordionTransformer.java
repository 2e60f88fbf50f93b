/*
 * Stand-in for the youth Banner library (not served by Maven Central): the accordion page change,
 * the page folding in from its side as it moves in (position -1 .. 0) or out (0 .. 1).
 */
package com.youth.banner.transformer;

import android.view.View;

public class AccordionTransformer {

    public void transformPage(View page, float position) {
        page.setPivotX(position < 0 ? 0 : page.getWidth());
        page.setScaleX(position < 0 ? 1f + position : 1f - position);
    }
}
