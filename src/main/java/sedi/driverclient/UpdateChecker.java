package sedi.driverclient;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.sedi.driver.blackcab.R;

import sedi.android.async.AsyncAction;
import sedi.android.async.IActionFeedback;
import sedi.android.async.IFunc;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.UserChoiseListener;
import sedi.android.utils.LogUtil;
import sedi.configuration.Prefs;

/**
 * Looks up the app's version on its store page in the background and offers the store when that
 * version is newer than the installed one. The automatic check runs at most once a day (pref
 * NEXT_UPDATE_TIME); one asked for with showMessage(true) always runs and also reports an
 * up-to-date app or a failed check. The store page is the pref UPDATE_CHECK_URL (or, unset, the
 * string update_check_url) followed by the package name.
 */
public class UpdateChecker {

    private static final long CHECK_INTERVAL_MS = 24 * 60 * 60 * 1000L;
    private static final Pattern VERSION_PATTERN = Pattern.compile("itemprop=\"softwareVersion\"[^>]*>\\s*([^<\\s]+)");

    private final Context mContext;
    private boolean mShowMessage = false;

    public UpdateChecker(Context context) {
        mContext = context;
    }

    public UpdateChecker showMessage(boolean showMessage) {
        mShowMessage = showMessage;
        return this;
    }

    public void start() {
        if (!mShowMessage && System.currentTimeMillis() < Prefs.getLong("NEXT_UPDATE_TIME"))
            return;
        AsyncAction.run(new IFunc<String>() {
            @Override
            public String Func() throws Exception {
                String version = getStoreVersion();
                Prefs.setValue("NEXT_UPDATE_TIME", System.currentTimeMillis() + CHECK_INTERVAL_MS);
                return version;
            }
        }, new IActionFeedback<String>() {
            @Override
            public void FeedbackUiThread(Exception actionException, String storeVersion) throws Exception {
                if (actionException != null) {
                    LogUtil.log(actionException);
                    if (mShowMessage)
                        ToastHelper.showLong(actionException.getMessage());
                    return;
                }
                String installed = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
                if (compareVersions(storeVersion, installed) > 0)
                    offerUpdate(storeVersion);
                else if (mShowMessage)
                    ToastHelper.showLong("Установлена последняя версия программы");
            }
        });
    }

    private String getStorePageUrl() {
        String baseUrl = Prefs.getString("UPDATE_CHECK_URL");
        if (TextUtils.isEmpty(baseUrl))
            baseUrl = mContext.getString(R.string.update_check_url);
        return baseUrl + mContext.getPackageName();
    }

    private String getStoreVersion() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(getStorePageUrl()).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new Exception("Update check failed: HTTP " + connection.getResponseCode());
            StringBuilder page = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null)
                page.append(line).append('\n');
            reader.close();
            Matcher matcher = VERSION_PATTERN.matcher(page);
            if (!matcher.find())
                throw new Exception("Update check failed: no version on the store page");
            return matcher.group(1);
        } finally {
            connection.disconnect();
        }
    }

    /** Compares the numbers in two version names in order, e.g. 3.10 is newer than 3.9. */
    private static int compareVersions(String a, String b) {
        String[] left = a.split("\\D+");
        String[] right = b.split("\\D+");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long l = i < left.length && !left[i].isEmpty() ? Long.parseLong(left[i]) : 0;
            long r = i < right.length && !right[i].isEmpty() ? Long.parseLong(right[i]) : 0;
            if (l != r)
                return l > r ? 1 : -1;
        }
        return 0;
    }

    private void offerUpdate(String storeVersion) {
        AlertMessage.show(mContext, String.format("Доступна новая версия %s. Обновить программу?", storeVersion),
                mContext.getString(R.string.Update), true, new UserChoiseListener() {
                    @Override
                    public void OnOkClick() {
                        super.OnOkClick();
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getStorePageUrl())));
                    }
                }, R.string.Update, R.string.Close);
    }
}
