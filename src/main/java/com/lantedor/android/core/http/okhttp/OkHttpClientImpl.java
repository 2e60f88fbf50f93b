package com.lantedor.android.core.http.okhttp;

import android.content.Context;
import android.text.TextUtils;

import b.ab;
import b.ac;
import b.ad;
import b.c_2;
import b.e;
import b.f;
import b.r;
import b.t;
import b.v;
import b.w;
import b.y;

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

    private static final w MEDIA_TYPE = w.b("application/x-www-form-urlencoded; charset=utf-8");

    private y client;
    private Context context;

    /**
     * Delay between retries, in milliseconds.
     */
    private long retryInterval;

    public long getRetryInterval() {
        return retryInterval;
    }

    /**
     * Returns null when params are null or empty; doRequest then attaches no body.
     */
    private ac buildFormBody(Params params) {
        if (params != null && params.size() > 0) {
            r.a_2 builder = new r.a_2();
            for (NameValuePair pair : params.toPairs()) {
                if (pair.getValue() != null) {
                    builder.a(pair.getName(), pair.getValue());
                }
            }
            return builder.a();
        }
        return null;
    }

    /**
     * Returns null when there are no headers, and the request builder is then left without them.
     */
    private t buildHeaders(Headers headers) {
        if (headers != null && headers.size() > 0) {
            t.a_2 builder = new t.a_2();
            for (int i = 0; i < headers.size(); i++) {
                builder.a(headers.get(i).getName(), headers.get(i).getValue());
            }
            return builder.a();
        }
        return null;
    }


    /**
     * needDecodeResponse only controls response logging in the async branch; the sync branch
     * always logs.
     */
    private void dispatch(final Headers headers, final Params params, e call, final ResponseCallback callback, boolean syncMode, final boolean needDecodeResponse) {
        if (syncMode) {
            try {
                ad response = call.b();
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
            call.a(new f() {
                @Override
                public void onFailure(e call, IOException e) {
                    logResponse(call, null, null, headers, params, e);
                    Headers resHeaders = (call == null || call.a() == null) ? null : ResponseUtils.parseHeaders(call.a().c());
                    if (callback != null) {
                        callback.onFailure(ErrorCodeMapper.toErrorCode(e), resHeaders, null, e);
                    }
                }

                @Override
                public void onResponse(e call, ad response) {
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
     * A null response produces no callback at all. Otherwise c() is passed as the status code and
     * d() picks between onSuccess and onFailure.
     */
    private void notifyCallback(ad response, byte[] responseByte, ResponseCallback callback) {

        if (response == null) return;

        if (response.d()) {

            if (callback != null) {
                callback.onSuccess(response.c(), ResponseUtils.parseHeaders(response.g()), responseByte);
            }

        } else {
            if (callback != null) {
                // Throwable is null here, which sets a non-success reply apart from a transport
                // failure.
                callback.onFailure(response.c(), ResponseUtils.parseHeaders(response.g()), responseByte, null);
            }
        }
    }

    /**
     * Logs the request line, its params and the response.
     */
    private synchronized void logResponse(e call, byte[] responseIn, ad response, Headers headers, Params params, Throwable throwable) {

        // Synchronized so that concurrent calls write their log lines one call at a time.
        if (call == null) {
            return;
        }

        // Any exception while logging, such as from URLEncoder, is caught here and never reaches
        // the request or its callback.
        try {

            Map reqData = new HashMap();
            StringBuilder urlAndParams = new StringBuilder();
            urlAndParams.append(call.a().b() + " " + call.a().a().a().toString());

            urlAndParams.append("?");

            // Headers are printed in the summary line as name=value pairs, each followed by "&".
            if (headers != null && headers.size() > 0) {
                for (int i = 0; i < headers.size(); i++) {
                    urlAndParams.append(headers.get(i).getName() + "=" + headers.get(i).getValue() + "&");
                }
                reqData.putAll(headers.toMap());
            }

            int index = 0;
            if (params != null && params.size() > 0) {
                for (NameValuePair p : params.toPairs()) {

                    // Params whose name contains "imgBase64" are left out of the summary line
                    // only. reqData below still receives the full map.
                    if (p.getName().contains("imgBase64")) {
                        continue;
                    }
                    if (index > 0) {
                        urlAndParams.append("&");
                    }

                    urlAndParams.append(p.getName() + "=" + URLEncoder.encode(p.getValue(), "utf-8"));

                    index++;
                }
                reqData.putAll(params.getMap());
            }



            Logger.withTag(TAG).addMessage(urlAndParams.toString());

            // The header and param maps are only written out when LogManager.enabled is set.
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


                // readBody returns null for an empty body too, so this branch covers both a
                // missing body and an empty one.
                if (responseIn == null) {
                    if (response != null) {
                        Logger.withTag(TAG).log("Status Code: " + response.c());
                    } else {
                        Logger.withTag(TAG).log("Response: null");
                    }
                    return;
                }

                // Decodes with the platform default charset.
                String responseStr = new String(responseIn);

                if (!TextUtils.isEmpty(responseStr)) {

                    if (response != null) {
                        Logger.withTag(TAG).addMessage("Status Code: " + response.c());
                    }

                    if (ResponseUtils.isJson(responseStr)) {
                        Logger.withTag(TAG).json(responseStr);
                    } else {
                        Logger.withTag(TAG).text(responseStr);
                    }
                } else {

                    if (response != null) {
                        Logger.withTag(TAG).log("Status Code: " + response.c());
                    } else {
                        Logger.withTag(TAG).log("Response: null");
                    }
                }
            }
        } catch (Exception e) {
            if (throwable != null) {
                Logger.withTag(TAG).error(throwable.getMessage());
            } else {
                Logger.withTag(TAG).logException(e,e.getMessage());
            }
        }
    }


    /**
     * Returns null on every path, so results arrive only through the callback. A build or send
     * exception is logged and no callback is invoked.
     */
    public HttpCall doRequest(String url, Headers headers, Params params, ResponseCallback callback, boolean syncMode) {

        // No context, meaning init was not called, returns null without a callback. No network
        // calls onFailure with code 11.
        if (!ResponseUtils.checkNetwork(context, callback)) {
            return null;
        }

        try {
            t okHeaders = buildHeaders(headers);
            ac formBody = buildFormBody(params);

            ab.a_2 builder = new ab.a_2();
            builder = builder.a(url);
            if (okHeaders != null) {
                builder = builder.a(okHeaders);
            }

            if (formBody != null) {
                builder = builder.a(formBody);
            }

            ab request = builder.b();
            e call = client.a(request);
            dispatch(headers, params, call, callback, syncMode, true);
        } catch (Throwable e1) {
            Logger.withTag(TAG).logException(e1, null);
        }


        return null;
    }

    @Override
    public HttpCall request(String url, Params params, ResponseCallback callback) {
        // Defaults to the async mode.
        return request(url, params, callback, false);
    }

    @Override
    public HttpCall request(String url, Params params, ResponseCallback callback, boolean syncMode) {
        return doRequest(url, null, params, callback, syncMode);
    }

    @Override
    public void init(Context context, RequestConfig config) {

        // Keeps the application context, so a caller's Activity is not held by this long-lived
        // client.
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        // A null config falls back to the builder defaults: 2000 ms timeouts, 1 retry, 500 ms
        // interval, no cache.
        if (config == null) {
            config = new RequestConfig.Builder().build();
        }

        // Stored on the instance and read by RetryInterceptor at each retry, so it takes the value
        // from the latest init.
        this.retryInterval = config.getRetryInterval();


        y.a_2 okHttpClientBuilder = new y()
                .z()
                .a(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .b(config.getReadTimeout(), TimeUnit.MILLISECONDS)
                .c(config.getWriteTimeout(), TimeUnit.MILLISECONDS);

        if (!TextUtils.isEmpty(config.getCacheDir()) && config.getCacheSize() > 0) {
            okHttpClientBuilder = okHttpClientBuilder.a(new c_2(new File(config.getCacheDir()).getAbsoluteFile(), config.getCacheSize()));
        }
        if (config.getMaxRetries() > 0) {
            okHttpClientBuilder = okHttpClientBuilder.a(new RetryInterceptor(config.getMaxRetries()));
        }

        client = okHttpClientBuilder.b();
    }

    /**
     * Retries while the attempt yields no response or one with d() false, for up to maxRetries
     * extra attempts. For example, maxRetries 1 with a 500 ms interval gives at most two attempts
     * about 500 ms apart.
     */
    public class RetryInterceptor implements v {

        private int maxRetries;
        private int retryCount = 0;
        private IOException lastException;

        public RetryInterceptor(int maxRetries) {
            this.maxRetries = maxRetries;
        }

        /**
         * Returns null on failure. An IOException is kept in lastException so it can be rethrown;
         * other throwables are only logged.
         */
        private ad proceedWithRetry(v.a_2 chain, ab req) {
            ad response = null;
            try {
                response = chain.a(req);
            } catch (IOException e) {
                lastException = e;
            } catch (Throwable e) {
                Logger.withTag(TAG).logException(e, null);
            }
            return response;
        }

        @Override
        public ad intercept(v.a_2 chain) throws IOException {
            ab request = chain.a();
            ad response = proceedWithRetry(chain, request);
            retryCount = 0;
            // A non-null response that still has d() false after the last retry is returned as-is.
            while ((response == null || !response.d()) && retryCount < maxRetries) {
                long retryInterval = getRetryInterval();
                try {
                    Thread.sleep(retryInterval);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
                retryCount++;
                response = proceedWithRetry(chain, request);
            }
            // Rethrows the last IOException so ErrorCodeMapper can classify it. Without one,
            // SocketTimeoutException maps to code 14.
            if (response == null) {

                if (lastException != null)
                    throw lastException;
                else
                    throw new SocketTimeoutException();
            }
            return response;
        }
    }
}
