/*
 * Builds, once in its constructor, a fixed table that maps each HTTP route to the handler that
 * serves it. It exposes that table and the shared host to the AndServer MappingAdapter base class
 * through getMappingMap and getHost. Each entry pairs an UnmodifiableMapping with a handler built
 * on that same mapping. The mapping holds a path rule, the allowed methods and, for two routes, a
 * JSON produce type. All 25 handlers receive the one OtherApiController created here, so any state
 * that controller keeps is common to every route.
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

public final class RouteRegistry extends MappingAdapter {

    /**
     * This single controller is shared by all handlers and returned as the adapter's host. Every
     * handler casts its host to this type.
     */
    private OtherApiController service;
    /**
     * The route table is keyed by the frozen mappings. LinkedHashMap keeps iteration in the order
     * of the put calls below, from /getDeviceKey to /setMaskConfig.
     */
    private Map<Mapping, RequestHandler> mappings;

    public RouteRegistry() {
        // The controller must be created before any handler below is constructed, because each one
        // takes it as its host.
        service = new OtherApiController();
        mappings = new LinkedHashMap<>();

        // /getDeviceKey accepts POST and GET, so a request that carries only query parameters also
        // matches it. It is one of only two routes that declare a produce type, JSON in UTF-8.
        Mapping p0Mapping = new Mapping();
        Path p0Path = new Path();
        p0Path.addRule("/getDeviceKey");
        // UnmodifiablePath wraps the rules so this path cannot be edited after registration.
        // Method and Mime are wrapped the same way.
        p0Mapping.setPath(new UnmodifiablePath(p0Path));
        Method p0Method = new Method();
        p0Method.addRule("POST");
        p0Method.addRule("GET");
        p0Mapping.setMethod(new UnmodifiableMethod(p0Method));
        Mime p0Produce = new Mime();
        p0Produce.addRule("application/json;charset=UTF-8");
        p0Mapping.setProduce(new UnmodifiableMime(p0Produce));
        // The frozen mapping is both the map key and the handler's own mapping, so the table and
        // the handler hold the same object.
        UnmodifiableMapping p0UnmodifiableMapping = new UnmodifiableMapping(p0Mapping);
        // Every route gets its own new Addition, and none of the 25 adds anything to it.
        Addition p0Addition = new Addition();
        // true is the isRest flag. Every handler here is built with it, in line with the REST
        // ObjectView results the shown handlers return.
        mappings.put(p0UnmodifiableMapping, new StatusHandler(service, p0UnmodifiableMapping, p0Addition, true));

        // /setNetInfo is set up like /getDeviceKey: it accepts POST or GET and declares JSON UTF-8
        // output. It is the second and last route with a produce rule.
        Mapping p1Mapping = new Mapping();
        Path p1Path = new Path();
        p1Path.addRule("/setNetInfo");
        p1Mapping.setPath(new UnmodifiablePath(p1Path));
        Method p1Method = new Method();
        p1Method.addRule("POST");
        p1Method.addRule("GET");
        p1Mapping.setMethod(new UnmodifiableMethod(p1Method));
        Mime p1Produce = new Mime();
        p1Produce.addRule("application/json;charset=UTF-8");
        p1Mapping.setProduce(new UnmodifiableMime(p1Produce));
        UnmodifiableMapping p1UnmodifiableMapping = new UnmodifiableMapping(p1Mapping);
        Addition p1Addition = new Addition();
        mappings.put(p1UnmodifiableMapping, new NetworkConfigHandler(service, p1UnmodifiableMapping, p1Addition, true));

        // From here through /findICRecords, routes still accept both POST and GET but set no
        // produce type.
        Mapping p2Mapping = new Mapping();
        Path p2Path = new Path();
        p2Path.addRule("/newFindRecords");
        p2Mapping.setPath(new UnmodifiablePath(p2Path));
        Method p2Method = new Method();
        p2Method.addRule("POST");
        p2Method.addRule("GET");
        p2Mapping.setMethod(new UnmodifiableMethod(p2Method));
        UnmodifiableMapping p2UnmodifiableMapping = new UnmodifiableMapping(p2Mapping);
        Addition p2Addition = new Addition();
        mappings.put(p2UnmodifiableMapping, new ExtendedQueryHandler(service, p2UnmodifiableMapping, p2Addition, true));

        // /newDeleteRecords also accepts GET, so it can be reached without a request body.
        Mapping p3Mapping = new Mapping();
        Path p3Path = new Path();
        p3Path.addRule("/newDeleteRecords");
        p3Mapping.setPath(new UnmodifiablePath(p3Path));
        Method p3Method = new Method();
        p3Method.addRule("POST");
        p3Method.addRule("GET");
        p3Mapping.setMethod(new UnmodifiableMethod(p3Method));
        UnmodifiableMapping p3UnmodifiableMapping = new UnmodifiableMapping(p3Mapping);
        Addition p3Addition = new Addition();
        mappings.put(p3UnmodifiableMapping, new ModelQueryHandler(service, p3UnmodifiableMapping, p3Addition, true));

        // /findRecords uses PersonRecordsHandler, while /findICRecords just below uses
        // PersonRecordHandler. Both accept POST and GET.
        Mapping p4Mapping = new Mapping();
        Path p4Path = new Path();
        p4Path.addRule("/findRecords");
        p4Mapping.setPath(new UnmodifiablePath(p4Path));
        Method p4Method = new Method();
        p4Method.addRule("POST");
        p4Method.addRule("GET");
        p4Mapping.setMethod(new UnmodifiableMethod(p4Method));
        UnmodifiableMapping p4UnmodifiableMapping = new UnmodifiableMapping(p4Mapping);
        Addition p4Addition = new Addition();
        mappings.put(p4UnmodifiableMapping, new PersonRecordsHandler(service, p4UnmodifiableMapping, p4Addition, true));

        Mapping p5Mapping = new Mapping();
        Path p5Path = new Path();
        p5Path.addRule("/findICRecords");
        p5Mapping.setPath(new UnmodifiablePath(p5Path));
        Method p5Method = new Method();
        p5Method.addRule("POST");
        p5Method.addRule("GET");
        p5Mapping.setMethod(new UnmodifiableMethod(p5Method));
        UnmodifiableMapping p5UnmodifiableMapping = new UnmodifiableMapping(p5Mapping);
        Addition p5Addition = new Addition();
        mappings.put(p5UnmodifiableMapping, new PersonRecordHandler(service, p5UnmodifiableMapping, p5Addition, true));

        // From /setPassWord to the end of the table, every route allows POST only, so a GET to
        // these paths does not match their mapping.
        Mapping p6Mapping = new Mapping();
        Path p6Path = new Path();
        p6Path.addRule("/setPassWord");
        p6Mapping.setPath(new UnmodifiablePath(p6Path));
        Method p6Method = new Method();
        p6Method.addRule("POST");
        p6Mapping.setMethod(new UnmodifiableMethod(p6Method));
        UnmodifiableMapping p6UnmodifiableMapping = new UnmodifiableMapping(p6Mapping);
        Addition p6Addition = new Addition();
        mappings.put(p6UnmodifiableMapping, new ChangePasswordHandler(service, p6UnmodifiableMapping, p6Addition, true));

        // /setConfig is POST only, like every route after it.
        Mapping p7Mapping = new Mapping();
        Path p7Path = new Path();
        p7Path.addRule("/setConfig");
        p7Mapping.setPath(new UnmodifiablePath(p7Path));
        Method p7Method = new Method();
        p7Method.addRule("POST");
        p7Mapping.setMethod(new UnmodifiableMethod(p7Method));
        UnmodifiableMapping p7UnmodifiableMapping = new UnmodifiableMapping(p7Mapping);
        Addition p7Addition = new Addition();
        mappings.put(p7UnmodifiableMapping, new ConfigHandler(service, p7UnmodifiableMapping, p7Addition, true));

        // /changeLogo goes to ChangeLogoHandler. That handler rejects a missing pass but turns a
        // missing imgBase64 into an empty string.
        Mapping p8Mapping = new Mapping();
        Path p8Path = new Path();
        p8Path.addRule("/changeLogo");
        p8Mapping.setPath(new UnmodifiablePath(p8Path));
        Method p8Method = new Method();
        p8Method.addRule("POST");
        p8Mapping.setMethod(new UnmodifiableMethod(p8Method));
        UnmodifiableMapping p8UnmodifiableMapping = new UnmodifiableMapping(p8Mapping);
        Addition p8Addition = new Addition();
        mappings.put(p8UnmodifiableMapping, new ChangeLogoHandler(service, p8UnmodifiableMapping, p8Addition, true));

        // /setScreenOrt uses the same shape as its neighbours: one path rule, POST only and no
        // produce type.
        Mapping p9Mapping = new Mapping();
        Path p9Path = new Path();
        p9Path.addRule("/setScreenOrt");
        p9Mapping.setPath(new UnmodifiablePath(p9Path));
        Method p9Method = new Method();
        p9Method.addRule("POST");
        p9Mapping.setMethod(new UnmodifiableMethod(p9Method));
        UnmodifiableMapping p9UnmodifiableMapping = new UnmodifiableMapping(p9Mapping);
        Addition p9Addition = new Addition();
        mappings.put(p9UnmodifiableMapping, new ScreenOrientationHandler(service, p9UnmodifiableMapping, p9Addition, true));

        // /setTime is a POST-only route handled by TimeSyncHandler with the shared controller.
        Mapping p10Mapping = new Mapping();
        Path p10Path = new Path();
        p10Path.addRule("/setTime");
        p10Mapping.setPath(new UnmodifiablePath(p10Path));
        Method p10Method = new Method();
        p10Method.addRule("POST");
        p10Mapping.setMethod(new UnmodifiableMethod(p10Method));
        UnmodifiableMapping p10UnmodifiableMapping = new UnmodifiableMapping(p10Mapping);
        Addition p10Addition = new Addition();
        mappings.put(p10UnmodifiableMapping, new TimeSyncHandler(service, p10UnmodifiableMapping, p10Addition, true));

        // /setWifi is bound to WifiConfigHandler, again POST only.
        Mapping p11Mapping = new Mapping();
        Path p11Path = new Path();
        p11Path.addRule("/setWifi");
        p11Mapping.setPath(new UnmodifiablePath(p11Path));
        Method p11Method = new Method();
        p11Method.addRule("POST");
        p11Mapping.setMethod(new UnmodifiableMethod(p11Method));
        UnmodifiableMapping p11UnmodifiableMapping = new UnmodifiableMapping(p11Mapping);
        Addition p11Addition = new Addition();
        mappings.put(p11UnmodifiableMapping, new WifiConfigHandler(service, p11UnmodifiableMapping, p11Addition, true));

        // /restartDevice is served by PassOnlyHandler and accepts only POST.
        Mapping p12Mapping = new Mapping();
        Path p12Path = new Path();
        p12Path.addRule("/restartDevice");
        p12Mapping.setPath(new UnmodifiablePath(p12Path));
        Method p12Method = new Method();
        p12Method.addRule("POST");
        p12Mapping.setMethod(new UnmodifiableMethod(p12Method));
        UnmodifiableMapping p12UnmodifiableMapping = new UnmodifiableMapping(p12Mapping);
        Addition p12Addition = new Addition();
        mappings.put(p12UnmodifiableMapping, new PassOnlyHandler(service, p12UnmodifiableMapping, p12Addition, true));

        // /setIdentifyCallBack and /setImgRegCallBack below use different handler classes,
        // CallbackUrlHandler and ServerUrlHandler.
        Mapping p13Mapping = new Mapping();
        Path p13Path = new Path();
        p13Path.addRule("/setIdentifyCallBack");
        p13Mapping.setPath(new UnmodifiablePath(p13Path));
        Method p13Method = new Method();
        p13Method.addRule("POST");
        p13Mapping.setMethod(new UnmodifiableMethod(p13Method));
        UnmodifiableMapping p13UnmodifiableMapping = new UnmodifiableMapping(p13Mapping);
        Addition p13Addition = new Addition();
        mappings.put(p13UnmodifiableMapping, new CallbackUrlHandler(service, p13UnmodifiableMapping, p13Addition, true));

        Mapping p14Mapping = new Mapping();
        Path p14Path = new Path();
        p14Path.addRule("/setImgRegCallBack");
        p14Mapping.setPath(new UnmodifiablePath(p14Path));
        Method p14Method = new Method();
        p14Method.addRule("POST");
        p14Mapping.setMethod(new UnmodifiableMethod(p14Method));
        UnmodifiableMapping p14UnmodifiableMapping = new UnmodifiableMapping(p14Mapping);
        Addition p14Addition = new Addition();
        mappings.put(p14UnmodifiableMapping, new ServerUrlHandler(service, p14UnmodifiableMapping, p14Addition, true));

        // /setDeviceHeartBeat goes to UrlHandler and is POST only.
        Mapping p15Mapping = new Mapping();
        Path p15Path = new Path();
        p15Path.addRule("/setDeviceHeartBeat");
        p15Mapping.setPath(new UnmodifiablePath(p15Path));
        Method p15Method = new Method();
        p15Method.addRule("POST");
        p15Mapping.setMethod(new UnmodifiableMethod(p15Method));
        UnmodifiableMapping p15UnmodifiableMapping = new UnmodifiableMapping(p15Mapping);
        Addition p15Addition = new Addition();
        mappings.put(p15UnmodifiableMapping, new UrlHandler(service, p15UnmodifiableMapping, p15Addition, true));

        // /photoComparison is handled by ImagePairHandler and is POST only.
        Mapping p16Mapping = new Mapping();
        Path p16Path = new Path();
        p16Path.addRule("/photoComparison");
        p16Mapping.setPath(new UnmodifiablePath(p16Path));
        Method p16Method = new Method();
        p16Method.addRule("POST");
        p16Mapping.setMethod(new UnmodifiableMethod(p16Method));
        UnmodifiableMapping p16UnmodifiableMapping = new UnmodifiableMapping(p16Mapping);
        Addition p16Addition = new Addition();
        mappings.put(p16UnmodifiableMapping, new ImagePairHandler(service, p16UnmodifiableMapping, p16Addition, true));

        // /newDeleteRecordsByUnixTime uses ModelRecordsHandler. It is POST only, unlike
        // /newDeleteRecords above, which also accepts GET.
        Mapping p17Mapping = new Mapping();
        Path p17Path = new Path();
        p17Path.addRule("/newDeleteRecordsByUnixTime");
        p17Mapping.setPath(new UnmodifiablePath(p17Path));
        Method p17Method = new Method();
        p17Method.addRule("POST");
        p17Mapping.setMethod(new UnmodifiableMethod(p17Method));
        UnmodifiableMapping p17UnmodifiableMapping = new UnmodifiableMapping(p17Mapping);
        Addition p17Addition = new Addition();
        mappings.put(p17UnmodifiableMapping, new ModelRecordsHandler(service, p17UnmodifiableMapping, p17Addition, true));

        // /deleteRecords goes to PassTimeHandler. The IC-record counterpart, /deleteICRecords, is
        // handled by DeleteICRecordsHandler further down.
        Mapping p18Mapping = new Mapping();
        Path p18Path = new Path();
        p18Path.addRule("/deleteRecords");
        p18Mapping.setPath(new UnmodifiablePath(p18Path));
        Method p18Method = new Method();
        p18Method.addRule("POST");
        p18Mapping.setMethod(new UnmodifiableMethod(p18Method));
        UnmodifiableMapping p18UnmodifiableMapping = new UnmodifiableMapping(p18Mapping);
        Addition p18Addition = new Addition();
        mappings.put(p18UnmodifiableMapping, new PassTimeHandler(service, p18UnmodifiableMapping, p18Addition, true));

        // /deleteRecordsByUnixTime maps to DeleteRecordsByUnixTimeHandler. That handler requires
        // pass and unixTime and then calls deleteRecordsByUnixTime.
        Mapping p19Mapping = new Mapping();
        Path p19Path = new Path();
        p19Path.addRule("/deleteRecordsByUnixTime");
        p19Mapping.setPath(new UnmodifiablePath(p19Path));
        Method p19Method = new Method();
        p19Method.addRule("POST");
        p19Mapping.setMethod(new UnmodifiableMethod(p19Method));
        UnmodifiableMapping p19UnmodifiableMapping = new UnmodifiableMapping(p19Mapping);
        Addition p19Addition = new Addition();
        mappings.put(p19UnmodifiableMapping, new DeleteRecordsByUnixTimeHandler(service, p19UnmodifiableMapping, p19Addition, true));

        // /deleteICRecords maps to DeleteICRecordsHandler. That handler requires pass and time and
        // calls deleteICRecordsByDate on the controller.
        Mapping p20Mapping = new Mapping();
        Path p20Path = new Path();
        p20Path.addRule("/deleteICRecords");
        p20Mapping.setPath(new UnmodifiablePath(p20Path));
        Method p20Method = new Method();
        p20Method.addRule("POST");
        p20Mapping.setMethod(new UnmodifiableMethod(p20Method));
        UnmodifiableMapping p20UnmodifiableMapping = new UnmodifiableMapping(p20Mapping);
        Addition p20Addition = new Addition();
        mappings.put(p20UnmodifiableMapping, new DeleteICRecordsHandler(service, p20UnmodifiableMapping, p20Addition, true));

        // /deleteICRecordsByUnixTime takes the same two parameters as /deleteRecordsByUnixTime,
        // but its handler calls deleteICRecordsByUnixTime instead.
        Mapping p21Mapping = new Mapping();
        Path p21Path = new Path();
        p21Path.addRule("/deleteICRecordsByUnixTime");
        p21Mapping.setPath(new UnmodifiablePath(p21Path));
        Method p21Method = new Method();
        p21Method.addRule("POST");
        p21Mapping.setMethod(new UnmodifiableMethod(p21Method));
        UnmodifiableMapping p21UnmodifiableMapping = new UnmodifiableMapping(p21Mapping);
        Addition p21Addition = new Addition();
        mappings.put(p21UnmodifiableMapping, new DeleteICRecordsByUnixTimeHandler(service, p21UnmodifiableMapping, p21Addition, true));

        // /uploadImg is handled by UploadFileHandler and accepts POST only.
        Mapping p22Mapping = new Mapping();
        Path p22Path = new Path();
        p22Path.addRule("/uploadImg");
        p22Mapping.setPath(new UnmodifiablePath(p22Path));
        Method p22Method = new Method();
        p22Method.addRule("POST");
        p22Mapping.setMethod(new UnmodifiableMethod(p22Method));
        UnmodifiableMapping p22UnmodifiableMapping = new UnmodifiableMapping(p22Mapping);
        Addition p22Addition = new Addition();
        mappings.put(p22UnmodifiableMapping, new UploadFileHandler(service, p22UnmodifiableMapping, p22Addition, true));

        // /setTemperatureConfig and /setMaskConfig are the final two routes, both POST only.
        Mapping p23Mapping = new Mapping();
        Path p23Path = new Path();
        p23Path.addRule("/setTemperatureConfig");
        p23Mapping.setPath(new UnmodifiablePath(p23Path));
        Method p23Method = new Method();
        p23Method.addRule("POST");
        p23Mapping.setMethod(new UnmodifiableMethod(p23Method));
        UnmodifiableMapping p23UnmodifiableMapping = new UnmodifiableMapping(p23Mapping);
        Addition p23Addition = new Addition();
        mappings.put(p23UnmodifiableMapping, new TemperatureSettingHandler(service, p23UnmodifiableMapping, p23Addition, true));

        // This is the last entry, so in iteration order /setMaskConfig comes after every other
        // route.
        Mapping p24Mapping = new Mapping();
        Path p24Path = new Path();
        p24Path.addRule("/setMaskConfig");
        p24Mapping.setPath(new UnmodifiablePath(p24Path));
        Method p24Method = new Method();
        p24Method.addRule("POST");
        p24Mapping.setMethod(new UnmodifiableMethod(p24Method));
        UnmodifiableMapping p24UnmodifiableMapping = new UnmodifiableMapping(p24Mapping);
        Addition p24Addition = new Addition();
        mappings.put(p24UnmodifiableMapping, new VoiceMaskHandler(service, p24UnmodifiableMapping, p24Addition, true));

    }

    /**
     * Returns the controller built in the constructor. getHost goes through this accessor, so both
     * return the same instance.
     */
    protected OtherApiController getService() {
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
