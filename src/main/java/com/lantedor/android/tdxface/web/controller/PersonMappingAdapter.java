/*
 * Builds the AndServer route table for /person requests. The constructor creates one
 * PersonApiController that all handlers share. For each of nine paths it builds a Mapping, wraps
 * it unmodifiable, pairs it with a handler and an empty Addition, and stores the pair in
 * handlerMap. Only /person/findByPage and /person/find accept both GET and POST; the other seven
 * accept POST only. getHost and getMappingMap give the controller and the map to the
 * MappingAdapter base for dispatch.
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

public final class PersonMappingAdapter extends MappingAdapter {

    /**
     * One instance serves every route. Each handler receives it as its host and casts it to
     * PersonApiController, so it must keep this type.
     */
    private PersonApiController personService = new PersonApiController();
    /**
     * A LinkedHashMap keeps routes in registration order. Each key is the same unmodifiable
     * Mapping instance given to that route's handler.
     */
    private Map<Mapping, RequestHandler> handlerMap = new LinkedHashMap<>();

    public PersonMappingAdapter() {
        Mapping findByPageMapping = new Mapping();

        Path findByPagePath = new Path();
        findByPagePath.addRule("/person/findByPage");
        // The path rule is wrapped in UnmodifiablePath before being set, and the same pattern is
        // used for the method rules and the mapping below.
        findByPageMapping.setPath(new UnmodifiablePath(findByPagePath));

        Method findByPageMethod = new Method();
        findByPageMethod.addRule("POST");
        findByPageMethod.addRule("GET");
        findByPageMapping.setMethod(new UnmodifiableMethod(findByPageMethod));

        Mapping findByPageUnmodifiableMapping = new UnmodifiableMapping(findByPageMapping);
        Addition findByPageAddition = new Addition();
        // length and index are parsed into int values by this handler; every handler here is built
        // with the last argument set to true.
        RequestHandler findByPageHandler = new PersonFindByPageHandler(personService, findByPageUnmodifiableMapping, findByPageAddition, true);
        handlerMap.put(findByPageUnmodifiableMapping, findByPageHandler);

        Mapping findMapping = new Mapping();

        Path findPath = new Path();
        findPath.addRule("/person/find");
        findMapping.setPath(new UnmodifiablePath(findPath));

        Method findMethod = new Method();
        findMethod.addRule("POST");
        findMethod.addRule("GET");
        findMapping.setMethod(new UnmodifiableMethod(findMethod));

        Mapping findUnmodifiableMapping = new UnmodifiableMapping(findMapping);
        Addition findAddition = new Addition();
        // /person/find is served by PassIdHandler rather than a class named after find.
        RequestHandler findHandler = new PassIdHandler(personService, findUnmodifiableMapping, findAddition, true);
        handlerMap.put(findUnmodifiableMapping, findHandler);

        Mapping createMapping = new Mapping();

        Path createPath = new Path();
        createPath.addRule("/person/create");
        createMapping.setPath(new UnmodifiablePath(createPath));

        Method createMethod = new Method();
        createMethod.addRule("POST");
        // POST is the only method listed, so a GET to /person/create matches no mapping from this
        // adapter.
        createMapping.setMethod(new UnmodifiableMethod(createMethod));

        Mapping createUnmodifiableMapping = new UnmodifiableMapping(createMapping);
        Addition createAddition = new Addition();
        RequestHandler createHandler = new PersonCreateHandler(personService, createUnmodifiableMapping, createAddition, true);
        handlerMap.put(createUnmodifiableMapping, createHandler);

        Mapping updateMapping = new Mapping();

        Path updatePath = new Path();
        updatePath.addRule("/person/update");
        updateMapping.setPath(new UnmodifiablePath(updatePath));

        Method updateMethod = new Method();
        updateMethod.addRule("POST");
        updateMapping.setMethod(new UnmodifiableMethod(updateMethod));

        Mapping updateUnmodifiableMapping = new UnmodifiableMapping(updateMapping);
        Addition updateAddition = new Addition();
        // /person/update is served by PersonNameHandler, passing the same shared controller.
        RequestHandler updateHandler = new PersonNameHandler(personService, updateUnmodifiableMapping, updateAddition, true);
        handlerMap.put(updateUnmodifiableMapping, updateHandler);

        Mapping deleteMapping = new Mapping();

        Path deletePath = new Path();
        deletePath.addRule("/person/delete");
        deleteMapping.setPath(new UnmodifiablePath(deletePath));

        Method deleteMethod = new Method();
        deleteMethod.addRule("POST");
        deleteMapping.setMethod(new UnmodifiableMethod(deleteMethod));

        Mapping deleteUnmodifiableMapping = new UnmodifiableMapping(deleteMapping);
        Addition deleteAddition = new Addition();
        RequestHandler deleteHandler = new PersonDeleteHandler(personService, deleteUnmodifiableMapping, deleteAddition, true);
        handlerMap.put(deleteUnmodifiableMapping, deleteHandler);

        Mapping createPasstimeMapping = new Mapping();

        Path createPasstimePath = new Path();
        createPasstimePath.addRule("/person/createPasstime");
        createPasstimeMapping.setPath(new UnmodifiablePath(createPasstimePath));

        Method createPasstimeMethod = new Method();
        createPasstimeMethod.addRule("POST");
        createPasstimeMapping.setMethod(new UnmodifiableMethod(createPasstimeMethod));

        Mapping createPasstimeUnmodifiableMapping = new UnmodifiableMapping(createPasstimeMapping);
        Addition createPasstimeAddition = new Addition();
        // This route and /person/deletePasstime below use the passtime handler classes, each
        // reading its own parameter names.
        RequestHandler createPasstimeHandler = new PasstimeCreateHandler(personService, createPasstimeUnmodifiableMapping, createPasstimeAddition, true);
        handlerMap.put(createPasstimeUnmodifiableMapping, createPasstimeHandler);

        Mapping deletePasstimeMapping = new Mapping();

        Path deletePasstimePath = new Path();
        deletePasstimePath.addRule("/person/deletePasstime");
        deletePasstimeMapping.setPath(new UnmodifiablePath(deletePasstimePath));

        Method deletePasstimeMethod = new Method();
        deletePasstimeMethod.addRule("POST");
        deletePasstimeMapping.setMethod(new UnmodifiableMethod(deletePasstimeMethod));

        Mapping deletePasstimeUnmodifiableMapping = new UnmodifiableMapping(deletePasstimeMapping);
        Addition deletePasstimeAddition = new Addition();
        RequestHandler deletePasstimeHandler = new PasstimeDeleteHandler(personService, deletePasstimeUnmodifiableMapping, deletePasstimeAddition, true);
        handlerMap.put(deletePasstimeUnmodifiableMapping, deletePasstimeHandler);

        Mapping permissionsCreateMapping = new Mapping();

        Path permissionsCreatePath = new Path();
        permissionsCreatePath.addRule("/person/permissionsCreate");
        permissionsCreateMapping.setPath(new UnmodifiablePath(permissionsCreatePath));

        Method permissionsCreateMethod = new Method();
        permissionsCreateMethod.addRule("POST");
        permissionsCreateMapping.setMethod(new UnmodifiableMethod(permissionsCreateMethod));

        Mapping permissionsCreateUnmodifiableMapping = new UnmodifiableMapping(permissionsCreateMapping);
        Addition permissionsCreateAddition = new Addition();
        // /person/permissionsCreate is served by PersonTimeHandler.
        RequestHandler permissionsCreateHandler = new PersonTimeHandler(personService, permissionsCreateUnmodifiableMapping, permissionsCreateAddition, true);
        handlerMap.put(permissionsCreateUnmodifiableMapping, permissionsCreateHandler);

        Mapping permissionsDeleteMapping = new Mapping();

        Path permissionsDeletePath = new Path();
        permissionsDeletePath.addRule("/person/permissionsDelete");
        permissionsDeleteMapping.setPath(new UnmodifiablePath(permissionsDeletePath));

        Method permissionsDeleteMethod = new Method();
        permissionsDeleteMethod.addRule("POST");
        permissionsDeleteMapping.setMethod(new UnmodifiableMethod(permissionsDeleteMethod));

        Mapping permissionsDeleteUnmodifiableMapping = new UnmodifiableMapping(permissionsDeleteMapping);
        Addition permissionsDeleteAddition = new Addition();
        // /person/permissionsDelete is served by PersonPassHandler; it is the last of the nine
        // entries in registration order.
        RequestHandler permissionsDeleteHandler = new PersonPassHandler(personService, permissionsDeleteUnmodifiableMapping, permissionsDeleteAddition, true);
        handlerMap.put(permissionsDeleteUnmodifiableMapping, permissionsDeleteHandler);

    }

    /**
     * To obtain an instance of {@link PersonApiController}.
     */
    protected PersonApiController getPersonService() {
        // Returns the same controller instance that every handler received in the constructor.
        return personService;
    }

    @Override
    protected Object getHost() {
        // The base class gets the same shared controller the handlers use, so the host object and
        // each handler's host are the same object.
        return getPersonService();
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        // Returns the field itself rather than a copy, so every lookup sees the nine entries in
        // registration order.
        return handlerMap;
    }

}
