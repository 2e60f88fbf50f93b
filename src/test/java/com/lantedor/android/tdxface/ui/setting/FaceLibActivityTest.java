/*
 * Fills the person and face caches with two persons, of whom only p2 has a face image, a 4 by 4
 * PNG, and then drives FaceLibActivity's list. Tapping p2's image must start MediaPreviewActivity
 * with a paths list whose "position" entry is that photo, and building that activity must show a
 * drawable. Deleting p1 through its row and the confirm dialog must remove p1 from the cache and
 * the list. The face-input button must start FaceInputActivity. Rows are looked up by person id
 * rather than by index, because the test does not fix the list order.
 */
package com.lantedor.android.tdxface.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lantedor.android.tdxface.ui.Taps.tap;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.ui.Taps;
import com.lantedor.android.tdxface.db.FaceInfo;
import com.lantedor.android.tdxface.db.dao2.FaceInfoCache;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.ui.FaceInputActivity;
import com.lantedor.android.tdxface.ui.preview.MediaPreviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FaceLibActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Taps.begin();
    }

    /**
     * Builds each row fresh from the adapter with no recycled view and returns the first whose
     * tvPersonId text matches; it returns null if none matches, and callers would then fail with a
     * NullPointerException.
     */
    private static View row(ListView list, String personId) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (personId.equals(((TextView) row.findViewById(R.id.tvPersonId)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void listsPersonsPreviewsTheirPhotoDeletesAndGoesToEnrolment() throws Exception {
        File photo = tmp.newFile("bob.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Alice has no face image, Bob has one.
        PersonCache.getInstance().createPerson("p1", "Alice", "110101");
        PersonCache.getInstance().createPerson("p2", "Bob", "110102");
        FaceInfo face = new FaceInfo();
        face.setPersonId("p2");
        face.setFaceToken("token-bob");
        face.setImgPath(photo.getPath());
        // saveFace's pair holds success in its first value.
        assertTrue(FaceInfoCache.getInstance().saveFace(face).first);

        FaceLibActivity screen = Robolectric.buildActivity(FaceLibActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lvFaceLibList);
        // Both persons are listed, including p1, who has no face image.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Bob", ((TextView) row(list, "p2").findViewById(R.id.tvPersonUserName)).getText().toString());

        // The preview starts at Bob's photo, whatever his row.
        tap(row(list, "p2").findViewById(R.id.ivPersonFaceImage));
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaPreviewActivity.class.getName(), preview.getComponent().getClassName());
        List<String> paths = preview.getStringArrayListExtra("paths");
        // The photo is checked at the index the intent names, so the test holds whatever row p2 is
        // in.
        assertEquals(photo.getPath(), paths.get(preview.getIntExtra("position", -1)));
        // Robolectric records started activities without launching them, so the preview is built
        // from the captured intent.
        MediaPreviewActivity shown = Robolectric.buildActivity(MediaPreviewActivity.class, preview).setup().get();
        ViewGroup content = shown.findViewById(android.R.id.content);
        assertNotNull(((ImageView) content.getChildAt(0)).getDrawable());

        tap(row(list, "p1").findViewById(R.id.llPersonDelete));
        // The latest dialog is the confirmation that the delete tap opened.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm));
        assertNull(PersonCache.getInstance().getByPersonId("p1"));
        // The count drops at once because tap idles the main looper after the click.
        assertEquals(1, list.getAdapter().getCount());

        tap(screen.findViewById(R.id.tvFaceInput));
        assertEquals(FaceInputActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
