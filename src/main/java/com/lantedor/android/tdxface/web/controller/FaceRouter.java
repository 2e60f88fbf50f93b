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

public final class FaceRouter extends MappingAdapter {

    /**
     * The same instance is passed as the target to all eight handlers and is returned by getHost.
     */
    private FaceController controller = new FaceController();

    /**
     * LinkedHashMap keeps registration order when iterated. The keys are the UnmodifiableMapping
     * wrappers built in the constructor.
     */
    private Map<Mapping, RequestHandler> handlers = new LinkedHashMap<>();

    public FaceRouter() {
        // The four locals are reused for every route, but each block assigns fresh objects before
        // use, so no two routes share a Path, Method or Addition.
        Mapping mapping;
        Path path;
        Method method;
        Addition addition;

        // find(personId).
        mapping = new Mapping();
        path = new Path();
        path.addRule("/face/find");
        mapping.setPath(new UnmodifiablePath(path));

        method = new Method();
        method.addRule("POST");
        method.addRule("GET");
        mapping.setMethod(new UnmodifiableMethod(method));

        // Wrapping happens after setPath and setMethod, and the wrapper, not the mutable Mapping,
        // becomes both the map key and the handler's mapping.
        mapping = new UnmodifiableMapping(mapping);

        addition = new Addition();
        // Every route passes the same controller, its own wrapped mapping, a fresh Addition, and
        // true for the checked flag.
        handlers.put(mapping, new PersonQueryHandler(controller, mapping, addition, true));

        // icCardRegist()
        mapping = new Mapping();
        path = new Path();
        path.addRule("/face/icCardRegist");
        mapping.setPath(new UnmodifiablePath(path));

        method = new Method();
        method.addRule("POST");
        mapping.setMethod(new UnmodifiableMethod(method));

        mapping = new UnmodifiableMapping(mapping);

        addition = new Addition();
        handlers.put(mapping, new PersonEnrollHandler(controller, mapping, addition, true));

        // create().
        mapping = new Mapping();
        path = new Path();
        path.addRule("/face/create");
        mapping.setPath(new UnmodifiablePath(path));

        method = new Method();
        method.addRule("POST");
        mapping.setMethod(new UnmodifiableMethod(method));

        mapping = new UnmodifiableMapping(mapping);

        addition = new Addition();
        handlers.put(mapping, new FaceEnrollWithImageHandler(controller, mapping, addition, true));

        // CreateByUrl().
        mapping = new Mapping();
        path = new Path();
        path.addRule("/face/createByUrl");
        mapping.setPath(new UnmodifiablePath(path));

        method = new Method();
        method.addRule("POST");
        mapping.setMethod(new UnmodifiableMethod(method));

        mapping = new UnmodifiableMapping(mapping);

        addition = new Addition();
        // CreateByUrlHandler reads pass, personId, faceId, imgUrl and isEasyWay from the request
        // and calls controller.createByUrl.
        handlers.put(mapping, new CreateByUrlHandler(controller, mapping, addition, true));

        // takeImg()
        mapping = new Mapping();
        path = new Path();
        path.addRule("/face/takeImg");
        mapping.setPath(new UnmodifiablePath(path));

        method = new Method();
        method.addRule("POST");
        mapping.setMethod(new UnmodifiableMethod(method));

        mapping = new UnmodifiableMapping(mapping);

        addition = new Addition();
        handlers.put(mapping, new PersonUpdateHandler(controller, mapping, addition, true));

        // update().
        mapping = new Mapping();
        path = new Path();
        path.addRule("/face/update");
        mapping.setPath(new UnmodifiablePath(path));

        method = new Method();
        method.addRule("POST");
        mapping.setMethod(new UnmodifiableMethod(method));

        mapping = new UnmodifiableMapping(mapping);

        addition = new Addition();
        handlers.put(mapping, new FaceUpdateWithImageHandler(controller, mapping, addition, true));

        // delete().
        mapping = new Mapping();
        path = new Path();
        path.addRule("/face/delete");
        mapping.setPath(new UnmodifiablePath(path));

        method = new Method();
        method.addRule("POST");
        mapping.setMethod(new UnmodifiableMethod(method));

        mapping = new UnmodifiableMapping(mapping);

        addition = new Addition();
        handlers.put(mapping, new FaceRemoveHandler(controller, mapping, addition, true));

        // deletePerson(personId).
        mapping = new Mapping();
        path = new Path();
        path.addRule("/face/deletePerson");
        mapping.setPath(new UnmodifiablePath(path));

        method = new Method();
        method.addRule("POST");
        mapping.setMethod(new UnmodifiableMethod(method));

        mapping = new UnmodifiableMapping(mapping);

        addition = new Addition();
        handlers.put(mapping, new PersonRemoveHandler(controller, mapping, addition, true));
    }

    /**
     * Protected, so a subclass can reach the shared controller; getHost delegates here.
     */
    protected FaceController getController() {
        return controller;
    }

    @Override
    protected Object getHost() {
        return getController();
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return handlers;
    }

}
