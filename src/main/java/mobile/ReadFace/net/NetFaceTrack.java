/*
 * Wraps a Retrofit service for a remote face-recognition HTTP API behind a lazily created
 * singleton. setRetrofit must run before any request method, since it builds the OkHttp client and
 * the APIService that every request goes through. The api_id/api_secret pair, set at creation or
 * through setApiSecret, is sent as form fields with each request except faceGetAuthorize. Each
 * public request method packs its arguments into multipart RequestBody parts, either one by one or
 * through getNomalMap. It then hands the Call to sync when no listener is given, or to async
 * otherwise, in which case it returns null.
 */
package mobile.ReadFace.net;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import mobile.ReadFace.YMUtil;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class NetFaceTrack {

    public static final String ASYNC = "async";
    private static final MediaType MEDIA_OBJECT_STREAM = MediaType.parse("application/octet-stream");
    public static final String MEDIA_TYPE_FORM = "multipart/form-data";
    public static final String MEDIA_TYPE_IMAGE = "image/*";
    public static final String MEDIA_TYPE_JSON = "application/json;charset=utf-8";
    public static final String MEDIA_TYPE_TEXT = "text/plain";
    /**
     * volatile makes the double-checked locking in both getInstance overloads publish a fully
     * constructed object to other threads.
     */
    static volatile NetFaceTrack instance;
    /**
     * header() replaces any existing Accept value instead of adding a second one, so every
     * outgoing request asks for JSON.
     */
    private static final Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            return chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build());
        }
    };
    /**
     * Both credentials stay null until getInstance(String, String) creates the instance or
     * setApiSecret runs; they are read each time a request is built.
     */
    private String api_id;
    private String api_secret;
    private Retrofit retrofit;
    /**
     * Stays null until setRetrofit runs; getService returns it as is, so a request method called
     * earlier fails when it dereferences it.
     */
    public APIService service;

    private NetFaceTrack() {
    }

    /**
     * Used only when a listener was supplied; the null check just logs and returns without
     * enqueuing, so the request is never sent.
     */
    private void async(Call<ResponseBody> call, final ApiListener listener) {
        if (listener == null) {
            YMUtil.i("listener not be null");
            return;
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ApiListener apiListener = listener;
                    String string;
                    try {
                        // Only a 200 status yields the body text; any other status is reported
                        // through onCompleted, not onError, as a string such as "code = 404  Not
                        // Found".
                        string = response.code() == 200 ? ((ResponseBody) response.body()).string() : "code = " + response.code() + "  " + response.message();
                    } catch (IOException e) {
                        e.printStackTrace();
                        apiListener.onError(e.getCause() + ":" + e.getMessage());
                        return;
                    }
                    apiListener.onCompleted(string);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                // onError fires here when no HTTP response was received, and in onResponse when the
                // body cannot be read. If the throwable has no cause, the message starts with
                // "null:".
                listener.onError(t.getCause() + ":" + t.getMessage());
            }
        });
    }

    /**
     * Leaves api_id and api_secret null, so setApiSecret must be called before requests that send
     * credentials.
     */
    public static NetFaceTrack getInstance() {
        if (instance == null) {
            synchronized (NetFaceTrack.class) {
                if (instance == null) {
                    instance = new NetFaceTrack();
                }
            }
        }
        return instance;
    }

    /**
     * Credentials are stored only when this call creates the instance; if an instance already
     * exists, the arguments are ignored and setApiSecret is the way to change them.
     */
    public static NetFaceTrack getInstance(String api_id,String api_secret) {
        if (instance == null) {
            synchronized (NetFaceTrack.class) {
                if (instance == null) {
                    instance = new NetFaceTrack();
                    instance.api_id = api_id;
                    instance.api_secret = api_secret;
                }
            }
        }
        return instance;
    }

    /**
     * Builds a fresh HashMap on each call, so callers can add their own fields without affecting
     * other requests; each key becomes the multipart part name, and a repeated key overwrites the
     * earlier entry.
     */
    private Map<String, RequestBody> getNomalMap() {
        Map<String, RequestBody> map = new HashMap();
        // These parts carry a text/plain content type, whereas the positional request methods
        // create theirs with a null MediaType and so send no type.
        map.put("api_id", RequestBody.create(MediaType.parse("text/plain"), this.api_id));
        map.put("api_secret", RequestBody.create(MediaType.parse("text/plain"), this.api_secret));
        return map;
    }

    private APIService getService() {
        return this.service;
    }

    private RequestBody sealBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * Blocks the calling thread until the response arrives. It returns null on an IOException,
     * which lets callers tell a transport failure apart from a non-200 status, returned as the
     * "code = ..." string.
     */
    private String sync(Call<ResponseBody> call) {
        try {
            Response<ResponseBody> response = call.execute();
            return response.code() == 200 ? ((ResponseBody) response.body()).string() : "code = " + response.code() + "  " + response.message();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * APIService.deviceLive takes its parts positionally, so the argument order here (credentials,
     * model, system version, app version, system type, time) must match its parameter order
     * exactly.
     */
    public String deviceLive(String deviceModel,String system_version,String app_version_code,String system_type,String post_time,ApiListener listener) {
        Call<ResponseBody> call = getService().deviceLive(RequestBody.create((MediaType) null, this.api_id),
                RequestBody.create((MediaType) null, this.api_secret),
                RequestBody.create((MediaType) null, deviceModel),
                RequestBody.create((MediaType) null, system_version),
                RequestBody.create((MediaType) null, app_version_code),
                RequestBody.create((MediaType) null, system_type),
                RequestBody.create((MediaType) null, post_time));
        if (listener == null) {
            return sync(call);
        }
        async(call, listener);
        return null;
    }

    public String faceDetaction(File file, String group_id, ApiListener listener) {
        RequestBody request = RequestBody.create(MediaType.parse(MEDIA_TYPE_IMAGE), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), request);
        Call<ResponseBody> call = getService().faceDetection(RequestBody.create((MediaType) null, this.api_id), RequestBody.create((MediaType) null, this.api_secret), RequestBody.create((MediaType) null, group_id), RequestBody.create((MediaType) null, "true"), body);
        if (listener == null) {
            return sync(call);
        }
        async(call, listener);
        return null;
    }

    /**
     * Sends no api credentials, only a fixed account string, and has the same sync/async split as
     * the other requests.
     */
    public String faceGetAuthorize(ApiListener listener) {
        Call<ResponseBody> call = getService().face_get_authorized("admin@example.com");
        if (listener == null) {
            return sync(call);
        }
        async(call, listener);
        return null;
    }

    /**
     * Sends the credentials plus face_id and group_id as named parts through the shared map.
     */
    public String faceIdentification(String face_id, String group_id, ApiListener listener) {
        Map<String, RequestBody> map = getNomalMap();
        map.put("face_id", sealBody(face_id));
        map.put("group_id", sealBody(group_id));
        Call<ResponseBody> call = getService().faceIdentification(map);
        if (listener == null) {
            return sync(call);
        }
        async(call, listener);
        return null;
    }

    public String faceLoseCreate(String number, String organization_name, ApiListener listener) {
        Call<ResponseBody> call = getService().loserCreate(RequestBody.create((MediaType) null, this.api_id),
                RequestBody.create((MediaType) null, this.api_secret),
                RequestBody.create((MediaType) null, number),
                RequestBody.create((MediaType) null, organization_name));
        if (listener == null) {
            return sync(call);
        }
        async(call, listener);
        return null;
    }

    /**
     * The two fixed numeric strings come before person_id here, while faceOneDetaction1 puts
     * person_id first; because the parts are positional, swapping the two methods or their
     * arguments sends values in the wrong fields.
     */
    public String faceOneDetaction(File file, String person_id, String group_id,ApiListener listener) {
        RequestBody request = RequestBody.create(MediaType.parse(MEDIA_TYPE_IMAGE), file);
        // Uses the part name "pic", unlike faceDetaction, which uses "file".
        MultipartBody.Part body = MultipartBody.Part.createFormData("pic", file.getName(), request);
        Call<ResponseBody> call = getService().faceDetection_one_detection(RequestBody.create((MediaType) null, this.api_id),
                RequestBody.create((MediaType) null, this.api_secret),
                RequestBody.create((MediaType) null, "0.56"),
                RequestBody.create((MediaType) null, "0.9"),
                RequestBody.create((MediaType) null, person_id),
                RequestBody.create((MediaType) null, group_id),
                body);
        if (listener == null) {
            return sync(call);
        }
        async(call, listener);
        return null;
    }

    /**
     * Same upload as faceOneDetaction, but with a different endpoint, a different first constant
     * and person_id placed before the constants.
     */
    public String faceOneDetaction1(File file, String person_id, String group_id, ApiListener listener) {
        RequestBody request = RequestBody.create(MediaType.parse(MEDIA_TYPE_IMAGE), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("pic", file.getName(), request);
        Call<ResponseBody> call = getService().faceDetection_one_detection1(RequestBody.create((MediaType) null, this.api_id),
                RequestBody.create((MediaType) null, this.api_secret),
                RequestBody.create((MediaType) null, person_id),
                RequestBody.create((MediaType) null, "0.68"),
                RequestBody.create((MediaType) null, "0.9"),
                RequestBody.create((MediaType) null, group_id),
                body);
        if (listener == null) {
            return sync(call);
        }
        async(call, listener);
        return null;
    }

    /**
     * Goes to the same faceVerification endpoint as faceVerificationPerson; only the second key
     * differs (face_id2 instead of person_id).
     */
    public String faceVerificationFace(String face_id, String face_id2, ApiListener listener) {
        Map<String, RequestBody> map = getNomalMap();
        map.put("face_id", sealBody(face_id));
        map.put("face_id2", sealBody(face_id2));
        Call<ResponseBody> call = getService().faceVerification(map);
        if (listener == null) {
            return sync(call);
        }
        async(call, listener);
        return null;
    }

    public String faceVerificationPerson(String face_id, String person_id, ApiListener listener) {
        Map<String, RequestBody> map = getNomalMap();
        map.put("face_id", sealBody(face_id));
        map.put("person_id", sealBody(person_id));
        Call<ResponseBody> call = getService().faceVerification(map);
        if (listener == null) {
            return sync(call);
        }
        async(call, listener);
        return null;
    }

    /**
     * Every file becomes its own part under the same name "pics[]"; an empty array builds a
     * request with no file parts. The method takes size before person_id, while facesDetection1
     * takes person_id before size.
     */
    public String facesDetection(File[] file, String size, String person_id, ApiListener listener) {
        MultipartBody.Part[] bodies = new MultipartBody.Part[file.length];
        for (int i = 0; i < file.length; i++) {
            RequestBody request = RequestBody.create(MediaType.parse("multipart/form-data"), file[i]);
            bodies[i] = MultipartBody.Part.createFormData("pics[]", file[i].getName(), request);
        }
        // The constants "0.68" and "0.9" sit between the credentials and size; facesDetection1
        // sends "0.6" and "0.9" after person_id instead.
        Call<ResponseBody> call = getService().faceDetection_multi_detection(RequestBody.create((MediaType) null, this.api_id),
                RequestBody.create((MediaType) null, this.api_secret),
                RequestBody.create((MediaType) null, "0.68"),
                RequestBody.create((MediaType) null, "0.9"),
                RequestBody.create((MediaType) null, size),
                RequestBody.create((MediaType) null, person_id),
                bodies);
        if (listener == null) {
            return sync(call);
        }
        async(call, listener);
        return null;
    }

    public String facesDetection1(File[] file, String person_id, String size, ApiListener listener) {
        MultipartBody.Part[] bodies = new MultipartBody.Part[file.length];
        for (int i = 0; i < file.length; i++) {
            RequestBody request = RequestBody.create(MediaType.parse("multipart/form-data"), file[i]);
            bodies[i] = MultipartBody.Part.createFormData("pics[]", file[i].getName(), request);
        }
        Call<ResponseBody> call = getService().faceDetection_multi_detection1(RequestBody.create((MediaType) null, this.api_id),
                RequestBody.create((MediaType) null, this.api_secret),
                RequestBody.create((MediaType) null, person_id),
                RequestBody.create((MediaType) null, "0.6"),
                RequestBody.create((MediaType) null, "0.9"),
                RequestBody.create((MediaType) null, size),
                bodies);
        if (listener == null) {
            return sync(call);
        }
        async(call, listener);
        return null;
    }

    /**
     * Named parts through the shared map: credentials plus group_id and person_id.
     */
    public String groupsAddPerson(String group_id, String person_id, ApiListener listener) {
        Map<String, RequestBody> map = getNomalMap();
        map.put("group_id", sealBody(group_id));
        map.put("person_id", sealBody(person_id));
        Call<ResponseBody> call = getService().groupsAddPerson(map);
        if (listener == null) {
            return sync(call);
        }
        async(call, listener);
        return null;

    }

    /**
     * Sends person_id and name with the credentials; no group_id is sent, since the server is
     * expected to create it.
     */
    public String groupsCreate(String person_id, String name, ApiListener listener) {
        Map<String, RequestBody> map = getNomalMap();
        map.put("person_id", sealBody(person_id));
        map.put("name", sealBody(name));
        Call<ResponseBody> call = getService().groupsCreate(map);
        if (listener == null) {
            return sync(call);
        }
        async(call, listener);
        return null;
    }

    /**
     * Sends only the credentials and group_id.
     */
    public String groupsDelete(String group_id, ApiListener listener) {
        Map<String, RequestBody> map = getNomalMap();
        map.put("group_id", sealBody(group_id));
        Call<ResponseBody> call = getService().groupsDelete(map);
        if (listener == null) {
            return sync(call);
        }
        async(call, listener);
        return null;
    }

    /**
     * Same fields as groupsDelete, but goes to the groupsEmpty endpoint.
     */
    public String groupsEmpty(String group_id, ApiListener listener) {
        Map<String, RequestBody> map = getNomalMap();
        map.put("group_id", sealBody(group_id));
        Call<ResponseBody> call = getService().groupsEmpty(map);
        if (listener == null) {
            return sync(call);
        }
        async(call, listener);
        return null;
    }

    /**
     * Sends the same fields as groupsAddPerson, but to the removal endpoint.
     */
    public String groupsRemovePerson(String group_id, String person_id, ApiListener listener) {
        Map<String, RequestBody> map = getNomalMap();
        map.put("group_id", sealBody(group_id));
        map.put("person_id", sealBody(person_id));
        Call<ResponseBody> call = getService().groupsRemovePerson(map);
        if (listener == null) {
            return sync(call);
        }
        async(call, listener);
        return null;
    }

    /**
     * The face_ids string is sent unchanged as the single "face_id" value; no splitting happens
     * here.
     */
    public String peopleAddFace(String person_id, String face_ids, ApiListener listener) {
        Map<String, RequestBody> map = getNomalMap();
        map.put("person_id", sealBody(person_id));
        map.put("face_id", sealBody(face_ids));
        Call<ResponseBody> call = getService().peopleAddFace(map);
        if (listener == null) {
            return sync(call);
        }
        async(call, listener);
        return null;
    }

    /**
     * Sends face_id and name, the same face_ids string-as-one-field handling as peopleAddFace.
     */
    public String peopleCreate(String face_ids, String name, ApiListener listener) {
        Map<String, RequestBody> map = getNomalMap();
        map.put("face_id", sealBody(face_ids));
        map.put("name", sealBody(name));
        Call<ResponseBody> call = getService().peopleCreate(map);
        if (listener == null) {
            return sync(call);
        }
        async(call, listener);
        return null;
    }

    /**
     * Sends only the credentials and person_id.
     */
    public String peopleDelete(String person_id, ApiListener listener) {
        Map<String, RequestBody> map = getNomalMap();
        map.put("person_id", sealBody(person_id));
        Call<ResponseBody> call = getService().peopleDelete(map);
        if (listener == null) {
            return sync(call);
        }
        async(call, listener);
        return null;
    }

    /**
     * Same fields as peopleDelete, sent to the peopleEmpty endpoint.
     */
    public String peopleEmpty(String person_id, ApiListener listener) {
        Map<String, RequestBody> map = getNomalMap();
        map.put("person_id", sealBody(person_id));
        Call<ResponseBody> call = getService().peopleEmpty(map);
        if (listener == null) {
            return sync(call);
        }
        async(call, listener);
        return null;
    }
    /**
     * Mirrors peopleAddFace but targets the removal endpoint.
     */
    public String peopleRemoveFace(String person_id, String face_ids, ApiListener listener) {
        Map<String, RequestBody> map = getNomalMap();
        map.put("person_id", sealBody(person_id));
        map.put("face_id", sealBody(face_ids));
        Call<ResponseBody> call = getService().peopleRemoveFace(map);
        if (listener == null) {
            return sync(call);
        }
        async(call, listener);
        return null;
    }

    /**
     * Writes to the static instance, which is this same object since the constructor is private.
     * Requests built afterwards pick up the new values, while calls already built keep the old
     * ones.
     */
    public void setApiSecret(String api_id, String api_secret) {
        instance.api_id = api_id;
        instance.api_secret = api_secret;
    }

    /**
     * Can be called again to point at another base URL; it replaces both retrofit and service, and
     * only requests built afterwards use the new client. Retrofit rejects a base URL whose path
     * does not end in "/".
     */
    public void setRetrofit(String baseUrl) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect, read and write each time out after 5000 ms, so a slow server makes sync return
        // null and async call onError.
        builder.connectTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .writeTimeout(5000, TimeUnit.MILLISECONDS).build();
        // Registered as an application interceptor, so the Accept header is set once per call
        // before OkHttp's own handling.
        builder.addInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR);
        this.retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(builder.build()).build();
        this.service = (APIService) this.retrofit.create(APIService.class);
    }


    /**
     * Uploads the file under the part name "log" with the credentials and the given time, then
     * returns the body text in sync mode or null when a listener is used.
     */
    public String upload_error_loc(File file,String time, ApiListener listener){
        RequestBody request = RequestBody.create(MEDIA_OBJECT_STREAM, file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("log", file.getName(), request);
        Call<ResponseBody> call = getService().upload_error_log(RequestBody.create((MediaType) null, this.api_id),
                RequestBody.create((MediaType) null, this.api_secret),
                RequestBody.create((MediaType) null, time), body);
        if (listener == null) {
            return sync(call);
        }
        async(call, listener);
        return null;
    }
}
