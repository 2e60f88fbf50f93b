// Stand-in for the ReadFace cloud SDK's Retrofit service (mobile.ReadFace.net, not served by any
// registry): the requests NetFaceTrack makes, as multipart POSTs. The cloud's own paths and part
// names are not known; here each path is the method's name and each part is named after the
// NetFaceTrack argument or setting that fills it.
package mobile.ReadFace.net;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

public interface APIService {
    @Multipart
    @POST("deviceLive")
    Call<ResponseBody> deviceLive(@Part("api_id") RequestBody apiId, @Part("api_secret") RequestBody apiSecret,
                                  @Part("device_model") RequestBody deviceModel, @Part("system_version") RequestBody systemVersion,
                                  @Part("app_version_code") RequestBody appVersionCode, @Part("system_type") RequestBody systemType,
                                  @Part("post_time") RequestBody postTime);

    @Multipart
    @POST("faceDetection")
    Call<ResponseBody> faceDetection(@Part("api_id") RequestBody apiId, @Part("api_secret") RequestBody apiSecret,
                                     @Part("group_id") RequestBody groupId, @Part("add_to_group") RequestBody addToGroup,
                                     @Part MultipartBody.Part file);

    @GET("face_get_authorized")
    Call<ResponseBody> face_get_authorized(@Query("account") String account);

    @Multipart
    @POST("faceIdentification")
    Call<ResponseBody> faceIdentification(@PartMap Map<String, RequestBody> parts);

    @Multipart
    @POST("loserCreate")
    Call<ResponseBody> loserCreate(@Part("api_id") RequestBody apiId, @Part("api_secret") RequestBody apiSecret,
                                   @Part("number") RequestBody number, @Part("organization_name") RequestBody organizationName);

    @Multipart
    @POST("faceDetection_one_detection")
    Call<ResponseBody> faceDetection_one_detection(@Part("api_id") RequestBody apiId, @Part("api_secret") RequestBody apiSecret,
                                                   @Part("threshold") RequestBody threshold, @Part("quality") RequestBody quality,
                                                   @Part("person_id") RequestBody personId, @Part("group_id") RequestBody groupId,
                                                   @Part MultipartBody.Part pic);

    @Multipart
    @POST("faceDetection_one_detection1")
    Call<ResponseBody> faceDetection_one_detection1(@Part("api_id") RequestBody apiId, @Part("api_secret") RequestBody apiSecret,
                                                    @Part("person_id") RequestBody personId, @Part("threshold") RequestBody threshold,
                                                    @Part("quality") RequestBody quality, @Part("group_id") RequestBody groupId,
                                                    @Part MultipartBody.Part pic);

    @Multipart
    @POST("faceVerification")
    Call<ResponseBody> faceVerification(@PartMap Map<String, RequestBody> parts);

    @Multipart
    @POST("faceDetection_multi_detection")
    Call<ResponseBody> faceDetection_multi_detection(@Part("api_id") RequestBody apiId, @Part("api_secret") RequestBody apiSecret,
                                                     @Part("threshold") RequestBody threshold, @Part("quality") RequestBody quality,
                                                     @Part("size") RequestBody size, @Part("person_id") RequestBody personId,
                                                     @Part MultipartBody.Part[] pics);

    @Multipart
    @POST("faceDetection_multi_detection1")
    Call<ResponseBody> faceDetection_multi_detection1(@Part("api_id") RequestBody apiId, @Part("api_secret") RequestBody apiSecret,
                                                      @Part("person_id") RequestBody personId, @Part("threshold") RequestBody threshold,
                                                      @Part("quality") RequestBody quality, @Part("size") RequestBody size,
                                                      @Part MultipartBody.Part[] pics);

    @Multipart
    @POST("groupsAddPerson")
    Call<ResponseBody> groupsAddPerson(@PartMap Map<String, RequestBody> parts);

    @Multipart
    @POST("groupsCreate")
    Call<ResponseBody> groupsCreate(@PartMap Map<String, RequestBody> parts);

    @Multipart
    @POST("groupsDelete")
    Call<ResponseBody> groupsDelete(@PartMap Map<String, RequestBody> parts);

    @Multipart
    @POST("groupsEmpty")
    Call<ResponseBody> groupsEmpty(@PartMap Map<String, RequestBody> parts);

    @Multipart
    @POST("groupsRemovePerson")
    Call<ResponseBody> groupsRemovePerson(@PartMap Map<String, RequestBody> parts);

    @Multipart
    @POST("peopleAddFace")
    Call<ResponseBody> peopleAddFace(@PartMap Map<String, RequestBody> parts);

    @Multipart
    @POST("peopleCreate")
    Call<ResponseBody> peopleCreate(@PartMap Map<String, RequestBody> parts);

    @Multipart
    @POST("peopleDelete")
    Call<ResponseBody> peopleDelete(@PartMap Map<String, RequestBody> parts);

    @Multipart
    @POST("peopleEmpty")
    Call<ResponseBody> peopleEmpty(@PartMap Map<String, RequestBody> parts);

    @Multipart
    @POST("peopleRemoveFace")
    Call<ResponseBody> peopleRemoveFace(@PartMap Map<String, RequestBody> parts);

    @Multipart
    @POST("upload_error_log")
    Call<ResponseBody> upload_error_log(@Part("api_id") RequestBody apiId, @Part("api_secret") RequestBody apiSecret,
                                        @Part("time") RequestBody time, @Part MultipartBody.Part log);
}
