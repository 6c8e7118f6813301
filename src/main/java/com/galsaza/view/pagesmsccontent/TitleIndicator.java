/*
 * Horizontal tab strip for a ViewPager. init inflates one child per TabInfo and gives each child
 * the id BSSEEID plus its index, so onClick can recover the position from the id. setCurrentTab is
 * the central path: it deselects the old child, selects the new one, applies the selected and
 * normal text sizes, shows the tips icon, moves the pager without animation and enables only the
 * current tab's tips icon. Clicks, focus changes and onSwitched all go through it. init must run
 * before any tab change or layout, because those use mViewPager.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galsaza.jam.R;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.res.StyleableAttrs;

import java.util.List;

public class TitleIndicator extends LinearLayout implements View.OnClickListener,
        View.OnFocusChangeListener {

    /**
     * Set in initDraw, which both constructors call, so add() can inflate tabs.
     */
    private LayoutInflater mInflater;
    private ViewPager mViewPager;
    /**
     * Pixel scroll offset set by onScrolled; onLayout derives it when it is still zero.
     */
    private int mCurrentScroll = 0;
    /**
     * Index of the selected child; setDisplayedPage changes it without touching the views or the
     * pager.
     */
    private int mSelectedTab = 0;
    /**
     * Counts taps on tab 1 while it is already selected; reaching 2 fires the menu action and
     * resets it to 1.
     */
    public int mMenuSelectedCount = 1;
    private Context mContext;

    // 下线贴图
    private Paint mPaintFooterLine;
    // 三角形
    private Paint mPaintFooterTriangle;

    // 下线高度
    private float mFooterLineHeight;

    /**
     * Default footer line width when no attribute supplies one.
     */
    private static final float FOOTER_LINE_HEIGHT = 4.0f;

    // 标题大小 w 正常
    private float mTextSizeNormal;
    // 标题大小 w 选择
    private float mTextSizeSelected;

    private static final int FOOTER_COLOR = 0xffffc445;

    /**
     * In this constructor both text sizes stay 0, so setTextSize is skipped and the layout's sizes
     * apply. No focus listener is set.
     */
    public TitleIndicator(Context context) {
        super(context);
        mContext = context;
        initDraw(FOOTER_LINE_HEIGHT, FOOTER_COLOR);
    }

    public TitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 获得是否可获得焦点
        setFocusable(true);
        setOnFocusChangeListener(this);

        mContext = context;
        // Values are read by index: 1 gives the colour, 2 the line height, 4 the normal text size
        // and 5 the selected size. A missing selected size falls back to the normal size, and a
        // missing normal size leaves 0, meaning the layout size is kept.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.TitleIndicator);
        int footerColor = a.getColor(1, FOOTER_COLOR);
        float textSize = a.getDimension(4, 0.0f);
        mTextSizeNormal = textSize;
        mTextSizeSelected = a.getDimension(5, textSize);
        mFooterLineHeight = a.getDimension(2, FOOTER_LINE_HEIGHT);
        // 初始化画笔
        initDraw(mFooterLineHeight, footerColor);
        // Called after every read, because the array goes back to a shared pool once recycled.
        a.recycle();
    }

    /**
     * 初始化画笔
     *
     * @param footerLineHeight
     * @param footerColor
     */
    private void initDraw(float footerLineHeight, int footerColor) {
        mPaintFooterLine = new Paint();
        mPaintFooterLine.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintFooterLine.setStrokeWidth(footerLineHeight);
        mPaintFooterLine.setColor(footerColor);

        mPaintFooterTriangle = new Paint();
        mPaintFooterTriangle.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintFooterTriangle.setColor(footerColor);

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private List<IndicatorFragmentActivity.TabInfo> mTabs;

    /**
     * 取标题
     *
     * @param position
     */
    private String getTitle(int position) {
        // Out-of-range or missing tabs fall back to a generated title, for example "title 3".
        String title = "title " + position;
        if (mTabs != null && mTabs.size() > position) {
            title = mTabs.get(position).getTitle();
        }
        return title;
    }

    private int getIcon(int position) {
        // Returns 0 when no tab exists at the position.
        int tipsResId = 0;
        if (mTabs != null && mTabs.size() > position) {
            tipsResId = mTabs.get(position).getLabelResId();
        }
        return tipsResId;
    }

    private boolean hasTips(int position) {
        boolean hasTips = false;
        if (mTabs != null && mTabs.size() > position) {
            // A tab's tips flag comes from its TabInfo.selected field.
            hasTips = mTabs.get(position).selected;
        }
        return hasTips;
    }

    /**
     * 取总的标签个数
     */
    private int mTotal = 0;

    public void onScrolled(int xPosition) {
        mCurrentScroll = xPosition;
        invalidate();
    }

    public synchronized void onSwitched(int position) {
        // Skips the pager update and redraw when the position is already selected.
        if (mSelectedTab == position) {
            return;
        }
        setCurrentTab(position);
        invalidate();
    }

    /**
     * 初始化配置
     *
     * @param currentTab
     * @param tabs
     */
    public void init(int currentTab, List<IndicatorFragmentActivity.TabInfo> tabs, ViewPager mViewPager) {
        // Removes the old tabs and resets mCurrID so that ids restart at BSSEEID. tabs must not be
        // null.
        this.removeAllViews();
        mCurrID = 0;
        this.mViewPager = mViewPager;
        mTabs = tabs;
        mTotal = tabs.size();
        for (int index = 0; index < mTotal; index++) {
            add(index, getTitle(index), getIcon(index), hasTips(index));
        }
        setCurrentTab(currentTab);
        invalidate();
    }

    public void updateChildTips(int position, boolean hasTips) {
        // position must be a valid child index; otherwise getChildAt returns null and this call
        // throws.
        View view = getChildAt(position);
        ImageView btn = (ImageView) view.findViewById(R.id.tab_title_tips);
        if (hasTips) {
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
        }
    }

    protected void add(int position, String title, int tips, boolean hasTips) {
        final View tabView = mInflater.inflate(R.layout.title_flow_indicator, this, false);
        TextView textView = (TextView) tabView.findViewById(R.id.tab_title);
        ImageView imageView = (ImageView) tabView.findViewById(R.id.tab_title_tips);

        if (mTextSizeNormal > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeNormal);
        }
        imageView.setVisibility(View.VISIBLE);
        imageView.setBackgroundResource(tips);

        // Post-increment uses the current count, then bumps it. For example, the third tab gets
        // BSSEEID + 2, and onClick subtracts BSSEEID to get back 2.
        tabView.setId(mCurrID++ + BSSEEID);
        tabView.setOnClickListener(this);
        // Inflating with this view as parent but not attaching still yields LinearLayout params,
        // so the cast holds.
        LinearLayout.LayoutParams layoutParams = (LayoutParams) tabView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        this.addView(tabView);
    }

    public void setDisplayedPage(int position) {
        mSelectedTab = position;
    }

    private boolean mChangeOnClick = true;
    /**
     * Offset added to tab indices to form view ids.
     */
    private final int BSSEEID = 0x00ffff00;
    private int mCurrID = 0;

    /**
     * 是否切换onclick
     */
    public void setChangeOnClick(boolean show) {
        mChangeOnClick = show;
    }

    /**
     * 取onclick
     */
    public boolean getChangeOnClick() {
        return mChangeOnClick;
    }

    @Override
    public void onClick(View v) {
        boolean enabled = IndicatorFragmentActivity.miniBarEnabled;
        // While the mini bar is disabled, tab clicks are ignored entirely.
        if (!enabled) return;
        int itemId = v.getId();
        int index = itemId - BSSEEID;
        // For example, with tab 1 selected and the count at 1, tapping tab 1 raises the count to 2
        // and fires the block below. Reaching tab 1 from another tab does not count.
        if (index == 1 && mSelectedTab == 1) {
            mMenuSelectedCount++;
        }

        setCurrentTab(index);

        if (mMenuSelectedCount == 2) {
            LeftMenuFragment.itemClickEnabled = true;
            MusicContentPagersActivity.instance.clearBackStack();
            MenuSlideManager.getInstance().notifyMenuSupport();
            mMenuSelectedCount = 1;
        }
    }

    public void setCurrBtnClick() {
        // Needs at least four children, since getChildAt returns null past the end. The first four
        // tips icons are disabled, then only the selected tab's icon is re-enabled.
        View view0 = getChildAt(0);
        ImageView btn1 = (ImageView) view0.findViewById(R.id.tab_title_tips);
        btn1.setEnabled(false);

        View view1 = getChildAt(1);
        ImageView btn2 = (ImageView) view1.findViewById(R.id.tab_title_tips);
        btn2.setEnabled(false);

        View view2 = getChildAt(2);
        ImageView btn3 = (ImageView) view2.findViewById(R.id.tab_title_tips);
        btn3.setEnabled(false);

        View view3 = getChildAt(3);
        ImageView btn4 = (ImageView) view3.findViewById(R.id.tab_title_tips);
        btn4.setEnabled(false);

        View curView = getChildAt(mSelectedTab);
        ImageView btn = (ImageView) curView.findViewById(R.id.tab_title_tips);
        btn.setEnabled(true);
    }

    public void setBtnsEnable(boolean enable) {
        // Only the first tab's tips icon is affected.
        View v = getChildAt(0);
        ImageView btn1 = (ImageView) v.findViewById(R.id.tab_title_tips);
        btn1.setEnabled(enable);
    }

    public int getTabCount() {
        return getChildCount();
    }

    public synchronized void setCurrentTab(int position) {
        // Out-of-range positions are ignored, which also covers calls made before init adds any
        // tabs.
        if (position < 0 || position >= getTabCount())
            return;

        // 之前选中的项
        View oldSelectedView = getChildAt(mSelectedTab);
        // mSelectedTab starts at 0, so the old child exists once at least one tab has been added.
        oldSelectedView.setSelected(false);
        setTabTextSize(oldSelectedView, false);
        // 设置当前
        mSelectedTab = position;

        // 当前选中的tab页签
        View currentSelectedView = getChildAt(mSelectedTab);
        currentSelectedView.setSelected(true);
        setTabTextSize(currentSelectedView, true);
        ImageView btn = (ImageView) currentSelectedView.findViewById(R.id.tab_title_tips);

        btn.setVisibility(View.VISIBLE);

        // Passing false jumps straight to the page instead of scrolling to it smoothly.
        mViewPager.setCurrentItem(mSelectedTab, false);

        // Runs after mSelectedTab is updated, so the newly selected tab's icon ends up enabled.
        setCurrBtnClick();
        invalidate();
    }

    private void setTabTextSize(View tab, boolean isSelected) {
        TextView textView = (TextView) tab.findViewById(R.id.tab_title);
        float size = isSelected ? mTextSizeSelected : mTextSizeNormal;
        if (size > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When the strip itself gains focus, focus is handed to the selected child. When a child
        // gains focus, its tab becomes selected.
        if (v == this && hasFocus && getTabCount() > 0) {
            getChildAt(mSelectedTab).requestFocus();
            return;
        }
        if (hasFocus) {
            int i = 0;
            int count = getTabCount();
            while (i < count) {
                if (getChildAt(i) == v) {
                    setCurrentTab(i);
                    break;
                }
                i++;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 重置
        if (mCurrentScroll == 0 && mSelectedTab != 0) {
            mCurrentScroll = (mSelectedTab)
                    * (this.getWidth() + mViewPager.getPageMargin());
        }
    }

}
