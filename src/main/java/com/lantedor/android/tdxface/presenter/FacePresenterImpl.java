package com.lantedor.android.tdxface.presenter;

import android.content.Context;

import com.lantedor.android.tdxface.event.EvtAddFeatureToLib;
import com.lantedor.android.tdxface.event.EvtCompanyInfo;
import com.lantedor.android.tdxface.event.EvtDeviceName;
import com.lantedor.android.tdxface.event.EvtFeatureNum;
import com.lantedor.android.tdxface.event.EvtIp;
import com.lantedor.android.tdxface.event.EvtNetworkConfig;
import com.lantedor.android.tdxface.event.EvtNetworkStatus;
import com.lantedor.android.tdxface.event.EvtPersonNum;
import com.lantedor.android.tdxface.event.EvtRemoteTakePhoto;
import com.lantedor.android.tdxface.event.EvtResetFace;
import com.lantedor.android.tdxface.event.EvtRestartFace;
import com.lantedor.android.tdxface.event.EvtSN;
import com.lantedor.android.tdxface.event.EvtSetTime;
import com.lantedor.android.tdxface.event.EvtShowMessage;
import com.lantedor.android.tdxface.event.EvtWifiConfig;
import com.lantedor.android.tdxface.db.PersonInfo;
import com.lantedor.android.tdxface.db.dao2.FaceInfoCache;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.mvp.DeviceView;
import com.lantedor.android.tdxface.mvp.MainPresenter;
import com.lantedor.android.tdxface.mvp.MainView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FacePresenterImpl implements MainPresenter {

    private MainView biz;
    private DeviceView view;

    public FacePresenterImpl(Context context, DeviceView view) {
        this.view = view;

        biz = new MainPresenterImpl();
        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        EventBus.getDefault().register(this);
        biz.init(context);
    }

    /**
     * 销毁逻辑
     */
    @Override
    public void setup() {
        //解绑定阅事件
        EventBus.getDefault().unregister(this);
        if (biz != null) {
            biz.release();
            biz = null;
        }
        view = null;
    }

    // 保存识别记录
    @Override
    public void saveFaceRecord(long timestamp, String personId,
                               String name, String identity, String image, Integer flag, String ext) {
        biz.saveFaceRecord(timestamp, personId, name, identity, image, flag, ext);
    }

    @Override
    public void enrollFace(EvtNetworkConfig event) {
        biz.enrollFace(event);
    }

    @Override
    public void verifyFace(EvtWifiConfig event) {
        biz.verifyFace(event);
    }

    @Override
    public void savePerson(PersonInfo personInfo, String personId, String faceId) {
        biz.savePerson(personInfo, personId, faceId);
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

    // 查询用户信息
    @Override
    public void queryPerson(String cardNo) {
        biz.queryPerson(cardNo);
    }

    @Override
    public void getDeviceId() {
        biz.getDeviceId();
    }

    @Override
    public void updateName(String name) {
        biz.updateName(name);
    }

    /**
     * 删除人员库所有人员信息以及生物特征入库
     */
    @Override
    public void resetFace() {
        biz.resetFace();
    }

    /**
     * 暂停人脸识别进程
     */
    @Override
    public void pauseFace() {
        biz.pauseFace();
    }

    /**
     * 恢复人脸识别进程
     */
    @Override
    public void resumeFace() {
        biz.resumeFace();
    }

    /**
     * 重启人脸识别进程
     */
    @Override
    public void restartFace() {
        biz.restartFace();
    }


    /**
     * 逻辑层 ---> 视图层 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object obj) {

        if (view == null) {
            return;
        }

        //更新信息栏位
        if (obj instanceof EvtCompanyInfo) {
            EvtCompanyInfo event = (EvtCompanyInfo) obj;
            view.showCompanyInfo(event.getCompanyInfo());
        } else if (obj instanceof EvtPersonNum) {
            view.showPersonNum((long) PersonCache.getInstance().count());
        } else if (obj instanceof EvtFeatureNum) {
            view.showFeatureNum(FaceInfoCache.getInstance().count());
        } else if (obj instanceof EvtAddFeatureToLib) {
            EvtAddFeatureToLib event = (EvtAddFeatureToLib) obj;
            view.showAddFeatureResult(event.getSuccess(), event.getMessage());
        } else if (obj instanceof EvtIp) {
            EvtIp event = (EvtIp) obj;
            view.showIp(event.getIp());
        } else if (obj instanceof EvtSN) {
            EvtSN event = (EvtSN) obj;
            view.showSn(event.getSn());
        } else if (obj instanceof EvtNetworkStatus) {
            EvtNetworkStatus event = (EvtNetworkStatus) obj;
            view.showNetworkStatus(event.getStatus());
        } else if (obj instanceof EvtDeviceName) {
            EvtDeviceName event = (EvtDeviceName) obj;
            view.showDeviceName(event.getDeviceName());
        } else if (obj instanceof EvtRemoteTakePhoto) {
            EvtRemoteTakePhoto event = (EvtRemoteTakePhoto) obj;
            view.onRemoteTakePhoto(event.getPersonInfo(), event.getAttach());
        } else if (obj instanceof EvtNetworkConfig) {
            EvtNetworkConfig event = (EvtNetworkConfig) obj;
            biz.enrollFace(event);
        } else if (obj instanceof EvtWifiConfig) {
            EvtWifiConfig event = (EvtWifiConfig) obj;
            biz.verifyFace(event);
        } else if (obj instanceof EvtResetFace) {
            biz.resetFace();
        } else if (obj instanceof EvtSetTime) {
            EvtSetTime event = (EvtSetTime) obj;
            biz.setTime(event.getTimestamp());
            view.onTimeSet();
        } else if (obj instanceof EvtRestartFace) {
            view.onFaceRestart();
            restartFace();
        } else if (obj instanceof EvtShowMessage) {
            EvtShowMessage event = (EvtShowMessage) obj;
            view.showMessage(event.getContent(), event.getSpeak());
        }

    }
}
