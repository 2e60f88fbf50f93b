/*
 * Looks up the TensorFlow Lite GPU delegate class by name at run time and creates it through its
 * no-argument constructor, so nothing here refers to that class at compile time. Checking
 * isGpuDelegateAvailable first avoids the exception createGpuDelegate throws when the class is
 * missing.
 */
package com.brivilin.facesdk;

import java.lang.reflect.Constructor;

import org.tensorflow.lite.Delegate;

public class GpuDelegateHelper {

    private GpuDelegateHelper() {}

    public static boolean isGpuDelegateAvailable() {
        try {
            Class.forName("org.tensorflow.lite.gpu.GpuDelegate");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Delegate createGpuDelegate() {
        try {
            Class<?> gpuDelegateClass = Class.forName("org.tensorflow.lite.gpu.GpuDelegate");
            // asSubclass fails if the class is not a Delegate; that failure is wrapped like the
            // others.
            Constructor<? extends Delegate> constructor = gpuDelegateClass.asSubclass(Delegate.class).getDeclaredConstructor();

            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
