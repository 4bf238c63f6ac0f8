/*
 * A gift picker panel that splits the gift list into pages of 2 by 4 grids inside a ViewPager,
 * with a row of dots marking the current page. After inflation it registers with GiftUtil. If
 * cached gifts exist it builds the pages, the pager and the dots. Otherwise it asks GiftUtil to
 * request gifts, and the list arrives through updateGiftUI and the handler, which rebuilds all
 * three in the same order. Each grid page reports taps back here, which sets selectedGift and
 * resets the count. Plus, minus and send then work through refreshGiftNumView, calculateGiftNum
 * and onClick.
 */
package com.veldelin.live;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.GiftGridViewAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.Gift;
import com.veldelin.simpleness.utils.ApiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GiftLayout extends RelativeLayout implements AdapterView.OnItemClickListener, View.OnClickListener,
        View.OnTouchListener, GiftUtil.UpdateGiftUIListener {


    /**
     * Message code posted by updateGiftUI and acted on by GiftLayoutHandler.
     */
    private static final int UPDATE_UI = 200;//更新礼物UI
    /**
     * Rows times columns gives 8 gifts per page, used for the page count and passed to each grid
     * adapter.
     */
    public static final int giftsNumRows = 2;
    public static final int giftsNumColumns = 4;
    private Context context;
    private LayoutInflater layoutInflater;

    private ViewPager vp;//放置礼物的ViewPager
    private ArrayList<View> pageViews;//pageViews装着gridview
    private ArrayList<ImageView> pointViews;
    /**
     * Looked up by id in initView and used only for the visibility check in updateGiftNum.
     */
    private GiftLayout giftLayout;
    private GiftLayoutHandler giftLayoutHandler;
    /**
     * Rounded up so a partial last page still gets its own grid.
     */
    private int pageCount;//页面个数
    private LinearLayout ll_dots;//点点的容器，表示有几个页面、、当前在那个页面
    public OnSendGiftClickListener onSendGiftClickListener;
    private OnRechargeClickListener onRechargeClickListener;
    private int selectGiftNum = 0;//选中的礼物个数
    public TextView balance;//余额个数
    private TextView recharge;//充值
    private ImageButton gift_add;//加号
    private ImageButton gift_reduce;//减号
    private TextView txtGiftNum;//送出的礼物的个数
    private TextView send_gift;//赠送礼物
    private Gift selectedGift;//选中的礼物
    private int GIFT_MIN_NUM = 1;//最小数量
    private int GIFT_MAX_NUM = 999;//最大数量
    private ArrayList<Gift> gifts;
    private boolean calculating;//正在点击屏蔽连续点击

    public GiftLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        // Bound to the Looper of the thread that constructs this view, because the no-argument
        // Handler constructor is used.
        giftLayoutHandler=new GiftLayoutHandler(this);
    }

    public GiftLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public GiftLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        GiftUtil.getInstance().setUpdateGiftUIListener(this);
        gifts = GiftUtil.getInstance().getGiftListData();
        initView();
        if (gifts!=null && gifts.size()>0) {
            initGift();
            initViewPager();
            initDots();
        }else {
            // The cast needs the application object to be an AppContext; the requested list later
            // comes back through updateGiftUI.
            AppContext appContext = (AppContext) getContext().getApplicationContext();
            GiftUtil.getInstance().requestGifts(appContext);
        }
    }

    /**
     * 加载控件
     */
    private void initView() {
        giftLayout = (GiftLayout) findViewById(R.id.giftLayout);
        gift_add = (ImageButton) findViewById(R.id.gift_add);
        gift_reduce = (ImageButton) findViewById(R.id.gift_reduce);
        txtGiftNum = (TextView) findViewById(R.id.txtGiftNum);
        ll_dots = (LinearLayout) findViewById(R.id.ll_dots);
        recharge = (TextView) findViewById(R.id.recharge);
        send_gift = (TextView) findViewById(R.id.send_gift);
        recharge.setOnClickListener(this);

        balance = (TextView) findViewById(R.id.balance);

        layoutInflater = LayoutInflater.from(context);
        vp = (ViewPager) findViewById(R.id.vp_gift);

        // Run before any gifts exist, so the controls start disabled with a count of 0.
        refreshGiftNumView();
    }

    /**
     * 加载礼物
     */
    public void initGift() {
        // Each call builds a new page list, so the pager and dots must be rebuilt afterwards to
        // use it.
        pageViews = new ArrayList<View>();
        // For example, 10 gifts give 10 % 8 = 2, which is above 0, so 10 / 8 + 1 = 2 pages. 16
        // gifts give exactly 2 pages, and 0 gifts give 0 pages.
        if (gifts.size() % (giftsNumRows * giftsNumColumns) > 0) {
            pageCount = gifts.size() / (giftsNumRows * giftsNumColumns) + 1;
        } else {
            pageCount = gifts.size() / (giftsNumRows * giftsNumColumns);
        }
        for (int i = 0; i < pageCount; i++) {
            // Inflating with this as parent but not attached gives layout params from it, and the
            // pager's adapter adds the grid later.
            GridView view = (GridView) layoutInflater.inflate(R.layout.live_gift_gridview, this, false);
            // Each grid adapter gets its page index and the page size of 8, then the full list in
            // setGifts.
            final GiftGridViewAdapter giftGridViewAdapter = new GiftGridViewAdapter(context, i,(giftsNumRows * giftsNumColumns));
            view.setAdapter(giftGridViewAdapter);

            giftGridViewAdapter.setGifts(gifts);

            // The tap updates the shared selection, but refreshView is called only on the adapter
            // of the page that was tapped.
            giftGridViewAdapter.setOnGridViewClickListener(new GiftGridViewAdapter.OnGridViewClickListener() {
                @Override
                public void click(Gift gift, int position) {
                    selectedGift = null;
                    selectedGift = gift;
                    selectGiftNum = 1;
                    refreshGiftNumView();
                    giftGridViewAdapter.refreshView(position);
                }
            });
            pageViews.add(view);
        }
    }

    private void initViewPager(){
        // The page object is the prebuilt grid itself, so instantiateItem adds it, destroyItem
        // removes it, and isViewFromObject compares identity.
        vp.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }


        });
        // Each page change redraws the dots so the selected page's dot is highlighted.
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                draw_Point(page);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public interface OnSendGiftClickListener {
        void click(Gift gift);
    }
    public void setOnSendGiftClickListener (OnSendGiftClickListener onSendGiftClickListener) {
        this.onSendGiftClickListener = onSendGiftClickListener;
    }

    @Override
    public void updateGiftUI(ArrayList<Gift> gifts) {
        this.gifts = gifts;
        giftLayoutHandler.sendEmptyMessage(UPDATE_UI);
    }

    /**
     * 刷新礼物数量为1
     */
    public void updateGiftNum(){
        if (selectedGift != null) {
            selectGiftNum = 1;
            // The count field resets even when the panel is hidden; only the shown text waits for
            // visibility.
            if (giftLayout.getVisibility() == View.VISIBLE) {
                txtGiftNum.setText(""+selectGiftNum);
            }
        }
    }

    /**
     * 刷新gift数量view
     */
    private void refreshGiftNumView(){
        // With no selection the plus, minus and send buttons lose their listeners, send gets the
        // idle color, and 0 is shown.
        if (selectedGift == null) {
            gift_add.setOnClickListener(null);
            gift_reduce.setOnClickListener(null);
            send_gift.setOnClickListener(null);
            send_gift.setBackgroundColor(ApiUtils.getColor(context,R.color.blue_b6d4fd));
            GIFT_MIN_NUM = 0;
            txtGiftNum.setText("0");
        }else{
            GIFT_MIN_NUM = 1;
            txtGiftNum.setText(""+selectGiftNum);
            gift_add.setOnClickListener(this);
            gift_reduce.setOnClickListener(this);
            send_gift.setOnClickListener(this);
            send_gift.setBackgroundColor(ApiUtils.getColor(context,
                    R.color.theme_blue));
        }
    }

    @Override
    public void onClick(View v) {
        // All buttons share this listener, so the view id chooses the action.
        switch (v.getId()) {
            case R.id.gift_add:
                calculateGiftNum(true);
                break;
            case R.id.gift_reduce:
                calculateGiftNum(false);
                break;
            case R.id.recharge:
                //充值
                if (onRechargeClickListener != null) {
                    onRechargeClickListener.click();
                }
                break;
            case R.id.send_gift:
                //送出礼物
                if (onSendGiftClickListener != null && selectedGift!=null) {
                    // A new Gift carries the chosen count in num while the selected list entry
                    // keeps its own fields unchanged.
                    Gift gift = new Gift();
                    gift.id = selectedGift.id;
                    gift.type = selectedGift.type;
                    gift.num = selectGiftNum;
                    gift.title = selectedGift.title;
                    gift.price = selectedGift.price;
                    gift.url = selectedGift.url;
                    gift.gifUrl = selectedGift.gifUrl;
                    onSendGiftClickListener.click(gift);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点击加号减号操作数量
     */
    private void calculateGiftNum(boolean isAdd){
        // Same bounds as the plus and minus logic elsewhere: plus stops at 999, and minus stops at
        // GIFT_MIN_NUM, which is 1 while a gift is selected.
        if (calculating) return;
        calculating = true;
        if (isAdd) {
            if (selectGiftNum >= GIFT_MAX_NUM) {
                calculating = false;
                return;
            }
            selectGiftNum = selectGiftNum + 1;
        }else{
            if (GIFT_MIN_NUM >= selectGiftNum) {
                calculating = false;
                return;
            }
            selectGiftNum = selectGiftNum - 1;
        }
        txtGiftNum.setText(""+selectGiftNum);
        calculating = false;
    }

    /**
     * 添加点
     */
    private void initDots() {
        // Clears the old dots so a rebuild after updateGiftUI does not stack a second row.
        ll_dots.removeAllViews();
        pointViews = new ArrayList<ImageView>();
        // Makes one dot per page; the first starts as the current-page drawable because the pager
        // opens on page 0.
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView iv = new ImageView(context);
            iv.setBackgroundResource(R.drawable.d1);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            params.leftMargin = 10;
            params.rightMargin = 10;
            // LayoutParams sizes and margins are in pixels, so each dot is 8 by 8 px with 10 px on
            // each side.
            params.width = 8;
            params.height = 8;
            ll_dots.addView(iv, params);
            if (i == 0) {
                iv.setBackgroundResource(R.drawable.d2);
            }
            pointViews.add(iv);
        }
        // With no page or a single page the dot row is hidden.
        if (pointViews.size() <= 1) {
            ll_dots.setVisibility(GONE);
        }
    }

    /**
     * 绘制点
     */
    public void draw_Point(int index) {
        // For example, index 1 with three dots gives d2 to the second dot and d1 to the other two.
        for (int i = 0; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.d2);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.d1);
            }
        }

    }

    public interface OnRechargeClickListener {
        void click();
    }
    public void setOnRechargeClickListener(OnRechargeClickListener onRechargeClickListener){
        this.onRechargeClickListener = onRechargeClickListener;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    private static class GiftLayoutHandler extends Handler {
        private WeakReference<GiftLayout> mOuter;
        private GiftLayout giftLayout;
        GiftLayoutHandler(GiftLayout giftLayout){
            mOuter = new WeakReference<GiftLayout>(giftLayout);
            this.giftLayout=mOuter.get();
        }
        @Override
        public void handleMessage(Message msg) {
            // Ignored once destory has cleared this field.
            if (giftLayout != null) {
                switch (msg.what) {
                    case UPDATE_UI:
                        //更新礼物UI
                        giftLayout.initGift();
                        giftLayout.initViewPager();
                        giftLayout.initDots();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void destory(){
        // Cuts the handler's link so any queued rebuild does nothing.
        giftLayoutHandler.giftLayout = null;
    }
}
