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
     * 设备相关
     */
    interface DeviceView {
        /**
         * 显示信息
         *
         * @param msg
         * @return void
         */
        void showMessage(final String msg);

        /**
         * 显示提示
         */
        void showToast(final String resId);

        /**
         * 关闭弹窗
         */
        void dismissDialog();

        /**
         * 显示块数据
         *
         * @param name
         * @param value
         * @return void
         */
        void showFlag(final String name, final boolean value);

        /**
         * 显示检测结果
         *
         * @param isLivingPass 活体是否通过
         * @param text 结果文字
         * @return void
         */
        void showResult(final boolean isLivingPass, final String text);

        /**
         * 显示网络状态
         *
         * @param type 网络类型
         * @return void
         */
        void showStatus(final int type);

        /**
         * 显示人员信息
         *
         * @param personInfo
         * @param registerTime
         * @return void
         */
        void showPerson(final PersonInfo personInfo, String registerTime);

        /**
         * 显示设备ID
         *
         * @param count
         * @return void
         */
        void showDeviceId(String count);

        /**
         * 刷新本地时间
         *
         * @param time
         * @return void
         */
        void showSyncTime(long time);

        /**
         * 加载公司信息
         *
         * @param companyInfo 公司信息
         * @return void
         */
        void showCompanyInfo(CompanyInfo companyInfo);

        //显示相机通行数
        void showPasstime(long passtime);

        //关闭加载对话框
        void hideLoading();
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
