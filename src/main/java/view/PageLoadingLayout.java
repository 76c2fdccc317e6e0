/*
 * Wraps a single content child and swaps it with loading, error, empty and no-network pages that
 * are inflated only when first shown. onFinishInflate takes the child, hides it unless
 * isFirstVisible is set, and adds one ViewStub per page. setPageState then sets the visibility of
 * the content and every stub; making a stub VISIBLE inflates it under its inflated id.
 * initAllViews then finds that page through LoadUtils by the same id, caches its widgets and
 * routes their clicks to the one shared listener. The image, text and button setters act only
 * after the matching page has been shown once, and setLoadingPage must come before LOADING is
 * first shown.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import project.foxconndriver.com.cn.R;

import util.LoadUtils;

public class PageLoadingLayout extends FrameLayout {
    public static final String TAG = "PageLoadingLayout_";
    private ViewStub mLoadingPage;
    private ViewStub mErrorPage;
    private ViewStub mEmptyPage;
    private ViewStub mNetworkPage;
    private ViewStub mDefinePage;

    private Context mContext;
    private View mContentPage;
    private View mLoadView;
    private View mErrorView;
    private View mEmptyView;
    private View mNetworkView;

    private ImageView mIvError;
    private ImageView mIvEmpty;
    private ImageView mIvNetwork;

    private TextView mErrorReloadBtn;
    private TextView mEmptyReloadBtn;
    private TextView mNoNetworkReloadBtn;

    private TextView mTvError;
    private TextView mTvEmpty;
    private TextView mTvNetwork;

    /**
     * State codes for setPageState: SUCCESS shows the content child, and each of the others shows
     * exactly one page.
     */
    public static final int SUCCESS = 0;
    public static final int EMPTY = 1;
    public static final int ERROR = 2;
    public static final int NO_NETWORK = 3;
    public static final int LOADING = 4;

    private OnLoadingBtnClickListener mOnLoadingBtnClickListener;//重新加载按钮监听接口
    /**
     * The last value given to setPageState; initAllViews switches on it.
     */
    private int state;
    private boolean isFirstVisibility = false;

    public PageLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PageLoadingLayoutStyle);
        // isFirstVisible decides whether the content child starts visible. By default it starts
        // hidden.
        isFirstVisibility = ta.getBoolean(R.styleable.PageLoadingLayoutStyle_isFirstVisible, false);
        ta.recycle();
    }

    public PageLoadingLayout(Context context) {
        this(context, null);
    }

    public PageLoadingLayout(Context context, AttributeSet attribute) {
        this(context, attribute, 0);

    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A layout with more than one child is rejected; the one child becomes the content page.
        if (getChildCount() > 1) {
            throw new IllegalArgumentException("PageLoadingLayout can host only one direct child");
        }
        mContentPage = getChildAt(0);
        if (!isFirstVisibility) {
            mContentPage.setVisibility(View.GONE);
        }
        // The stubs are added after the content child, so they come later in child order and draw
        // above it.
        build();

    }

    /**
     * 初始化所有的ViewStub
     */
    private void build() {

        mLoadingPage = new ViewStub(mContext, R.layout.widget_loading_page);
        mErrorPage = new ViewStub(mContext, R.layout.widget_error_page);
        mEmptyPage = new ViewStub(mContext, R.layout.widget_empty_page);
        mNetworkPage = new ViewStub(mContext, R.layout.widget_nonetwork_page);

        // Fixed inflated ids let initAllViews find each page's view again through getInflatedId
        // after the stub has replaced itself.
        mLoadingPage.setInflatedId(R.id.loading_page);
        mErrorPage.setInflatedId(R.id.error_page);
        mEmptyPage.setInflatedId(R.id.empty_page);
        mNetworkPage.setInflatedId(R.id.no_network_page);

        addView(mLoadingPage);
        addView(mErrorPage);
        addView(mEmptyPage);
        addView(mNetworkPage);

    }

    /**
     * 得到当前显示的页面
     *
     * @return 当前显示的页面
     */
    public ViewStub getCurrentVisibility() {
        // Checks in the order loading, error, empty, no network. Returns null when the content is
        // shown. An inflated stub keeps the VISIBLE it inflated with, so its page's view is read.
        return (mLoadView != null ? mLoadView : mLoadingPage).getVisibility() == VISIBLE ? mLoadingPage :
                (mErrorView != null ? mErrorView : mErrorPage).getVisibility() == VISIBLE ? mErrorPage :
                        (mEmptyView != null ? mEmptyView : mEmptyPage).getVisibility() == VISIBLE ? mEmptyPage :
                                (mNetworkView != null ? mNetworkView : mNetworkPage).getVisibility() == VISIBLE ? mNetworkPage : null;
    }

    /**
     * 得到当前显示页面的View
     *
     * @return 当前显示的页面的View
     */
    public View getVisibiltiyPage() {
        // Returns the same ViewStub reference as getCurrentVisibility, not the inflated page, or
        // null while the content is shown.
        return getCurrentVisibility();
    }

    /**
     * 根据不同的state加载不同的页面
     */
    public PageLoadingLayout setPageState(int state) {
        // The state is stored first because initAllViews reads the field rather than a parameter.
        this.state = state;
        // Visibility must be set before the lookup: setting a stub VISIBLE is what inflates it, so
        // initAllViews would find no page without this step. Example: ERROR hides the content,
        // inflates widget_error_page as error_page and leaves the other stubs GONE.
        setPageVisibilityState(state);
        initAllViews();
        return this;
    }


    /**
     * 根据当前state加载对应ViewStub中的Layout并初始化控件
     */
    private void initAllViews() {
        // This runs on every setPageState, so the widgets are looked up again and their click
        // listeners replaced, not stacked.
        switch (state) {
            case EMPTY:
                mEmptyView = LoadUtils.getPageView(this, mEmptyPage.getInflatedId());
                mIvEmpty = (ImageView) LoadUtils.getWidgetView(mEmptyView, R.id.empty_img);
                mTvEmpty = (TextView) LoadUtils.getWidgetView(mEmptyView, R.id.empty_text);
                mEmptyReloadBtn = (TextView) LoadUtils.getWidgetView(mEmptyView, R.id.empty_reload_btn);
                // The click handlers read mOnLoadingBtnClickListener when clicked, so a listener
                // set after the page is shown is still called.
                mEmptyReloadBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnLoadingBtnClickListener != null) {
                            mOnLoadingBtnClickListener.loadingBtnClick(v);
                        }
                    }
                });
                // Only the empty page also reports clicks on its image; the error and no-network
                // pages report only their button.
                mIvEmpty.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnLoadingBtnClickListener != null) {
                            mOnLoadingBtnClickListener.loadingBtnClick(v);
                        }
                    }
                });
                break;
            case ERROR:
                mErrorView = LoadUtils.getPageView(this, mErrorPage.getInflatedId());
                mIvError = (ImageView) LoadUtils.getWidgetView(mErrorView, R.id.error_img);
                mTvError = (TextView) LoadUtils.getWidgetView(mErrorView, R.id.error_text);
                mErrorReloadBtn = (TextView) LoadUtils.getWidgetView(mErrorView, R.id.error_reload_btn);
                mErrorReloadBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnLoadingBtnClickListener != null) {
                            mOnLoadingBtnClickListener.loadingBtnClick(v);
                        }
                    }
                });
                break;
            case NO_NETWORK:
                mNetworkView = LoadUtils.getPageView(this, mNetworkPage.getInflatedId());
                mIvNetwork = (ImageView) LoadUtils.getWidgetView(mNetworkView, R.id.no_network_img);
                mTvNetwork = (TextView) LoadUtils.getWidgetView(mNetworkView, R.id.no_network_text);
                mNoNetworkReloadBtn = (TextView) LoadUtils.getWidgetView(mNetworkView, R.id.no_network_reload_btn);

                mNoNetworkReloadBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnLoadingBtnClickListener != null) {
                            mOnLoadingBtnClickListener.loadingBtnClick(v);
                        }
                    }
                });
                break;
            case LOADING:
                // Only the view is cached; getCurrentVisibility checks it once the stub has been
                // inflated.
                mLoadView = LoadUtils.getPageView(this, mLoadingPage.getInflatedId());
                break;
            // SUCCESS and unknown codes need no lookup because no page is shown.
            default:
                break;
        }
    }

    /**
     * 设置可视状态
     */
    private void setPageVisibilityState(int state) {
        // For codes 0 to 4, exactly one of the five views is VISIBLE; any other value hides all of
        // them, including the content. Once a stub has been inflated, its setVisibility applies to
        // the inflated page.
        mContentPage.setVisibility(SUCCESS == state ? View.VISIBLE : View.GONE);
        mErrorPage.setVisibility(ERROR == state ? View.VISIBLE : View.GONE);
        mEmptyPage.setVisibility(EMPTY == state ? View.VISIBLE : View.GONE);
        mNetworkPage.setVisibility(NO_NETWORK == state ? View.VISIBLE : View.GONE);
        mLoadingPage.setVisibility(LOADING == state ? View.VISIBLE : View.GONE);
    }




    /////////////////////////////////////供设置的方法////////////////////////////////////////

    /**
     * 设置空页面的图片
     */
    public PageLoadingLayout setEmptyPageImage(int drawable) {
        // Each setter below is a no-op until its page has been shown once through setPageState,
        // because its widget field stays null until then; each returns this for chaining.
        if (null != mIvEmpty) {
            mIvEmpty.setImageResource(drawable);
        }
        return this;
    }

    /**
     * 设置错误的图片
     */
    public PageLoadingLayout setErrorPageImage(int drawable) {
        if (null != mIvError) {
            mIvError.setImageResource(drawable);
        }
        return this;
    }

    /**
     * 设置无网络的图片
     */
    public PageLoadingLayout setNoNetworkPageImage(int drawable) {
        if (null != mIvNetwork) {
            mIvNetwork.setImageResource(drawable);
        }
        return this;
    }

    /**
     * 设置空页面的文字
     */
    public PageLoadingLayout setEmptyPageText(String msg) {
        if (null != mTvEmpty) {
            mTvEmpty.setText(msg);
        }
        return this;
    }

    /**
     * 设置错误的文字
     */
    public PageLoadingLayout setErrorPageText(String msg) {
        if (null != mTvError) {
            mTvError.setText(msg);
        }
        return this;
    }

    /**
     * 设置无网络的文字
     */
    public PageLoadingLayout setNoNetworkPageText(String msg) {
        if (null != mTvNetwork) {
            mTvNetwork.setText(msg);
        }
        return this;
    }


    /**
     * 设置错误页面的按钮文字
     */
    public PageLoadingLayout setErrorPageBtnText(String msg) {
        if (null != mErrorReloadBtn) {
            mErrorReloadBtn.setText(msg);
        }
        return this;
    }


    /**
     * 设置无网络页面的按钮的文字
     */
    public PageLoadingLayout setNoNetworkPageBtnText(String msg) {
        if (null != mNoNetworkReloadBtn) {
            mNoNetworkReloadBtn.setText(msg);
        }
        return this;
    }

    /**
     * 设置错误页面按钮的背景
     */
    public PageLoadingLayout setErrorPageBtnBackgroudResource(int drawable) {
        if (null != mErrorReloadBtn) {
            mErrorReloadBtn.setBackgroundResource(drawable);
        }
        return this;
    }

    /**
     * 设置无网络页面按钮的背景
     */
    public PageLoadingLayout setNoNetworkPageBtnBackgroudResource(int drawable) {
        if (null != mNoNetworkReloadBtn) {
            mNoNetworkReloadBtn.setBackgroundResource(drawable);
        }
        return this;
    }

    /**
     * 自定义加载页面
     */
    public PageLoadingLayout setLoadingPage(int layoutRes) {
        // The new stub reuses the loading_page id so that initAllViews and getCurrentVisibility
        // treat it like the default loading page.
        mDefinePage = new ViewStub(mContext, layoutRes);
        mDefinePage.setInflatedId(R.id.loading_page);

        removeView(mLoadingPage);
        // The custom stub is added as the last child, so it draws above the other pages.
        addView(mDefinePage);
        // Later LOADING states show this stub; if the old loading page was already inflated, it is
        // not the stub being removed here.
        mLoadingPage = mDefinePage;

        return this;
    }


    /////////////////////////////////////供设置的方法////////////////////////////////////////


    public PageLoadingLayout setOnLoadingBtnClickListener(OnLoadingBtnClickListener onLoadingBtnClickListener) {
        // A single listener serves every reload button and the empty-page image; passing null
        // silences them.
        mOnLoadingBtnClickListener = onLoadingBtnClickListener;
        return this;
    }

    /**
     * 当重新加载按钮或空页面图片被点击的时候,回调
     */
    public interface OnLoadingBtnClickListener {
        /**
         * v is the view that was clicked, either a reload button or the empty-page image, so the
         * listener can tell which one it was.
         */
        void loadingBtnClick(View v);
    }


}
