/*
 * Registers one route, GET on the root path "/", and binds it to an IndexRequestHandler that wraps
 * a single shared IndexForwardHandler. The constructor builds the route once, wrapping its path,
 * method and whole mapping in unmodifiable forms, and stores it with its handler. The framework
 * then reads that map through getMappingMap, and getHost hands it the same controller instance the
 * handler calls.
 */
package com.lantedor.android.tdxface.web.controller;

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
 * Used routing mapping configuration.
 */
public final class IndexMappingAdapter extends MappingAdapter {

    /**
     * Use controller to build mapping list.
     */
    private IndexForwardHandler controller = new IndexForwardHandler();
    /**
     * Insertion-ordered map from route to handler; it is filled only in the constructor, so it
     * holds exactly one entry.
     */
    private Map<Mapping, RequestHandler> mappingMap = new LinkedHashMap<>();

    public IndexMappingAdapter() {
        Mapping mapping = new Mapping();
        Path path = new Path();
        path.addRule("/");
        mapping.setPath(new UnmodifiablePath(path));
        Method method = new Method();
        method.addRule("GET");
        mapping.setMethod(new UnmodifiableMethod(method));

        // The unmodifiable mapping is both the map key and the handler's own mapping, so route
        // lookup and the handler work from the same route.
        Mapping mappingUn = new UnmodifiableMapping(mapping);
        Addition addition = new Addition();
        // The trailing false is passed as ignoreCase.
        RequestHandler requestHandler = new IndexRequestHandler(controller, mappingUn, addition, false);
        mappingMap.put(mappingUn, requestHandler);

    }

    @Override
    protected Object getHost() {
        return getController();
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return mappingMap;
    }

    protected IndexForwardHandler getController() {
        return controller;
    }

}
