package sedi;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Shows a message in place of a list while the list has no rows. The message view stands beside
 * the list in its parent and is the list's empty view, so the list switches between the two.
 */
public class EmptyLayout {

    private final ListView mListView;
    private final TextView mErrorView;

    public EmptyLayout(Context context, ListView listView) {
        mListView = listView;
        // A screen that builds this on every reload reuses the message view added the first time.
        if (listView.getEmptyView() instanceof TextView) {
            mErrorView = (TextView) listView.getEmptyView();
        } else {
            mErrorView = new TextView(context);
            mErrorView.setGravity(Gravity.CENTER);
            mErrorView.setVisibility(View.GONE);
            ViewGroup parent = (ViewGroup) listView.getParent();
            parent.addView(mErrorView, parent.indexOfChild(listView) + 1, listView.getLayoutParams());
        }
    }

    public void setErrorMessage(String message) {
        mErrorView.setText(message);
    }

    public void showError() {
        mListView.setEmptyView(mErrorView);
    }
}
