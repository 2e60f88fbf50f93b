/*
 * Lists the stored persons and lets the user preview a person's first face image or delete the
 * person. On each resume it reloads every PersonInfo from PersonCache into two lists. userInfos
 * backs the ListView rows, one per position. previewItems holds only persons that have a face
 * image and is handed to MediaPreviewActivity. Because previewItems can be shorter, a row finds
 * its preview by face path through MediaPreviewActivity.indexOf, not by position. A delete updates
 * both lists and the cache, then posts person and feature count events. initList must run before
 * refreshList, since refreshList clears the lists that initList creates.
 */
package com.lantedor.android.tdxface.ui.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.lantedor.android.core.util.AppUtils;
import com.lantedor.android.core.util.DateUtils;
import com.lantedor.android.core.util.DensityUtils;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.event.EvtFeatureNum;
import com.lantedor.android.tdxface.event.EvtPersonNum;
import com.lantedor.android.tdxface.db.FaceInfo;
import com.lantedor.android.tdxface.db.PersonInfo;
import com.lantedor.android.tdxface.db.dao2.FaceInfoCache;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.model.UserInfo;
import com.lantedor.android.tdxface.ui.BaseActivity;
import com.lantedor.android.tdxface.ui.FaceInputActivity;
import com.lantedor.android.tdxface.ui.preview.MediaItem;
import com.lantedor.android.tdxface.ui.preview.MediaPreviewActivity;
import com.lantedor.android.tdxface.util.DialogUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 人脸库
 */
public class FaceLibActivity extends BaseActivity {

    @BindView(R.id.lvFaceLibList)
    ListView mListView;
    @BindView(R.id.tvFaceInput)
    TextView mTvFaceInput;

    /**
     * Created once in initList; refreshList and deletePerson only change its backing lists and
     * call notifyDataSetChanged.
     */
    private PersonAdapter adapter;
    /**
     * Holds only persons with a non-empty face path, so its indices need not match row positions.
     */
    private List<MediaItem> previewItems;
    /**
     * One entry per row, indexed by ListView position. The STRANGERBABY id is left out, but
     * persons without a face image are kept.
     */
    private List<UserInfo> userInfos;

    private class PersonViewHolder {

        public TextView textPersonId;
        public TextView textUserName;
        public TextView textIdentity;
        public ImageView imageFace;
        public LinearLayout layoutDelete;

    }

    class PersonAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public PersonAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Returns null for null info, for the STRANGERBABY id, or when the person has no FaceInfo
         * or the first one has an empty image path. Otherwise it returns a type 0 item with that
         * path. Only the first face is used, even if the person has several.
         */
        private MediaItem createPreviewItem(PersonInfo info) {
            if(info == null)return null;
            String personId = info.getPersonId();
            String facePath = "";
            if("STRANGERBABY".equals(personId)){
                return null;
            }

            List<FaceInfo> faceInfos = FaceInfoCache.getInstance().listByPersonId(personId);
            if (faceInfos != null && !faceInfos.isEmpty()) {
                facePath = faceInfos.get(0).getImgPath();
            }
            if(TextUtils.isEmpty(facePath)){
                return null;
            }
            MediaItem item = new MediaItem();
            item.setType(0);
            item.setPath(facePath);
            return item;
        }

        /**
         * Uses the same null and STRANGERBABY exclusions as createPreviewItem, but keeps persons
         * without a face, whose facePath stays "". The expire time is formatted only when it is
         * set.
         */
        private UserInfo createUserInfo(PersonInfo info){
            if(info == null)return null;
            String personId = info.getPersonId();
            String facePath = "";
            if("STRANGERBABY".equals(personId)){
                return null;
            }

            List<FaceInfo> faceInfos = FaceInfoCache.getInstance().listByPersonId(personId);
            if (faceInfos != null && !faceInfos.isEmpty()) {
                facePath = faceInfos.get(0).getImgPath();
            }
            UserInfo userInfo = new UserInfo();
            userInfo.setPersonId(personId);
            userInfo.setUserName(info.getName());
            userInfo.setIdentity(info.getIdCard());
            userInfo.setFacePath(facePath);
            Long expire = info.getExpireTime();
            if(expire!=null){
                userInfo.setExpireTime(DateUtils.format(expire));
            }

            return userInfo;
        }

        /**
         * Passes the full preview list, starting at the tapped row's image. previewItems leaves
         * out persons without an image, so the row's position is not its index there.
         */
        private void openPreview(int position,View v){
            // When the index is negative, nothing is opened.
            int index = MediaPreviewActivity.indexOf(previewItems, getUserInfo(position).getFacePath());
            if (index >= 0) {
                MediaPreviewActivity.start(FaceLibActivity.this,previewItems,index);
            }
        }

        private void onDeleteClick(UserInfo userInfo,int position,View view){
            showDeleteDialog(userInfo.getPersonId(),position);
        }

        public UserInfo getUserInfo(int position){
            // Throws as List.get does if position is outside userInfos.
            return userInfos.get(position);
        }

        @Override
        public int getCount() {
            return userInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return getUserInfo(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is just the position, so ids change whenever rows before it are removed.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final UserInfo userInfo = getUserInfo(i);
            PersonViewHolder holder;
            // Recycled rows reuse the holder stored in the view's tag, which avoids repeated
            // findViewById calls.
            if (view == null) {
                view = inflater.inflate(R.layout.item_list_person, null);
                holder = new PersonViewHolder();
                holder.textPersonId = (TextView) view.findViewById(R.id.tvPersonId);
                holder.textUserName = (TextView) view.findViewById(R.id.tvPersonUserName);
                holder.textIdentity = (TextView) view.findViewById(R.id.tvPersonIdentity);

                holder.imageFace = (ImageView) view.findViewById(R.id.ivPersonFaceImage);
                holder.layoutDelete = (LinearLayout) view.findViewById(R.id.llPersonDelete);
                view.setTag(holder);
            } else {
                holder = (PersonViewHolder) view.getTag();
            }

            holder.textPersonId.setText(userInfo.getPersonId());
            holder.textUserName.setText(userInfo.getUserName());
            holder.textIdentity.setText(userInfo.getIdentity());

            // For a person without a face the path is "", so this row gets no stored image.
            Glide.with(FaceLibActivity.this)
                    .load(userInfo.getFacePath())
                    .into(holder.imageFace);
            // Both listeners are set again on every bind, so a recycled view acts on its current
            // position and userInfo, not on the row it showed before.
            holder.imageFace.setOnClickListener(v -> openPreview(i,v));
            holder.layoutDelete.setOnClickListener(v -> onDeleteClick(userInfo,i,v));
            return view;
        }

    }

    /**
     * Builds empty lists and attaches the adapter; the rows are filled later by refreshList in
     * onResume.
     */
    private void initList() {
        previewItems = new ArrayList<>();
        userInfos = new ArrayList<>();

        adapter = new PersonAdapter(this);
        mListView.setAdapter(adapter);
    }

    @OnClick(R.id.ivBack)
    protected void back(){
        onBackPressed();
    }

    @OnClick(R.id.tvFaceInput)
    protected void inputFace(){
        AppUtils.startActivitySafely(new Intent(this,FaceInputActivity.class));
    }

    private static void onDialogCancel(DialogInterface dialog) {

    }

    private void initEmpty() {

    }

    /**
     * The dialog is dismissed first, then the delete runs with the row index captured when the
     * dialog was opened.
     */
    private void onConfirmDelete(AlertDialog dialog,String personId,int index,View v){
        dialog.dismiss();
        deletePerson(personId,index);
    }

    private static void dismissDialog(AlertDialog dialog,View v){
        dialog.dismiss();
    }

    /**
     * The confirm dialog holds personId and the row index. Cancel or back only closes it. The
     * width is passed as a fixed 610, while the height is 460 dp converted with
     * DensityUtils.dpToPx. The size is applied after show().
     */
    private void showDeleteDialog(String personId,int index) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = getLayoutInflater().inflate(R.layout.dialog_confirm,null);
        dialog.setView(view);
        dialog.setOnCancelListener(FaceLibActivity::onDialogCancel);

        TextView tvConfirm = (TextView)view.findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(v -> onConfirmDelete(dialog,personId,index,v));
        TextView tvCancel = (TextView)view.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(v -> dismissDialog(dialog,v));
        dialog.show();
        int width = 610;
        int height = DensityUtils.dpToPx(this,460.0F);
        DialogUtils.setDialogSize(dialog,width,height);
    }

    private void deletePerson(String personId,int index) {
        // An empty id returns before anything is removed, so the list, the cache and the events
        // are left as they were.
        if(TextUtils.isEmpty(personId)){
            return;
        }
        // Throws if index is no longer a valid row. The face path of the removed row is then used
        // to find and drop its preview item, if it has one.
        UserInfo removed = userInfos.remove(index);
        int previewIndex = MediaPreviewActivity.indexOf(previewItems, removed.getFacePath());
        if (previewIndex >= 0) {
            previewItems.remove(previewIndex);
        }
        adapter.notifyDataSetChanged();
        // The cache delete and the events follow the UI update.
        PersonCache.getInstance().deletePerson(personId);
        EventBus.getDefault().post(new EvtPersonNum(0L));
        EventBus.getDefault().post(new EvtFeatureNum(0L));

    }

    /**
     * Rebuilds both lists from PersonCache. For example, persons A (with a face), B (no face) and
     * STRANGERBABY give userInfos [A, B] and previewItems [A]. A null or empty load leaves both
     * lists empty.
     */
    private void refreshList() {
        List<PersonInfo> infos = PersonCache.getInstance().loadAll();
        // Clearing first keeps repeated resumes from adding the same persons twice.
        previewItems.clear();
        userInfos.clear();
        if (infos != null && !infos.isEmpty()) {
            for (PersonInfo item : infos) {
                UserInfo userInfo = adapter.createUserInfo(item);
                if(userInfo!=null){
                    userInfos.add(userInfo);
                }
                MediaItem previewItem = adapter.createPreviewItem(item);
                if(previewItem!=null){
                    previewItems.add(previewItem);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_library);
        // Binding must come before initList, which uses mListView.
        ButterKnife.bind(this);

        initList();
        initEmpty();


    }

    @Override
    protected void onResume() {
        // The list reloads each time the activity returns, for example after FaceInputActivity, so
        // newly added persons appear.
        refreshList();
        super.onResume();
    }
}
