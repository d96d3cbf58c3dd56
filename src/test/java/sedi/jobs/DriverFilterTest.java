package sedi.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.sedi.driver.blackcab.R;
import sedi.android.ui.MainViewManager;
import sedi.driverclient.activities.driver_filter_activity.DriverFilterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver's order filter is loaded from the server, edited and saved there. */
public class DriverFilterTest extends ExchangeSteps {
    @Test
    public void filterIsLoadedEditedAndSaved() throws Exception {
        signIn();
        Activity filter = openFilter();
        View row = ((ViewGroup) filter.findViewById(R.id.llFilters)).getChildAt(0);
        for (int field : new int[]{R.id.etMinCost, R.id.etIncluded, R.id.etKmCost})
            assertTrue("a caption for " + filter.getResources().getResourceEntryName(field), captioned(row, field));
        assertEquals("5", text(filter, R.id.editText8));
        type(filter.findViewById(R.id.editText8), "12");
        type(filter.findViewById(R.id.editText1), "4");
        ((CheckBox) filter.findViewById(R.id.checkBox)).setChecked(true);
        type(filter.findViewById(R.id.etMinCost), "250");
        click(filter.findViewById(R.id.SaveSettingsButton));
        waitFor("the save confirmed", () -> app.getString(R.string.FilterSaveSuccess).equals(toast()));
        filter.finish();

        Activity again = openFilter();
        assertEquals("12", text(again, R.id.editText8));
        assertEquals("4", text(again, R.id.editText1));
        assertEquals("250", text(again, R.id.etMinCost));
        assertTrue(((CheckBox) again.findViewById(R.id.checkBox)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cbDisallowOptimalTariff)).isChecked());

        // an empty cost is refused with a message; the server keeps the filter
        type(again.findViewById(R.id.editText8), "7");
        type(again.findViewById(R.id.etMinCost), "");
        click(again.findViewById(R.id.SaveSettingsButton));
        waitFor("the incorrect value message", () -> onScreen().contains(app.getString(R.string.IncorrectValue)));
        again.finish();
        assertEquals("12", text(openFilter(), R.id.editText8));
    }

    private Activity openFilter() throws Exception {
        if (!MainViewManager.GetInstance().isBoursePage())
            openExchange();
        exchangeButton();
        menu(app.getString(R.string.Filters));
        Intent intent = waitFor("the filter screen", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(DriverFilterActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(DriverFilterActivity.class, intent).setup().get();
        waitFor("the filter loaded", () -> screen.findViewById(R.id.etMinCost) != null && text(screen, R.id.editText8).length() > 0);
        return screen;
    }

    /** A text in the view that labels the field. */
    private static boolean captioned(View view, int field) {
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (captioned(((ViewGroup) view).getChildAt(i), field))
                    return true;
        return view instanceof TextView && view.getLabelFor() == field && ((TextView) view).getText().length() > 0;
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }
}
