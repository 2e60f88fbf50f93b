package android.media.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Stand-in for the vendor ROM media framework's reflection helper (not served by any registry):
 * calls hidden methods and constructors by name.
 */
public class ReflectionUtils {

    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] types, Object... args)
            throws Exception {
        Method method = Class.forName(className).getDeclaredMethod(methodName, types);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    public static Object invokeMethod(Object target, String methodName, Class<?>[] types, Object... args)
            throws Exception {
        Method method = target.getClass().getMethod(methodName, types);
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    public static Object newInstance(Class<?> clazz, Class<?>[] types, Object... args) throws Exception {
        Constructor<?> constructor = clazz.getDeclaredConstructor(types);
        constructor.setAccessible(true);
        return constructor.newInstance(args);
    }
}
