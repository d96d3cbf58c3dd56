package sedi.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;
import sedi.driverclient.activities.GroupingActivity.GroupingActivity;
import sedi.driverclient.activities.photo_control_activity.PhotoControlActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photo control asked for from the Services page; the front photo taken, sent, then shown from the API. */
public class PhotoControlTest extends AppTestBase {
    @Test
    public void frontPhotoIsSentAndShownOnceAccepted() throws Exception {
        signIn();
        click(app.findViewById(R.id.menu_llServices));
        GroupingActivity services = StartedScreens.next(GroupingActivity.class);
        click(services.findViewById(R.id.btnPhotocontrol));
        waitFor("the photo control prompt", () -> onScreen().contains(app.getString(R.string.PhotoControl)));
        click(dialog().findViewById(android.R.id.button1));
        PhotoControlActivity control = StartedScreens.next(PhotoControlActivity.class);
        assertFalse("the front photo comes first", control.findViewById(R.id.btnBackCar).isEnabled());

        click(control.findViewById(R.id.btnFrontCar));
        Intent camera = shadowOf(control).getNextStartedActivityForResult().intent;
        File shot = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "CarFront.jpg");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(control).receiveResult(camera, Activity.RESULT_OK, new Intent());
        waitFor("the other photos unlocked", () -> control.findViewById(R.id.btnBackCar).isEnabled());
        assertFalse("sent files are removed", shot.exists());

        // The next request lists the five photos still needed; the accepted front one is shown from the API.
        Intent next = new Intent(app, PhotoControlActivity.class).putExtra(PhotoControlActivity.CAR_PHOTO_TYPE,
                new String[]{"CarBack", "CarLeft", "CarRight", "SalonFront", "SalonBack"});
        PhotoControlActivity again = Robolectric.buildActivity(PhotoControlActivity.class, next).setup().get();
        ImageView front = (ImageView) again.findViewById(R.id.ivFrontCar);
        waitFor("the accepted front photo", () -> front.getDrawable() instanceof BitmapDrawable);
        assertFalse(again.findViewById(R.id.btnFrontCar).isEnabled());
        assertTrue(again.findViewById(R.id.btnBackCar).isEnabled());

        // a stored photo the server cannot give is looked up twice, then its view stays empty
        int lookups = server.photoIdLookups();
        PhotoControlActivity missing = Robolectric.buildActivity(PhotoControlActivity.class, new Intent(app, PhotoControlActivity.class)
                .putExtra(PhotoControlActivity.CAR_PHOTO_TYPE, new String[]{"CarFront", "CarLeft", "CarRight", "SalonFront", "SalonBack"})).setup().get();
        waitFor("the back photo looked up twice", () -> server.photoIdLookups() >= lookups + 2);
        run(2000);
        assertEquals(lookups + 2, server.photoIdLookups());
        assertNull(((ImageView) missing.findViewById(R.id.ivBackCar)).getDrawable());
    }
}
