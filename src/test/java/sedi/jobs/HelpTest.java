package sedi.jobs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.GroupingActivity.GroupingActivity;
import sedi.driverclient.activities.informationActivity.InformationActivity;
import sedi.driverclient.activities.web_help_screen.WebHelpActivity;
import sedi.driverclient.dialogs.GroupInfoDialog;
import stubs.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help page: information with the masked key and the update check, web help, company information. */
public class HelpTest extends AppTestBase {
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void informationUpdateCheckWebHelpAndCompanyInfo() throws Exception {
        String store = "http://127.0.0.1:" + StandInServers.webPort() + "/store/apps/details?id=";
        Prefs.setValue("UPDATE_CHECK_URL", store);
        signIn();
        server.setBalance(1, 150, 50);
        waitFor("the balance", () -> sedi.android.objects.Driver.getInstance().getCredit() == 50);

        click(app.findViewById(R.id.menu_llHelp));
        GroupingActivity help = StartedScreens.next(GroupingActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null); // no active network while the screen opens
        click(help.findViewById(R.id.hf_btnInformation));
        InformationActivity info = StartedScreens.next(InformationActivity.class);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertFalse(text(info, R.id.si_tvAppVersion), text(info, R.id.si_tvAppVersion).contains("null"));
        String key = SeDiDriverClient.Instance.getLicence(1);
        String shown = text(info, R.id.si_tvUserKey);
        assertTrue(shown, shown.contains(key.substring(0, 10) + "**********"));
        assertFalse(shown, shown.contains(key.substring(10, 20)));
        assertTrue(text(info, R.id.si_tvBalance).endsWith("150.00 / 50.00"));
        assertTrue(text(info, R.id.si_tvServerName).endsWith("127.0.0.1"));

        click(info.findViewById(R.id.si_btnCheckUpdate));
        waitFor("up to date", () -> "Установлена последняя версия программы".equals(ShadowToast.getTextOfLatestToast()));
        server.publishApp(info.getPackageName(), "1.1");
        click(info.findViewById(R.id.si_btnCheckUpdate));
        waitFor("the update offer", () -> onScreen().contains("1.1"));
        click(dialog().findViewById(android.R.id.button1));
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(store + info.getPackageName(), update.getDataString());

        click(help.findViewById(R.id.hf_btnWebHelp));
        WebHelpActivity web = StartedScreens.next(WebHelpActivity.class);
        assertEquals(web.getString(R.string.WebHelp_MainPage),
                shadowOf((android.webkit.WebView) web.findViewById(R.id.wh_wvHelpBrowserView)).getLastLoadedUrl());
        // a link that no installed app opens is ignored
        android.webkit.WebView page = (android.webkit.WebView) web.findViewById(R.id.wh_wvHelpBrowserView);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:123"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        click(help.findViewById(R.id.hf_btnCompanyInfo));
        Dialog company = waitFor("the company info", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof GroupInfoDialog && d.isShowing() && d.findViewById(R.id.tvCompanyInfo).getVisibility() == View.VISIBLE)
                    return d;
            return null;
        });
        assertTrue(((TextView) company.findViewById(R.id.tvCompanyInfo)).getText().toString().contains("Stand-in Taxi"));
        assertEquals(2, ((LinearLayout) company.findViewById(R.id.llLayout_2_1)).getChildCount());
    }
}
