/*
 * Registers the advertising API with AndServer by building three POST routes,
 * /api/v2/advertising/config/set, /create and /delete, and binding each to its handler. All three
 * handlers share the single AdvertisingController created with this adapter, which is also
 * returned as the host object. Routes are kept in a LinkedHashMap, so getMappingMap returns them
 * in registration order.
 */
package com.lantedor.android.tdxface.web.api;

import com.yanzhenjie.andserver.framework.handler.MappingAdapter;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.mapping.Addition;
import com.yanzhenjie.andserver.mapping.Mapping;
import com.yanzhenjie.andserver.mapping.Method;
import com.yanzhenjie.andserver.mapping.Path;
import com.yanzhenjie.andserver.mapping.UnmodifiableMapping;
import com.yanzhenjie.andserver.mapping.UnmodifiableMethod;
import com.yanzhenjie.andserver.mapping.UnmodifiablePath;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 注册广告接口的路由与对应处理器
 */
public final class AdvertisingMappingAdapter extends MappingAdapter {
    /**
     * One instance per adapter; every handler gets this reference, so any state it holds is shared
     * by all three routes.
     */
    private AdvertisingController controller = new AdvertisingController();
    private Map<Mapping, RequestHandler> handlerMap = new LinkedHashMap<>();

    public AdvertisingMappingAdapter() {
        {
            Mapping mapping = new Mapping();
            Path path = new Path();
            path.addRule("/api/v2/advertising/config/set");
            // The path, the method and the whole mapping are wrapped in unmodifiable views before
            // the mapping is used as a map key, so the rules cannot change after registration.
            mapping.setPath(new UnmodifiablePath(path));
            Method method = new Method();
            method.addRule("POST");
            mapping.setMethod(new UnmodifiableMethod(method));
            Mapping unmodifiable = new UnmodifiableMapping(mapping);
            Addition addition = new Addition();
            // Every handler registered here gets an empty Addition and the debug flag set to true.
            this.handlerMap.put(unmodifiable, new AdConfigSetHandler(this.controller, unmodifiable, addition, true));
        }
        {
            Mapping mapping = new Mapping();
            Path path = new Path();
            path.addRule("/api/v2/advertising/create");
            mapping.setPath(new UnmodifiablePath(path));
            Method method = new Method();
            method.addRule("POST");
            mapping.setMethod(new UnmodifiableMethod(method));
            Mapping unmodifiable = new UnmodifiableMapping(mapping);
            Addition addition = new Addition();
            this.handlerMap.put(unmodifiable, new AdCreateHandler(this.controller, unmodifiable, addition, true));
        }
        {
            Mapping mapping = new Mapping();
            Path path = new Path();
            path.addRule("/api/v2/advertising/delete");
            mapping.setPath(new UnmodifiablePath(path));
            Method method = new Method();
            method.addRule("POST");
            mapping.setMethod(new UnmodifiableMethod(method));
            Mapping unmodifiable = new UnmodifiableMapping(mapping);
            Addition addition = new Addition();
            this.handlerMap.put(unmodifiable, new AdDeleteHandler(this.controller, unmodifiable, addition, true));
        }
    }

    protected AdvertisingController getController() {
        return this.controller;
    }

    @Override protected Object getHost(){
        return this.getController();
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return this.handlerMap;
    }
}
