/*
 * A full-screen gift picker panel that shows the gift list in a horizontal RecyclerView and lets
 * the user pick one gift, set a count with plus and minus buttons, then pass a copy of that gift
 * with the count to the send listener. After inflation it registers with the GiftUtil singleton
 * and builds the list only if cached gifts already exist. Otherwise it waits for updateGiftUI,
 * which stores the new list and posts UPDATE_UI to its handler, and the handler rebuilds the
 * adapter. The fields selectedGift, selectGiftNum and GIFT_MIN_NUM are shared by the item click
 * callback, refreshGiftNumView, calculateGiftNum and onClick.
 */
package com.veldelin.live;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.GiftRecyclerviewAdapter;
import com.veldelin.simpleness.entity.Gift;
import com.veldelin.simpleness.utils.ApiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 全屏时候的gift
 */
public class GiftFullScreenLayout extends RelativeLayout implements View.OnClickListener,GiftUtil.UpdateGiftUIListener{

    /**
     * Message code posted by updateGiftUI; it is the only code the handler acts on.
     */
    private static final int UPDATE_UI = 200;//更新礼物UI

    private Context context;
    /**
     * Reset to 1 on every new selection, then moved by calculateGiftNum within GIFT_MIN_NUM and
     * GIFT_MAX_NUM.
     */
    private int selectGiftNum = 0;//送出的礼物个数
    public TextView fullScreen_balance;//余额个数
    private TextView recharge;//充值
    private View rootView;
    private GiftFullScreenLayoutHandler giftLayoutHandler;
    private OnRechargeFullScreenClickListener onRechargeFullScreenClickListener;
    private OnSendGiftFullScreenClickListener onSendGiftFullScreenClickListener;
    private Gift selectedGift;//选中的礼物
    private ImageButton gift_add;//加号
    private ImageButton gift_reduce;//减号
    private TextView txtGiftNum;//送出的礼物个数
    private TextView send_gift;//送礼物
    private RecyclerView recyclerView_gift_fullScreen;
    /**
     * Set to 0 while no gift is selected and to 1 once one is, by refreshGiftNumView.
     */
    private int GIFT_MIN_NUM = 1;//最小数量
    private int GIFT_MAX_NUM = 999;//最大数量
    private GiftRecyclerviewAdapter giftRecyclerviewAdapter;
    private ArrayList<Gift> gifts;
    /**
     * Set on entry to calculateGiftNum and cleared on every exit path, so a call arriving while it
     * is set is ignored.
     */
    private boolean calculating;//正在点击屏蔽连续点击

    public GiftFullScreenLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        // The no-argument Handler constructor binds the handler to the Looper of the thread that
        // builds this view, so UPDATE_UI is handled on that thread.
        giftLayoutHandler = new GiftFullScreenLayoutHandler(this);
    }

    public GiftFullScreenLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public GiftFullScreenLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout is attached to this view, and View.inflate returns that root, so
        // rootView is this layout and the findViewById calls in initView search its children.
        rootView = View.inflate(context, R.layout.layout_live_gift_full_screen, this);
        // Registering before reading the cached list means a list delivered later still reaches
        // updateGiftUI.
        GiftUtil.getInstance().setUpdateGiftFullScreenUIListener(this);
        gifts = GiftUtil.getInstance().getGiftListData();
        initView();
        // With an empty or null list the adapter stays unset until updateGiftUI delivers gifts, so
        // initGift must not run before then.
        if (gifts!=null && gifts.size()>0) {
            initData();
            initGift();
        }
    }

    /**
     * 初始化UI
     */
    private void initView(){
        fullScreen_balance = (TextView)findViewById(R.id.fullScreen_balance);

        gift_add = (ImageButton) findViewById(R.id.fullScreen_gift_add);
        gift_reduce = (ImageButton) findViewById(R.id.fullScreen_gift_reduce);

        txtGiftNum = (TextView) findViewById(R.id.fullScreen_txtGiftNum);

        recharge = (TextView)findViewById(R.id.fullScreen_recharge);
        send_gift = (TextView)findViewById(R.id.fullScreen_send_gift);
        // Only recharge is wired here; plus, minus and send get listeners only while a gift is
        // selected.
        recharge.setOnClickListener(this);

        recyclerView_gift_fullScreen = (RecyclerView)findViewById(R.id.recyclerView_gift_fullScreen);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView_gift_fullScreen.setLayoutManager(linearLayoutManager);

    }

    /**
     * Builds a fresh adapter on each call, replacing any earlier one. selectedGift and
     * selectGiftNum are not reset, so refreshGiftNumView shows the current count again.
     */
    private void initData(){
        giftRecyclerviewAdapter = new GiftRecyclerviewAdapter(context,gifts);
        // RecyclerView accepts setHasStableIds only while the adapter has no observers, so this
        // call has to come before setAdapter.
        giftRecyclerviewAdapter.setHasStableIds(true);
        recyclerView_gift_fullScreen.setAdapter(giftRecyclerviewAdapter);

        refreshGiftNumView();
    }

    /**
     * 加载礼物
     */
    public void initGift() {
        // Needs giftRecyclerviewAdapter from initData. Tapping a gift replaces the selection and
        // resets the count, e.g. count 5 on one gift becomes 1 after tapping another.
        giftRecyclerviewAdapter.setRecyclerViewClickListener(new GiftRecyclerviewAdapter.OnRecyclerViewClickListener() {
            @Override
            public void click(Gift gift, int position) {
                selectedGift = null;
                selectedGift = gift;
                selectGiftNum = 1;
                refreshGiftNumView();
                giftRecyclerviewAdapter.refreshView(position);
            }
        });
    }

    /**
     * 刷新gift数量view
     */
    private void refreshGiftNumView(){
        // With no selection the plus, minus and send buttons lose their listeners, send gets the
        // idle color, and the count shows 0.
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
        // Every button shares this listener, so the view id picks the action.
        switch (v.getId()) {
            case R.id.fullScreen_gift_add:
                calculateGiftNum(true);
                break;
            case R.id.fullScreen_gift_reduce:
                calculateGiftNum(false);
                break;
            case R.id.fullScreen_recharge:
                //充值
                if (onRechargeFullScreenClickListener != null) {
                    onRechargeFullScreenClickListener.click();
                }
                break;
            case R.id.fullScreen_send_gift:
                //送出礼物
                if (onSendGiftFullScreenClickListener != null && selectedGift!=null) {
                    // A new Gift carries the chosen count in num, so the selected entry from the
                    // list keeps its own num; e.g. count 3 sends a copy with num 3.
                    Gift gift = new Gift();
                    gift.id = selectedGift.id;
                    gift.type = selectedGift.type;
                    gift.num = selectGiftNum;
                    gift.title = selectedGift.title;
                    gift.price = selectedGift.price;
                    gift.url = selectedGift.url;
                    gift.gifUrl = selectedGift.gifUrl;
                    onSendGiftFullScreenClickListener.click(gift);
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
        if (calculating) return;
        calculating = true;
        if (isAdd) {
            // At 999 a further plus leaves the count unchanged.
            if (selectGiftNum >= GIFT_MAX_NUM) {
                calculating = false;
                return;
            }
            selectGiftNum = selectGiftNum + 1;
        }else{
            // With GIFT_MIN_NUM 1, a count of 2 drops to 1, while a count of 1 stays 1.
            if (GIFT_MIN_NUM >= selectGiftNum) {
                calculating = false;
                return;
            }
            selectGiftNum = selectGiftNum - 1;
        }
        txtGiftNum.setText(""+selectGiftNum);
        calculating = false;
    }

    public interface OnSendGiftFullScreenClickListener {
        void click(Gift gift);
    }
    public void setOnSendGiftFullScreenClickListener(OnSendGiftFullScreenClickListener onSendGiftFullScreenClickListener) {
        this.onSendGiftFullScreenClickListener = onSendGiftFullScreenClickListener;
    }

    @Override
    public void updateGiftUI(ArrayList<Gift> gifts) {
        this.gifts = gifts;
        giftLayoutHandler.sendEmptyMessage(UPDATE_UI);
    }

    public interface OnRechargeFullScreenClickListener {
        void click();
    }
    public void setOnRechargeFullScreenClickListener(OnRechargeFullScreenClickListener listener){
        this.onRechargeFullScreenClickListener = listener;
    }

    /**
     * 刷新礼物数量为1
     */
    public void updateGiftNum(){
        // The count field is reset even when the panel is hidden. In that case the text stays
        // stale until refreshGiftNumView runs again.
        if (selectedGift != null) {
            selectGiftNum = 1;
            if (rootView.getVisibility() == View.VISIBLE) {
                txtGiftNum.setText(""+selectGiftNum);
            }
        }
    }

    private static class GiftFullScreenLayoutHandler extends Handler {
        private WeakReference<GiftFullScreenLayout> mOuter;
        private GiftFullScreenLayout giftFullScreenLayout;
        GiftFullScreenLayoutHandler(GiftFullScreenLayout giftFullScreenLayout){
            mOuter = new WeakReference<GiftFullScreenLayout>(giftFullScreenLayout);
            this.giftFullScreenLayout=mOuter.get();
        }
        @Override
        public void handleMessage(Message msg) {
            // After destory clears this field, pending and later UPDATE_UI messages are ignored.
            if (giftFullScreenLayout != null) {
                switch (msg.what) {
                    case UPDATE_UI:
                        //更新礼物UI
                        giftFullScreenLayout.initData();
                        giftFullScreenLayout.initGift();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * 消费所有触摸事件，防止穿透半透明背景
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void destory(){
        // Cuts the handler's link to this view so any queued rebuild does nothing.
        giftLayoutHandler.giftFullScreenLayout = null;
    }

}
