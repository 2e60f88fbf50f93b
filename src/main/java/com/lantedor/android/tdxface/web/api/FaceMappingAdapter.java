/*
 * Registers the face routes with the server. The constructor builds one read-only mapping per
 * route and pairs it with its handler in a map that getMappingMap hands to the framework, while
 * getHost exposes the controller instance. Both handlers receive the same FaceApiV2Controller,
 * created once per adapter, so any state it holds is shared by the two routes.
 */
package com.lantedor.android.tdxface.web.api;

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

public final class FaceMappingAdapter extends MappingAdapter {

    private FaceApiV2Controller service = new FaceApiV2Controller();
    /**
     * LinkedHashMap keeps the registration order, check_base64 before check_file.
     */
    private Map<Mapping, RequestHandler> mappings = new LinkedHashMap<>();

    public FaceMappingAdapter() {
        Mapping mapping3 = new Mapping();
        Path path3 = new Path();
        path3.addRule("/api/v2/face/check_base64");
        mapping3.setPath(new UnmodifiablePath(path3));
        Method method3 = new Method();
        method3.addRule("POST");
        mapping3.setMethod(new UnmodifiableMethod(method3));
        // Only the base64 route declares a produce type; the file route below sets none.
        Mime produce3 = new Mime();
        produce3.addRule("application/x-www-form-urlencoded");
        mapping3.setProduce(new UnmodifiableMime(produce3));
        // The read-only wrapper serves both as the map key and as the handler's own mapping, so
        // the two stay identical.
        UnmodifiableMapping unmodifiableMapping3 = new UnmodifiableMapping(mapping3);
        Addition addition3 = new Addition();
        mappings.put(unmodifiableMapping3, new CheckBase64Handler(service, unmodifiableMapping3, addition3, true));
        Mapping mapping5 = new Mapping();
        Path path5 = new Path();
        path5.addRule("/api/v2/face/check_file");
        mapping5.setPath(new UnmodifiablePath(path5));
        Method method5 = new Method();
        method5.addRule("POST");
        mapping5.setMethod(new UnmodifiableMethod(method5));
        UnmodifiableMapping unmodifiableMapping5 = new UnmodifiableMapping(mapping5);
        Addition addition5 = new Addition();
        mappings.put(unmodifiableMapping5, new CheckFileHandler(service, unmodifiableMapping5, addition5, true));
    }

    protected FaceApiV2Controller getService() {
        return service;
    }

    @Override
    protected Object getHost() {
        return getService();
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return mappings;
    }
}
