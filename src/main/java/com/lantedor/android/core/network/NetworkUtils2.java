/*
 * Reports whether the device has a usable active network, answering false whenever the context,
 * the connectivity service or the active network is missing.
 */
package com.lantedor.android.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络监测
 */

public class NetworkUtils2 {


  /**
   * 网络是否连接可用
   * @return true网络连接,false网络断开
   */
  public static boolean isNetworkAvailable(Context ctx) {
    if (ctx == null)
      return false;
    ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (null == cm) {
      return false;
    } else {
      NetworkInfo ni = cm.getActiveNetworkInfo();
      return ni != null && ni.isAvailable();
    }
  }

}
