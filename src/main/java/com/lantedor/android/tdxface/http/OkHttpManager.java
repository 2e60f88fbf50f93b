/*
 * Sends form-encoded HTTP requests through one lazily created OkHttpClient and hands the results
 * to a ResponseCallback or a DownloadCallback. sendRequest turns Headers and Params into OkHttp
 * types, posts when there is a body, and passes the Call to execute. execute either runs the call
 * on the calling thread or enqueues it; in both cases the body is read once, logged by
 * logResponse, and then routed by deliverResponse according to the status. Every request passes
 * through a RetryInterceptor that re-sends failed or non-2xx attempts after retryDelay. Download
 * responses are written to disk by saveFile, which FileDownloadCallback reaches through the
 * package-level static bridges.
 */
package com.lantedor.android.tdxface.http;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

import com.lantedor.android.core.http.okhttp.ResponseUtils;
import com.lantedor.android.core.http.request.ErrorCodeMapper;
import com.lantedor.android.core.http.request.HttpCall;
import com.lantedor.android.core.http.request.Params;
import com.lantedor.android.core.http.request.RequestConfig;
import com.lantedor.android.core.http.request.ResponseCallback;
import com.lantedor.android.core.http.request.model.Headers;
import com.lantedor.android.core.http.request.model.NameValuePair;
import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.log.printer.LogManager;
import com.lantedor.android.tdxface.app.App;
import com.lantedor.android.tdxface.http.form.FormBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 发送http请求的处理类
 */
public class OkHttpManager {

    /**
     * Public so callers can build JSON bodies; logResponse dumps a request body only when its
     * content type is this exact instance.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    private Context context;
    private OkHttpClient client;

    /**
     * Both values are fixed in init: one extra attempt, 500 ms apart; each RetryInterceptor reads
     * retryDelay at every wait.
     */
    private int retryCount;  // 默认重试次数
    private int retryDelay;  // 重试延时

    /**
     * Takes the application context from App and builds the client from default RequestConfig
     * settings.
     */
    private OkHttpManager() {
        context = App.getContext();
        init(context, null);
    }

    /**
     * Holder idiom: the JVM initializes INSTANCE once, on the first getInstance call, and
     * class-initialization locking ensures a single instance even under concurrent first calls.
     */
    private static class SingletonHolder {
        private final static OkHttpManager INSTANCE = new OkHttpManager();
    }

    public static OkHttpManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns null when there are no params, which makes sendRequest issue a GET instead of a
     * POST. Pairs whose value is null are dropped, so a param set holding only nulls still yields
     * whatever FormBuilder builds with no fields.
     */
    private RequestBody buildRequestBody(Params params) {
        if (params == null || params.size() <= 0) {
            return null;
        }

        FormBuilder formBuilder = new FormBuilder();
        for (NameValuePair pair : params.toPairs()) {
            if (pair.getValue() == null) {
                continue;
            }
            formBuilder.add(pair.getName(), pair.getValue());
        }

        return formBuilder.build();
    }

    /**
     * Copies headers in index order with add, so repeated names are kept as separate entries;
     * returns null for none, so sendRequest keeps the builder's default headers.
     */
    private okhttp3.Headers buildHeaders(Headers headers) {
        if (headers == null || headers.size() <= 0) {
            return null;
        }

        okhttp3.Headers.Builder builder = new okhttp3.Headers.Builder();
        for (int i = 0; i < headers.size(); i++) {
            builder.add(headers.get(i).getName(), headers.get(i).getValue());
        }
        return builder.build();
    }

    private void init(Context context, RequestConfig requestConfig) {
        // The stored context is replaced only when one is given, and then always by its
        // application context.
        if (context != null) {
            this.context = context.getApplicationContext();
        }

        // The constructor passes null, so the timeouts, cache directory and cache size all come
        // from the RequestConfig.Builder defaults.
        if (requestConfig == null) {
            requestConfig = new RequestConfig.Builder().build();
        }

        // Set before the interceptor is added, so the retryCount check below sees it.
        retryCount = 1;
        retryDelay = 500;

        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .connectTimeout(requestConfig.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(requestConfig.getReadTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(requestConfig.getWriteTimeout(), TimeUnit.MILLISECONDS);

        // A disk cache is installed only when both a directory and a positive size are configured.
        if (!TextUtils.isEmpty(requestConfig.getCacheDir()) && requestConfig.getCacheSize() > 0) {
            builder.cache(new Cache(new File(requestConfig.getCacheDir()).getAbsoluteFile(), requestConfig.getCacheSize()));
        }

        if (retryCount > 0) {
            // A new RetryInterceptor is built for each intercepted request, so its attempt counter
            // and lastIOException are never shared between concurrent calls on this client.
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    return new RetryInterceptor(retryCount).intercept(chain);
                }
            });
        }

        client = builder.build();
    }

    /**
     * A null response produces no callback at all. 2xx codes (isSuccessful) go to onSuccess and
     * every other code goes to onFailure with a null throwable; both receive the same already-read
     * body bytes.
     */
    private void deliverResponse(Response response, byte[] responseBody, ResponseCallback callback) {
        if (response == null) {
            return;
        }

        if (response.isSuccessful()) {
            if (callback != null) {
                callback.onSuccess(response.code(), ResponseUtils.parseHeaders(response.headers()), responseBody);
            }
        } else {
            if (callback != null) {
                callback.onFailure(response.code(), ResponseUtils.parseHeaders(response.headers()), responseBody, null);
            }
        }
    }

    private synchronized void logResponse(Call call, byte[] responseBody, Response response, Headers headers, Params params, Throwable throwable) {
        if (call == null) {
            return;
        }

        try {
            Map<String, Object> paramsMap = new HashMap<>();
            StringBuilder strbuilder = new StringBuilder();
            //1.请求信息
            strbuilder.append(call.request().method()).append(" ")
                    .append(call.request().url().url().toString())
                    .append("?");
            if (headers != null && headers.size() > 0) {
                for (int i = 0; i < headers.size(); i++) {
                    strbuilder.append(headers.get(i).getName())
                            .append("=")
                            .append(headers.get(i).getValue())
                            .append("&");
                }
                paramsMap.putAll(headers.toMap());
            }
            if (params != null && params.size() > 0) {
                int count = 0;
                for (NameValuePair pair : params.toPairs()) {
                    // Names containing imgBase64 and null values are left out of the line; count
                    // only decides whether a separating & is needed.
                    if (pair.getName().contains("imgBase64") || pair.getValue() == null) {
                        continue;
                    }
                    if (count > 0) {
                        strbuilder.append("&");
                    }
                    strbuilder.append(pair.getName())
                            .append("=")
                            .append(URLEncoder.encode(pair.getValue(), "utf-8"));
                    count++;
                }
                paramsMap.putAll(params.getMap());
            }
            RequestBody body = call.request().body();
            // The body is read back only for JSON requests; other content types are not dumped.
            if (body != null) {
                MediaType mediaType = body.contentType();
                if (mediaType != null && JSON_MEDIA_TYPE == mediaType) {
                    Buffer buffer = new Buffer();
                    body.writeTo(buffer);
                    String strBody = buffer.readString(Charset.forName("utf-8"));
                    if (!TextUtils.isEmpty(strBody)) {
                        paramsMap.put("body", strBody);
                    }
                }
            }
            Logger.withTag("OkHttpMgr").addMessage(strbuilder.toString());
            // The parameter map, holding headers, params and an optional JSON body, is logged only
            // when LogManager.enabled is set.
            if (LogManager.enabled) {
                if (!paramsMap.isEmpty()) {
                    Logger.withTag("OkHttpMgr").addMessage("请求参数");
                    Logger.withTag("OkHttpMgr").addObject(paramsMap);
                }
            }
            //2.返回信息
            if (throwable == null) {
                // Without a throwable, this logs the status and body when the body decodes to
                // non-empty text in the platform default charset, otherwise the status alone, or
                // Response: null when there is no response.
                if (responseBody != null) {
                    String result = new String(responseBody);
                    if (!TextUtils.isEmpty(result)) {
                        if (response != null) {
                            Logger.withTag("OkHttpMgr").addMessage("Status Code: " + response.code());
                        }
                        Logger.withTag("OkHttpMgr").log(result);
                    } else if (response != null) {
                        Logger.withTag("OkHttpMgr").log("Status Code: " + response.code());
                    } else {
                        Logger.withTag("OkHttpMgr").log("Response: null");
                    }
                } else if (response != null) {
                    Logger.withTag("OkHttpMgr").log("Status Code: " + response.code());
                } else {
                    Logger.withTag("OkHttpMgr").log("Response: null");
                }
            } else {
                Logger.withTag("OkHttpMgr").error(throwable.getMessage());
            }
        } catch (Exception e) {
            // If formatting the log throws, the original request error is still logged; the
            // formatting exception itself is logged only when there is no request error.
            if (throwable != null) {
                Logger.withTag("OkHttpMgr").error(throwable.getMessage());
            } else {
                Logger.withTag("OkHttpMgr").logException(e, e.getMessage());
            }
        }
    }

    // 供 FileDownloadCallback 调用私有方法
    static void logResponseOf(OkHttpManager manager, Call call, byte[] responseBody, Response response,
                              Headers headers, Params params, Throwable throwable) {
        manager.logResponse(call, responseBody, response, headers, params, throwable);
    }

    /**
     * Same bridge for saveFile; both bridges require a non-null manager.
     */
    static void saveFileOf(OkHttpManager manager, String path, Response response, DownloadCallback callback) {
        manager.saveFile(path, response, callback);
    }

    /**
     * The sync path runs on the caller's thread, and the async path reports on OkHttp's dispatcher
     * threads. logResponse gates logging only for async responses; sync responses and all failures
     * are logged regardless.
     */
    private void execute(final Headers headers, final Params params, Call call, final ResponseCallback callback, boolean sync, final boolean logResponse) {
        if (sync) {
            try {
                Response response = call.execute();
                byte[] responseBody = ResponseUtils.readBody(response);
                logResponse(call, responseBody, response, headers, params, null);
                deliverResponse(response, responseBody, callback);
            } catch (Throwable e) {
                Logger.withTag("OkHttpMgr").logException(e, null);
                if (callback != null) {
                    callback.onFailure(ErrorCodeMapper.toErrorCode(e), null, null, e);
                }
            }
        } else {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    OkHttpManager.this.logResponse(call, null, null, headers, params, e);
                    // The failure carries the request's own headers because no response exists;
                    // they stay null if the call or its request is missing.
                    Headers rspHeaders = null;
                    if (call != null && call.request() != null) {
                        rspHeaders = ResponseUtils.parseHeaders(call.request().headers());
                    }
                    if (callback != null) {
                        callback.onFailure(ErrorCodeMapper.toErrorCode(e), rspHeaders, null, e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // The body is read once here, and the same bytes go to both the log and the
                    // callback.
                    byte[] responseBody = ResponseUtils.readBody(response);
                    if (logResponse) {
                        OkHttpManager.this.logResponse(call, responseBody, response, headers, params, null);
                    }
                    OkHttpManager.this.deliverResponse(response, responseBody, callback);
                }
            });
        }
    }

    /**
     * Returns null in every path. A failed network check returns before anything is built. An
     * exception while building the request, such as a malformed URL, is only logged, and no
     * callback fires.
     */
    public HttpCall sendRequest(String url,
                                Headers headers,
                                Params params,
                                ResponseCallback callback,
                                boolean sync) {
        if (!ResponseUtils.checkNetwork(context, callback)) {
            return null;
        }

        try {
            okhttp3.Headers okHeaders = buildHeaders(headers);
            RequestBody body = buildRequestBody(params);

            Request.Builder builder = new Request.Builder().url(url);
            if (okHeaders != null) {
                builder = builder.headers(okHeaders);
            }
            // Without params no body is set, so the request stays a GET.
            if (body != null) {
                builder = builder.post(body);
            }

            // Response logging is always enabled for requests sent this way.
            execute(headers, params, client.newCall(builder.build()), callback, sync, true);
        } catch (Throwable e) {
            Logger.withTag("OkHttpMgr").logException(e, null);
        }

        return null;
    }

    /**
     * An inner class, so each retry waits the manager's retryDelay. It retries while tryProceed
     * gives null or response.isSuccessful() is false, up to maxRetries extra tries.
     */
    public class RetryInterceptor implements Interceptor {
        private int maxRetries;  // 设置最大重启次数
        private int attempt = 0; // 重试次数
        /**
         * Kept so that a run where attempts threw IOExceptions rethrows the most recent one
         * instead of a generic timeout.
         */
        private IOException lastIOException;

        public RetryInterceptor(int maxRetries) {
            this.maxRetries = maxRetries;
        }

        /**
         * Never throws: an IOException is stored in lastIOException, anything else is logged, and
         * both cases return null so intercept treats them as a failed attempt.
         */
        private Response tryProceed(Interceptor.Chain chain, Request request) {
            try {
                return chain.proceed(request);
            } catch (IOException e) {
                lastIOException = e;
            } catch (Throwable e) {
                Logger.withTag("OkHttpMgr").logException(e, null);
            }
            return null;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            Response response = tryProceed(chain, request);
            // Example with maxRetries 1: a 500 response is closed, the thread sleeps for
            // retryDelay, one more attempt runs, and that second result is returned whatever its
            // status.
            attempt = 0;
            while ((response == null || !response.isSuccessful()) && attempt < maxRetries) {
                if (response != null) {
                    // Closing the discarded response releases its connection before the next
                    // attempt.
                    response.close();
                }
                long sleepMillis = retryDelay;
                try {
                    Thread.sleep(sleepMillis);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and aborts the call as an IOException, which
                    // reaches the caller like any other network failure.
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
                response = tryProceed(chain, request);
                attempt++;
            }

            // Only a null final result throws; a non-2xx final response is returned to the caller
            // as is. SocketTimeoutException is used when no attempt raised an IOException.
            if (response == null) {
                if (lastIOException != null) {
                    throw lastIOException;
                } else {
                    throw new SocketTimeoutException();
                }
            } else {
                return response;
            }
        }
    }

    /**
     * Streams the body to path in 2048-byte chunks, overwriting any existing file. onComplete
     * fires only after every byte is written and flushed. Any exception, including a missing body,
     * goes to onError instead, and both streams are closed with close errors ignored.
     */
    private void saveFile(String path, Response response, DownloadCallback callback) {
        byte[] buf = new byte[2048];
        int len = 0;
        InputStream inputStream = null;
        FileOutputStream outStream = null;
        try {
            inputStream = response.body().byteStream();
            long total = response.body().contentLength();
            long sum = 0;
            int percent = 0;
            File file = new File(path);
            outStream = new FileOutputStream(file);
            while ((len = inputStream.read(buf)) != -1) {
                outStream.write(buf, 0, len);
                sum += len;
                // Progress is reported in whole percent, so 512 of 2048 bytes gives 25. An unknown
                // length (contentLength -1) or a zero length keeps reporting 0 until onComplete.
                percent = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                // 下载中
                if (callback != null) {
                    callback.onProgress(percent);
                }
            }
            outStream.flush();
            if (callback != null) {
                callback.onComplete();
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Progress arrives after each chunk is written, on the thread doing the download, with no
     * guarantee of reaching 100 when the length is unknown.
     */
    public interface DownloadCallback {
        void onProgress(int progress);

        void onError(String erroMsg);

        void onComplete();
    }

}
