/*
 * Tracks the finger's raw Y between move events and divides each step by OFFSET_RATIO. At the top
 * of the list that step changes the header's layout height; at the end it changes extra bottom
 * padding on the footer content. On release, the header starts a refresh past its natural height
 * and the footer starts loading past half that height; otherwise each springs back to zero.
 * setHeaderHeight and setFooterPull redraw the hint text and spinner from the busy flags.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import project.foxconndriver.com.cn.R;

/**
 * A ListView with a pull-to-refresh header and a load-more footer. Pulling the top of the list
 * down past the header's height and letting go calls onRefresh; pulling the end of the list up
 * and letting go, or tapping the footer, calls onLoadMore while loading more is enabled. Each
 * stays busy until stopRefresh or stopLoadMore.
 */
public class XListV extends ListView {
    /** The finger moves this many times as far as the header or footer grows. */
    private static final float OFFSET_RATIO = 1.8f;

    /**
     * -1 means no gesture is in progress; a move seen without a down starts from its own position,
     * so its first delta is zero.
     */
    private float mLastY = -1;
    private IXListViewListener mListener;

    private View mHeaderView;
    private TextView mHeaderHint;
    private ProgressBar mHeaderProgress;
    private int mHeaderHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private View mFooterContent;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;
    /**
     * mFooterPull is padding added on top of mFooterPadding, the footer content's own bottom
     * padding from its layout, which is always kept underneath.
     */
    private int mFooterPull;
    private int mFooterPadding;
    private int mLoadMoreDelta;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;

    public XListV(Context context) {
        super(context);
        init(context);
    }

    public XListV(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListV(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.xlistv_header_height);
        // Load-more needs only half the header's pull distance, e.g. 60px when the header height
        // is 120px.
        mLoadMoreDelta = mHeaderHeight / 2;

        mHeaderView = inflater.inflate(R.layout.xlistv_header, this, false);
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistv_header_hint);
        mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistv_header_progress);
        // Header and footer count in getCount, so the last adapter position is the footer row and
        // the first is the header.
        addHeaderView(mHeaderView, null, false);
        setHeaderHeight(0);

        View footer = inflater.inflate(R.layout.xlistv_footer, this, false);
        mFooterContent = footer.findViewById(R.id.xlistv_footer_content);
        mFooterHint = (TextView) footer.findViewById(R.id.xlistv_footer_hint);
        mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistv_footer_progress);
        mFooterPadding = mFooterContent.getPaddingBottom();
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
        mFooterContent.setVisibility(GONE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /** Turns pulling the header down on or off; off also ends a refresh in progress. */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            stopRefresh();
            setHeaderHeight(0);
        }
    }

    /** Shows or hides the load-more footer. */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // This also drops a load in progress without calling the listener, and clears any pull.
        mPullLoading = false;
        setFooterPull(0);
        mFooterContent.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterPull(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int headerHeight = mHeaderView.getLayoutParams().height;
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (headerHeight > 0 || deltaY > 0)) {
                    // A 90px drag down adds 50px of header. setSelection(0) holds the list at the
                    // top so the drag grows the header rather than scrolling, and dragging back up
                    // shrinks it while it is open.
                    setHeaderHeight((int) (headerHeight + deltaY / OFFSET_RATIO));
                    setSelection(0);
                } else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
                        && (mFooterPull > 0 || deltaY < 0)) {
                    // Pulling up gives a negative delta, so subtracting it grows the footer
                    // padding; e.g. a -90px drag adds 50px.
                    setFooterPull((int) (mFooterPull - deltaY / OFFSET_RATIO));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (!mPullRefreshing) {
                    // During a refresh the header keeps its full height; otherwise it opens only
                    // when pulled past its natural height and is closed in every other case.
                    if (mEnablePullRefresh && mHeaderView.getLayoutParams().height > mHeaderHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (!mPullLoading && mFooterPull > 0) {
                    // The choice is read before setFooterPull(0) clears the pull; with a 60px
                    // threshold, a 70px pull loads and a 50px pull only springs back.
                    boolean load = mFooterPull > mLoadMoreDelta;
                    setFooterPull(0);
                    if (load) {
                        startLoadMore();
                    }
                }
                break;
        }
        // The event still reaches ListView, so scrolling and item clicks carry on alongside the
        // pull.
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        mPullRefreshing = true;
        // The flag is set first so the header, at exactly its natural height, shows the loading
        // text and spinner.
        setHeaderHeight(mHeaderHeight);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Both the footer tap and the pull release come through here, so neither starts a second
        // load or starts one while loading more is off.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterPull(0);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    /** Shows this much of the header and the hint that fits the pull or the refresh. */
    private void setHeaderHeight(int height) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        // Upward drags can push the height negative, so it is clamped to zero; the ready hint
        // appears only once the header exceeds its natural height.
        params.height = Math.max(height, 0);
        mHeaderView.setLayoutParams(params);
        mHeaderProgress.setVisibility(mPullRefreshing ? VISIBLE : GONE);
        mHeaderHint.setText(mPullRefreshing ? R.string.xlistv_loading
                : params.height > mHeaderHeight ? R.string.xlistv_header_ready : R.string.xlistv_header_normal);
    }

    /** Lifts the footer by this much as the end of the list is pulled up. */
    private void setFooterPull(int pull) {
        mFooterPull = Math.max(pull, 0);
        mFooterContent.setPadding(mFooterContent.getPaddingLeft(), mFooterContent.getPaddingTop(),
                mFooterContent.getPaddingRight(), mFooterPadding + mFooterPull);
        mFooterProgress.setVisibility(mPullLoading ? VISIBLE : GONE);
        mFooterHint.setText(mPullLoading ? R.string.xlistv_loading
                : mFooterPull > mLoadMoreDelta ? R.string.xlistv_footer_ready : R.string.xlistv_footer_normal);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
