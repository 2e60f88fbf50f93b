/*
 * ButterKnife binder for RecordActivity. The constructor looks up the list and both time labels
 * into the activity's fields and wires the query, reset, export and back views to their activity
 * methods through debouncing click listeners. unbind reverses this, removing the listeners and
 * nulling every reference so the views and the activity can be released.
 */
package com.lantedor.android.tdxface.ui.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lantedor.android.tdxface.R;

public class RecordActivity_ViewBinding implements Unbinder {
  private RecordActivity target;

  private View queryView;

  private View exportView;

  private View resetView;

  private View backView;

  @UiThread
  public RecordActivity_ViewBinding(final RecordActivity target, View source) {
    this.target = target;

    View view;
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lvRecordList, "field 'mListView'", ListView.class);
    target.mTvStartTime = Utils.findRequiredViewAsType(source, R.id.tvStartTime, "field 'mTvStartTime'", TextView.class);
    target.mTvEndTime = Utils.findRequiredViewAsType(source, R.id.tvEndTime, "field 'mTvEndTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvRecordQuery, "method 'queryRecord'");
    queryView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap does not start two
    // queries or exports.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.queryRecord();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvRecordReset, "method 'clickReset'");
    resetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickReset();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvRecordExport, "method 'exportExcel'");
    exportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exportExcel();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordActivity target = this.target;
    // A second unbind call throws, because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mTvStartTime = null;
    target.mTvEndTime = null;

    queryView.setOnClickListener(null);
    queryView = null;
    resetView.setOnClickListener(null);
    resetView = null;
    exportView.setOnClickListener(null);
    exportView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
