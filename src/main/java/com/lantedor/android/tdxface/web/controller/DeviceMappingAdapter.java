/*
 * Registers the device-control HTTP routes with AndServer by building one immutable Mapping per
 * path and pairing it with a handler that calls a DeviceApiController. The constructor creates
 * five routes: /device/openDoorControl accepts POST or GET and declares a JSON response, while
 * /device/setIdentifyModel, /device/reset, /device/setScreenMode and /device/setActScreenImg
 * accept POST only. Every handler receives the one controller held in service, so all five routes
 * share its state. The framework reads the routes through getMappingMap and the target object
 * through getHost, and both return fields filled in the constructor.
 */
package com.lantedor.android.tdxface.web.controller;

import com.yanzhenjie.andserver.framework.handler.MappingAdapter;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.mapping.Addition;
import com.yanzhenjie.andserver.mapping.Mapping;
import com.yanzhenjie.andserver.mapping.Method;
import com.yanzhenjie.andserver.mapping.Mime;
import com.yanzhenjie.andserver.mapping.Path;
import com.yanzhenjie.andserver.mapping.UnmodifiableMapping;
import com.yanzhenjie.andserver.mapping.UnmodifiableMethod;
import com.yanzhenjie.andserver.mapping.UnmodifiableMime;
import com.yanzhenjie.andserver.mapping.UnmodifiablePath;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DeviceMappingAdapter extends MappingAdapter{

    /**
     * Created once per adapter and handed to every handler, so the five routes act on one
     * controller instance.
     */
    private DeviceApiController service = new DeviceApiController();

    //保存请求路径和Handler
    private Map<Mapping, RequestHandler> handlers = new LinkedHashMap<>();

    public DeviceMappingAdapter() {
        // Each route is built as a mutable Mapping whose Path, Method and Mime are then wrapped in
        // the Unmodifiable types before the mapping is frozen and used as a map key.
        Mapping openDoorMapping = new Mapping();

        Path openDoorPath = new Path();
        openDoorPath.addRule("/device/openDoorControl");
        UnmodifiablePath unmodifiablePath = new UnmodifiablePath(openDoorPath);
        openDoorMapping.setPath(unmodifiablePath);

        Method methods = new Method();
        // Both POST and GET match this path, while each of the other four routes allows only POST.
        methods.addRule("POST");
        methods.addRule("GET");
        UnmodifiableMethod unmodifiableMethod=new UnmodifiableMethod(methods);
        openDoorMapping.setMethod(unmodifiableMethod);

        Mime produce = new Mime();
        // Only this route declares a produced content type; the routes below set no produce rule.
        produce.addRule("application/json;charset=UTF-8");
        UnmodifiableMime unmodifiableMime = new UnmodifiableMime(produce);
        openDoorMapping.setProduce(unmodifiableMime);
        // The wrapped mapping, not openDoorMapping, is both the map key and the mapping given to
        // the handler, so the key and the handler refer to the same object.
        UnmodifiableMapping mapping = new UnmodifiableMapping(openDoorMapping);

        Addition addition = new Addition();
        // The final true is the hasMultipartAnno argument, and the same value is passed for every
        // route here.
        SendContentHandler handler = new SendContentHandler(service, mapping, addition,true);
        // LinkedHashMap keeps insertion order, so the map yields routes in the order they are
        // registered in this constructor.
        handlers.put(mapping, handler);

        Mapping identifyModelMapping = new Mapping();

        Path identifyModelPath = new Path();
        identifyModelPath.addRule("/device/setIdentifyModel");
        identifyModelMapping.setPath(new UnmodifiablePath(identifyModelPath));

        Method identifyModelMethods = new Method();
        identifyModelMethods.addRule("POST");
        identifyModelMapping.setMethod(new UnmodifiableMethod(identifyModelMethods));
        UnmodifiableMapping unmodifiableIdentifyModelMapping = new UnmodifiableMapping(identifyModelMapping);

        Addition identifyModelAddition = new Addition();
        // Requests to /device/setIdentifyModel reach SetIdentifyModelHandler, which calls
        // setIdentifyModel on the shared controller.
        SetIdentifyModelHandler setIdentifyModelHandler = new SetIdentifyModelHandler(service, unmodifiableIdentifyModelMapping, identifyModelAddition, true);
        handlers.put(unmodifiableIdentifyModelMapping, setIdentifyModelHandler);

        Mapping resetMapping = new Mapping();

        Path resetPath = new Path();
        resetPath.addRule("/device/reset");
        resetMapping.setPath(new UnmodifiablePath(resetPath));

        Method resetMethods = new Method();
        resetMethods.addRule("POST");
        resetMapping.setMethod(new UnmodifiableMethod(resetMethods));
        UnmodifiableMapping unmodifiableResetMapping = new UnmodifiableMapping(resetMapping);

        Addition resetAddition = new Addition();
        // Requests to /device/reset reach ResetHandler, which calls reset with pass and the parsed
        // delete flag.
        ResetHandler resetHandler = new ResetHandler(service, unmodifiableResetMapping, resetAddition, true);
        handlers.put(unmodifiableResetMapping, resetHandler);

        Mapping screenModeMapping = new Mapping();

        Path screenModePath = new Path();
        screenModePath.addRule("/device/setScreenMode");
        screenModeMapping.setPath(new UnmodifiablePath(screenModePath));

        Method screenModeMethods = new Method();
        screenModeMethods.addRule("POST");
        screenModeMapping.setMethod(new UnmodifiableMethod(screenModeMethods));
        UnmodifiableMapping unmodifiableScreenModeMapping = new UnmodifiableMapping(screenModeMapping);

        Addition screenModeAddition = new Addition();
        // The screen-mode route's handler calls controlDoor on the controller with the parsed
        // screenMode integer.
        SetScreenModeHandler setScreenModeHandler = new SetScreenModeHandler(service, unmodifiableScreenModeMapping, screenModeAddition, true);
        handlers.put(unmodifiableScreenModeMapping, setScreenModeHandler);

        Mapping actScreenImgMapping = new Mapping();

        Path actScreenImgPath = new Path();
        actScreenImgPath.addRule("/device/setActScreenImg");
        actScreenImgMapping.setPath(new UnmodifiablePath(actScreenImgPath));

        Method actScreenImgMethods = new Method();
        actScreenImgMethods.addRule("POST");
        actScreenImgMapping.setMethod(new UnmodifiableMethod(actScreenImgMethods));
        UnmodifiableMapping unmodifiableActScreenImgMapping = new UnmodifiableMapping(actScreenImgMapping);

        Addition actScreenImgAddition = new Addition();
        // The setActScreenImg route's handler calls setDeviceMode with the raw pass and img
        // strings.
        SetActScreenImgHandler setActScreenImgHandler = new SetActScreenImgHandler(service, unmodifiableActScreenImgMapping, actScreenImgAddition, true);
        handlers.put(unmodifiableActScreenImgMapping, setActScreenImgHandler);
  }
    
    /**
     * Returns the shared controller; getHost delegates here, so an override of this method changes
     * the host the framework sees.
     */
    protected DeviceApiController getService(){
        return service;
    }

    @Override
    protected Object getHost() {
        return getService();
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        // Returns the live map rather than a copy, so any entry added to handlers later would also
        // be seen by the framework.
        return handlers;
    }
}
