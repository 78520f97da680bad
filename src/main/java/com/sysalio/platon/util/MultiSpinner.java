/*
 * A Spinner that opens a multi-choice dialog instead of its dropdown and keeps one checked flag
 * per item in a parallel array. setItems must be called before the spinner is shown or read.
 * Ticking an item only updates the array. The OK button cancels the dialog, and onCancel writes
 * the joined titles of the checked items, or the title when none are checked, into a one-entry
 * adapter and notifies the listener.
 */
package com.sysalio.platon.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.sysalio.platon.R;

import java.util.ArrayList;
import java.util.List;

public class MultiSpinner extends Spinner implements
        DialogInterface.OnCancelListener, DialogInterface.OnMultiChoiceClickListener {

    private List<String> items;
    private List<String> values;
    private boolean[] checked;
    private String title;
    private SelectionListener listener;


    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setItems(List<String> items, List<String> values, String title, SelectionListener listener) {
        this.items = items;
        this.values = values;
        this.title = title;
        this.listener = listener;
        // Clears all checks; values is read at every index of items, so it needs at least as many
        // entries.
        this.checked = new boolean[items.size()];
    }



    public String[] getItems() { // Basliklar dondurulur
        String[] titles = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            titles[i] = items.get(i); // Basliklar dizisi turune donusturulur (String[])
        }
        return titles; // Basliklar donder
    }
    /**
     * Returns the values at checked indices, or every value when none is checked, e.g. values [a,
     * b, c] with only index 1 checked gives [b], and with nothing checked gives [a, b, c].
     */
    public String[] getSelectedSubeler() {
        List<String> atanacakSubeler = new ArrayList<>(0);
        for (int i = 0; i < items.size(); i++) {
            if(checked[i])
                atanacakSubeler.add(values.get(i));
        }
        if(atanacakSubeler.size() == 0) // Eğer secili alt bir sube yoksa tum subeler  secilmis gibi davranilir
            return values.toArray(new String[values.size()]);
        String[] subeler = new String[atanacakSubeler.size()];
        for (int i = 0; i < atanacakSubeler.size(); i++)
            subeler[i] = atanacakSubeler.get(i);
        return subeler;
    }
    // Butona basilinca gerceklesen olay
    @Override
    public void onCancel(DialogInterface dialog) {
        // refresh text on spinner
        StringBuffer spinnerBuffer = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            if (checked[i] == true) {
                spinnerBuffer.append(items.get(i));
                spinnerBuffer.append(", ");
            }
        }
        String spinnerText = spinnerBuffer.toString();
        // Longer than 2 means at least one title plus a trailing ", ", which is cut off, so "X, Y,
        // " becomes "X, Y".
        if (spinnerText.length() > 2)
            spinnerText = spinnerText
                    .substring(0, spinnerText.length() - 2);
        else
            spinnerText = title;

        // A fresh one-entry adapter makes the closed spinner show the summary text.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getContext(),
                R.layout.textview_for_spinner,
                new String[] { spinnerText });
        setAdapter(adapter);
        // With no items the listener is not called.
        if(checked.length > 0)
            listener.onSelectionChanged(checked);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            checked[which] = true;
        }
        else {
            checked[which] = false;
        }
    }

    @Override
    public boolean performClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        System.out.println("1");
        builder.setTitle(title);
        System.out.println("2");
        // The current checked array seeds the dialog, so earlier choices show as ticked when it
        // opens again.
        builder.setMultiChoiceItems(items
                        .toArray(new CharSequence[items.size()]), checked,
                this);
        System.out.println("3");
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling instead of dismissing routes OK through onCancel, the one
                        // place that updates the text and the listener.
                        dialog.cancel();
                    }
                });
        System.out.println("4");
        builder.setOnCancelListener(this);
        System.out.println("5");
        builder.show();
        System.out.println("6");
        // super.performClick is never called, so the Spinner's own popup does not open.
        return true;
    }

    // bir secim yapildiginda
    public void setSelected(int index) {
        // Checks one item from code, notifies the listener, then reuses onCancel with a null
        // dialog, which it never reads, to refresh the text; the listener is therefore called
        // twice.
        checked[index] = true;
        listener.onSelectionChanged(checked);
        onCancel(null);
    }


    /**
     * Receives the live checked array itself, so later ticks also change what a listener keeps.
     */
    public interface SelectionListener {
        void onSelectionChanged(boolean[] selected);
    }
}
