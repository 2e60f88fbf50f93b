/*
 * Stores three recognition records on consecutive days at 10:00 and narrows RecordActivity's list
 * by picking a start and an end time. It then exports the filtered rows to a folder set up as the
 * USB disk and resets. The list fills off the test thread, so each count is awaited with waitFor.
 * The exported workbook is read back with jxl and must hold a header row and the single matching
 * record with its name and temperature. Reset, after confirmation, must empty both the list and
 * the record table.
 */
package com.lantedor.android.tdxface.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lantedor.android.tdxface.ui.Taps.tap;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.ui.Taps;
import com.lantedor.android.tdxface.db.DatabaseManager;
import com.lantedor.android.tdxface.db.FaceRecognitionRecord;
import com.lantedor.android.tdxface.db.dao2.FaceRecognitionRecordManager;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.storage.StorageManager2;
import com.lantedor.android.tdxface.util.PathManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecordActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Taps.begin();
    }

    /**
     * Waits as runUntil does, then asserts, so a timeout fails here rather than in a later and
     * less clear assertion.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        Taps.runUntil(done);
        assertTrue(done.getAsBoolean());
    }

    /**
     * Creates the person, adds a record and rewrites its create time to 10:00 on the given day, so
     * filtering does not depend on when the test runs; addRecordWithType returns the new id as a
     * string in the pair's second value.
     */
    private static void addRecord(String personId, String name, String image, int day) {
        PersonCache.getInstance().createPerson(personId, name, "");
        FaceRecognitionRecordManager records = FaceRecognitionRecordManager.getInstance();
        String id = records.addRecordWithType(personId, image, "face_1", "", "36.5").second;
        FaceRecognitionRecord record = records.findById(Long.valueOf(id));
        Calendar time = Calendar.getInstance();
        // Calendar.set leaves the millisecond field as it was; against noon bounds a few hundred
        // milliseconds change nothing.
        time.set(2020, Calendar.JANUARY, day, 10, 0, 0);
        record.setCreateTime(time.getTimeInMillis());
        DatabaseManager.getDaoSession().getFaceRecognitionRecordDao().update(record);
    }

    /**
     * Depth-first, each parent before its children, so wheels and buttons appear in view order.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Picks January the given day of 2020 at noon in the time picker that the label opens. */
    private static void pickTime(RecordActivity screen, int labelId, int day) {
        tap(screen.findViewById(labelId));
        Dialog picker = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), views);
        List<NumberPicker> wheels = new ArrayList<>();
        View submit = null;
        for (View v : views) {
            if (v instanceof NumberPicker) {
                wheels.add((NumberPicker) v);
            } else if (v instanceof TextView
                    && screen.getString(R.string.activity_main_setting_btn_confirm).equals(((TextView) v).getText().toString())) {
                submit = v;
            }
        }
        // Assumes the first five NumberPickers in view order are year, month, day, hour and
        // minute; the month wheel is given Calendar.JANUARY as is.
        int[] values = {2020, Calendar.JANUARY, day, 12, 0};
        for (int i = 0; i < values.length; i++) {
            wheels.get(i).setValue(values[i]);
        }
        tap(submit);
    }

    @Test
    public void filteredRecordsAreExportedToTheUsbDiskAndWipedOnReset() throws Exception {
        File image = tmp.newFile("snap.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        addRecord("p1", "Alice", "", 1);
        addRecord("p2", "Bob", image.getPath(), 2);
        addRecord("p3", "Carol", "", 3);

        RecordActivity screen = Robolectric.buildActivity(RecordActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lvRecordList);
        waitFor(() -> list.getAdapter().getCount() == 3);

        // Start at noon on day 1 and end at noon on day 2: the day-1 record at 10:00 falls before
        // the start and day 3 falls after the end, so only p2's record on day 2 remains.
        pickTime(screen, R.id.tvStartTime, 1);
        pickTime(screen, R.id.tvEndTime, 2);
        tap(screen.findViewById(R.id.tvRecordQuery));
        waitFor(() -> list.getAdapter().getCount() == 1);

        // The USB disk the storage manager found is a folder this test names.
        File usb = tmp.newFolder("usb");
        // Clears and refills the list that the exporter's getPaths returns, so the export sees
        // only the test folder as a mount.
        Field field = RecordActivity.class.getDeclaredField("usbExporter");
        field.setAccessible(true);
        List<String> mounts = ((StorageManager2) field.get(screen)).getPaths();
        mounts.clear();
        mounts.add(usb.getPath());

        tap(screen.findViewById(R.id.tvRecordExport));
        // The workbook is written under the base folder, then copied to the disk.
        waitFor(() -> usb.list().length == 1 && usb.listFiles()[0].length()
                == new File(PathManager.getInstance().getBaseDirPath(), usb.list()[0]).length());
        // Reached only when the copy on the disk matches the base-folder file in length, so the
        // workbook is complete when it is opened.
        File xls = usb.listFiles()[0];
        assertTrue(xls.getName().endsWith(".xls"));
        Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
        // Two rows: the header and the one filtered record.
        assertEquals(2, sheet.getRows());
        assertEquals("Bob", sheet.getCell(0, 1).getContents());
        // Column 1 holds the temperature with a ℃ unit after a space.
        assertEquals("36.5 ℃", sheet.getCell(1, 1).getContents());

        tap(screen.findViewById(R.id.tvRecordReset));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm));
        // Checked right after confirming, because tap idles the main looper.
        assertEquals(0, list.getAdapter().getCount());
        // An empty result here shows that the table itself was wiped, not only the list on screen.
        assertEquals(0, FaceRecognitionRecordManager.getInstance().queryRecords("-1", null, null, -1, 0, null).size());
    }
}
