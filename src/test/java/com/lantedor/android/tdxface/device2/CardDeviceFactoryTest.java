package com.lantedor.android.tdxface.device2;

import static org.junit.Assert.assertEquals;

import com.lantedor.android.tdxface.model.IdentifyModelConfig;
import com.lantedor.android.tdxface.outdevice.CardReader;
import com.lantedor.android.tdxface.outdevice.model.CardInfo;
import com.lantedor.android.tdxface.util.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.devices.DeviceDir;

@RunWith(RobolectricTestRunner.class)
public class CardDeviceFactoryTest {

    @Test
    public void readsTheIdCardOnTheSerialReader() throws Exception {
        IdentifyModelConfig config = DeviceUtils.getIdentifyModelConfig();
        config.setRecModeIdcardFaceIntf(1);
        DeviceUtils.saveIdentifyModelConfig(config);
        DeviceDir.write("serial/ttyS3.idcard", "name=张三\nsex=1\nnation=01\nbirth=19900102\naddress=北京市东城区1号\n"
                + "id=110101199001021234\ndepart=北京市公安局\nvalidity=2020010120300101\n", false);

        BlockingQueue<CardInfo> cards = new ArrayBlockingQueue<>(64);
        CardReader reader = CardDeviceFactory.getInstance();
        reader.start();
        reader.setResultListener((cardInfo, message) -> cards.offer(cardInfo));
        reader.stop();
        CardInfo card = cards.poll(10, TimeUnit.SECONDS);
        reader.cancel();

        assertEquals("110101199001021234", card.getIdNum());
        assertEquals("张三", card.getName());
    }
}
