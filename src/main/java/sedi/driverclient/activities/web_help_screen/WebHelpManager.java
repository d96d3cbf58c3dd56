/*
 * Static helpers that open WebHelpActivity on a chosen help page. Each public method reads a page
 * URL from string resources and hands it to GetActivity. GetActivity puts the URL in the "url"
 * extra and starts the activity in a new task.
 */
package sedi.driverclient.activities.web_help_screen;

import android.content.Context;
import android.content.Intent;

import ru.sedi.driver.blackcab.R;

public class WebHelpManager {

    /**
     * Must equal the extra name WebHelpActivity reads.
     */
    private static String key = "url";

    public static void GetHelpMainPage(Context context) {
        String url = context.getString(R.string.WebHelp_MainPage);
        GetActivity(context, url);
    }

    public static void GetHelpSubscription(Context context) {
        String url = context.getString(R.string.WebHelp_SubsPage);
        GetActivity(context, url);
    }

    private static void GetActivity(Context context, String url) {
        Intent helpActivityIntent = new Intent(context, WebHelpActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this activity.
        helpActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        helpActivityIntent.putExtra(key, url);
        context.startActivity(helpActivityIntent);

    }

    public static void GetPartnerProgramHelp(Context context) {
        String url = context.getString(R.string.WebHelp_MainPage);
        GetActivity(context, url);
    }
}
