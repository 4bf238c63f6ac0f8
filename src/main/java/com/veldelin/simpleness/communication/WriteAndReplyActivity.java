/*
 * Screen for composing a new site letter or replying to one, chosen by the intent's type extra:
 * write mode leaves recipient and subject editable, any other type pre-fills them from the extras
 * and locks them. Three text watchers recompute the send button's colour and clickability from the
 * trimmed lengths of the three fields, and the content watcher also caps the content at 200
 * characters. Tapping send, when the network is available, shows a loading dialog and posts the
 * form from a pool thread. The outcome returns as a Message to a static Handler that dismisses the
 * dialog and either finishes with RESULT_OK or toasts the server's or a generic error.
 */
package com.veldelin.simpleness.communication;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.HandlerTypeUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WriteAndReplyActivity extends BaseActivity implements View.OnClickListener {
    private AppContext appContext;
    private TextView title;
    private TextView back;
    private TextView send;
    private EditText et_username;
    private EditText et_title;
    private EditText et_content;

    /**
     * Created in onCreate on the main thread, so messages sent from the worker thread in
     * sendNewLetter are handled on the UI thread.
     */
    private WriteAndReplyActivityHandler handler;
    /**
     * Exactly "write" selects the new-letter flow; any other value is treated as a reply.
     */
    private String type;
    /**
     * Reply target id, sent only in reply mode; 0 when the extra is absent.
     */
    private long messageid;
    private String username;
    private String letterTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_writeandreply);
        handler = new WriteAndReplyActivityHandler(this);
        appContext = (AppContext) getApplication();
        // Must run before initUI, which reads type, title and username to set up the form.
        initIntent();
        initUI();
    }

    /**
     * Static and built from a weak reference so pending messages do not reach the activity through
     * an inner-class reference; the activity is also kept in context, which onDestroy clears.
     */
    private static class WriteAndReplyActivityHandler extends Handler {
        private WeakReference<WriteAndReplyActivity> mOuter;
        private WriteAndReplyActivity context;

        private WriteAndReplyActivityHandler(WriteAndReplyActivity activity) {
            mOuter = new WeakReference<WriteAndReplyActivity>(activity);
            context = mOuter.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // context is null once onDestroy has run, so a response arriving after the screen
            // closed does nothing.
            if (context != null) {
                switch (msg.what) {
                    case HandlerTypeUtils.WRITENEWLETTER_SUCCESS:
                        // 发送成功
                        DialogUtils.dismissLoading();
                        ToastUtils.makeText(context, "发送成功", Toast.LENGTH_SHORT);
                        // Reports success to the activity that started this one for a result.
                        context.setResult(RESULT_OK);
                        context.finish();
                        break;
                    case HandlerTypeUtils.WRITENEWLETTER_FAIL:
                        DialogUtils.dismissLoading();
                        // obj carries either the server's message text or the generic failure
                        // string set in sendNewLetter.
                        String message = (String) msg.obj;
                        ToastUtils.makeText(context, message, Toast.LENGTH_SHORT);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void initIntent() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        letterTitle = intent.getStringExtra("title");
        username = intent.getStringExtra("username");
        messageid = intent.getIntExtra("messageid", 0);
    }

    private void initUI() {
        back = (TextView) findViewById(R.id.drawable_left);
        // The title view id comes from the org.xwalk.core R class rather than the app's own.
        title = (TextView) findViewById(org.xwalk.core.R.id.title);
        send = (TextView) findViewById(R.id.drawable_right2);
        et_username = (EditText) findViewById(R.id.et_username);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        // 发送按钮
        send.setText("发送");
        // Starts in the disabled grey colour; the watchers switch it to blue once all required
        // fields are filled.
        send.setTextColor(ContextCompat.getColor(appContext, R.color.c7cbd3));

        if (type.equals("write")) {
            title.setText("写信");
        } else {
            title.setText("回复");
            // Reply mode prefixes the original subject with Re: and makes subject and recipient
            // non-focusable so only the content is edited.
            et_title.setText("Re:" + letterTitle);
            et_username.setText(username);
            et_title.setFocusable(false);
            et_username.setFocusable(false);
        }

        // 处理EditeText显示问题
        et_content.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        et_content.setGravity(Gravity.TOP);
        et_content.setSingleLine(false);
        et_content.setHorizontallyScrolling(false);

        // Added after the reply prefill, so setting those texts does not fire the watchers; the
        // button stays grey until content is typed.
        et_title.addTextChangedListener(mTitleWatch);
        et_username.addTextChangedListener(mUsernameWatch);
        et_content.addTextChangedListener(mContentWatcher);
        et_content.setSelection(et_content.length());

        back.setOnClickListener(this);
        send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drawable_left:
                finish();
                break;
            case R.id.drawable_right2:// 发送
                // Network availability is checked on the main thread before any request is
                // started.
                if (UIUtils.isNetworkAvailable()) {
                    // 发送站内信的请求
                    sendNewLetter();
                } else {
                    ToastUtils.makeText(appContext, "请检查网络设置", Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }

    private final TextWatcher mTitleWatch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Enables send only when all three trimmed fields are non-empty; whitespace counts as
            // empty, e.g. a title of three spaces gives length 0 and keeps the button grey.
            int usernameLenth = et_username.getText().toString().trim().length();
            int titleLenth = et_title.getText().toString().trim().length();
            int contentLenth = et_content.getText().toString().trim().length();
            if (titleLenth > 0) {
                if (usernameLenth > 0 && contentLenth > 0) {
                    // 设置Clickable
                    send.setClickable(true);
                    send.setTextColor(ContextCompat.getColor(appContext, R.color.blue_337ce3));
                } else {
                    send.setTextColor(ContextCompat.getColor(appContext, R.color.c7cbd3));
                    send.setClickable(false);
                }
            } else {
                send.setTextColor(ContextCompat.getColor(appContext, R.color.c7cbd3));
                send.setClickable(false);
            }
        }
    };
    private final TextWatcher mUsernameWatch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same rule as the title watcher, checked from the username's side.
            int usernameLenth = et_username.getText().toString().trim().length();
            int titleLenth = et_title.getText().toString().trim().length();
            int contentLenth = et_content.getText().toString().trim().length();
            if (usernameLenth > 0) {
                if (titleLenth > 0 && contentLenth > 0) {
                    // 设置Clickable
                    send.setClickable(true);
                    send.setTextColor(ContextCompat.getColor(appContext, R.color.blue_337ce3));
                } else {
                    send.setTextColor(ContextCompat.getColor(appContext, R.color.c7cbd3));
                    send.setClickable(false);
                }
            } else {
                send.setTextColor(ContextCompat.getColor(appContext, R.color.c7cbd3));
                send.setClickable(false);
            }
        }
    };
    private final TextWatcher mContentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int usernameLenth = et_username.getText().toString().trim().length();
            int titleLenth = et_title.getText().toString().trim().length();
            int contentLenth = et_content.getText().toString().trim().length();
            // Empty content disables send; content over 200 is cut; otherwise send is enabled only
            // if the other two fields are filled, and the button is left as it is if they are not.
            if (contentLenth == 0) {
                send.setTextColor(ContextCompat.getColor(appContext, R.color.c7cbd3));
                send.setClickable(false);
            } else if (contentLenth > 200) {
                // Cuts the trimmed text to its first 200 characters; setText fires this watcher
                // again, and the second pass, with length 200, takes the else branch and updates
                // the button. E.g. pasting 250 characters leaves 200 and shows one toast.
                et_content.setText(et_content.getText()
                        .toString().trim().substring(0, 200));
                // Puts the cursor back at the end of the shortened text.
                et_content.setSelection(et_content.getText().toString().trim()
                        .length());
                ToastUtils.makeText(appContext, "不能超过200个字", Toast.LENGTH_SHORT);
            } else {
                if (usernameLenth > 0 && titleLenth > 0) {
                    // 设置Clickable
                    send.setClickable(true);
                    send.setTextColor(ContextCompat.getColor(appContext, R.color.blue_337ce3));
                }
            }

        }
    };

    /**
     * 发送请求
     */

    private void sendNewLetter() {
        // The loading dialog is dismissed only by the handler's success or failure branches.
        DialogUtils.loading(this);
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url;
                    Map<String, String> params = new HashMap<String, String>();
                    // New letters send the URL-encoded recipient and subject to the send endpoint;
                    // replies send only the message id to the reply endpoint.
                    if (type.equals("write")) {
                        String to = URLEncoder.encode(et_username.getText().toString().trim(), "UTF-8");
                        String subject = URLEncoder.encode(et_title.getText().toString().trim(), "UTF-8");
                        params.put("username", to);
                        params.put("subject", subject);
                        url = UrlHelper.getSendNewLetterUrl("send");
                    } else {
                        params.put("messageid", messageid + "");
                        url = UrlHelper.getSendNewLetterUrl("reply");
                    }
                    // Content is sent in both modes, URL-encoded as UTF-8 before being handed to
                    // the POST helper.
                    String msg = URLEncoder.encode(et_content.getText().toString().trim(), "UTF-8");
                    params.put("msg", msg);
                    String result = HttpHelper.doCookiePost(appContext, url, params);
                    JSONObject json = new JSONObject(result);
                    // A missing success field reads as false and takes the failure path with the
                    // server's message, which is empty if absent.
                    if (json.optBoolean("success")) {
                        handler.sendEmptyMessage(HandlerTypeUtils.WRITENEWLETTER_SUCCESS);
                    } else {
                        String message = json.optString("message");
                        Message mag = new Message();
                        mag.obj = message;
                        mag.what = HandlerTypeUtils.WRITENEWLETTER_FAIL;
                        handler.sendMessage(mag);
                    }
                } catch (Exception e) {
                    // Any exception, whether from encoding, the network or a non-JSON response,
                    // ends in the generic failure message so the loading dialog is still
                    // dismissed.
                    e.printStackTrace();
                    Message mag = new Message();
                    mag.obj = "发送失败";
                    mag.what = HandlerTypeUtils.WRITENEWLETTER_FAIL;
                    handler.sendMessage(mag);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler object stays referenced by any running pool task; only its activity field is
        // cleared here.
        handler.context = null;
    }
}
