/*
 * Runs a live-room chat input bar: a message field, send, flower and emoticon buttons, and a paged
 * emoticon panel sized to the last measured soft-keyboard height. The constructor records the
 * screen height. onFinishInflate loads the emoji pages, then init finds the views, builds the grid
 * pages and dots, and attaches the ViewPager. A global layout listener on the field infers
 * keyboard visibility from the gap below the visible window frame, saves that height through
 * SpUtils and, on API 21+, keeps the panel laid out but blank under the keyboard. Hosts get sends
 * through OnSendMessageListener and panel/keyboard appearances through
 * OnShowKeyBoardOrEmoticonListener.
 */
package com.veldelin.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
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
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.TintButton;
import com.im.adapter.ViewPagerAdapter;
import com.im.bean.ChatEmoji;
import com.im.utils.FaceConversionUtil;
import com.im.utils.SpUtils;
import com.im.view.EmojiFilter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EditMsgLayout extends RelativeLayout implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener, Constants {

    /**
     * Message code that EditMsgLayoutHandler treats as a request to toggle the emoticon panel.
     */
    private static final int SHOW_EMOTICON = 200;
    /**
     * Enforced in two places: a LengthFilter on typed input, and an explicit check in onItemClick
     * before inserting an emoticon's text.
     */
    private static final int EDIT_TEXT_MAX_LENGTH = 300;//EditText最大长度
    /**
     * Covers the input while silenced; keepSilence fills in its text and makes it swallow touches.
     */
    public TextView shade;//阴影遮盖
    private ViewPager vp_emoticons;
    public RelativeLayout rl_chooseEmoticon;
    private LinearLayout ll_dots;
    /**
     * Zero-based index into emoticonAdapters of the selected grid page, which is the ViewPager
     * position minus one because position 0 is a blank padding page.
     */
    private int current = 0;
    /**
     * Holds a blank page, one grid page per emoji list, then another blank page.
     */
    private ArrayList<View> pageViews;
    /**
     * One dot per entry in pageViews, so indexes match ViewPager positions; the dots for the two
     * blank pages are GONE.
     */
    private ArrayList<ImageView> pointViews;
    private Context context;
    public EditText et_message;
    public TintButton btn_sendMsg;
    public ImageButton btn_emoticon;
    public ImageButton btn_flower;
    private OnSendMessageListener onSendMessageListener;
    /**
     * Last measured keyboard height in pixels, seeded from SpUtils or dp388 in initData; used as
     * the emoticon panel height so the panel and keyboard occupy the same space.
     */
    private int keyboardHeight = 0;
    private InputMethodManager mInputManager;//软键盘管理类

    /**
     * Used both as the grid column count and in getView to tell whether an item is in the first
     * row.
     */
    public static final int emoticonNumColumns = 8;//表情列表的列数

    public static final int emoticonNumRows = 4;//表情列表的行数

    private EditMsgLayoutHandler editMsgLayoutHandler;

    public EditMsgLayout(Context context) {
        this(context, null);
    }

    public EditMsgLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context must be an Activity, because it is cast to one to read the display metrics;
     * screenHeight is later compared with the visible window frame to measure the keyboard.
     */
    public EditMsgLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mInputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        editMsgLayoutHandler = new EditMsgLayoutHandler(this);

        screenHeight = displayMetrics.heightPixels;
    }

    /**
     * Each inner list becomes one grid page; loaded once, in onFinishInflate.
     */
    private List<List<ChatEmoji>> emojis;
    private List<EmoticonAdapter> emoticonAdapters;

    public void setOnSendMessageListener(OnSendMessageListener onSendMessageListener) {
        this.onSendMessageListener = onSendMessageListener;
    }

    public OnSendMessageListener getOnSendMessageListener() {
        return onSendMessageListener;
    }

    public void setOnShowKeyBoardOrEmoticonListener(OnShowKeyBoardOrEmoticonListener onShowKeyBoardOrEmoticonListener) {
        this.onShowKeyBoardOrEmoticonListener = onShowKeyBoardOrEmoticonListener;
    }

    private OnShowKeyBoardOrEmoticonListener onShowKeyBoardOrEmoticonListener;

    /**
     * The EditText is passed along with the text, so the host can act on the field itself after
     * sending.
     */
    interface OnSendMessageListener {
        void onSendMessage(EditText msgEditText, String msg);
    }

    interface OnShowKeyBoardOrEmoticonListener {
        void onShowKeyBoardOrEmoticon();
    }

    @Override
    protected void onFinishInflate() {
        // emojis must be loaded before init, because initEmoticon creates one page per list.
        super.onFinishInflate();
        if (emojis == null) {
            EmoticonUtil.getInstance().getFileText();
            emojis = EmoticonUtil.getInstance().emojiLists;
        }
        init();
    }

    /**
     * Order matters: initEmoticon needs the views found by initView, initDots sizes itself from
     * pageViews, and initData needs both pageViews and pointViews.
     */
    private void init() {
        initView();
        initEmoticon();
        initDots();
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sendMsg:
                // Empty text only shows a tip; this method does not clear the field after a send,
                // so that is left to the listener.
                String msg = et_message.getText().toString();
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.makeTip(context, "消息不能为空", Toast.LENGTH_SHORT);
                    return;
                }
                if (onSendMessageListener != null)
                    onSendMessageListener.onSendMessage(et_message, msg);
                break;
            case R.id.btn_emoticon:
                // Below API 21 the panel is shown and hidden outright, with contentView's height
                // locked around the swap so the bar above does not jump.
                if (Build.VERSION.SDK_INT < 21) {
                    // Keyboard up: lock the content height, hide the keyboard and put a panel of
                    // the same height in its place.
                    if (isKeyboardShow) {
                        lockContentHeight();//显示软件盘时，锁定内容高度，防止跳闪。
                        unlockContentHeightDelayed();
                        UIUtils.hideSoftInput(context, et_message);//隐藏软件盘
                        rl_chooseEmoticon.getLayoutParams().height = keyboardHeight;
                        showEmoticonLayout(true);
                    } else {//否则隐藏表情布局，显示软件盘
                        if (rl_chooseEmoticon.getVisibility() == View.VISIBLE) {//表情布局若显示
                            lockContentHeight();//显示软件盘时，锁定内容高度，防止跳闪。
                            hideView(rl_chooseEmoticon);
                            showSoftInput();
                            unlockContentHeightDelayed();
                        } else {//否则显示表情
                            rl_chooseEmoticon.getLayoutParams().height = keyboardHeight;
                            showEmoticonLayout(true);
                        }
                    }
                } else {
                    // On API 21+ the panel is already VISIBLE but blank while the keyboard is up,
                    // so switching to emoticons only reveals its contents; needShowEmoticonLayout
                    // becomes true, which stops the layout listener from hiding the panel once the
                    // keyboard closes.
                    if (rl_chooseEmoticon.getVisibility() == View.VISIBLE) {
                        if (isKeyboardShow) {
                            btn_emoticon.setImageResource(R.drawable.selector_keyboard_live);
                            visibleEmoticon();
                            UIUtils.hideSoftInput(context, et_message);//隐藏软件盘
                        } else {
                            // Panel showing without a keyboard: bring the keyboard back; the
                            // layout listener then blanks the panel again via invisibleEmoticon.
                            showSoftInput();
                        }
                    } else {
                        visibleEmoticon();
                        showEmoticonLayout(true);
                    }
                }
                break;
            case R.id.btn_flower:
                // Sends the flower string resource straight through the send listener, bypassing
                // the empty-text check.
                if (onSendMessageListener != null)
                    onSendMessageListener.onSendMessage(et_message, context.getString(R.string.msg_flower));
                break;
            case R.id.delete_emoticon:
                // Deletes one whole emoticon code or one character before the cursor. Example:
                // text "hi[smile]" with the cursor at 9: the char before is "]", lastIndexOf("[",
                // 8) is 2, delete(2, 9) leaves "hi". Any other preceding char is removed alone; at
                // cursor 0 nothing happens.
                int selectionStart = et_message.getSelectionStart();// 获取光标的位置
                String body = et_message.getText().toString();
                if (selectionStart > 0) {
                    String tempStr1 = body.substring(selectionStart - 1, selectionStart);
                    int i = body.lastIndexOf("[", selectionStart - 1);// 获取光标前最后一个表情的位置
                    if ("]".equals(tempStr1) && i >= 0) {
                        et_message.getText().delete(i, selectionStart);
                    } else {
                        et_message.getText().delete(selectionStart - 1, selectionStart);
                    }
                }
                break;
        }
    }

    /**
     * 显示软键盘
     */
    private void showSoftInput() {
        // Focus is requested first and the keyboard request is posted to the view's queue, so it
        // runs after the focus change has been handled.
        et_message.requestFocus();
        et_message.post(new Runnable() {
            @Override
            public void run() {
                mInputManager.showSoftInput(et_message, 0);
            }
        });
    }

    /**
     * Only turns VISIBLE into GONE; an INVISIBLE view is left as it is.
     */
    public void hideView(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    public void hideFlower() {
        if (btn_flower != null) {
            btn_flower.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the keyboard and panel and drops focus, then shows the shade with the given text; its
     * touch listener returns true, so touches landing on the shade are consumed there.
     */
    public void keepSilence(String shadeText) {
        UIUtils.hideSoftInput(context, et_message);//隐藏软件盘
        hideEmoticonLayout();
        shade.setVisibility(View.VISIBLE);
        et_message.clearFocus();
        shade.setText(shadeText);
        shade.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Hides the shade and removes its touch-consuming listener.
     */
    public void cancelKeepSilence() {
        UIUtils.hideSoftInput(context, et_message);//隐藏软件盘
        shade.setVisibility(View.GONE);
        shade.setOnTouchListener(null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {//Android 5.0 以下，抬起手指时隐藏表情布局
            if (Build.VERSION.SDK_INT < 21) {
                if (rl_chooseEmoticon.isShown()) {
                    lockContentHeight();//显示软件盘时，锁定内容高度，防止跳闪。
                    hideView(rl_chooseEmoticon);
                    unlockContentHeightDelayed();
                }
            }
        }
        return false;
    }

    /**
     * 锁定内容高度，防止跳闪
     */
    private void lockContentHeight() {
        // Pins contentView at its current pixel height with zero weight so its parent LinearLayout
        // does not resize it while the keyboard or panel changes. Requires bindContent to have
        // been called with a view whose params are LinearLayout.LayoutParams.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        params.height = contentView.getHeight();
        params.weight = 0.0F;
    }

    /**
     * 释放被锁定的内容高度
     */
    private void unlockContentHeightDelayed() {

        // After 200 ms gives contentView back weight 1.0, so it can take up the space freed by the
        // keyboard or panel again.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout.LayoutParams) contentView.getLayoutParams()).weight = 1.0F;
            }
        }, 200L);
    }

    /**
     * Holds the last measured heightDiff rather than an EditText height; the layout listener uses
     * it to skip passes where nothing changed.
     */
    private int editTextHeight;
    private int screenHeight;
    private boolean isKeyboardShow;
    /**
     * True while the user has asked for emoticons on API 21+; when false, the panel is hidden as
     * the keyboard closes.
     */
    private boolean needShowEmoticonLayout;
    private View contentView;//内容布局view,即除了表情布局或者软键盘布局以外的布局，用于固定bar的高度，防止跳闪

    /**
     * Must be called before any path that calls lockContentHeight, because that method
     * dereferences contentView.
     */
    public void bindContent(View bindContent){
        contentView = bindContent;
    }

    private void initView() {
        shade = (TextView) findViewById(R.id.shade);
        vp_emoticons = (ViewPager) findViewById(R.id.vp_emoticons);
        et_message = (EditText) findViewById(R.id.et_message);
        ll_dots = (LinearLayout) findViewById(R.id.ll_dots);
        // EmojiFilter runs first, then the cap of EDIT_TEXT_MAX_LENGTH characters.
        et_message.setFilters(new InputFilter[]{new EmojiFilter(), new InputFilter.LengthFilter(EDIT_TEXT_MAX_LENGTH)});

        et_message.setOnTouchListener(this);

        rl_chooseEmoticon = (RelativeLayout) findViewById(R.id.rl_chooseEmoticon);
        btn_sendMsg = (TintButton) findViewById(R.id.btn_sendMsg);
        btn_sendMsg.setOnClickListener(this);
        btn_emoticon = (ImageButton) findViewById(R.id.btn_emoticon);
        btn_emoticon.setOnClickListener(this);
        btn_flower = (ImageButton) findViewById(R.id.btn_flower);
        btn_flower.setOnClickListener(this);

        // Runs on every layout pass of the window and is the only place that sets isKeyboardShow
        // and updates keyboardHeight from measurement.
        et_message.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                getRootView().getWindowVisibleDisplayFrame(r);
                // Space hidden below the visible frame. Example: screenHeight 1920 and r.bottom
                // 1100 give 820 px, treated as an open keyboard; any value above zero counts as
                // open.
                int heightDiff = screenHeight - r.bottom;
                // Unchanged measurements return early, so repeated layout passes do not re-fire
                // the listener or rewrite storage.
                if (heightDiff == editTextHeight) {
                    return;
                }
                AppLog.d("Keyboard Size", "Size: " + heightDiff);
                editTextHeight = heightDiff;

                if (heightDiff > 0) {//开启软件盘
                    if (onShowKeyBoardOrEmoticonListener != null) {
                        onShowKeyBoardOrEmoticonListener.onShowKeyBoardOrEmoticon();
                    }
                    btn_emoticon.setImageResource(R.drawable.selector_emoticon_live);
                    isKeyboardShow = true;
                    //软件盘高度判断，判断是否输入法切换了
                    keyboardHeight = heightDiff;
                    // Persisted so that on the next start initData can size the panel before the
                    // keyboard has been measured.
                    SpUtils.getInstance(context).put("KEYBOARD_HEIGHT", keyboardHeight);
                    if (Build.VERSION.SDK_INT < 21) {
                    } else {
                        // On API 21+ the panel is sized to the keyboard and kept VISIBLE with
                        // blank contents, so it reserves the keyboard's space; passing false keeps
                        // the emoticon icon on the button.
                        initEmoticonLayoutHeight();
                        invisibleEmoticon();//不显示表情，需要的画显示表情，并覆盖在软键盘上
                        showEmoticonLayout(false);
                    }
                } else {
                    isKeyboardShow = false;
                    if (Build.VERSION.SDK_INT < 21) {
                    } else {
                        // Keyboard closed and emoticons not requested: collapse the panel and
                        // reset the button icon.
                        if (!needShowEmoticonLayout) {
                            hideEmoticonLayout();
                            btn_emoticon.setImageResource(R.drawable.selector_emoticon_live);
                        }
                    }
                }
            }
        });
    }

    /**
     * 初始化表情面板高度
     */
    private void initEmoticonLayoutHeight() {
        // Unlike the direct height assignments in onClick, going through setLayoutParams asks for
        // a new layout.
        ViewGroup.LayoutParams params = rl_chooseEmoticon.getLayoutParams();
        params.height = keyboardHeight;
        rl_chooseEmoticon.setLayoutParams(params);
    }

    /**
     * 隐藏表情布局
     *
     * @return true 表示表情布局已经隐藏
     */
    public boolean hideEmoticonLayout() {
        if (Build.VERSION.SDK_INT >= 21) {
            invisibleEmoticon();
        }
        if (rl_chooseEmoticon.getVisibility() == View.VISIBLE) {
            rl_chooseEmoticon.setVisibility(View.GONE);
            btn_emoticon.setImageResource(R.drawable.selector_emoticon_live);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Also fires the show listener even when the panel was already visible.
     */
    public void showEmoticonLayout(boolean changeBtnBackground) {
        if (changeBtnBackground) {
            btn_emoticon.setImageResource(R.drawable.selector_keyboard_live);
        }
        if (rl_chooseEmoticon.getVisibility() == View.GONE) {
            rl_chooseEmoticon.setVisibility(View.VISIBLE);
        }
        if (onShowKeyBoardOrEmoticonListener != null) {
            onShowKeyBoardOrEmoticonListener.onShowKeyBoardOrEmoticon();
        }
    }

    /**
     * 初始化表情布局为隐藏
     */
    private void invisibleEmoticon() {
        // INVISIBLE, not GONE, so the panel keeps its size while showing nothing.
        needShowEmoticonLayout = false;
        vp_emoticons.setVisibility(View.INVISIBLE);
        ll_dots.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化表情布局为显示
     */
    private void visibleEmoticon() {
        needShowEmoticonLayout = true;
        vp_emoticons.setVisibility(View.VISIBLE);
        ll_dots.setVisibility(View.VISIBLE);
    }

    public EditText getEt_message() {
        return et_message;
    }

    /**
     * 初始化表情
     */
    private void initEmoticon() {
        // Blank pages at both ends let the pager bounce back from the edges; the delete button and
        // item clicks of each grid all go to this class.
        pageViews = new ArrayList<View>();
        // 初始化视图集
        // 左侧添加空页
        View nullView1 = new View(context);
        // 设置透明背景
        nullView1.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView1);
        emoticonAdapters = new ArrayList<>();
        // 中间添加表情页

        for (int page_i = 0; page_i < emojis.size(); page_i++) {
            RelativeLayout rl_emoticon = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_emoticon_viewpager, EditMsgLayout.this, false);
            GridView gridView = (GridView) rl_emoticon.findViewById(R.id.grid_emoticon);
            gridView.setNumColumns(emoticonNumColumns);
            ImageView deleteEmoticon = (ImageButton) rl_emoticon.findViewById(R.id.delete_emoticon);
            deleteEmoticon.setOnClickListener(this);
            EmoticonAdapter emoticonAdapter = new EmoticonAdapter(emojis.get(page_i));
            emoticonAdapters.add(emoticonAdapter);
            gridView.setAdapter(emoticonAdapter);
            gridView.setOnItemClickListener(this);
            // 放入集合
            pageViews.add(rl_emoticon);
        }

        // 右侧添加空页面
        View nullView2 = new View(context);
        // 设置透明背景
        nullView2.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView2);
    }

    /**
     * @method- 初始化底部点的布局
     */
    private void initDots() {
        // Sizes and margins are raw pixels (8×8 dots, 10 px sides). The dot at index 1 starts
        // selected because initData opens page 1.
        pointViews = new ArrayList<ImageView>();
        ImageView pointView;
        for (int i = 0; i < pageViews.size(); i++) {
            pointView = new ImageView(context);
            pointView.setBackgroundResource(R.drawable.d1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.width = 8;
            layoutParams.height = 8;
            ll_dots.addView(pointView, layoutParams);
            if (i == 0 || i == pageViews.size() - 1) {
                pointView.setVisibility(View.GONE);
            }
            if (i == 1) {
                pointView.setBackgroundResource(R.drawable.d2);
            }
            pointViews.add(pointView);
        }
    }

    /**
     * @method- 填充数据
     */
    private void initData() {
        // The panel height comes from the saved keyboard height, or dp388 if none has been saved
        // yet.
        vp_emoticons.setAdapter(new ViewPagerAdapter(pageViews));
        keyboardHeight = SpUtils.getInstance(context).get("KEYBOARD_HEIGHT", context.getResources().getDimensionPixelOffset(R.dimen.dp388));
        initEmoticonLayoutHeight();
        vp_emoticons.setCurrentItem(1);
        current = 0;
        vp_emoticons.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // 当当前页面被滑动时调用
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // 当新的页面被选中时调用
            @Override
            public void onPageSelected(int arg0) {
                // 设置底部小点选中状态
                current = arg0 - 1;
                // Selecting a blank edge page bounces back: page 0 jumps to page 1, and the last
                // page jumps to position current, the last grid. Example with 3 grids (5 pages):
                // selecting 4 sets current to 3 and moves to page 3, whose own selection then sets
                // current to 2.
                draw_Point(arg0);
                if (arg0 == pointViews.size() - 1 || arg0 == 0) {
                    if (arg0 == 0) {
                        vp_emoticons.setCurrentItem(arg0 + 1);// 设置当前显示的条目
                        pointViews.get(1).setBackgroundResource(R.drawable.d2);
                    } else {
                        vp_emoticons.setCurrentItem(current);// 设置当前显示的条目
                        pointViews.get(current).setBackgroundResource(R.drawable.d2);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * @method- 绘制导航点
     */
    public void draw_Point(int index) {
        // Starts at 1 to skip the dot of the first blank page and marks only the dot at index as
        // selected.
        for (int i = 1; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.d2);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.d1);
            }
        }
    }

    /**
     * 监听表情选择
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every grid shares this listener, so current picks the adapter for the visible page and
        // position indexes within that page.
        ChatEmoji emoji = (ChatEmoji) emoticonAdapters.get(current).getItem(position);
        if (!TextUtils.isEmpty(emoji.getCharacter())) {
            SpannableString append = FaceConversionUtil.getInstance().addFace(getContext(), et_message.getTextSize(), emoji.getId(), emoji.getCharacter());
            // An emoticon that would take the text past the length limit is silently not inserted;
            // otherwise it goes in at the cursor.
            if (et_message.getText().toString().length() + append.length() <= EDIT_TEXT_MAX_LENGTH) {
                // 设置到输入框中
                et_message.getText().insert(et_message.getSelectionStart(), append);
            }
        }
    }

    /**
     * 表情数据适配器
     */
    private class EmoticonAdapter extends BaseAdapter {

        /**
         * The list for one grid page; each ChatEmoji id is used as both the item id and the image
         * resource.
         */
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
            return emoticons.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EmoticonHolder faceHolder = null;
            if (convertView == null) {
                // Views are recycled through an EmoticonHolder stored in the tag, so findViewById
                // runs only once per created item view.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_layout_emoticon, parent, false);
                faceHolder = new EmoticonHolder();
                faceHolder.emoji = (ImageView) convertView.findViewById(R.id.emoji);
                faceHolder.parent = convertView;
                convertView.setTag(faceHolder);
            } else {
                faceHolder = (EmoticonHolder) convertView.getTag();
            }
            faceHolder.emoji.setImageResource(emoticons.get(position).getId());
            // position / emoticonNumColumns is the row. Example: position 9 is row 1 and gets dp30
            // top padding; positions 0–7 are row 0 and get none.
            faceHolder.parent.setPadding(0, position / emoticonNumColumns == 0 ? 0 : getResources().getDimensionPixelOffset(R.dimen.dp30), 0, 0);//第一行不加上边距

            return convertView;
        }

        class EmoticonHolder {
            ImageView emoji;
            View parent;
        }
    }

    public void destroy() {
        // After this, handleMessage finds no layout and returns without doing anything.
        editMsgLayoutHandler.editMsgLayout = null;
    }

    /**
     * 内部Handler，自定义，传入参数，选择是否使用弱引用
     */
    private static class EditMsgLayoutHandler extends Handler {
        private WeakReference<EditMsgLayout> mOuter;
        private EditMsgLayout editMsgLayout;

        EditMsgLayoutHandler(EditMsgLayout editMsgLayout) {
            mOuter = new WeakReference<>(editMsgLayout);
            this.editMsgLayout = mOuter.get();
        }

        @Override
        public void handleMessage(Message msg) {
            if (editMsgLayout == null)
                return;
            switch (msg.what) {
                case SHOW_EMOTICON:
                    // Toggles the panel: a visible panel becomes GONE, otherwise the show listener
                    // fires and the panel is shown.
                    if (editMsgLayout.rl_chooseEmoticon.getVisibility() == View.VISIBLE) {
                        editMsgLayout.rl_chooseEmoticon.setVisibility(View.GONE);
                    } else {
                        if (editMsgLayout.onShowKeyBoardOrEmoticonListener != null) {
                            editMsgLayout.onShowKeyBoardOrEmoticonListener.onShowKeyBoardOrEmoticon();
                        }
                        editMsgLayout.rl_chooseEmoticon.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }
}
