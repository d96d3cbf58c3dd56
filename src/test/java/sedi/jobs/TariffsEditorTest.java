package sedi.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;
import sedi.driverclient.activities.settings.SettingActivity;
import sedi.driverclient.activities.tariffs_editor_activity.TariffsEditorMainActivity;
import sedi.driverclient.activities.tariffs_editor_activity.TariffsEditorRedactorActivity;
import sedi.driverclient.activities.tariffs_editor_activity.TariffsEditorViewerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sedi.jobs.TaximeterWithoutOrderTest.button;

/** The tariffs editor from Settings: empty list, create (a price that is no number refused), view, edit, delete. */
public class TariffsEditorTest extends AppTestBase {

    /** Starts, as the host does, the next activity of the class that the app asked for. */
    static <T extends Activity> T opened(Class<T> type) throws Exception {
        Intent intent = waitFor(type.getSimpleName(), () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()) ? next : null;
        });
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void save(TariffsEditorRedactorActivity form, String minimal, String perKm) {
        type(form.findViewById(R.id.stee_etMinCost), minimal);
        type(form.findViewById(R.id.stee_etPriceKilometerCost), perKm);
        click(form.findViewById(R.id.stee_btnSave));
    }

    static ListView rows(ActivityController<TariffsEditorMainActivity> list, int count) throws Exception {
        list.pause().resume();
        run(1000); // the list reloads in the background
        ListView rows = (ListView) list.get().findViewById(R.id.stem_lvTariffs);
        return waitFor(count + " rows", () -> rows.getAdapter().getCount() == count ? rows : null);
    }

    @Test
    public void userTariffIsCreatedViewedEditedAndDeleted() throws Exception {
        signIn();
        click(app.findViewById(R.id.menu_llOptions));
        click(opened(SettingActivity.class).findViewById(R.id.ssm_rlTaximeterTariffs));
        Intent listIntent = waitFor("the list", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ActivityController<TariffsEditorMainActivity> list = Robolectric.buildActivity(TariffsEditorMainActivity.class, listIntent).setup();
        ListView lv = rows(list, 0);
        assertEquals(View.VISIBLE, lv.getEmptyView().getVisibility());
        assertEquals(app.getString(R.string.YouDontHaveTariffs), ((TextView) lv.getEmptyView()).getText().toString());

        click(list.get().findViewById(R.id.stem_btnAddTariff));
        TariffsEditorRedactorActivity create = opened(TariffsEditorRedactorActivity.class);
        type(create.findViewById(R.id.stee_etTariffName), "City");
        type(create.findViewById(R.id.stee_etIncludeMinute), "10");
        type(create.findViewById(R.id.stee_etIncludeKm), "5");
        type(create.findViewById(R.id.stee_etWaitingCost), "3");
        type(create.findViewById(R.id.stee_etPriceMinuteCost), "5");
        save(create, "150", "12.5");
        assertTrue(onScreen(), onScreen().contains(app.getString(R.string.IncorrectValue)));
        assertFalse(create.isFinishing());
        dialog().dismiss();
        save(create, "150", "20");
        assertTrue(create.isFinishing());

        lv = rows(list, 1);
        assertEquals("City" + app.getString(R.string.Created), lv.getAdapter().getItem(0));
        click(list.get().findViewById(R.id.stem_btnAddTariff));
        assertTrue(onScreen(), onScreen().contains(app.getString(R.string.msg_makeOnlyOneTariff)));
        dialog().dismiss();

        pick(lv, 0);
        TariffsEditorViewerActivity view = opened(TariffsEditorViewerActivity.class);
        String details = ((TextView) view.findViewById(R.id.stev_tvTariffViewer)).getText().toString();
        assertTrue(details, details.contains("150") && details.contains("20"));
        click(view.findViewById(R.id.stev_btnEdit));
        TariffsEditorRedactorActivity edit = opened(TariffsEditorRedactorActivity.class);
        assertEquals("150", ((EditText) edit.findViewById(R.id.stee_etMinCost)).getText().toString());
        assertEquals("3", ((EditText) edit.findViewById(R.id.stee_etWaitingCost)).getText().toString());
        save(edit, "200", "20");

        pick(rows(list, 1), 0);
        view = opened(TariffsEditorViewerActivity.class);
        details = ((TextView) view.findViewById(R.id.stev_tvTariffViewer)).getText().toString();
        assertTrue(details, details.contains("200") && !details.contains("150"));
        click(view.findViewById(R.id.stev_btnRemove));
        click(button(dialog().getWindow().getDecorView(), app.getString(R.string.Yes)));
        assertTrue(view.isFinishing());
        rows(list, 0);
    }
}
