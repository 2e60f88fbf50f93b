/*
 * Sits between a device screen and the main business object. Calls from the screen are forwarded
 * one-to-one to a MainPresenterImpl, and results come back as EventBus events that onMessageEvent
 * turns into view callbacks on the main thread. Construction registers with the bus, sets up the
 * business object and starts a text-to-speech engine. The no-argument setup() undoes all three and
 * must be the last call, because the forwarding methods use biz without a null check. Network,
 * wifi, device-configuration, time and storage-full events are routed back to the business object,
 * instead of or as well as to the view.
 */
package com.lantedor.android.tdxface.presenter;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.lantedor.android.tdxface.event.EvtAddFeatureToLib;
import com.lantedor.android.tdxface.event.EvtCompanyInfo;
import com.lantedor.android.tdxface.event.EvtDeviceName;
import com.lantedor.android.tdxface.event.EvtFeatureNum;
import com.lantedor.android.tdxface.event.EvtIp;
import com.lantedor.android.tdxface.event.EvtNetworkConfig;
import com.lantedor.android.tdxface.event.EvtNetworkStatus;
import com.lantedor.android.tdxface.event.EvtPersonNum;
import com.lantedor.android.tdxface.event.EvtRemoteTakePhoto;
import com.lantedor.android.tdxface.event.DeviceConfigEvent;
import com.lantedor.android.tdxface.event.EvtStorageFull;
import com.lantedor.android.tdxface.event.EvtSN;
import com.lantedor.android.tdxface.event.EvtSetTime;
import com.lantedor.android.tdxface.event.EvtShowMessage;
import com.lantedor.android.tdxface.event.EvtWifiConfig;
import com.lantedor.android.tdxface.db.PersonInfo;
import com.lantedor.android.tdxface.db.dao2.FaceInfoCache;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.mvp.MainContract;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FacePresenterImpl implements MainContract.Presenter {

    /**
     * Business object that does the actual work; it is owned here, released and cleared in the
     * no-argument setup().
     */
    private MainContract.MainView biz;
    /**
     * Screen that receives results; it is null once teardown has run, which makes onMessageEvent
     * ignore late events.
     */
    private MainContract.DeviceView view;
    /**
     * Speech engine bound to the application context; it is shut down during teardown.
     */
    private TextToSpeech tts;

    public FacePresenterImpl(Context context, MainContract.DeviceView view) {
        // The view is stored before init, so any event delivered while init runs already has a
        // target.
        this.view = view;

        biz = new MainPresenterImpl();
        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        // Registered before biz.setup, so events the business object posts while starting up reach
        // this subscriber.
        EventBus.getDefault().register(this);
        biz.setup(context);
        // The initialization listener ignores its status, so nothing here records whether the
        // engine started; speak() only checks that the object exists.
        tts = new TextToSpeech(context.getApplicationContext(), status -> {});
    }

    /**
     * 销毁逻辑
     */
    @Override
    public void setup() {
        //解绑定阅事件
        EventBus.getDefault().unregister(this);
        // On biz, the no-argument setup() is the release call, as opposed to setup(context) used
        // at start. The field is then nulled so a repeated teardown skips it.
        if (biz != null) {
            biz.setup();
            biz = null;
        }
        // After shutdown the field is nulled, so later speak() calls silently do nothing.
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        // Events already queued for the main thread can still arrive after unregister; a null view
        // makes onMessageEvent drop them.
        view = null;
    }

    // 保存识别记录
    @Override
    public void saveFaceRecord(long timestamp, String personId,
                               String name, String identity, String image, Integer flag, String ext) {
        // Every field is passed through unchanged; the submission itself is done by the business
        // object.
        biz.submitRecognition(timestamp, personId, name, identity, image, flag, ext);
    }

    @Override
    public void enrollFace(EvtNetworkConfig event) {
        // Forwards the wired-network settings in the event; the same call is made when an
        // EvtNetworkConfig arrives on the bus.
        biz.configureEthernet(event);
    }

    @Override
    public void verifyFace(EvtWifiConfig event) {
        // Forwards the wifi settings; an EvtWifiConfig arriving on the bus takes the same path.
        biz.configureWifi(event);
    }

    @Override
    public void savePerson(PersonInfo personInfo, String personId, String faceId) {
        biz.registerPerson(personInfo, personId, faceId);
    }

    // 设置名称
    @Override
    public void setDeviceName(String deviceName) {
        biz.setDeviceName(deviceName);
    }

    // 同步服务器时间
    @Override
    public void syncTime() {
        biz.syncTime();
    }

    // 设置系统时间（毫秒时间戳字符串）
    @Override
    public void queryPerson(String time) {
        // The string is passed as-is to setSystemTime, the same call used for EvtSetTime events
        // below.
        biz.setSystemTime(time);
    }

    @Override
    public void getDeviceId() {
        biz.getDeviceId();
    }

    // 删除找不到人员的人脸特征
    @Override
    public void handleUnknownFace(String faceToken) {
        // The token is handed unchanged to deleteFaces.
        biz.deleteFaces(faceToken);
    }

    /**
     * 加载公司信息
     */
    @Override
    public void resetFace() {
        biz.loadCompanyInfo();
    }

    /**
     * 加载人员数量
     */
    @Override
    public void pauseFace() {
        biz.loadDeviceList();
    }

    /**
     * 加载人脸特征数量
     */
    @Override
    public void resumeFace() {
        biz.loadPersonList();
    }

    /**
     * 删除过期快照
     */
    @Override
    public void restartFace() {
        biz.deleteExpiredSnapshotsAsync();
    }


    // 语音播报
    @Override
    public void speak(String text) {
        // A null engine (after teardown) or null text is ignored. QUEUE_FLUSH drops anything still
        // playing or queued, so the latest message always wins. The text doubles as the utterance
        // id.
        if (tts != null && text != null) {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
        }
    }

    /**
     * 逻辑层 ---> 视图层 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object obj) {

        // view and biz are cleared together during teardown, so this one check keeps late events
        // from reaching either the released view or the released business object.
        if (view == null) {
            return;
        }

        //更新信息栏位
        if (obj instanceof EvtCompanyInfo) {
            EvtCompanyInfo event = (EvtCompanyInfo) obj;
            view.onCompanyInfo(event.getCompanyInfo());
        } else if (obj instanceof EvtPersonNum) {
            // The event only signals a change; the count is read fresh from the person cache when
            // the event is delivered, and the feature count below works the same way.
            view.onPersonCount(PersonCache.getInstance().count());
        } else if (obj instanceof EvtFeatureNum) {
            view.onFeatureCount(FaceInfoCache.getInstance().count());
        } else if (obj instanceof EvtAddFeatureToLib) {
            EvtAddFeatureToLib event = (EvtAddFeatureToLib) obj;
            view.onPhotoResult(event.getSuccess(), event.getMessage());
        } else if (obj instanceof EvtIp) {
            EvtIp event = (EvtIp) obj;
            view.onIpChanged(event.getIp());
        } else if (obj instanceof EvtSN) {
            EvtSN event = (EvtSN) obj;
            view.onSnChanged(event.getSn());
        } else if (obj instanceof EvtNetworkStatus) {
            EvtNetworkStatus event = (EvtNetworkStatus) obj;
            view.onNetworkChanged(event.getStatus());
        } else if (obj instanceof EvtDeviceName) {
            EvtDeviceName event = (EvtDeviceName) obj;
            view.setDeviceName(event.getDeviceName());
        } else if (obj instanceof EvtRemoteTakePhoto) {
            EvtRemoteTakePhoto event = (EvtRemoteTakePhoto) obj;
            view.onPersonRegistered(event.getPersonInfo(), event.getAttach());
        } else if (obj instanceof EvtNetworkConfig) {
            EvtNetworkConfig event = (EvtNetworkConfig) obj;
            // Configuration events go to the business object, not the view, so configuring behaves
            // the same whether it starts from a screen call or a bus event.
            biz.configureEthernet(event);
        } else if (obj instanceof EvtWifiConfig) {
            EvtWifiConfig event = (EvtWifiConfig) obj;
            biz.configureWifi(event);
        } else if (obj instanceof DeviceConfigEvent) {
            // A device configuration event carries nothing used here; it only triggers
            // loadCompanyInfo again.
            biz.loadCompanyInfo();
        } else if (obj instanceof EvtSetTime) {
            EvtSetTime event = (EvtSetTime) obj;
            biz.setSystemTime(event.getTimestamp());
            view.onTimeChanged();
        } else if (obj instanceof EvtStorageFull) {
            // When storage is full, the view is warned and restartFace() starts the background
            // deletion of expired snapshots.
            view.onDiskNone();
            restartFace();
        } else if (obj instanceof EvtShowMessage) {
            EvtShowMessage event = (EvtShowMessage) obj;
            view.onPrintResult(event.getContent(), event.getSpeak());
        }

    }
}
