/*
 * Registers six device API v2 endpoints with AndServer. Each entry pairs a path rule and an HTTP
 * method rule with a handler that reads request parameters and calls one method on a single
 * DeviceApiV2Controller created here. The framework obtains the routing table through
 * getMappingMap and the host object through getHost, and both give back the same controller the
 * handlers call. For example, a GET to /api/v2/device/config/get matches the second entry, so
 * DeviceConfigHandler runs and calls getDeviceConfig with the request's pass value.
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

public final class DeviceApiRouter extends MappingAdapter {

    /**
     * One instance, created in the constructor, is shared by every handler built below and is also
     * returned as the host.
     */
    private DeviceApiV2Controller controller;
    /**
     * A LinkedHashMap keeps the entries in insertion order, so iterating over the mappings follows
     * the registration order below.
     */
    private Map<Mapping, RequestHandler> mappingMap;

    public DeviceApiRouter() {
        this.controller = new DeviceApiV2Controller();
        this.mappingMap = new LinkedHashMap<Mapping, RequestHandler>();
        // Each block builds a path and a method rule and wraps them and the mapping in
        // Unmodifiable wrappers so the routing keys cannot be altered later. The same wrapped
        // mapping serves as the map key and is given to its handler.
        Mapping mapping1 = new Mapping();
        Path path1 = new Path();
        path1.addRule("/api/v2/device/identify_model_config/get");
        mapping1.setPath(new UnmodifiablePath(path1));
        Method method1 = new Method();
        method1.addRule("GET");
        mapping1.setMethod(new UnmodifiableMethod(method1));
        Mapping unmodifiableMapping1 = new UnmodifiableMapping(mapping1);
        Addition addition1 = new Addition();
        // The final true is passed to MappingHandler as its deprecated argument; all six handlers
        // receive it.
        mappingMap.put(unmodifiableMapping1, new IdentifyModelConfigHandler(controller, unmodifiableMapping1, addition1, true));
        Mapping mapping2 = new Mapping();
        Path path2 = new Path();
        path2.addRule("/api/v2/device/config/get");
        mapping2.setPath(new UnmodifiablePath(path2));
        Method method2 = new Method();
        method2.addRule("GET");
        mapping2.setMethod(new UnmodifiableMethod(method2));
        Mapping unmodifiableMapping2 = new UnmodifiableMapping(mapping2);
        Addition addition2 = new Addition();
        mappingMap.put(unmodifiableMapping2, new DeviceConfigHandler(controller, unmodifiableMapping2, addition2, true));
        Mapping mapping3 = new Mapping();
        Path path3 = new Path();
        path3.addRule("/api/v2/device/callback_urls");
        mapping3.setPath(new UnmodifiablePath(path3));
        Method method3 = new Method();
        method3.addRule("GET");
        mapping3.setMethod(new UnmodifiableMethod(method3));
        Mapping unmodifiableMapping3 = new UnmodifiableMapping(mapping3);
        Addition addition3 = new Addition();
        mappingMap.put(unmodifiableMapping3, new CallbackUrlsHandler(controller, unmodifiableMapping3, addition3, true));
        // The first three entries only read device data and accept GET. This one and the two after
        // it change device state or the display, and accept only POST.
        Mapping mapping4 = new Mapping();
        Path path4 = new Path();
        path4.addRule("/api/v2/device/showMessage");
        mapping4.setPath(new UnmodifiablePath(path4));
        Method method4 = new Method();
        method4.addRule("POST");
        mapping4.setMethod(new UnmodifiableMethod(method4));
        Mapping unmodifiableMapping4 = new UnmodifiableMapping(mapping4);
        Addition addition4 = new Addition();
        mappingMap.put(unmodifiableMapping4, new ShowMessageHandler(controller, unmodifiableMapping4, addition4, true));
        Mapping mapping5 = new Mapping();
        Path path5 = new Path();
        path5.addRule("/api/v2/device/callback_url/clear");
        mapping5.setPath(new UnmodifiablePath(path5));
        Method method5 = new Method();
        method5.addRule("POST");
        mapping5.setMethod(new UnmodifiableMethod(method5));
        Mapping unmodifiableMapping5 = new UnmodifiableMapping(mapping5);
        Addition addition5 = new Addition();
        mappingMap.put(unmodifiableMapping5, new ClearCallbackUrlHandler(controller, unmodifiableMapping5, addition5, true));
        Mapping mapping6 = new Mapping();
        Path path6 = new Path();
        path6.addRule("/api/v2/device/setQrcodeCallback");
        mapping6.setPath(new UnmodifiablePath(path6));
        Method method6 = new Method();
        method6.addRule("POST");
        mapping6.setMethod(new UnmodifiableMethod(method6));
        Mapping unmodifiableMapping6 = new UnmodifiableMapping(mapping6);
        Addition addition6 = new Addition();
        // The handler for this route requires both pass and url, while the others here need only
        // pass, plus content for showMessage.
        mappingMap.put(unmodifiableMapping6, new SetQrcodeCallbackHandler(controller, unmodifiableMapping6, addition6, true));
    }

    /**
     * Returns the shared controller; getHost delegates here so the framework sees the same object
     * the handlers call.
     */
    protected DeviceApiV2Controller getController() {
        return controller;
    }

    @Override
    protected Object getHost() {
        return getController();
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return mappingMap;
    }
}
