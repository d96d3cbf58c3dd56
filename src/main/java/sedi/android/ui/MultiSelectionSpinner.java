package sedi.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner that lets the user tick several items in a dialog and shows the ticked ones, joined by
 * commas, as its one line.
 */
public class MultiSelectionSpinner extends Spinner {

    private String[] mItems = new String[0];
    private boolean[] mSelection = new boolean[0];

    public MultiSelectionSpinner(Context context) {
        super(context);
    }

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(String[] items) {
        mItems = items;
        mSelection = new boolean[items.length];
        refreshText();
    }

    /** Indices of the ticked items, in ascending order. */
    public List<Integer> getSelectedIndicies() {
        List<Integer> selected = new ArrayList<>();
        for (int i = 0; i < mSelection.length; i++)
            if (mSelection[i])
                selected.add(i);
        return selected;
    }

    @Override
    public boolean performClick() {
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(mItems, mSelection, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        mSelection[which] = isChecked;
                        refreshText();
                    }
                })
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }

    private void refreshText() {
        List<String> names = new ArrayList<>();
        for (int i : getSelectedIndicies())
            names.add(mItems[i]);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                new String[] {TextUtils.join(", ", names)});
        setAdapter(adapter);
    }
}
