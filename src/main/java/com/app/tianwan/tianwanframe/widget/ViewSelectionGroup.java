/*
 * Keeps a list of views and their selected flags, and tracks the chosen position in mSelection;
 * choosing a view through these methods deselects the others. addView routes every view's click to
 * setSelection(View), so taps drive the group, and setSelection(int) does the same by position.
 * The setSelection methods report each change to an OnSelectionChangeListener, while the
 * changeSelection methods make the same change without a callback. With none-selection enabled,
 * choosing the view that is already selected clears it and leaves mSelection at -1.
 */
package com.app.tianwan.tianwanframe.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewSelectionGroup {

    private List<View> mViews = new ArrayList<>();
    /**
     * When true, choosing the selected view again deselects it, and addView stops preselecting the
     * default index; set it before adding views for the second effect to apply.
     */
    private boolean enableNoneSelection = false;
    private OnSelectionChangeListener mListener;
    /**
     * Index of the selected view, or -1 when none; addView sets it just before the view is stored
     * at that index.
     */
    private int mSelection = -1;
    /**
     * Position that addView preselects when the view count reaches it; with 0, the first view
     * added starts selected.
     */
    private int mDefaultSelection = 0;


    public ViewSelectionGroup setEnableNoneSelection(boolean enableNoneSelection) {
        this.enableNoneSelection = enableNoneSelection;
        return this;
    }

    /**
     * Selects an already added view without notifying the listener; for an index past the end,
     * the view added at that index is preselected.
     */
    public ViewSelectionGroup setDefaultSelection(int defaultSelection) {
        mDefaultSelection = defaultSelection;
        if (mViews.size() > defaultSelection)
            changeSelection(mViews.get(defaultSelection));
        return this;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * Works from the view's own selected flag: with none-selection on, a selected view is cleared
     * and reported as (null, -1, v, its index); otherwise an unselected view becomes the selected
     * one. With none-selection off, clicking an already selected view changes nothing and sends no
     * callback.
     */
    public void setSelection(View v) {
        View select = null;
        View unselect = null;
        if (enableNoneSelection && v.isSelected()) {
            v.setSelected(false);
            mSelection = -1;
            unselect = v;
            if (mListener != null)
                mListener.onSelectionChange(select, -1, unselect, mViews.indexOf(unselect));
        } else if (!v.isSelected()) {
            for (View view : mViews) {
                if (view != v && view.isSelected()) {
                    view.setSelected(false);
                    unselect = view;
                }
            }
            // exclusive select to 'v'
            v.setSelected(true);
            mSelection = mViews.indexOf(v);
            select = v;
            if (mListener != null)
                mListener.onSelectionChange(select, mViews.indexOf(select), unselect,
                        mViews.indexOf(unselect));
        }

    }

    /**
     * select to index item
     *
     * @param index
     */
    public void setSelection(int index) {
        // Deselects the current item through mSelection rather than by scanning the views; the
        // listener gets the previous index as unselectIndex because mSelection changes only after
        // the callback, e.g. from 1 to 3 it reports (v3, 3, v1, 1).
        if (index < 0 || index >= mViews.size())
            throw new IllegalArgumentException("index out of group range: 0-"
                    + mViews.size());

        // exclusive select to index item
        View vSelect;
        View vUnselect = null;
        if (mSelection >= 0) {
            vUnselect = mViews.get(mSelection);
            vUnselect.setSelected(false);
        }
        vSelect = mViews.get(index);
        // Repeating the selected index with none-selection on reports (null, -1, view, index);
        // with it off, the same view is deselected, selected again and reported as both.
        if (enableNoneSelection && index == mSelection) {
            vSelect.setSelected(false);
            mSelection = -1;
            if (mListener != null)
                mListener.onSelectionChange(null, mSelection, vSelect, index);
        } else {
            vSelect.setSelected(true);
            if (mListener != null)
                mListener.onSelectionChange(vSelect, index, vUnselect, mSelection);
            mSelection = index;
        }
    }

    public void addView(View view) {
        // The check runs before the add, so size() is the index this view will receive; the
        // preselection sends no callback.
        if (mViews.size() == mDefaultSelection && !enableNoneSelection) {
            view.setSelected(true);
            mSelection = mDefaultSelection;
        }
        mViews.add(view);
        // Each click goes back through setSelection(View), so taps notify the listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelection(v);
            }
        });
    }

    /**
     * Only forgets the views; their selected flags and click listeners stay as they were.
     */
    public void clear() {
        mViews.clear();
        mSelection = -1;
    }

    public int getCount() {
        return mViews.size();
    }


    public boolean isEmpty() {
        return mViews.isEmpty();
    }

    /**
     * Same state change as setSelection(View) but with no listener call; setDefaultSelection uses
     * it for that reason.
     */
    public void changeSelection(View v) {
        if (enableNoneSelection && v.isSelected()) {
            v.setSelected(false);
            mSelection = -1;
        } else if (!v.isSelected()) {
            for (View view : mViews) {
                if (view != v && view.isSelected()) {
                    view.setSelected(false);

                }
            }
            // exclusive select to 'v'
            v.setSelected(true);
            mSelection = mViews.indexOf(v);
        }

    }

    /**
     * Same rules and range check as setSelection(int), without notifying the listener.
     */
    public void changeSelection(int index) {
        if (index < 0 || index >= mViews.size())
            throw new IllegalArgumentException("index out of group range: 0-"
                    + mViews.size());

        // exclusive select to index item
        View vSelect;
        if (mSelection >= 0) {
            mViews.get(mSelection).setSelected(false);
        }
        vSelect = mViews.get(index);
        if (enableNoneSelection && index == mSelection) {
            vSelect.setSelected(false);
            mSelection = -1;
        } else {
            vSelect.setSelected(true);
            mSelection = index;
        }

    }



    /**
     * @return -1:no Selection not -1:Selection
     */
    public int getSelection() {
        return mSelection;
    }


    /**
     * Gets the newly selected view and index and the view that lost selection with its index; a
     * null view is paired with -1.
     */
    public interface OnSelectionChangeListener {
        void onSelectionChange(View selectView, int selectIndex,
                               View unselectView, int unselectIndex);
    }

}
