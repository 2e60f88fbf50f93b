/*
 * Empty marker interface implemented by the reply envelope and its header.
 */
package com.lantedor.android.tdxface.http.base;

public interface IHttpNode {
}
