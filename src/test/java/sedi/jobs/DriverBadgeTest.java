package sedi.jobs;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.driver_badge_activity.DriverBadgeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The badge from the server; a picked image becomes its photo (SetPhoto) and comes back with it. */
public class DriverBadgeTest extends AppTestBase {
    /** The gallery: one image, found by its file path. */
    public static class Gallery extends ContentProvider {
        static File image;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{image.getAbsolutePath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private DriverBadgeActivity openBadge() throws Exception {
        click(app.findViewById(R.id.rlOrderButton));
        waitFor("the orders menu", () -> dialog() instanceof android.support.v7.app.AlertDialog);
        pick(((android.support.v7.app.AlertDialog) dialog()).getListView(), 1);
        DriverBadgeActivity badge = StartedScreens.next(DriverBadgeActivity.class);
        waitFor("the badge", () -> ((TextView) badge.findViewById(R.id.sdb_tvSurname)).getText().toString().contains("Ivanov"));
        // readable: the texts stand out from what shows behind them, in night and in day mode
        View root = ((ViewGroup) badge.findViewById(android.R.id.content)).getChildAt(0);
        int behind = ((ColorDrawable) (root.getBackground() != null ? root.getBackground() : badge.getWindow().getDecorView().getBackground())).getColor();
        assertTrue(Math.abs(Color.luminance(behind) - Color.luminance(((TextView) badge.findViewById(R.id.sdb_tvSurname)).getCurrentTextColor())) > 0.5);
        return badge;
    }

    private Intent choose(DriverBadgeActivity badge, int item) throws Exception {
        click(badge.findViewById(R.id.sdb_ivPhoto));
        pick(((android.support.v7.app.AlertDialog) dialog()).getListView(), item);
        return shadowOf(badge).getNextStartedActivityForResult().intent;
    }

    @Test
    public void badgeFromTheServerGetsAPickedPhoto() throws Exception {
        signIn();
        DriverBadgeActivity badge = openBadge();
        ImageView photo = (ImageView) badge.findViewById(R.id.sdb_ivPhoto);
        assertEquals(View.VISIBLE, badge.findViewById(R.id.sdb_tvTakePhoto).getVisibility());
        assertNull(photo.getDrawable());

        Gallery.image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(Gallery.image)) {
            Bitmap.createBitmap(230, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.buildContentProvider(Gallery.class).create("media");
        Intent chooser = choose(badge, 1);
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(badge).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        run(500);
        badge.finish();

        Prefs.setValue("NIGHT_MODE", false);
        DriverBadgeActivity again = openBadge();
        waitFor("the photo from the server", () -> again.findViewById(R.id.sdb_pbLoad).getVisibility() == View.INVISIBLE
                && ((ImageView) again.findViewById(R.id.sdb_ivPhoto)).getDrawable() != null);
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((ImageView) again.findViewById(R.id.sdb_ivPhoto)).getDrawable()).getBitmap();
        assertEquals("scaled to the badge's height", 115, shown.getHeight());
        assertTrue(again.findViewById(R.id.sdb_tvTakePhoto).getVisibility() != View.VISIBLE);
    }
}
