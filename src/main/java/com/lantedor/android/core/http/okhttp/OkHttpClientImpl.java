/*
 * Sends form-encoded requests through OkHttp and reports results to a ResponseCallback. init must
 * run first, because it stores the context the network check needs and builds the OkHttpClient
 * with an optional cache and RetryInterceptor. doRequest turns Headers and Params into a request
 * and passes the call to dispatch, which runs it on the calling thread or enqueues it. Response
 * paths read the body once and log through logResponse, then notifyCallback chooses onSuccess or
 * onFailure.
 */
package com.lantedor.android.core.http.okhttp;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.lantedor.android.core.http.HttpClient;
import com.lantedor.android.core.http.request.ErrorCodeMapper;
import com.lantedor.android.core.http.request.HttpCall;
import com.lantedor.android.core.http.request.Params;
import com.lantedor.android.core.http.request.RequestConfig;
import com.lantedor.android.core.http.request.ResponseCallback;
import com.lantedor.android.core.http.request.model.Headers;
import com.lantedor.android.core.http.request.model.NameValuePair;
import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.log.printer.LogManager;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * implements {@link HttpClient }
 */
public class OkHttpClientImpl implements HttpClient {

    private static final String TAG = "a";

    private static final MediaType MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    private OkHttpClient client;
    private Context context;

    /**
     * Delay between retries, in milliseconds.
     */
    private long retryInterval;

    /**
     * RetryInterceptor calls this before each sleep, so the interval set by the latest init
     * applies.
     */
    public long getRetryInterval() {
        return retryInterval;
    }

    /**
     * Null or empty params give null, which leaves doRequest sending a GET; Params never holds
     * null values, so every pair becomes a form field.
     */
    private RequestBody buildFormBody(Params params) {
        if (params != null && params.size() > 0) {
            FormBody.Builder builder = new FormBody.Builder();
            for (NameValuePair pair : params.toPairs()) {
                if (pair.getValue() != null) {
                    builder.add(pair.getName(), pair.getValue());
                }
            }
            return builder.build();
        }
        return null;
    }

    /**
     * Keeps pair order and duplicate names; null or empty input gives null, so doRequest sets no
     * headers.
     */
    private okhttp3.Headers buildHeaders(Headers headers) {
        if (headers != null && headers.size() > 0) {
            okhttp3.Headers.Builder builder = new okhttp3.Headers.Builder();
            for (int i = 0; i < headers.size(); i++) {
                builder.add(headers.get(i).getName(), headers.get(i).getValue());
            }
            return builder.build();
        }
        return null;
    }


    /**
     * Sync mode runs the call on the caller's thread, and any throwable from executing, reading,
     * logging or the callback becomes onFailure with a code from ErrorCodeMapper. Async mode lets
     * OkHttp run the call and invoke the callback on its own threads. needDecodeResponse only
     * gates the async success log, and doRequest always passes true.
     */
    private void dispatch(final Headers headers, final Params params, Call call, final ResponseCallback callback, boolean syncMode, final boolean needDecodeResponse) {
        if (syncMode) {
            try {
                Response response = call.execute();
                // A body can be consumed only once, so this one array feeds both the log and the
                // callback.
                byte[] responseBytes = ResponseUtils.readBody(response);
                logResponse(call, responseBytes, response, headers, params, null);
                notifyCallback(response, responseBytes, callback);
            } catch (Throwable e) {
                Logger.withTag(TAG).logException(e, null);
                if (callback != null) {
                    callback.onFailure(ErrorCodeMapper.toErrorCode(e), null, null, e);
                }
            }
        } else {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    logResponse(call, null, null, headers, params, e);
                    // No response exists here, so the headers given to onFailure are those sent
                    // with the request, or null when none were set.
                    Headers resHeaders = (call == null || call.request() == null) ? null : ResponseUtils.parseHeaders(call.request().headers());
                    if (callback != null) {
                        callback.onFailure(ErrorCodeMapper.toErrorCode(e), resHeaders, null, e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    byte[] resultContent = ResponseUtils.readBody(response);

                    if (needDecodeResponse) {
                        logResponse(call, resultContent, response, headers, params, null);
                    }

                    notifyCallback(response, resultContent, callback);
                }
            });
        }
    }

    /**
     * A null response produces no callback at all. Otherwise code() is passed as the status code and
     * isSuccessful() picks between onSuccess and onFailure.
     */
    private void notifyCallback(Response response, byte[] responseByte, ResponseCallback callback) {

        if (response == null) return;

        if (response.isSuccessful()) {

            if (callback != null) {
                // isSuccessful covers 2xx codes; a 204, for example, arrives here with null bytes
                // because readBody turns an empty body into null.
                callback.onSuccess(response.code(), ResponseUtils.parseHeaders(response.headers()), responseByte);
            }

        } else {
            if (callback != null) {
                // An HTTP error such as 404 arrives with its status, headers and body and a null
                // throwable, unlike transport failures.
                callback.onFailure(response.code(), ResponseUtils.parseHeaders(response.headers()), responseByte, null);
            }
        }
    }

    /**
     * Logs the request line, its params and the response.
     */
    private synchronized void logResponse(Call call, byte[] responseIn, Response response, Headers headers, Params params, Throwable throwable) {

        if (call == null) {
            return;
        }

        try {

            Map reqData = new HashMap();
            StringBuilder urlAndParams = new StringBuilder();
            urlAndParams.append(call.request().method() + " " + call.request().url().toString());

            urlAndParams.append("?");

            if (headers != null && headers.size() > 0) {
                for (int i = 0; i < headers.size(); i++) {
                    urlAndParams.append(headers.get(i).getName() + "=" + headers.get(i).getValue() + "&");
                }
                reqData.putAll(headers.toMap());
            }

            int index = 0;
            if (params != null && params.size() > 0) {
                for (NameValuePair p : params.toPairs()) {

                    // Such params are left out of this line but still reach reqData through getMap
                    // below.
                    if (p.getName().contains("imgBase64")) {
                        continue;
                    }
                    if (index > 0) {
                        urlAndParams.append("&");
                    }

                    // Values are never null here because Params stores null as an empty string; an
                    // encoding exception falls to the catch below.
                    urlAndParams.append(p.getName() + "=" + URLEncoder.encode(p.getValue(), "utf-8"));

                    index++;
                }
                reqData.putAll(params.getMap());
            }



            Logger.withTag(TAG).addMessage(urlAndParams.toString());

            if (LogManager.enabled) {

                if (!reqData.isEmpty()) {
                    Logger.withTag(TAG).addMessage("请求参数");
                    Logger.withTag(TAG).addObject(reqData);
                }
            }

            Logger.withTag(TAG).addMessage("返回结果");

            if (throwable != null) {
                Logger.withTag(TAG).error(throwable.getMessage());
            } else {


                // readBody gives null for an absent, empty or unreadable body, so only the status
                // is logged.
                if (responseIn == null) {
                    if (response != null) {
                        Logger.withTag(TAG).log("Status Code: " + response.code());
                    } else {
                        Logger.withTag(TAG).log("Response: null");
                    }
                    return;
                }

                String responseStr = new String(responseIn);

                if (!TextUtils.isEmpty(responseStr)) {

                    if (response != null) {
                        Logger.withTag(TAG).addMessage("Status Code: " + response.code());
                    }

                    if (ResponseUtils.isJson(responseStr)) {
                        Logger.withTag(TAG).json(responseStr);
                    } else {
                        Logger.withTag(TAG).log(responseStr);
                    }
                } else {

                    if (response != null) {
                        Logger.withTag(TAG).log("Status Code: " + response.code());
                    } else {
                        Logger.withTag(TAG).log("Response: null");
                    }
                }
            }
        } catch (Exception e) {
            // Formatting exceptions are swallowed here, so logging does not stop the callback that
            // follows.
            if (throwable != null) {
                Logger.withTag(TAG).error(throwable.getMessage());
            } else {
                Logger.withTag(TAG).logException(e,e.getMessage());
            }
        }
    }


    /**
     * Returns null on every path, so results arrive only through the callback. A build or send
     * exception is logged and a build exception is reported through onFailure.
     */
    public HttpCall doRequest(String url, Headers headers, Params params, ResponseCallback callback, boolean syncMode) {

        // A null context, as before init, also ends here with no callback; only the no-network
        // case calls onFailure, with code 11.
        if (!ResponseUtils.checkNetwork(context, callback)) {
            return null;
        }

        // Stays null until newCall succeeds, which lets the catch tell build failures from
        // failures after dispatch.
        Call call = null;
        try {
            okhttp3.Headers okHeaders = buildHeaders(headers);
            RequestBody formBody = buildFormBody(params);

            Request.Builder builder = new Request.Builder();
            // An unparseable URL throws an IllegalArgumentException here, which reaches the catch
            // with call still null and is reported as code 16.
            builder = builder.url(url);
            if (okHeaders != null) {
                builder = builder.headers(okHeaders);
            }

            // Without a body OkHttp keeps its default GET method; a non-empty Params makes this a
            // form POST.
            if (formBody != null) {
                builder = builder.post(formBody);
            }

            Request request = builder.build();
            call = client.newCall(request);
            // Once call is set, a throwable reaching the catch is only logged, since the sync path
            // in dispatch reports its own failures.
            dispatch(headers, params, call, callback, syncMode, true);
        } catch (Throwable e1) {
            Logger.withTag(TAG).logException(e1, null);
            if (callback != null && call == null) {
                callback.onFailure(ErrorCodeMapper.toErrorCode(e1), null, null, e1);
            }
        }


        return null;
    }

    @Override
    public HttpCall request(String url, Params params, ResponseCallback callback) {
        return request(url, params, callback, false);
    }

    @Override
    public HttpCall request(String url, Params params, ResponseCallback callback, boolean syncMode) {
        // Passes null headers, so requests made through the interface carry no custom headers.
        return doRequest(url, null, params, callback, syncMode);
    }

    @Override
    public void init(Context context, RequestConfig config) {

        // Keeping the application context avoids holding a shorter-lived one; a null context
        // leaves the field as it was, and while it is null every request stops at checkNetwork.
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        if (config == null) {
            // Builder defaults then apply: 2000 ms timeouts, one retry after 500 ms and no cache.
            config = new RequestConfig.Builder().build();
        }

        this.retryInterval = config.getRetryInterval();


        // The timeouts apply to each attempt the interceptor makes, so with defaults two connect
        // timeouts plus the 500 ms sleep can take about 4.5 s.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient()
                .newBuilder()
                .connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(config.getWriteTimeout(), TimeUnit.MILLISECONDS);

        if (!TextUtils.isEmpty(config.getCacheDir()) && config.getCacheSize() > 0) {
            okHttpClientBuilder = okHttpClientBuilder.cache(new Cache(new File(config.getCacheDir()).getAbsoluteFile(), config.getCacheSize()));
        }
        if (config.getMaxRetries() > 0) {
            okHttpClientBuilder = okHttpClientBuilder.addInterceptor(new RetryInterceptor(config.getMaxRetries()));
        }

        client = okHttpClientBuilder.build();
    }

    /**
     * Retries while the attempt yields no response or one that is not successful, for up to maxRetries
     * extra attempts. For example, maxRetries 1 with a 500 ms interval gives at most two attempts
     * about 500 ms apart.
     */
    public class RetryInterceptor implements Interceptor {

        private int maxRetries;
        /**
         * One interceptor serves all calls, which run on different threads, so each thread keeps
         * its own last IOException.
         */
        private final ThreadLocal<IOException> callException = new ThreadLocal<IOException>();

        public RetryInterceptor(int maxRetries) {
            this.maxRetries = maxRetries;
        }

        /**
         * Returns null on failure. An IOException is kept for the current call so it can be rethrown;
         * other throwables are only logged.
         */
        private Response proceedWithRetry(Interceptor.Chain chain, Request req) {
            Response response = null;
            try {
                response = chain.proceed(req);
            } catch (IOException e) {
                callException.set(e);
            } catch (Throwable e) {
                Logger.withTag(TAG).logException(e, null);
            }
            return response;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            // Clears a value left by an earlier call on the same pooled thread, which would
            // otherwise be rethrown below.
            callException.remove();
            Response response = proceedWithRetry(chain, request);
            int retryCount = 0;
            // A non-null response that is still not successful after the last retry is returned as-is.
            while ((response == null || !response.isSuccessful()) && retryCount < maxRetries) {
                long retryInterval = getRetryInterval();
                if (response != null) {
                    // Closing the discarded response frees its body and connection before the next
                    // attempt.
                    response.close();
                }
                try {
                    Thread.sleep(retryInterval);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and reports the interruption as an IOException,
                    // the only checked exception intercept may throw.
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
                retryCount++;
                response = proceedWithRetry(chain, request);
            }
            // This may come from an earlier attempt, since a later one that fails with a non-IO
            // throwable does not overwrite it.
            IOException lastError = callException.get();
            callException.remove();
            // Example: maxRetries 1 and two UnknownHostExceptions rethrow the last one, which
            // ErrorCodeMapper maps to 15; if every attempt failed with a non-IO throwable, a new
            // SocketTimeoutException is thrown and mapped to 14.
            if (response == null) {

                if (lastError != null)
                    throw lastError;
                else
                    throw new SocketTimeoutException();
            }
            return response;
        }
    }
}
