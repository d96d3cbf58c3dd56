/*
 * Dialog showing the driver's company info, company email, dispatcher phones and rating, all taken
 * from the MobileDriverRating stored on Driver. The constructor hides every section in initUi and
 * then requests fresh data from the server. If the stored data is already actual, it is drawn
 * straight away. When the callback brings a result, that result replaces the stored rating in both
 * this dialog and Driver, and updateDataInUi redraws. An exception or an empty result shows an
 * alert instead. A progress dialog covers the wait only when the stored data was not actual.
 */
package sedi.driverclient.dialogs;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.sedi.driver.blackcab.R;

import sedi.android.async.ProgressDialogHelper;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.transfer_object.MobileDriverRating;
import sedi.android.objects.Driver;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.ThemeSelector;
import sedi.android.utils.LogUtil;
import sedi.android.utils.MailSender;
import sedi.android.utils.PhoneDialer;

public class GroupInfoDialog extends AppCompatDialog {
    /**
     * Kept for resource, color and drawable lookups and for the mail intent.
     */
    private final Context mContext;

    private MobileDriverRating mDriverGroupInfo;
    private LinearLayout llDispPhonesLayout;
    private LinearLayout llEmailLayout;

    /**
     * Theme text size and color, read once in the constructor and applied to each dynamically
     * styled text view.
     */
    private int mTextSize;
    private int mTextColor;

    private TextView tvCompanyInfo;
    private TextView tvRating;

    public GroupInfoDialog(Context context) {
        super(context);
        this.mContext = context;
        setContentView(R.layout.fragment_group_info);
        WindowManager.LayoutParams wmP = getWindow().getAttributes();
        wmP.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wmP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(wmP);

        mTextSize = ThemeSelector.GetTextSize();
        mTextColor = ThemeSelector.GetTextColor();

        // The stored copy is shown first and may be replaced by the server result.
        mDriverGroupInfo = Driver.getInstance().getDriverRating();

        // Must run before updateDataInUi, which uses the view fields filled here.
        initUi();

        updateDriverRating();
        // Stale data is not drawn; the sections stay hidden until the callback delivers a result.
        if (mDriverGroupInfo.isActual())
            updateDataInUi();
    }

    private void initUi() {
        findViewById(R.id.llBackground).setBackgroundColor(ThemeSelector.GetBackgroundColor());

        tvCompanyInfo = (TextView) findViewById(R.id.tvCompanyInfo);
        // Each section starts hidden, and updateDataInUi reveals only the ones that have data.
        tvCompanyInfo.setVisibility(View.GONE);

        tvRating = (TextView) findViewById(R.id.tvDriverRating);
        tvRating.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.tvManagerPhoneCaption)).setTextSize(mTextSize);
        ((TextView) findViewById(R.id.tvManagerPhoneCaption)).setTextColor(mTextColor);

        ((TextView) findViewById(R.id.tvDispPhoneCaption)).setTextSize(mTextSize);
        ((TextView) findViewById(R.id.tvDispPhoneCaption)).setTextColor(mTextColor);

        llEmailLayout = (LinearLayout) findViewById(R.id.llLayout_1);
        llEmailLayout.setVisibility(View.GONE);

        llDispPhonesLayout = (LinearLayout) findViewById(R.id.llLayout_2);
        llDispPhonesLayout.setVisibility(View.GONE);

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void updateDataInUi() {
        String companyInfo = mDriverGroupInfo.getCompanyInfo(getContext());
        if (!TextUtils.isEmpty(companyInfo)) {
            tvCompanyInfo.setText(companyInfo);
            tvCompanyInfo.setTextColor(mTextColor);
            tvCompanyInfo.setTextSize(mTextSize);
            tvCompanyInfo.setVisibility(View.VISIBLE);
        }
        // Visibility is recomputed from the current value on each redraw, so a refresh that
        // returns empty company info hides the view again.
        tvCompanyInfo.setVisibility(TextUtils.isEmpty(companyInfo) ? View.GONE : View.VISIBLE);

        if (!TextUtils.isEmpty(mDriverGroupInfo.getCompanyEmail())) {
            updateEmailView(mDriverGroupInfo.getCompanyEmail());
            llEmailLayout.setVisibility(View.VISIBLE);
        }

        if (mDriverGroupInfo.getDriverRating() != null) {
            // For example, a mark of 4.56 with 12 marks becomes "<YourRating_> 4.6 (12 <Voices>)",
            // because %.1f rounds to one decimal place.
            final String rating = String.format("%s %.1f (%d %s)",
                    mContext.getString(R.string.YourRating_),
                    mDriverGroupInfo.getDriverRating().getMark(),
                    mDriverGroupInfo.getDriverRating().getMarkCount(),
                    mContext.getString(R.string.Voices));
            tvRating.setText(rating);
            tvRating.setTextColor(mTextColor);
            tvRating.setTextSize(mTextSize);
        }
        // Hidden both when there is no rating object and when the mark is exactly 0, for example a
        // driver who has no marks yet.
        tvRating.setVisibility(mDriverGroupInfo.getDriverRating() == null
                || mDriverGroupInfo.getDriverRating().getMark() == 0 ? View.GONE : View.VISIBLE);

        // The phones array is dereferenced directly, so it must not be null; an empty array hides
        // the section.
        final String[] phones = mDriverGroupInfo.getDispatcherPhones();
        if (phones.length > 0)
            updateDispatcherPhonesView(phones);
        llDispPhonesLayout.setVisibility(phones.length > 0 ? View.VISIBLE : View.GONE);
    }

    private void updateEmailView(final String email) {
        ((LinearLayout) findViewById(R.id.llLayout_1_1)).removeAllViewsInLayout();
        final View v = getLayoutInflater().inflate(R.layout.list_imgbutton_list_view_element, null);
        TextView textView = (TextView) v.findViewById(R.id.tvListViewElement);
        textView.setText(email);
        // Row text is drawn 5 units larger than the theme size.
        textView.setTextSize(mTextSize + 5);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
        textView.setGravity(Gravity.RIGHT);
        ImageButton imageButton = (ImageButton) v.findViewById(R.id.ibtnListView);
        imageButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_mail));
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is read from the field at click time, so a refreshed value is the one
                // used.
                MailSender.send(mContext, mDriverGroupInfo.getCompanyEmail(), "");
            }
        });
        ((LinearLayout) findViewById(R.id.llLayout_1_1)).addView(v);
    }

    private void updateDispatcherPhonesView(final String[] phones) {
        ((LinearLayout) findViewById(R.id.llLayout_2_1)).removeAllViewsInLayout();
        for (final String s : phones) {
            final View v = getLayoutInflater().inflate(R.layout.list_imgbutton_list_view_element, null);
            TextView textView = (TextView) v.findViewById(R.id.tvListViewElement);
            ImageButton imageButton = (ImageButton) v.findViewById(R.id.ibtnListView);
            textView.setText(s);
            textView.setTextSize(mTextSize + 5);
            textView.setTextColor(mTextColor);
            textView.setGravity(Gravity.RIGHT);
            imageButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_phone));
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row's button dials the number captured for that row.
                    PhoneDialer.GetInstance().callToNumber(s);
                }
            });
            ((LinearLayout) findViewById(R.id.llLayout_2_1)).addView(v);
        }
    }

    private void updateDriverRating() {
        // The progress dialog appears only when the stored data is stale, and the callback tests
        // the same condition to hide it.
        if (!mDriverGroupInfo.isActual())
            ProgressDialogHelper.show(mContext, "Загрузка", false);

        final IRemoteCallback<MobileDriverRating> callback = new IRemoteCallback<MobileDriverRating>() {
            @Override
            public void Callback(final Exception ex, final MobileDriverRating result) throws Exception {
                // The progress dialog is hidden before any alert is shown, so the alert is not
                // left underneath it.
                if (!mDriverGroupInfo.isActual())
                    ProgressDialogHelper.hide();
                if (ex != null) {
                    AlertMessage.show(getContext(), ex.getMessage());
                } else if (result == null) {
                    AlertMessage.show(getContext(), "Сервер не вернул данных по Вашему запросу");
                } else {
                    // Storing the result on Driver lets the next opening of this dialog draw it
                    // immediately if it is actual.
                    mDriverGroupInfo = result;
                    Driver.getInstance().setDriverRating(result);
                    updateDataInUi();
                }
            }
        };
        // An exception thrown while issuing the request is only logged; nothing is shown to the
        // user.
        try {
            ServerProxy.GetInstance().GetDriverCompanyInfo(callback);
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }
}
