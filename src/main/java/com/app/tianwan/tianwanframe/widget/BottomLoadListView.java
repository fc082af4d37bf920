package com.app.tianwan.tianwanframe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.tianwan.app.tianwanframe.R;

/**底部可加载更多的列表控件*/
public class BottomLoadListView extends ListView {

    /**
     * Interface definition
     */
    public interface ScrollHandler {
        /**
         * Called from the scroll listener, the footer click listeners and loadComplete. The list
         * keeps no flag for a load already in progress.
         */
        void loadData();
    }

    private static final int DEFAULT_FOOTER_HEIGHT = 64;
    private static final String DEFAULT_HINT_LOADING = "加载中...";
    private static final String DEFAULT_HINT_CLICK_TO_LOAD = "点击加载更多";
    private static final String DEFAULT_HINT_REACH_END = "没有更多数据";
    private static final String DEFAULT_HINT_ERROR = "加载出错，请点击重试";

    /**
     * Load trigger modes
     */
    public static final int LOAD_TRIGGER_BY_SHOW = 0x0000;
    /**
     * Click mode is the default set in initViews.
     */
    public static final int LOAD_TRIGGER_BY_CLICK = 0x0001;

    /**
     * UI Views
     */
    private View mFooter;
    private TextView mHint;

    /**
     * Scroll handler
     */
    private ScrollHandler mScrollHandler;

    /**
     * Footer height and hint texts
     */
    private int mFooterHeight;
    private String mHintClickToLoad;
    private String mHintLoading;
    private String mHintReachEnd;
    private String mHintError;

    /**
     * Utils
     */
    private int mLastItem;//最后一个item
    private boolean hasReachEnd;//是否已没有更多数据
    private int mLoadTriggerMode;
    private boolean isBottomLoadable;

    /**
     * Constructor
     *
     * @param context The context object.
     */
    public BottomLoadListView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Constructor
     *
     * @param context The context object.
     * @param attrs   The AttributeSet object.
     */
    public BottomLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Constructor
     *
     * @param context  The context object.
     * @param attrs    The AttributeSet object.
     * @param defStyle The default style.
     */
    public BottomLoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Initialize views.
     */
    private void initViews() {
        hasReachEnd = false;
        isBottomLoadable = true;
        // Inflated with this list as parent only for layout params. addFooterView attaches it, so
        // getCount() includes the footer row.
        mFooter = LayoutInflater.from(getContext()).inflate(R.layout.list_footer_view, this, false);

        mHint = (TextView) mFooter.findViewById(R.id.list_footer_hint);
        addFooterView(mFooter);

        mHintLoading = DEFAULT_HINT_LOADING;
        mHintClickToLoad = DEFAULT_HINT_CLICK_TO_LOAD;
        mHintReachEnd = DEFAULT_HINT_REACH_END;
        mHintError = DEFAULT_HINT_ERROR;
        mLoadTriggerMode = LOAD_TRIGGER_BY_CLICK;

        // Set footer height
        final float scale = getContext().getResources().getDisplayMetrics().density;
        mFooterHeight = (int) (DEFAULT_FOOTER_HEIGHT * scale + 0.5f);
        mFooter.getLayoutParams().height = mFooterHeight;

        // Set scroll handler
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only once scrolling has settled with the last row in view. getCount()
                // includes the footer, so count - 1 is the footer's position.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (hasReachEnd) {/*已到末尾, 显示没有更多数据*/
                        mHint.setText(mHintReachEnd);
                        if (mLoadTriggerMode == LOAD_TRIGGER_BY_CLICK) {/*设置模式: 点击加载*/
                            // Dropping the listener stops taps on the end hint from loading again.
                            mFooter.setOnClickListener(null);
                        }
                    } else {
                        if (mLoadTriggerMode == LOAD_TRIGGER_BY_SHOW) {/*拖动到底部才加载*/
                            if (isBottomLoadable && mScrollHandler != null) {
                                mScrollHandler.loadData();/*触发加载数据*/
                                startLoad();/*显示加载*/
                            } else if (mScrollHandler == null) {
                                // In show mode a missing handler throws here, so it must be set
                                // before the list can settle at its bottom. Disabled bottom
                                // loading just loads nothing.
                                throw new NullPointerException("mScrollHandler not set");
                            }
                        } else if (mLoadTriggerMode == LOAD_TRIGGER_BY_CLICK) {/*点击加载模式*/
                        	waitForClick();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Show loading hint.
     */
    protected void startLoad() {
        mHint.setText(mHintLoading);
        // Re-applying the current mode resets the footer listener. In click mode a tap while
        // loading calls loadData again; in show mode taps do nothing.
        setLoadTriggerMode(mLoadTriggerMode);
    }

    /**
     * Wait for user to click.
     */
    protected void waitForClick() {
        mHint.setText(mHintClickToLoad);
        mFooter.setOnClickListener(mClickToLoadListener);
    }

    /**
     * 正在刷新还是等待点击, 这个用于apater更新数据后, 重新判断重新显示刷新还是等待点击<br/>
     * 例如: 在onPostExecute中
     */
    public void loadComplete() {
        // If the footer is still on screen after new data, for example because the page did not
        // fill the list, show mode requests the next page at once without changing the hint. This
        // repeats until the rows overflow the screen or reachEnd(true) is called.
        if (getLastVisiblePosition() == getCount() - 1) {
            if (hasReachEnd) {
                mHint.setText(mHintReachEnd);
                if (mLoadTriggerMode == BottomLoadListView.LOAD_TRIGGER_BY_CLICK) {
                    mFooter.setOnClickListener(null);
                }
            } else {
                if (mLoadTriggerMode == LOAD_TRIGGER_BY_CLICK) {
                    waitForClick();
                } else {//自动触发load(滚动至底部)
                    if (isBottomLoadable && mScrollHandler != null) {
                        mScrollHandler.loadData();
                    } else if (mScrollHandler == null) {
                        throw new NullPointerException("mScrollHandler not set");
                    }
                }
            }
        }
    }

    /**
     * 设置到达最尾部
     */
    public void reachEnd(boolean reachEnd) {
        // Passing false only clears the flag. The hint keeps its text until the next idle scroll
        // or loadComplete.
        hasReachEnd = reachEnd;

        if (reachEnd) {
            mHint.setText(mHintReachEnd);
            if (mLoadTriggerMode == LOAD_TRIGGER_BY_CLICK) {
                mFooter.setOnClickListener(null);//点击加载模式
            }
        }
    }

    /**
     * Click and reload, this method is called when error occurs.
     */
    public void onError() {
        mHint.setText(mHintError);
        // Leaves the list in click mode; setLoadTriggerMode(LOAD_TRIGGER_BY_SHOW) is needed to
        // return to loading on show.
        setLoadTriggerMode(LOAD_TRIGGER_BY_CLICK);
    }

    /**
     * 设置加载条的高度，可以根据不同的布局空间大小，进行设置
     *
     * @param footerHeight 单位dp
     */
    public void setFooterHeight(int footerHeight) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        mFooterHeight = (int) (footerHeight * scale + 0.5f);
        mFooter.getLayoutParams().height = mFooterHeight;
        mFooter.requestLayout();
    }

    /**
     * Make loading component able to trigger load
     */
    public void enableBottomLoad() {
        isBottomLoadable = true;
        if (getFooterViewsCount() == 0) {
            addFooterView(mFooter);
        }
    }

    /**
     * Make loading component disable to trigger load
     */
    public void disableBottomLoad() {
        isBottomLoadable = false;
        removeFooterView(mFooter);
    }

    /**
     * Set progress hint text.
     *
     * @param hintLoading The text indicating loading.
     */
    public void setHintLoading(String hintLoading) {
        mHintLoading = hintLoading;
    }

    /**
     * Set click to load hint text.
     *
     * @param hintClickToLoad The text for clicking to load.
     */
    public void setHintClickToLoad(String hintClickToLoad) {
        mHintClickToLoad = hintClickToLoad;
    }

    /**
     * Set reached end hint text.
     *
     * @param hintReachEnd The text indicating having reached end.
     */
    public void setHintReachEnd(String hintReachEnd) {
        mHintReachEnd = hintReachEnd;
    }

    /**
     * Set error hint text.
     *
     * @param hintError The text for error occurred.
     */
    public void setHintError(String hintError) {
        mHintError = hintError;
    }

    /**
     * Set loading trigger mode
     *
     * @see #LOAD_TRIGGER_BY_SHOW
     * @see #LOAD_TRIGGER_BY_CLICK
     */
    public void setLoadTriggerMode(int triggerMode) {
        mLoadTriggerMode = triggerMode;
        if (mLoadTriggerMode == LOAD_TRIGGER_BY_CLICK) {
            // Replaces any mClickToLoadListener set by waitForClick. Unlike that listener, this
            // one also requires bottom loading to be enabled.
            mFooter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {//再次请求数据, 加载更多
                    if (mScrollHandler != null && isBottomLoadable) {
                        mScrollHandler.loadData();
                        startLoad();
                    } else {
                        throw new NullPointerException("mScrollHandler not set");
                    }
                }
            });
        } else {
            mFooter.setOnClickListener(null);
        }
    }

    /**
     * Set scroll handler
     *
     * @param handler
     */
    public void setScrollHandler(ScrollHandler handler) {
        this.mScrollHandler = handler;
    }

    /**
     * Click to load listener.
     */
    private OnClickListener mClickToLoadListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mScrollHandler != null) {
                mScrollHandler.loadData();
                startLoad();
            } else {
                throw new NullPointerException("mScrollHandler not set");
            }
        }
    };
}
