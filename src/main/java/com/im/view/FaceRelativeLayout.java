/*
 * A chat input bar: a text field or a hold-to-talk button, plus an emoji panel and a "+" panel,
 * all inflated from one layout. Every tappable child routes to the single onClick, which keeps at
 * most one panel open, hides the soft keyboard when a panel opens and tells the two optional
 * listeners. Emoji pages are grids built from FaceConversionUtil's page lists inside a ViewPager;
 * a tap on a cell goes to onItemClick, which inserts the face at the cursor or, for the delete
 * key, removes the character or whole face code before it.
 */
package com.im.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.im.adapter.ViewPagerAdapter;
import com.im.bean.ChatEmoji;
import com.im.utils.FaceConversionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天输入栏：文字输入、表情面板、“+”面板和语音按钮
 */
public class FaceRelativeLayout extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    public EditText et_sendmessage;
    /**
     * Not in the click list below, so the host screen wires its click handler.
     */
    public Button sendMsg;
    public ImageView chatAdd;
    /**
     * Shown in place of et_sendmessage in voice mode; btn_voice and showTextInput keep only one of
     * the two visible.
     */
    public AudioRecordButton chatAudio;
    /**
     * 表情面板
     */
    public View chooseEmoticon;
    /**
     * “+”面板
     */
    public View chooseMore;
    public TextView tvClass, tvHomework, tvTeastpaper;
    private ImageView btnVoice;
    /**
     * Optional; when null, taps on the panel's five items do nothing.
     */
    private CHatAddListener mOnChatAddListener;
    /**
     * Optional; told whenever the emoji or "+" panel is opened, never when one is closed.
     */
    private OnEmoAndOrClickListener mOnEmoOrAddClickListener;

    /**
     * The bar's content comes from R.layout.layout_face_relative.
     */
    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_face_relative, this);
        et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
        sendMsg = (Button) findViewById(R.id.chat_sendmsg);
        chatAdd = (ImageView) findViewById(R.id.btn_chat_add);
        chatAudio = (AudioRecordButton) findViewById(R.id.btn_audio_record);
        btnVoice = (ImageView) findViewById(R.id.btn_voice);
        chooseEmoticon = findViewById(R.id.ll_facechoose);
        chooseMore = findViewById(R.id.ll_chat_add);
        tvClass = (TextView) findViewById(R.id.chat_add_class);
        tvHomework = (TextView) findViewById(R.id.chat_add_homework);
        tvTeastpaper = (TextView) findViewById(R.id.chat_add_teastpaper);
        // btn_face, chat_add_pic and chat_add_photo are looked up only here; onClick tells every
        // view apart by id.
        View[] clickViews = {et_sendmessage, chatAdd, btnVoice, findViewById(R.id.btn_face), tvClass, tvHomework,
                tvTeastpaper, findViewById(R.id.chat_add_pic), findViewById(R.id.chat_add_photo)};
        for (View v : clickViews) {
            v.setOnClickListener(this);
        }
        // The send button takes the "+" button's place while there is text.
        et_sendmessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean empty = s.length() == 0;
                sendMsg.setVisibility(empty ? GONE : VISIBLE);
                // The "+" button goes INVISIBLE rather than GONE, so it still holds its layout
                // space while the send button shows.
                chatAdd.setVisibility(empty ? VISIBLE : INVISIBLE);
            }
        });
        initEmoticon();
    }

    /**
     * One grid page per FaceConversionUtil page (20 faces plus the delete key).
     */
    private void initEmoticon() {
        FaceConversionUtil.getInstance().getFileText();
        List<View> pages = new ArrayList<>();
        for (List<ChatEmoji> page : FaceConversionUtil.getInstance().emojiLists) {
            GridView grid = new GridView(getContext());
            // Seven columns: a page of 21 entries fills exactly three rows.
            grid.setNumColumns(7);
            grid.setAdapter(new FaceAdapter(page));
            grid.setOnItemClickListener(this);
            pages.add(grid);
        }
        ((ViewPager) findViewById(R.id.vp_contains)).setAdapter(new ViewPagerAdapter(pages));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the field closes both panels and leaves the keyboard to the field.
        if (id == R.id.et_sendmessage) {
            viewGone(chooseEmoticon);
            viewGone(chooseMore);
        } else if (id == R.id.btn_face) {
            // The face button toggles: a second tap closes the open emoji panel.
            if (chooseEmoticon.getVisibility() == VISIBLE) {
                chooseEmoticon.setVisibility(GONE);
            } else {
                // Leaves voice mode first, since faces are inserted into the text field.
                showTextInput();
                hideTypeWriting();
                viewGone(chooseMore);
                chooseEmoticon.setVisibility(VISIBLE);
                if (mOnEmoOrAddClickListener != null) {
                    mOnEmoOrAddClickListener.onEmoOrOrClick();
                }
            }
        } else if (id == R.id.btn_chat_add) {
            if (chooseMore.getVisibility() == VISIBLE) {
                chooseMore.setVisibility(GONE);
            } else {
                // The keyboard is hidden before the panel opens so the two do not show together.
                hideTypeWriting();
                viewGone(chooseEmoticon);
                chooseMore.setVisibility(VISIBLE);
                if (mOnChatAddListener != null) {
                    mOnChatAddListener.onChatAdd();
                }
                if (mOnEmoOrAddClickListener != null) {
                    mOnEmoOrAddClickListener.onEmoOrOrClick();
                }
            }
        } else if (id == R.id.btn_voice) {
            // Switches between the text field and the hold-to-talk button.
            hideTypeWriting();
            viewGone(chooseEmoticon);
            viewGone(chooseMore);
            // Toggle: from voice mode back to text, otherwise into voice mode.
            if (chatAudio.getVisibility() == VISIBLE) {
                showTextInput();
            } else {
                et_sendmessage.setVisibility(GONE);
                chatAudio.setVisibility(VISIBLE);
            }
        } else if (mOnChatAddListener != null) {
            if (id == R.id.chat_add_pic) {
                mOnChatAddListener.onPic();
            } else if (id == R.id.chat_add_photo) {
                mOnChatAddListener.onPhoto();
            } else if (id == R.id.chat_add_class) {
                mOnChatAddListener.onClass();
            } else if (id == R.id.chat_add_homework) {
                mOnChatAddListener.onHomeWork();
            } else if (id == R.id.chat_add_teastpaper) {
                mOnChatAddListener.onTeastpaper();
            }
        }
    }

    private void showTextInput() {
        chatAudio.setVisibility(GONE);
        et_sendmessage.setVisibility(VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatEmoji emoji = (ChatEmoji) parent.getItemAtPosition(position);
        int selectionStart = et_sendmessage.getSelectionStart();
        Editable text = et_sendmessage.getText();
        // The delete key is recognised by its drawable id, not by position.
        if (emoji.getId() == R.drawable.face_del_ico_dafeult) {
            // A face code such as "[微笑]" before the cursor goes as a whole.
            if (selectionStart > 0) {
                int start = selectionStart - 1;
                // Example: "hi[微笑]" with the cursor at 7: index 6 is ']', the last '[' at or
                // before 6 is at 2, so 2..7 is removed, leaving "hi". With no '[' only the ']'
                // goes.
                if (text.charAt(start) == ']') {
                    int open = text.toString().lastIndexOf("[", start);
                    if (open >= 0) {
                        start = open;
                    }
                }
                text.delete(start, selectionStart);
            }
        } else if (!TextUtils.isEmpty(emoji.getCharacter())) {
            // getSelectionStart gives -1 when the field has no cursor; Math.max turns that into
            // insertion at the start.
            text.insert(Math.max(selectionStart, 0), FaceConversionUtil.getInstance().addFace(getContext(),
                    et_sendmessage.getTextSize(), emoji.getId(), emoji.getCharacter()));
        }
    }

    /**
     * 隐藏一个可见的view
     */
    public void viewGone(View view) {
        // Only a visible view is changed; INVISIBLE and GONE views keep their state.
        if (view.getVisibility() == VISIBLE) {
            view.setVisibility(GONE);
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideTypeWriting() {
        // Uses the text field's window token, so it works while any panel is open.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
    }

    /**
     * 只保留文字、表情、图片和拍照（客服聊天）
     */
    public void hideOtherButton() {
        // Hides voice and three panel entries; chat_add_pic and chat_add_photo stay.
        btnVoice.setVisibility(GONE);
        tvClass.setVisibility(GONE);
        tvHomework.setVisibility(GONE);
        tvTeastpaper.setVisibility(GONE);
    }

    public void setOnCHatAddListener(CHatAddListener listener) {
        mOnChatAddListener = listener;
    }

    public void setOnEmoOrAddClickListener(OnEmoAndOrClickListener listener) {
        mOnEmoOrAddClickListener = listener;
    }

    private class FaceAdapter extends BaseAdapter {
        private List<ChatEmoji> faces;

        FaceAdapter(List<ChatEmoji> faces) {
            this.faces = faces;
        }

        @Override
        public int getCount() {
            // Holds one page's list as given; every entry, padding included, gets a cell.
            return faces.size();
        }

        @Override
        public Object getItem(int position) {
            return faces.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as is; only its image is reset below.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(getContext());
                // 40 dp cells with a fifth as padding: at density 2 that is 80 px high and 16 px
                // on each side.
                int size = (int) (getResources().getDisplayMetrics().density * 40);
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setPadding(size / 5, size / 5, size / 5, size / 5);
            }
            // Padding entries have no image.
            imageView.setImageResource(faces.get(position).getId());
            return imageView;
        }
    }

    /**
     * “+”面板各按钮的回调
     */
    public interface CHatAddListener {
        void onPic();

        void onPhoto();

        void onClass();

        void onTeastpaper();

        void onHomeWork();

        void onChatAdd();
    }

    public interface OnEmoAndOrClickListener {
        void onEmoOrOrClick();
    }
}
