/*
 * Returns the fixed string "forward:/index.html" from a single method.
 */
package com.lantedor.android.tdxface.web.controller;

public class IndexForwardHandler {

	public String forwardToIndex(){return "forward:/index.html";}
}
