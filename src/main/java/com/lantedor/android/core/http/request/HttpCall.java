package com.lantedor.android.core.http.request;

/**
 * http 实例
 */
public interface HttpCall {
}
