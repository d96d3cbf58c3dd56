package sedi.jobs;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.larswerkman.holocolorpicker.ValueBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.plate_screen_activity.PlateScreenColorPickerActivity;
import sedi.driverclient.activities.plate_screen_activity.PlateScreenMainActivity;
import sedi.driverclient.activities.plate_screen_activity.PlateScreenViewerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The meeting plate: text, a background colour from the picker, the full-screen plate and its zoom. */
public class MeetingPlateTest extends AppTestBase {
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static int background(android.view.View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void plateWithPickedColourAndZoom() throws Exception {
        signIn();
        click(app.findViewById(R.id.rlOrderButton));
        waitFor("the orders menu", () -> dialog() instanceof AlertDialog || dialog() instanceof android.support.v7.app.AlertDialog);
        pick(((android.support.v7.app.AlertDialog) dialog()).getListView(), 0);
        ActivityController<PlateScreenMainActivity> main = Robolectric.buildActivity(PlateScreenMainActivity.class, next()).setup();
        PlateScreenMainActivity plate = main.get();
        type(plate.findViewById(R.id.spm_etText), "Mr Smith");

        click(plate.findViewById(R.id.spm_btnSelectBgColor));
        PlateScreenColorPickerActivity picker = Robolectric.buildActivity(PlateScreenColorPickerActivity.class, next()).setup().get();
        ((ValueBar) picker.findViewById(R.id.view2)).setValue(0.5f); // a darker white: grey
        click(picker.findViewById(R.id.dcp_btnSave));
        assertTrue(picker.isFinishing());
        int grey = Prefs.getInt("PLATE_BGCOLOR");
        assertNotEquals(Color.WHITE, grey);
        assertEquals(Color.red(grey), Color.blue(grey));
        main.pause().resume();
        assertEquals(grey, background(plate.findViewById(R.id.spm_btnSelectBgColor)));

        click(plate.findViewById(R.id.spm_btnShow));
        PlateScreenViewerActivity viewer = Robolectric.buildActivity(PlateScreenViewerActivity.class, next()).setup().get();
        TextView text = (TextView) viewer.findViewById(R.id.spv_tvUserText);
        assertEquals("Mr Smith", text.getText().toString());
        assertEquals(Color.BLACK, text.getCurrentTextColor());
        assertEquals(grey, background(viewer.findViewById(R.id.spv_llBackground)));
        click(((ZoomControls) viewer.findViewById(R.id.spv_zoomCtrl)).getChildAt(1)); // zoom in
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 60, viewer.getResources().getDisplayMetrics()), text.getTextSize(), 0.01);
        assertEquals(60, Prefs.getInt("PLATE_TEXTSIZE"));
        for (int i = 0; i < 7; i++) // zoom out past the smallest size
            click(((ZoomControls) viewer.findViewById(R.id.spv_zoomCtrl)).getChildAt(0));
        assertTrue(Prefs.getInt("PLATE_TEXTSIZE") > 0);
        assertTrue(text.getTextSize() > 0);
        assertEquals("Mr Smith", Prefs.getString("PLATE_TEXT"));
    }
}
