package com.lantedor.android.tdxface.mvp;

import com.lantedor.android.core.callback.CoreInitializer;
import com.lantedor.android.core.callback.Releasable;
import com.lantedor.android.tdxface.db.PersonInfo;
import com.lantedor.android.tdxface.event.EvtNetworkConfig;
import com.lantedor.android.tdxface.event.EvtWifiConfig;
import com.lantedor.android.tdxface.model.CompanyInfo;

/**
 * Main-screen contract. MainPresenterImpl reports its results by posting EventBus events rather
 * than by calling DeviceView.
 */
public interface MainContract {

    /**
     * The view type is the presenter plus CoreInitializer, so an implementer such as
     * MainPresenterImpl must also provide the setup methods.
     */
    interface MainView extends CoreInitializer, MainPresenter {}

    /**
     * 设备相关：主界面（ui.v2.MainActivity）实现，FacePresenterImpl 收到事件后调用
     */
    interface DeviceView {
        /**
         * 显示信息（语音播报并弹出提示）
         *
         * @param msg
         * @param speak 是否语音播报
         * @return void
         */
        void onPrintResult(final String msg, final boolean speak);

        /**
         * 显示检测结果（拍照入库结果）
         *
         * @param success 是否成功
         * @param text 结果文字
         * @return void
         */
        void onPhotoResult(final boolean success, final String text);

        /**
         * 显示网络状态
         *
         * @param type 网络类型
         * @return void
         */
        void onNetworkChanged(final int type);

        /**
         * 远程拍照注册人员
         *
         * @param personInfo
         * @param tag
         * @return void
         */
        void onPersonRegistered(final PersonInfo personInfo, String tag);

        /**
         * 显示设备SN
         *
         * @param sn
         * @return void
         */
        void onSnChanged(String sn);

        /**
         * 显示本机IP
         *
         * @param ip
         * @return void
         */
        void onIpChanged(String ip);

        /**
         * 系统时间已设置，刷新时钟
         *
         * @return void
         */
        void onTimeChanged();

        /**
         * 加载公司信息
         *
         * @param companyInfo 公司信息
         * @return void
         */
        void onCompanyInfo(CompanyInfo companyInfo);

        //显示人员数
        void onPersonCount(long count);

        //显示人脸特征数
        void onFeatureCount(long count);

        //显示设备名称
        void setDeviceName(String deviceName);

        //存储空间不足
        void onDiskNone();

        //屏幕开关
        void onScreenToggle(boolean turnOff);
    }

    /**
     * 主界面使用的 Presenter（FacePresenterImpl）：转发到 MainPresenter，并负责语音播报
     */
    interface Presenter extends Releasable {
        void saveFaceRecord(long timestamp, String personId, String name, String identity, String image, Integer flag, String ext);

        void enrollFace(EvtNetworkConfig event);

        void verifyFace(EvtWifiConfig event);

        void savePerson(PersonInfo personInfo, String personId, String faceId);

        void setDeviceName(String deviceName);

        void syncTime();

        void queryPerson(String time);

        void getDeviceId();

        void handleUnknownFace(String faceToken);

        void resetFace();

        void pauseFace();

        void resumeFace();

        void restartFace();

        //语音播报
        void speak(String text);
    }

    /**
     * In MainPresenterImpl, loadDeviceList posts the person count and loadPersonList posts the
     * face count, as their own comments say.
     */
    interface MainPresenter extends Releasable {
        /**
         * 加载公司信息
         *
         * @return void
         */
        void loadCompanyInfo();

        /**
         * 加载人员数量
         *
         * @return void
         */
        void loadDeviceList();

        /**
         * 加载人脸特征数量
         *
         * @return void
         */
        void loadPersonList();

        /**
         * 配置以太网
         *
         * @param event
         * @return void
         */
        void configureEthernet(EvtNetworkConfig event);

        /**
         * 配置WiFi网络
         *
         * @param event
         * @return void
         */
        void configureWifi(EvtWifiConfig event);

        /**
         * 注册人员
         * @param personInfo
         * @param filePath
         * @param remark
         */
        void registerPerson(PersonInfo personInfo, String filePath, String remark);

        /**
         * 设置设备名称
         *
         * @param name
         * @return void
         */
        void setDeviceName(String name);

        /**
         * 发送本机IP
         *
         * @return void
         */
        void syncTime();

        /**
         * 删除过期快照
         *
         * @return void
         */
        void deleteExpiredSnapshotsAsync();

        /**
         * 设置系统时间
         *
         * @param time 毫秒时间戳字符串
         * @return void
         */
        void setSystemTime(String time);

        //获取设备id
        void getDeviceId();

        //删除注册图片和特征
        void deleteFaces(String faceToken);

        /**
         * The implementation sends nothing when faceToken is empty or no identify callback URL is
         * configured. Otherwise it uploads on a worker thread, so callers get no result from this
         * call.
         */
        void submitRecognition(long recordId, String faceToken, String name, String filePath, String location, Integer isHelmet, String remark);
    }
}
