/*
 * Stand-in for the Android-PickerView library (not served by Maven Central): a time picker made of
 * Android NumberPicker wheels (year, month, day, hour, minute, second, as the builder's type
 * says) with cancel and submit buttons, shown in a dialog or over the activity. Submit hands the
 * chosen time to the listener with the view the picker was shown for.
 */
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final TimePickerBuilder builder;
    private final FrameLayout rootView;
    private final LinearLayout container;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private Dialog dialog;
    private View shownFor;

    public TimePickerView(TimePickerBuilder builder) {
        this.builder = builder;
        rootView = new FrameLayout(builder.context);
        container = new LinearLayout(builder.context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        rootView.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout bar = new LinearLayout(builder.context);
        bar.addView(button(builder.cancelText, v -> {
            dismiss();
            if (builder.cancelListener != null) {
                builder.cancelListener.onClick(v);
            }
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(button(builder.submitText, v -> {
            // The picker closes before the listener runs. The library calls the listener (and, on
            // cancel, the cancel listener) first and dismisses afterwards.
            dismiss();
            builder.timeSelectListener.onTimeSelect(getTime(), shownFor);
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        container.addView(bar);

        LinearLayout wheelRow = new LinearLayout(builder.context);
        wheelRow.setGravity(Gravity.CENTER);
        Calendar now = Calendar.getInstance();
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker wheel = new NumberPicker(builder.context);
            wheel.setMinValue(i == 0 ? 1900 : now.getActualMinimum(FIELDS[i]));
            wheel.setMaxValue(i == 0 ? 2100 : now.getMaximum(FIELDS[i]));
            wheel.setValue(now.get(FIELDS[i]));
            if (i == 1) {
                wheel.setFormatter(value -> String.valueOf(value + 1));
            }
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> onWheelChanged());
            wheels[i] = wheel;
            boolean shown = builder.type == null || i >= builder.type.length || builder.type[i];
            wheel.setVisibility(shown ? View.VISIBLE : View.GONE);
            wheelRow.addView(wheel);
            TextView label = new TextView(builder.context);
            label.setText(builder.labels[i]);
            label.setVisibility(shown ? View.VISIBLE : View.GONE);
            wheelRow.addView(label);
        }
        fitDays();
        container.addView(wheelRow);

        if (builder.isDialog) {
            dialog = new Dialog(builder.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(rootView);
            dialog.setCancelable(true);
        }
    }

    private TextView button(String text, View.OnClickListener listener) {
        TextView button = new TextView(builder.context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, 24, 0, 24);
        button.setTextColor(Color.rgb(0x15, 0x65, 0xC0));
        button.setOnClickListener(listener);
        return button;
    }

    private void onWheelChanged() {
        fitDays();
        if (builder.timeSelectChangeListener != null) {
            builder.timeSelectChangeListener.onTimeSelectChanged(getTime());
        }
    }

    /** The day wheel ends at the chosen month's last day. */
    private void fitDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(wheels[0].getValue(), wheels[1].getValue(), 1);
        wheels[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** The time the wheels show; a hidden wheel counts as its field's minimum. */
    private Date getTime() {
        Calendar time = Calendar.getInstance();
        time.clear();
        for (int i = 0; i < FIELDS.length; i++) {
            // The library reads every wheel, so a hidden field keeps the picker's start date,
            // which is now unless set. Here a hidden field stays cleared.
            if (wheels[i].getVisibility() == View.VISIBLE) {
                time.set(FIELDS[i], wheels[i].getValue());
            }
        }
        return time.getTime();
    }

    public Dialog getDialog() {
        return dialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return container;
    }

    /** Shows the picker for the given view, which the listener gets back with the chosen time. */
    public void show(View v) {
        shownFor = v;
        if (dialog != null) {
            dialog.show();
        } else if (rootView.getParent() == null && builder.context instanceof Activity) {
            ((ViewGroup) ((Activity) builder.context).getWindow().getDecorView()
                    .findViewById(android.R.id.content)).addView(rootView);
        }
    }

    /**
     * Outside a dialog, the view is removed at once. The library plays an out animation first and
     * removes the view when that ends.
     */
    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }
}
