/*
 * Fills the enrolment form and taps save before and after collecting a photo, checking that a
 * person is stored only once a photo exists, then deletes the person. The camera shadow reads a
 * blank 64 by 48 JPEG named by a system property set in setUp. A collect tap must add exactly one
 * .jpg to the oc folder and leave the collect button enabled. setUp also opens settings and the
 * database through Taps.begin and marks external storage as mounted.
 */
package com.lantedor.android.tdxface.ui;

import static com.lantedor.android.tdxface.ui.Taps.tap;
import static com.lantedor.android.tdxface.ui.Taps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.EditText;

import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.db.PersonInfo;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.util.PathManager;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import standin.camera.ShadowFileCamera;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FaceInputActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Taps.begin();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // App boots only then
        DeviceUtils.getDeviceKey(); // as App.initModules does; its settings cache makes the oc folder
        File face = tmp.newFile("face.jpg");
        // A blank image is enough here, because the test counts saved files rather than checking
        // their content.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", face);
        System.setProperty(ShadowFileCamera.IMAGE_PROPERTY, face.getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty(ShadowFileCamera.IMAGE_PROPERTY);
    }

    /**
     * Counts .jpg files in the oc folder; list returns null when the folder doesn't exist, and
     * that counts as 0.
     */
    private static int photos() {
        String[] jpgs = new File(PathManager.getInstance().getOcDir()).list((dir, name) -> name.endsWith(".jpg"));
        return jpgs == null ? 0 : jpgs.length;
    }

    @Test
    public void formEnrolsAPersonWithThePhotoAndDeletesHim() {
        FaceInputActivity screen = Robolectric.buildActivity(FaceInputActivity.class).setup().get();
        type(screen, R.id.edt_face_input_person_id, "p9");
        type(screen, R.id.edt_face_input_person_name, "Dan");
        type(screen, R.id.edt_face_input_id_card, "110109");
        // Without a photo nothing is saved.
        tap(screen.findViewById(R.id.btn_face_input_save));
        assertNull(PersonCache.getInstance().getByPersonId("p9"));

        // Measured against the count beforehand, since the folder may already hold photos.
        int before = photos();
        tap(screen.findViewById(R.id.btn_face_collect));
        assertEquals(before + 1, photos());
        assertTrue(screen.findViewById(R.id.btn_face_collect).isEnabled());

        tap(screen.findViewById(R.id.btn_face_input_save));
        PersonInfo person = PersonCache.getInstance().getByPersonId("p9");
        assertEquals("Dan", person.getName());
        assertEquals("110109", person.getIdCard());

        tap(screen.findViewById(R.id.btn_face_input_delete));
        assertNull(PersonCache.getInstance().getByPersonId("p9"));
        // After deletion, the form's person id field must be empty as well.
        assertEquals("", ((EditText) screen.findViewById(R.id.edt_face_input_person_id)).getText().toString());
    }
}
