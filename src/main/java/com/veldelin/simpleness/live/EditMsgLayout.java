/*
 * A chat input bar made of a message field, send and flower buttons, and a paged emoticon panel
 * sized to match the soft keyboard. After inflation it loads the emoji lists and builds one grid
 * page per list, with a transparent page at each end. It then adds one indicator dot per page and
 * wires the pager. Button clicks go through onClick, grid taps through onItemClick, and outgoing
 * text goes to OnSendMessageListener. On API 21 and up a global-layout listener measures the
 * keyboard, and the needshowEmoticonLayout and isKeyboardShow flags decide whether the panel
 * survives the keyboard closing; below 21 the panel is toggled through a Handler message.
 */
package com.veldelin.simpleness.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.Constants;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.adapter.ViewPagerAdapter;
import com.im.bean.ChatEmoji;
import com.im.utils.AppLog;
import com.im.utils.FaceConversionUtil;
import com.im.utils.SpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑底部弹幕
 *
 */
public class EditMsgLayout extends RelativeLayout implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener, Constants {

    /**
     * Column count applied to every emoticon GridView built in initEmoticon.
     */
    public static final int emoticonNumColumns = 7;
    public static final int emoticonNumRows = 3;
    private OnSendMessageListener onSendMessageListener;

    public TextView shade;
    private ViewPager vp_emoticons;
    private ArrayList<View> pageViews;
    private LinearLayout ll_dots;
    public EditText et_message;

    private ArrayList<ImageView> pointViews;//点集合
    /**
     * One inner list per grid page; each inner list becomes one EmoticonAdapter, in the same
     * order.
     */
    private List<List<ChatEmoji>> emojis;

    /**
     * Index into emoticonAdapters of the visible grid, equal to the pager position minus one
     * because pager position 0 is a transparent padding page.
     */
    private int current = 0;

    public RelativeLayout rl_chooseEmoticon;

    public Button btn_sendMsg;

    public ImageButton btn_emoticon;

    public ImageButton btn_flower;

    private InputMethodManager imm;
    /**
     * Pixel height given to rl_chooseEmoticon, taken from the last measured keyboard or from the
     * stored or default value in initData.
     */
    private int keyboardHeight = 0;

    private int screenHeight;

    private Context context;

    private List<EmoticonAdapter> emoticonAdapters;

    /**
     * Set by visibleEmoticon and cleared by invisibleEmoticon; when the keyboard closes, the panel
     * is hidden only if this is false, so switching from keyboard to emoticons keeps it open.
     */
    private boolean needshowEmoticonLayout;
    private static final int SHOW_EMOTICON = 200;
    private EditMsgLayoutHandler editMsgLayoutHandler;

    /**
     * Written only by the API 21+ layout listener; onClick uses it to tell a panel merely covered
     * by the keyboard from one already showing emoticons.
     */
    private boolean isKeyboardShow;

    public EditMsgLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        editMsgLayoutHandler = new EditMsgLayoutHandler(this);
        screenHeight = dm.heightPixels;
        this.context = context;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false below lets the EditText still handle the touch (cursor, focus,
        // keyboard); only below API 21 is the panel hidden on finger up.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (Build.VERSION.SDK_INT < 21) {
                //android 5.0以下
                hideView(rl_chooseEmoticon);
            }
        }
        return false;
    }

    public EditMsgLayout(Context context) {
        this(context, null);
    }

    public EditMsgLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setOnSendMessageListener(OnSendMessageListener onSendMessageListener) {
        this.onSendMessageListener = onSendMessageListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lists are read once per instance, after calling getFileText on the EmoticonUtil
        // singleton.
        if (emojis == null) {
            EmoticonUtil.getInstance().getFileText();
            emojis = EmoticonUtil.getInstance().emojiLists;
        }
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Order matters: initView finds the child views the rest use, initDots needs pageViews
        // from initEmoticon, and initData needs pointViews for its page listener.
        initView();
        initEmoticon();
        initDots();
        initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_emoticon:
                int selectionStart = et_message.getSelectionStart();
                String text = et_message.getText().toString();
                // With the cursor at 0 nothing is deleted.
                if (selectionStart > 0) {
                    // A trailing ']' removes the whole bracketed token: for "ab[xy]" with the
                    // cursor at 6, the char at 5 is ']', lastIndexOf finds '[' at 2, and delete(2,
                    // 6) leaves "ab".
                    if ("]".equals(text.substring(selectionStart - 1, selectionStart))) {
                        int cursor = text.lastIndexOf("[", selectionStart - 1);
                        if (cursor >= 0) {
                            et_message.getText().delete(cursor, selectionStart);
                            return;
                        }
                    }
                    // Single-character delete, also used when a ']' has no '[' before it.
                    et_message.getText().delete(selectionStart - 1, selectionStart);
                }
                break;
            case R.id.btn_sendMsg:
                text = et_message.getText().toString();
                // Empty text only shows a tip; otherwise the field itself is handed to the
                // listener along with the text and is not cleared here.
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.makeTip(context, "消息不能为空", Toast.LENGTH_SHORT);
                    return;
                }
                if (onSendMessageListener != null) {
                    onSendMessageListener.onSendMessage(et_message, text);
                }
                break;
            case R.id.btn_emoticon:
                //android 5.0以下
                if (Build.VERSION.SDK_INT < 21) {
                    // The keyboard hide is requested first and the panel toggle is posted as a
                    // message, so it runs on a later pass of the handler's queue.
                    UIUtils.hideSoftInput(context, et_message);
                    editMsgLayoutHandler.sendEmptyMessage(SHOW_EMOTICON);
                } else {
                    // Panel visible under the keyboard: reveal the pager and dots, then drop the
                    // keyboard. Panel visible without keyboard: close it. Panel gone: show it with
                    // its content.
                    if (rl_chooseEmoticon.getVisibility() == VISIBLE) {
                        if (isKeyboardShow) {//表情没有销毁，只是隐藏了，所以直接设置显示
                            visibleEmoticon();
                            UIUtils.hideSoftInput(context, et_message);
                        } else {
                            hideEmoticonLayout();
                        }
                    } else {
                        visibleEmoticon();
                        showEmoticonLayout();
                    }
                }
                break;
            case R.id.btn_flower:
                if (onSendMessageListener != null) {
                    // The flower text comes from a string resource and skips the empty-text check.
                    onSendMessageListener.onSendMessage(et_message, context.getString(R.string.msg_flower));
                }
                break;
        }
    }

    /**
     * 隐藏view
     *
     * @param view
     */
    public void hideView(View view) {
        // Only VISIBLE views change; an INVISIBLE view stays as it is.
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 禁言
     *
     * @param forbiddenContext
     */
    public void keepSilence(String forbiddenContext) {
        UIUtils.hideSoftInput(context, et_message);
        hideEmoticonLayout();
        // The shade shows the given text, and the touch listener below returns true, so every
        // touch on it is consumed.
        shade.setVisibility(View.VISIBLE);
        et_message.clearFocus();
        shade.setText(forbiddenContext);
        shade.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * 取消禁言
     */
    public void cancelKeepSilence() {
        UIUtils.hideSoftInput(context, et_message);
        shade.setVisibility(View.GONE);
        // Removing the listener lets touches pass the shade again once it is gone.
        shade.setOnTouchListener(null);
    }

    private void initView() {
        shade = (TextView) findViewById(R.id.shade);
        vp_emoticons = (ViewPager) findViewById(R.id.vp_emoticons);
        et_message = (EditText) findViewById(R.id.et_message);
        ll_dots = (LinearLayout) findViewById(R.id.ll_dots);
        et_message.setOnTouchListener(this);
        rl_chooseEmoticon = (RelativeLayout) findViewById(R.id.rl_chooseEmoticon);
        btn_sendMsg = (Button) findViewById(R.id.btn_sendMsg);
        btn_sendMsg.setOnClickListener(this);
        //表情
        btn_emoticon = (ImageButton) findViewById(R.id.btn_emoticon);
        btn_emoticon.setOnClickListener(this);
        //鲜花
        btn_flower = (ImageButton) findViewById(R.id.btn_flower);
        btn_flower.setOnClickListener(this);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        //监听键盘显示
        if (Build.VERSION.SDK_INT >= 21) {
            // This runs on every layout pass of the tree, so it must return early when nothing
            // changed.
            et_message.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    getRootView().getWindowVisibleDisplayFrame(r);
                    // Keyboard height is the part of the screen below the visible frame, for
                    // example a 1920 px screen with the frame bottom at 1120 gives 800.
                    int h_diff = screenHeight - r.bottom;
                    // editTextHeight holds the previous difference, so a repeated value (including
                    // 0 on the first pass) does nothing.
                    if (h_diff == editTextHeight) {
                        return;
                    }
                    AppLog.d("Keyboard Size", "Size: " + h_diff);
                    editTextHeight = h_diff;
                    // On keyboard show, the pager and dots are hidden while the panel is made
                    // visible at keyboard height, so it reserves the keyboard's space behind it;
                    // the height is also saved under "KEYBOARD_HEIGHT".
                    if (h_diff > 0) {
                        isKeyboardShow = true;
                        invisibleEmoticon();
                        keyboardHeight = h_diff;
                        SpUtils.getInstance(context).put("KEYBOARD_HEIGHT", keyboardHeight);
                        initEmoticonLayoutHeight();
                        showEmoticonLayout();
                    } else {//否则，输入法隐藏
                        isKeyboardShow = false;
                        if (!needshowEmoticonLayout) {
                            hideEmoticonLayout();
                        }
                    }
                }
            });
        }
    }

    /**
     * Last difference seen by the layout listener, not a view height; starts at 0.
     */
    private int editTextHeight;

    /**
     * 设置表情布局的高度
     */
    private void initEmoticonLayoutHeight() {
        ViewGroup.LayoutParams params = rl_chooseEmoticon.getLayoutParams();
        // Height is in pixels, as measured or stored.
        params.height = keyboardHeight;
        rl_chooseEmoticon.setLayoutParams(params);
    }

    /**
     * 隐藏表情布局
     *
     * @return false：表情布局本来就隐藏着的
     */
    public boolean hideEmoticonLayout() {
        // The pager is hidden and the flag cleared even when the panel is already gone; true is
        // returned only if the panel was visible and is now GONE.
        invisibleEmoticon();
        if (rl_chooseEmoticon.getVisibility() == View.VISIBLE) {
            rl_chooseEmoticon.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * 显示表情布局
     */
    public void showEmoticonLayout() {
        // Only a GONE panel is shown; one that is INVISIBLE stays so.
        if (rl_chooseEmoticon.getVisibility() == View.GONE) {
            rl_chooseEmoticon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏表情布局
     */
    private void invisibleEmoticon() {
        // Touches only the pager and dots, leaving the visibility of rl_chooseEmoticon itself
        // alone.
        needshowEmoticonLayout = false;
        vp_emoticons.setVisibility(INVISIBLE);
        ll_dots.setVisibility(INVISIBLE);
    }

    /**
     * 显示表情布局
     */
    private void visibleEmoticon() {
        needshowEmoticonLayout = true;
        vp_emoticons.setVisibility(View.VISIBLE);
        ll_dots.setVisibility(VISIBLE);
    }

    public EditText getEt_message() {
        return et_message;
    }

    /**
     * 初始化表情布局
     */
    private void initEmoticon() {
        // Pages are laid out as [blank, grid 0 … grid n-1, blank]; three emoji lists give five
        // pages.
        pageViews = new ArrayList<>();
        View nullView1 = new View(context);
        nullView1.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView1);

        emoticonAdapters = new ArrayList<>();
        for (int i = 0; i < emojis.size(); i++) {
            //表情图片
            RelativeLayout viewPager_emoticon = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_emoticon_viewpager, this, false);
            GridView gv_emoticon = (GridView) viewPager_emoticon.findViewById(R.id.grid_emoticon);
            gv_emoticon.setNumColumns(emoticonNumColumns);
            ImageButton deleteEmoticon = (ImageButton) viewPager_emoticon.findViewById(R.id.delete_emoticon);
            deleteEmoticon.setOnClickListener(this);
            EmoticonAdapter emoticonAdapter = new EmoticonAdapter(emojis.get(i));
            emoticonAdapters.add(emoticonAdapter);
            gv_emoticon.setAdapter(emoticonAdapter);
            gv_emoticon.setOnItemClickListener(this);
            pageViews.add(viewPager_emoticon);
        }

        View nullView2 = new View(context);
        //给最后一个page返回一个空View
        nullView2.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView2);
    }

    /**
     * 初始化底部小点
     */
    private void initDots() {
        pointViews = new ArrayList<>();
        // One dot per page, sized 8 by 8 with 10 margins, all in raw pixels.
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView point = new ImageView(context);
            point.setBackgroundResource(R.drawable.d1);
            LinearLayout.LayoutParams point_lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            point_lp.leftMargin = 10;
            point_lp.rightMargin = 10;
            point_lp.width = 8;
            point_lp.height = 8;
            ll_dots.addView(point, point_lp);
            // Dots for the two blank pages are hidden; dot 1 starts selected to match the first
            // grid.
            if (i == 0 || i == pageViews.size() - 1) {
                point.setVisibility(View.GONE);
            }
            if (i == 1) {
                point.setBackgroundResource(R.drawable.d2);
            }
            pointViews.add(point);
        }
    }


    /**
     * 填充数据
     */
    private void initData() {
        vp_emoticons.setAdapter(new ViewPagerAdapter(pageViews));
        //如果没有设置键盘高度，则设置默认的键盘高度
        if (Build.VERSION.SDK_INT >= 21) {
            // Stored height, or the dp388 dimension if none was saved yet; below API 21 the panel
            // keeps its layout height.
            keyboardHeight = SpUtils.getInstance(context).get("KEYBOARD_HEIGHT", context.getResources().getDimensionPixelOffset(R.dimen.dp388));
            initEmoticonLayoutHeight();
        }
        // Start on the first grid page, whose adapter index is 0.
        vp_emoticons.setCurrentItem(1);
        current = 0;
        vp_emoticons.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Selecting page 2 gives current 1, the second adapter.
                current = arg0 - 1;
                // 描绘分页点
                draw_Point(arg0);
                // 如果是第一屏或者是最后一屏禁止滑动，其实这里实现的是如果滑动的是第一屏则跳转至第二屏，如果是最后一屏则跳转到倒数第二屏.
                if (arg0 == pointViews.size() - 1 || arg0 == 0) {
                    if (arg0 == 0) {
                        vp_emoticons.setCurrentItem(arg0 + 1);// 第二屏 会再次实现该回调方法实现跳转.
                        pointViews.get(1).setBackgroundResource(R.drawable.d2);
                    } else {
                        vp_emoticons.setCurrentItem(arg0 - 1);// 倒数第二屏
                        pointViews.get(arg0 - 1).setBackgroundResource(R.drawable.d2);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 绘制分页点
     */
    public void draw_Point(int index) {
        // The loop starts at 1, so the hidden dot for page 0 is never redrawn.
        for (int i = 1; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.d2);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.d1);
            }
        }
    }

    /**
     * 点击表情事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // position is relative to the grid of the visible page, which current selects.
        EmoticonAdapter adapter = emoticonAdapters.get(this.current);
        ChatEmoji emoji = (ChatEmoji) adapter.getItem(position);
        // Emojis with an empty character insert nothing; otherwise the span from
        // FaceConversionUtil is inserted at the selection start.
        if (!TextUtils.isEmpty(emoji.getCharacter())) {
            SpannableString spannableString = FaceConversionUtil.getInstance().addFace(getContext(), et_message.getTextSize(), emoji.getId(), emoji.getCharacter());
            et_message.getText().insert(et_message.getSelectionStart(), spannableString);
        }
    }

    /**
     * 当前键盘是否显示为打字状态
     * @return
     */
    private boolean typeWritingState() {
        // Reports InputMethodManager.isActive() for any view.
        return imm.isActive();
    }

    /**
     * Grid adapter for one page's emoji list; the list is kept as passed, not copied here.
     */
    class EmoticonAdapter extends BaseAdapter {

        class EmoticonHolder {
            ImageView emoji;
            View parent;
        }

        private List<ChatEmoji> emoticons;

        private EmoticonAdapter(List<ChatEmoji> emoticons) {
            this.emoticons = emoticons;
        }

        @Override
        public int getCount() {
            return emoticons.size();
        }

        @Override
        public Object getItem(int position) {
            return emoticons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is also used by getView as the drawable resource for the cell.
            return emoticons.get(position).getId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            EmoticonHolder emoticonHolder;
            // Recycled cells reuse their holder from the tag; new ones inflate and store it.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_layout_emoticon, parent, false);
                emoticonHolder = new EmoticonHolder();
                emoticonHolder.emoji = (ImageView) convertView.findViewById(R.id.emoji);
                emoticonHolder.parent = convertView;
                convertView.setTag(emoticonHolder);
            } else {
                emoticonHolder = (EmoticonHolder) convertView.getTag();
            }
            ChatEmoji chatEmoji = emoticons.get(position);
            emoticonHolder.emoji.setImageResource(chatEmoji.getId());
            //设置上下padding
            emoticonHolder.parent.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.dp30), 0, 0);
            return convertView;
        }
    }

    /**
     * Called with the message field and the text for both the send button and the flower button.
     */
    public interface OnSendMessageListener {

        void onSendMessage(EditText edit, String message);
    }

    public void destroy() {
        // After this, queued SHOW_EMOTICON messages find a null reference and do nothing.
        editMsgLayoutHandler.editMsgLayout = null;
    }

    /**
     * Static so the handler holds no implicit reference to the layout; it is created in the
     * constructor and only toggles the panel.
     */
    private static class EditMsgLayoutHandler extends Handler {

        private WeakReference<EditMsgLayout> mOuter;
        private EditMsgLayout editMsgLayout;

        EditMsgLayoutHandler(EditMsgLayout editMsgLayout) {
            mOuter = new WeakReference<EditMsgLayout>(editMsgLayout);
            // handleMessage reads this field, which destroy sets to null.
            this.editMsgLayout = mOuter.get();
        }

        @Override
        public void handleMessage(Message msg) {
            if (editMsgLayout != null) {
                if (msg.what == SHOW_EMOTICON) {
                    // Toggles the panel between VISIBLE and GONE; an INVISIBLE panel becomes
                    // VISIBLE.
                    if (editMsgLayout.rl_chooseEmoticon.getVisibility() == View.VISIBLE) {
                        editMsgLayout.rl_chooseEmoticon.setVisibility(View.GONE);
                    } else {
                        editMsgLayout.rl_chooseEmoticon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
