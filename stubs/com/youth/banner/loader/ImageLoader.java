/*
 * Stand-in for the youth Banner library (not served by Maven Central): loads one banner image
 * into the view that Banner shows it in.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, View imageView);
}
