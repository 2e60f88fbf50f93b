/*
 * Registers the person routes. The constructor builds read-only mappings for create and find, each
 * limited to POST with a form-urlencoded produce rule, and stores them with their handlers in an
 * insertion-ordered map returned by getMappingMap. A single PersonApi instance is created per
 * adapter and given to both handlers, and getHost returns that same instance.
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

public final class PersonMappingAdapter extends MappingAdapter {

    /**
     * Shared by CreatePersonHandler and FindPersonHandler; the handlers cast it back to PersonApi.
     */
    private PersonApi service = new PersonApi();
    private Map<Mapping, RequestHandler> mappings = new LinkedHashMap<>();

    public PersonMappingAdapter() {
        Mapping mapping7 = new Mapping();
        Path path7 = new Path();
        path7.addRule("/api/v2/person/create");
        mapping7.setPath(new UnmodifiablePath(path7));
        Method method7 = new Method();
        method7.addRule("POST");
        mapping7.setMethod(new UnmodifiableMethod(method7));
        Mime produce7 = new Mime();
        produce7.addRule("application/x-www-form-urlencoded");
        mapping7.setProduce(new UnmodifiableMime(produce7));
        // The same read-only mapping is both the map key and the handler's own mapping, so routing
        // and handler agree.
        UnmodifiableMapping unmodifiableMapping7 = new UnmodifiableMapping(mapping7);
        Addition addition7 = new Addition();
        mappings.put(unmodifiableMapping7, new CreatePersonHandler(service, unmodifiableMapping7, addition7, true));
        Mapping mapping8 = new Mapping();
        Path path8 = new Path();
        path8.addRule("/api/v2/person/find");
        mapping8.setPath(new UnmodifiablePath(path8));
        Method method8 = new Method();
        method8.addRule("POST");
        mapping8.setMethod(new UnmodifiableMethod(method8));
        Mime produce8 = new Mime();
        produce8.addRule("application/x-www-form-urlencoded");
        mapping8.setProduce(new UnmodifiableMime(produce8));
        UnmodifiableMapping unmodifiableMapping8 = new UnmodifiableMapping(mapping8);
        Addition addition8 = new Addition();
        // find is registered after create, so the map returned by getMappingMap lists create
        // first.
        mappings.put(unmodifiableMapping8, new FindPersonHandler(service, unmodifiableMapping8, addition8, true));
    }

    protected PersonApi getService() {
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
