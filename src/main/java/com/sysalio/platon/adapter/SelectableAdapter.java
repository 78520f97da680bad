package com.sysalio.platon.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps at most one selected position, because toggleSelection clears any earlier selection before
 * it marks a new one.
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final String TAG = "f";
    //Positions of the selected items
    private SparseBooleanArray selectedItems;

    public SelectableAdapter() {
        selectedItems = new SparseBooleanArray();
    }

    public void clearSelection() {
        // The positions are copied before the clear so that the rows that lose their selection can
        // still be redrawn.
        List<Integer> selection = getSelectedItems();
        selectedItems.clear();
        for (Integer i : selection) {
            notifyItemChanged(i);
        }
    }

    /**
     * Indicates the list of selected Items
     *
     * @return List of selected item positions
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items =
                new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    /**
     * Check if a Position is selected or not
     *
     * @param pos Position of the item
     * @return true or false according to the selection
     */
    public boolean isSelected(int pos) {
        return getSelectedItems().contains(pos);
    }

    public void toggleSelection(int pos) {

        // This snapshot of the old selection is taken before the clear in either branch, so the
        // old rows redraw without their highlight.
        List<Integer> selection = getSelectedItems();
        if (selectedItems.get(pos, false)) {
            selectedItems.clear();
            for (Integer i : selection) {
                notifyItemChanged(i);
            }

            selectedItems.delete(pos);
        } else {

            selectedItems.clear();
            for (Integer i : selection) {
                notifyItemChanged(i);
            }

            selectedItems.put(pos, true);
        }
        // The toggled row is redrawn in both branches, whether it was just selected or just
        // unselected.
        notifyItemChanged(pos);
    }
}
