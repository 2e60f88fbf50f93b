/*
 * View contract for a reader screen: connect, disconnect and release it, register a face listener,
 * and show messages or errors.
 */
package com.lantedor.android.tdxface.device2;

import com.lantedor.android.tdxface.device.DeviceApi.FaceListener;

public interface CardReaderView {

    void connect();

    void setViewListener(FaceListener listener);

    void showMessage(String msg);

    void disconnect();

    void showError(String errorMsg);

    void release();
}
