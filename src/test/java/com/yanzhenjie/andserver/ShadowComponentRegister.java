package com.yanzhenjie.andserver;

import android.content.Context;

import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of AndServer's start under Robolectric: the library finds the register classes by
 * scanning the app's dex files, which a JVM does not have, so they are loaded here by name.
 */
@Implements(ComponentRegister.class)
public class ShadowComponentRegister {

    private static final String[] REGISTERS = {
            "com.yanzhenjie.andserver.register.AdapterRegister",
            "com.yanzhenjie.andserver.register.InterceptorRegister",
            "com.yanzhenjie.andserver.register.ResolverRegister"};

    @RealObject
    private ComponentRegister realRegister;

    @Implementation
    protected void register(Register register, String group) {
        Context context = ReflectionHelpers.getField(realRegister, "mContext");
        for (String name : REGISTERS) {
            try {
                ((OnRegister) Class.forName(name).newInstance()).onRegister(context, group, register);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
    }
}
