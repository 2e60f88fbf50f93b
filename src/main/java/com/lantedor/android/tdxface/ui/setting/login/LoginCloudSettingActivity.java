/*
 * Edits the cloud server connection kept in the saved ServerConfig. onCreate binds the views and
 * calls loadConfig, which reads the config into the serverConfig field and fills the inputs.
 * submit then changes that same object, stops the running service, saves it and schedules an app
 * restart two seconds later. An empty address clears the host and switches the protocol to http; a
 * filled form must pass address, port and secret checks and switches the protocol to tcp.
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

import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.core.util.InputValidator;
import com.lantedor.android.core.util.ThreadUtils;
import com.lantedor.android.tdxface.util.ToastUtils;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.alive.ServiceHolder;
import com.lantedor.android.tdxface.model.ServerConfig;
import com.lantedor.android.tdxface.ui.BaseActivity;
import com.lantedor.android.tdxface.util.DeviceUtils;

import java.util.concurrent.TimeUnit;

/**
 * <p>
 * <pre>
 * 云服务登录设置界面
 * </pre>
 */
public class LoginCloudSettingActivity extends BaseActivity {

    // 服务器ip
    @BindView(R.id.edt_server_ip) EditText mEdtServerIp;
    // 服务器port
    @BindView(R.id.edt_server_port) EditText mEdtServerPort;
    // 服务器密钥
    @BindView(R.id.edt_server_secret) EditText mEdtServerSecret;

    /**
     * Set only by loadConfig during onCreate. submit writes into this object and saves it, so
     * submit relies on onCreate having run first.
     */
    private ServerConfig serverConfig;

    private void initViews() {

    }

    /**
     * 加载已保存的配置
     */
    private void loadConfig(){
        // Port and secret are shown only together with a non-empty host. A saved config with an
        // empty host but a stored port or secret leaves all three inputs blank.
        serverConfig = DeviceUtils.getServerConfig();
        String serverIp = serverConfig.getHost();
        if (!TextUtils.isEmpty(serverIp)){
            mEdtServerIp.setText(serverIp);
            mEdtServerPort.setText(String.valueOf(serverConfig.getPort()));
            mEdtServerSecret.setText(serverConfig.getSecret());
        }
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

        // An empty address changes only host and protocol, so the stored port, secret and callback
        // URLs are saved again unchanged.
        if (TextUtils.isEmpty(mEdtServerIp.getText().toString())) {
            // 清空已保存的服务器配置
            serverConfig.setHost("");
            serverConfig.setProtocol("http");
            // The service is stopped and the config saved before the delayed restart is scheduled,
            // so the change is already stored when the restart fires.
            ServiceHolder.getInstance().stop();
            DeviceUtils.saveServerConfig(serverConfig);
            ToastUtils.show(this, R.string.activity_main_setting_app_setting_tip_save_success_and_reboot, Toast.LENGTH_LONG);
            // 2秒后自动重启应用
            ThreadUtils.executeDelayed(new ThreadUtils.Callback2<String>() {
                @Override
                public String doInBackground() {
                    // The background step does no work and returns a fixed value, so the
                    // two-second delay is the only thing between the save and the restart.
                    return "ok";
                }

                @Override
                public void onSuccess(@Nullable String result) {
                    AppContextHolder.restart(true);
                }
            }, 2, TimeUnit.SECONDS);
            return;
        }

        String ip = mEdtServerIp.getText().toString();
        String port = mEdtServerPort.getText().toString();
        String secret = mEdtServerSecret.getText().toString();

        // 地址校验
        if (!InputValidator.isIp(ip) && !InputValidator.isValidAddress(ip)) {
            // An entry is accepted if it is an IP or if it passes isValidAddress. Each failed
            // check shows its own toast and returns before serverConfig is touched.
            ToastUtils.show(this, R.string.activity_main_setting_login_setting_login_cloud_tip_input_valid_ip);
            return;
        }

        // This check comes before parseInt below, so only text that isValidPort accepts is parsed.
        if (!InputValidator.isValidPort(port)) {
            ToastUtils.show(this, R.string.activity_main_setting_login_setting_login_cloud_tip_input_valid_port);
            return;
        }

        if (TextUtils.isEmpty(secret)) {
            ToastUtils.show(this, R.string.activity_main_setting_login_setting_login_cloud_server_secret);
            return;
        }

        // Fields change only after all three checks pass, so a rejected form leaves serverConfig
        // as loaded.
        serverConfig.setHost(ip);
        serverConfig.setPort(Integer.parseInt(port));
        serverConfig.setSecret(secret);

        // 协议设为tcp
        serverConfig.setProtocol("tcp");
        // 清空四个callback url
        serverConfig.setHeartbeatUrl("");
        serverConfig.setIdentifyCallbackUrl("");
        serverConfig.setImgRegUrl("");
        serverConfig.setQrcodeCallbackUrl("");

        // The same stop, save, toast and delayed restart as the empty-address branch, now carrying
        // tcp, the new host, port and secret, and cleared callback URLs.
        ServiceHolder.getInstance().stop();
        DeviceUtils.saveServerConfig(serverConfig);
        ToastUtils.show(this, getString(R.string.activity_main_setting_app_setting_tip_save_success_and_reboot), Toast.LENGTH_LONG);
        // 2秒后自动重启应用
        ThreadUtils.executeDelayed(new ThreadUtils.Callback2<String>() {
            @Override
            public String doInBackground() {
                return "ok";
            }

            @Override
            public void onSuccess(@Nullable String result) {
                AppContextHolder.restart(true);
            }
        }, 2, TimeUnit.SECONDS);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_cloud_setting);

        // Binding must come before loadConfig, because loadConfig writes into the EditText fields
        // that binding assigns.
        ButterKnife.bind(this);
        initViews();
        loadConfig();
    }
}
