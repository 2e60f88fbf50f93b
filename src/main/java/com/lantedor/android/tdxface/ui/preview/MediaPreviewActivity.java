/*
 * Full-screen image viewer: start copies each MediaItem's path and the start position into the
 * intent, and onCreate rebuilds the list from those extras, shows one ImageView and advances on
 * each tap. show wraps the index, so tapping past the last image returns to the first. indexOf
 * turns a path into the position to pass to start.
 */
package com.lantedor.android.tdxface.ui.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览：全屏显示一组图片，从 position 开始，点击切换到下一张
 */
public class MediaPreviewActivity extends Activity {

    private static final String EXTRA_PATHS = "paths";
    private static final String EXTRA_POSITION = "position";

    private ArrayList<String> paths;
    private int position;
    private ImageView imageView;

    public static void start(Context context, List<MediaItem> items, int position) {
        ArrayList<String> paths = new ArrayList<>();
        for (MediaItem item : items) {
            paths.add(item.getPath());
        }
        Intent intent = new Intent(context, MediaPreviewActivity.class);
        intent.putStringArrayListExtra(EXTRA_PATHS, paths);
        intent.putExtra(EXTRA_POSITION, position);
        context.startActivity(intent);
    }

    /**
     * Index of the item showing path, or -1; the screens' lists leave out rows without an image.
     */
    public static int indexOf(List<MediaItem> items, String path) {
        for (int i = 0; i < items.size(); i++) {
            // The first match wins, so a duplicate path maps to its earlier index.
            if (items.get(i).getPath().equals(path)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paths = getIntent().getStringArrayListExtra(EXTRA_PATHS);
        position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        // With no paths the activity closes before any view is built, so show never runs on an
        // empty list.
        if (paths == null || paths.isEmpty()) {
            finish();
            return;
        }
        imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Reads position at tap time, which show has already wrapped into range.
        imageView.setOnClickListener(v -> show(position + 1));
        setContentView(imageView);
        show(position);
    }

    private void show(int index) {
        // floorMod keeps any int in range: with 3 paths, 3 becomes 0 and -1 becomes 2.
        position = Math.floorMod(index, paths.size());
        // An unreadable file decodes to null, which leaves the view blank.
        imageView.setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
    }
}
