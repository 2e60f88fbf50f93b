/*
 * Registers this device with an intranet server and stores the callback URLs for that server.
 * submit checks the entered address against the device's own IP, shows a loading dialog and hands
 * off to startLogin. startLogin saves the server IP and runs doLogin on the ThreadUtils executor.
 * doLogin's callback closes the dialog, then either reports the failure or saves three callback
 * URLs and closes the screen. clickTest pings the entered address separately from login.
 * loginClient is created in initData, so login relies on onCreate having run.
 */
package com.lantedor.android.tdxface.ui.setting.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.stealthcopter.networktools.Ping;
import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;
import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.core.util.GsonSpUtils;
import com.lantedor.android.core.util.NetworkUtils2;
import com.lantedor.android.core.util.ThreadUtils;
import com.lantedor.android.tdxface.util.ToastUtils;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.api.DeviceApi;
import com.lantedor.android.tdxface.api.impl.DeviceApiImpl;
import com.lantedor.android.tdxface.http.callback.BooleanHttpCallback;
import com.lantedor.android.tdxface.ui.BaseActivity;
import com.lantedor.android.tdxface.model.ServerConfig;
import com.lantedor.android.tdxface.util.DeviceUtils;

/**
 * <p>
 * <pre>
 * 内网登录设置界面
 * </pre>
 */
public class LoginIntranetSettingActivity extends BaseActivity {
    // 服务器ip
    @BindView(R.id.edt_server_ip) EditText mEdtServerIp;

    /**
     * Created in initData and used only by doLogin.
     */
    private DeviceApi loginClient;

    private void initViews() {

    }

    @OnClick(R.id.ivBack)
    protected void back() {
        onBackPressed();
    }

    @OnClick(R.id.tvCancel)
    protected void cancel() {
        finish();
    }

    @OnClick(R.id.tvConfirm)
    protected void submit() {

        // An empty address clears the server IP and the identify, heartbeat and image-registration
        // callback URLs, then closes without contacting a server. Unlike the cloud screen, no
        // restart is scheduled, and the QR-code callback URL and other config fields keep their
        // saved values.
        if (TextUtils.isEmpty(mEdtServerIp.getText().toString())) {
            // 清空已保存的服务器ip配置
            saveServerIp("");
            // 清空已保存的其他配置
            ServerConfig serverConfig = DeviceUtils.getServerConfig();
            serverConfig.setIdentifyCallbackUrl("");
            serverConfig.setHeartbeatUrl("");
            serverConfig.setImgRegUrl("");
            DeviceUtils.saveServerConfig(serverConfig);

            finish();
            return;
        }

        String ip = mEdtServerIp.getText().toString();

        // 加载本地ip
        String lIp = NetworkUtils2.getIpAddress(true);
        // The device's own address is both compared here and sent in the registration, so without
        // one the login cannot go ahead.
        if (TextUtils.isEmpty(lIp)) {
            ToastUtils.show(this, R.string.activity_main_setting_btn_tip_local_ip_failed);
            return;
        }
        // This is a plain string comparison, so only an entry exactly equal to the local IP is
        // rejected with the "input server ip" tip.
        if (ip.equals(lIp)) {
            ToastUtils.show(this, R.string.activity_main_setting_btn_tip_input_server_ip);
            return;
        }

        // The dialog opened here is closed by startLogin's guard or by either doLogin callback.
        showLoadingMessage(getString(R.string.activity_main_setting_login_setting_login_intranet_logining));

        startLogin(ip, lIp);

    }

    /**
     * 开始调用登录注册
     * @param serverIp 服务器ip
     * @param localIp 当前设备ip
     */
    private void startLogin(String serverIp, String localIp){
        // Repeats submit's emptiness checks and closes the loading dialog that submit opened, so
        // the dialog is not left showing.
        if (TextUtils.isEmpty(serverIp) || TextUtils.isEmpty(localIp)) {
            // 取消加载框
            dismissLoading();
            return;
        }
        // 保存服务器ip
        saveServerIp(serverIp);
        // 1、发送注册请求
        String appKey = (String) GsonSpUtils.getObject("sp_key_company_name", "");
        // By this point the server IP is already saved, so it stays saved even if registration
        // fails. The app key falls back to an empty string when nothing is stored under that key.
        String deviceId = com.lantedor.android.core.util.DeviceUtils.getDeviceId();
        // The values are read on the calling thread and passed into doLogin, which runs on the
        // executor instead of the UI thread.
        ThreadUtils.getExecutor().execute(() -> doLogin(serverIp, localIp, appKey, deviceId));
    }

    /**
     * Stores only the IP; the callback URLs are written separately, in submit's empty branch or
     * after a successful login.
     */
    private void saveServerIp(String serverIp) {
        DeviceUtils.saveServerIp(serverIp);
    }

    private void doLogin(String serverIp, String localIp, String appKey, String deviceId){
        // Sends the device key from DeviceUtils along with the local IP, app key and device id.
        // Both outcomes close the loading dialog before showing their toast.
        loginClient.registerDevice(serverIp, DeviceUtils.getDeviceKey(), localIp,
                appKey, deviceId, new BooleanHttpCallback() {
                    @Override
                    public void onFailure(int tag, String errtype, String message) {
                        dismissLoading();
                        // With tag 404 and errtype "http", the toast text is the failure message
                        // followed by ", code=404-http, message=" and the server's message.
                        String showMsg = getString(R.string.activity_main_setting_login_setting_login_intranet_tip_login_failed)
                                + ", code=" + tag + "-" + errtype + ", message=" + message;
                        ToastUtils.show(LoginIntranetSettingActivity.this, showMsg, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void deliverSuccess(String errmsg, Boolean data) {
                        dismissLoading();
                        ToastUtils.show(LoginIntranetSettingActivity.this, R.string.activity_main_setting_login_setting_login_intranet_tip_login_success, Toast.LENGTH_LONG);
                        // 保存identifyCallbackUrl,heartbeatUrl,imgRegUrl回调url
                        DeviceUtils.saveIdentifyCallbackUrl("http://" + serverIp + ":9000/api/callback/identify");
                        DeviceUtils.saveHeartbeatUrl("http://" + serverIp + ":9000/api/callback/heartbeat");
                        DeviceUtils.saveImgRegUrl("http://" + serverIp + ":9000/api/callback/imgReg");
                        // 关闭页面
                        finish();
                    }
                }, false);
    }

    /**
     * 初始化逻辑
     */
    private void initData() {
        // Fills the input with the saved server IP, which is empty after an earlier empty submit.
        loginClient = new DeviceApiImpl();
        // 显示已经保存的服务器ip地址
        mEdtServerIp.setText(DeviceUtils.getServerIp());
    }

    @OnClick(R.id.tvTestNetwork)
    protected void clickTest() {
        // 开始测试服务器ip的连通性
        if (TextUtils.isEmpty(mEdtServerIp.getText().toString())) {
            ToastUtils.show(this, R.string.activity_main_setting_btn_test_network_tip_input_ip);
            return;
        }

        showLoadingMessage(getString(R.string.activity_main_setting_btn_test_network_tip_testing));

        // Sends up to five probes and waits at most 1000 ms for each one. Results for single
        // probes are ignored; only the final stats decide the toast.
        Ping.onAddress(mEdtServerIp.getText().toString()).setTimeOutMillis(1000).setTimes(5).doPing(new Ping.PingListener() {
            @Override
            public void onResult(PingResult pingResult) {
            }

            @Override
            public void onFinished(PingStats pingStats) {
                dismissLoading();
                // Null stats count as unreachable and show the failure toast.
                if (pingStats != null && pingStats.isReachable()) {
                    ToastUtils.show(LoginIntranetSettingActivity.this, R.string.activity_main_setting_btn_test_network_tip_result_success);
                } else {
                    ToastUtils.show(LoginIntranetSettingActivity.this, R.string.activity_main_setting_btn_test_network_tip_result_failed);
                }
            }

            @Override
            public void onError(Exception e) {
                dismissLoading();
                // Errors from the ping itself get a separate toast that includes the exception
                // message.
                String showMsg = getString(R.string.activity_main_setting_btn_test_network_tip_result_test_failed) + ", message=" + e.getMessage();
                ToastUtils.show(LoginIntranetSettingActivity.this, showMsg);
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_intranet_setting);

        // Binding must come before initData, because initData writes the saved IP into
        // mEdtServerIp.
        ButterKnife.bind(this);
        initViews();
        initData();
    }
}
