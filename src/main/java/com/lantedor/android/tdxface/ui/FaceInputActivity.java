/*
 * Runs an enrolment screen: it shows live camera previews, captures a still from the main camera,
 * rotates it and saves it as a JPEG, then creates the person record and passes the photo to the
 * presenter. Cameras are opened in onResume and released and set to null in onPause, so the camera
 * fields are null while the screen is paused. The saved photo's path links capture to save: save
 * refuses to run until it is set, and clearing the form empties it. An EvtAddFeatureToLib event,
 * handled on the main thread, shows a toast and on success clears the form.
 */
package com.lantedor.android.tdxface.ui;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.BitmapUtils;
import com.lantedor.android.core.util.KeyboardUtil;
import com.lantedor.android.tdxface.util.ToastUtils;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.app.DeviceProfile;
import com.lantedor.android.tdxface.db.PersonInfo;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.event.EvtAddFeatureToLib;
import com.lantedor.android.tdxface.event.EvtFeatureNum;
import com.lantedor.android.tdxface.event.EvtPersonNum;
import com.lantedor.android.tdxface.mvp.MainContract;
import com.lantedor.android.tdxface.presenter.MainPresenterImpl;
import com.lantedor.android.tdxface.ui.v2.FaceView;
import com.lantedor.android.tdxface.util.ExifUtils;
import com.lantedor.android.tdxface.util.PathManager;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 注册
 */
public class FaceInputActivity extends BaseActivity implements FrameCallback {

    /**
     * Log tag for processCameraData failures, taken from the runtime class name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Created in initPresenter; save hands it the stored person and the photo path.
     */
    private MainContract.MainView presenter;
    private FaceView faceView;
    private CameraPreview mainCamera;
    private CameraPreview subCamera;

    /**
     * Initial values only: startCameras sets main to 0 and sub to 1 when mirrorImage is false,
     * otherwise main stays 1 and sub is 0.
     */
    private int mainCameraId = 1;
    private int subCameraId = 0;

    /**
     * Set only after a JPEG has been written; null or "" means no face captured yet.
     */
    private String photoPath;

    @BindView(R.id.img_snapshoot)
    ImageView mImgSnapshoot;
    @BindView(R.id.edt_face_input_person_id)
    EditText mEdtPersonId;
    @BindView(R.id.edt_face_input_person_name)
    EditText mEdtPersonName;
    @BindView(R.id.edt_face_input_id_card)
    EditText mEdtIdCard;
    @BindView(R.id.rl_camera)
    RelativeLayout mRlCamera;

    @BindView(R.id.btn_face_input_delete)
    Button mBtnDelete;
    @BindView(R.id.btn_face_collect)
    Button mBtnFaceCollect;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 不允许屏幕休眠。
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_face_input);
        ButterKnife.bind(this);

        // Needed for onMessageEvent to receive events; unregistered in onDestroy.
        EventBus.getDefault().register(this);

        initPresenter();
        initFaceView();
    }

    private void initPresenter() {
        presenter = new MainPresenterImpl();
    }

    private void showSnapshot(Bitmap bitmap) {
        if (bitmap != null) {
            mImgSnapshoot.setImageBitmap(bitmap);
        }
    }

    /**
     * Decodes the captured JPEG bytes and rotates them if needed, then writes them to the OC
     * directory and shows the result. Any failure, including a false return from the save, is
     * logged and shown as a toast. On failure photoPath keeps its previous value.
     */
    private void processCameraData(byte[] data) {
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Example: with captureRotation 90 on a non-SMDT model the bitmap is rotated 90
            // degrees, and also flipped vertically when enableMask is set; SMDT devices are
            // corrected from EXIF further down.
            if (DeviceProfile.captureRotation != 0 && DeviceProfile.model != DeviceProfile.DeviceModel.SMDT) {
                Matrix matrix = new Matrix();
                matrix.setRotate(DeviceProfile.captureRotation);

                if (DeviceProfile.enableMask) {

                    // Applied after setRotate, so the flip acts on the already rotated image.
                    matrix.postScale(1.0f, -1.0f);
                }

                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            // The millisecond timestamp is the file name, so each capture gets its own file; a
            // file with that name is deleted first.
            String path = PathManager.getInstance().getOcDir() + File.separator + System.currentTimeMillis() + ".jpg";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            if (!BitmapUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG)) {
                // Turning the false return into an exception sends it down the same log-and-toast
                // path as decode errors.
                throw new IOException("save failed");
            }
            photoPath = path;

            // SMDT 设备按照片的 EXIF 方向旋转，并写回文件
            if (DeviceProfile.model == DeviceProfile.DeviceModel.SMDT) {
                // Errors here are only printed. The file is already written and photoPath is
                // already set, so the capture still counts as taken.
                try {
                    int exifOrienta = ExifUtils.readExifOrientation(photoPath);
                    // An orientation of 0 leaves the saved file and bitmap as they are.
                    if (exifOrienta != 0) {
                        Bitmap newMap = BitmapFactory.decodeFile(photoPath);
                        Bitmap resultMap = ExifUtils.rotateBitmap(exifOrienta, newMap);
                        bitmap = resultMap;
                        ExifUtils.saveBitmap(photoPath, resultMap, 100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            showSnapshot(bitmap);
        } catch (Throwable e) {
            Logger.withTag(TAG).errorException(e, "dealWithCameraData error");
            showTakePhotoError();
        }
    }

    /**
     * Callback for takePhoto. Because processCameraData catches every error, the collect button is
     * always re-enabled here. Preview resumes only if the main camera was not released in the
     * meantime.
     */
    private void onPhotoCaptured(byte[] bytes, Camera camera) {
        processCameraData(bytes);
        if (null != mainCamera) {
            mainCamera.resumePreview();
        }
        mBtnFaceCollect.setEnabled(true);
    }

    private void initFaceView() {
        faceView = findViewById(R.id.fvRGB);
        faceView.setup(false, 2);
    }

    /**
     * On first use, builds the main preview at 640x480 and adds its frame at child index 0, below
     * the other children of the camera layout. When the preview already exists, it switches camera
     * id instead. The secondary preview is used only when highRecRank is set and always gets the
     * opposite id to the main one.
     */
    private void startCameras() {
        if (null == mainCamera) {
            if (!DeviceProfile.mirrorImage) {
                mainCameraId = 0;
            }
            mainCamera = new CameraPreview(this);
            mainCamera.setPreviewWidth(640);
            mainCamera.setPreviewHeight(480);
            mainCamera.setListener(this);
            mainCamera.setCameraId(mainCameraId);
            View view = mainCamera.getFrame();
            // addView throws when a view already has a parent, so a frame still attached elsewhere
            // is released and detached first.
            if (view.getParent() != null) {
                mainCamera.release();
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mRlCamera.addView(view, 0);
        } else {
            mainCamera.switchCamera(mainCameraId, this);
        }
        if (DeviceProfile.highRecRank) {
            if (!DeviceProfile.mirrorImage) {
                subCameraId = 1;
            } else {
                subCameraId = 0;
            }
            if (null == subCamera) {
                // No preview size is set for the secondary camera, unlike the main one.
                subCamera = new CameraPreview(this);
                subCamera.setListener(this);
                subCamera.setCameraId(subCameraId);
                View view = subCamera.getFrame();
                if (view.getParent() != null) {
                    subCamera.release();
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                mRlCamera.addView(view, 0);
            } else {
                subCamera.switchCamera(subCameraId, this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Releasing and nulling here makes the next onResume build fresh previews instead of
        // switching ids.
        if (null != mainCamera) {
            mainCamera.release();
            mainCamera = null;
        }
        if (null != subCamera) {
            subCamera.release();
            subCamera = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCameras();
    }

    @Override
    protected void onDestroy() {
        // Releases whichever cameras are still held; after a normal onPause both fields are
        // already null.
        KeyboardUtil.hideKeyboard(this);
        EventBus.getDefault().unregister(this);
        if (null != mainCamera) {
            mainCamera.release();
        }

        if (null != subCamera) {
            subCamera.release();
        }
        super.onDestroy();
    }

    /**
     * Receives every event on the default bus because it subscribes to Object. The EvtPersonNum
     * and EvtFeatureNum it posts itself also arrive here and are dropped by the instanceof check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object object) {
        if (object instanceof EvtAddFeatureToLib) {
            EvtAddFeatureToLib event = (EvtAddFeatureToLib) object;
            if (event.getSuccess()) {
                ToastUtils.show(this, R.string.activity_face_input_save_success);
                // The form is cleared only on a successful result, not when save is clicked.
                clearInputs();
                EventBus.getDefault().post(new EvtPersonNum(0L));
                EventBus.getDefault().post(new EvtFeatureNum(0L));
            } else {
                ToastUtils.show(this, event.getMessage());
            }
        }
    }

    @Override
    public void onFrame(byte[] data, int index) {
        // 预览帧在此界面不做处理
        if (index == mainCameraId) {
        } else if (index == subCameraId) {
        }
    }

    private boolean hasPersonId() {
        // TextUtils.isEmpty checks only for zero length, so an id made only of spaces passes.
        return !TextUtils.isEmpty(mEdtPersonId.getText().toString());
    }

    private boolean hasPersonName() {
        return !TextUtils.isEmpty(mEdtPersonName.getText().toString());
    }

    private boolean hasFacePhoto() {
        return !TextUtils.isEmpty(photoPath);
    }

    private void showTakePhotoError() {
        ToastUtils.show(this, getString(R.string.activity_main_take_photo_failed));
    }

    private void clearInputs() {
        mEdtPersonId.getText().clear();
        mEdtPersonName.getText().clear();
        mEdtIdCard.getText().clear();
        mImgSnapshoot.setImageResource(R.drawable.stranger);
        // Uses "" rather than null; hasFacePhoto treats both as no photo.
        photoPath = "";
    }

    @OnClick(R.id.btn_face_input_cancel)
    public void cancel() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @OnClick(R.id.btn_face_collect)
    public void collect() {
        // Disabled until onPhotoCaptured runs, so only one capture is in progress at a time.
        mBtnFaceCollect.setEnabled(false);
        mainCamera.takePhoto(this::onPhotoCaptured);
    }

    @OnClick(R.id.btn_face_input_save)
    public void save() {
        if (!hasPersonId()) {
            ToastUtils.show(this, R.string.activity_face_input_person_id_can_not_be_empty);
            return;
        }
        if (!hasPersonName()) {
            ToastUtils.show(this, R.string.activity_face_input_person_name_can_not_be_empty);
            return;
        }
        if (!hasFacePhoto()) {
            ToastUtils.show(this, R.string.activity_face_input_please_input_face);
            return;
        }
        if (!PersonCache.getInstance().createPerson(mEdtPersonId.getText().toString(), mEdtPersonName.getText().toString(), mEdtIdCard.getText().toString()).first) {
            ToastUtils.show(this, R.string.activity_face_input_add_person_failed);
            return;
        }
        PersonInfo person = PersonCache.getInstance().getByPersonId(mEdtPersonId.getText().toString());
        presenter.registerPerson(person, photoPath, "");
    }

    @OnClick(R.id.btn_face_input_delete)
    public void delete() {
        if (!hasPersonId()) {
            ToastUtils.show(this, R.string.activity_face_input_person_id_can_not_be_empty);
            return;
        }
        // Disabled around the synchronous delete and re-enabled whatever the result.
        mBtnDelete.setEnabled(false);
        if (PersonCache.getInstance().deletePerson(mEdtPersonId.getText().toString()).first) {
            ToastUtils.show(this, R.string.activity_face_input_delete_success);
            clearInputs();
        } else {
            ToastUtils.show(this, R.string.activity_face_input_delete_failed);
        }
        mBtnDelete.setEnabled(true);
    }
}
