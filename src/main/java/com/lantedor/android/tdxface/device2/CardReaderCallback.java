/*
 * Card reader contract: start and stop reading, attach a listener, and receive each card number
 * with its data.
 */
package com.lantedor.android.tdxface.device2;

import com.lantedor.android.tdxface.device.DeviceApi.CardListener;

public interface CardReaderCallback {
    void start();

    void setListener(CardListener l);

    void onCardRead(String cardNo, String cardData);

    void stop();
}
