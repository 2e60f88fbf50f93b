/*
 * Connects an update screen to UpdateBiz. Check, download and install requests are forwarded to
 * the business object, and its EventBus events are turned into NetworkCallbacks calls on the main
 * thread. Registration with the bus happens in the constructor. The no-argument setup()
 * unregisters and releases everything and must come last, because the forwarding methods do not
 * check for a null business object.
 */
package com.lantedor.android.tdxface.presenter;

import android.content.Context;

import com.lantedor.android.tdxface.event.EvtDownloadFailure;
import com.lantedor.android.tdxface.event.EvtDownloadProgress;
import com.lantedor.android.tdxface.event.EvtInstallApk;
import com.lantedor.android.tdxface.event.EvtText;
import com.lantedor.android.tdxface.event.EvtUpdateInfo;
import com.lantedor.android.tdxface.mvp.NetworkContract;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdatePresenter implements NetworkContract.NetworkPresenter {

    /**
     * Owned business object; null after teardown.
     */
    private NetworkContract.NetworkView biz;
    /**
     * Receiver of update results; it is nulled during teardown so that late events are dropped.
     */
    private NetworkContract.NetworkCallbacks view;

    public UpdatePresenter(Context context, NetworkContract.NetworkCallbacks view) {
        this.view = view;

        biz = new UpdateBiz();

        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        // The subscriber must be registered before any request is forwarded, because results
        // arrive only as bus events.
        EventBus.getDefault().register(this);
        biz.setup(context);
    }

    /**
     * 销毁逻辑
     */
    @Override
    public void setup() {
        //解绑定阅事件
        EventBus.getDefault().unregister(this);
        if (biz != null) {
            biz.setup();
            biz = null;
        }
        view = null;
    }

    @Override
    public void downloadApk(String url) {
        biz.downloadApk(url);
    }

    @Override
    public void checkVersion(String appId, String brand, int version) {
        biz.checkVersion(appId, brand, version);
    }

    @Override
    public void installApk(String path) {
        biz.installApk(path);
    }

    /**
     * 逻辑层 ---> 视图层 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object obj) {

        // After teardown the view is null, and events still queued for the main thread are ignored
        // here.
        if (view == null) {
            return;
        }

        if (obj instanceof EvtUpdateInfo) {
            EvtUpdateInfo event = (EvtUpdateInfo) obj;
            view.onUpdateInfo(event.getUpdateInfo());
        } else if (obj instanceof EvtDownloadProgress) {
            EvtDownloadProgress event = (EvtDownloadProgress) obj;
            view.onDownloadProgress(event.getProgress(), event.getTotal());
        } else if (obj instanceof EvtText) {
            EvtText event = (EvtText) obj;
            // EvtText carries the path of the finished download, so it is reported as a success.
            view.onDownloadSuccess(event.getText());
        } else if (obj instanceof EvtDownloadFailure) {
            view.onDownloadFailed();
        } else if (obj instanceof EvtInstallApk) {
            EvtInstallApk event = (EvtInstallApk) obj;
            // true when the silent install succeeded.
            view.onInstallResult(event.getInstall());
        }

    }
}
