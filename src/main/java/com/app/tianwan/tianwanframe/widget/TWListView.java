/*
 * A ListView with only the two standard constructors, plus an empty abstract BaseAdapter nested as
 * a common base type for adapters.
 */
package com.app.tianwan.tianwanframe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class TWListView extends ListView {

    public TWListView(Context context) {
        super(context);
    }

    public TWListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Base of the library's list adapters.
     */
    public static abstract class TWListAdapter extends BaseAdapter {
    }
}
