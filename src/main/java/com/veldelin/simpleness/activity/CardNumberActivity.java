/*
 * Lets the user enter a voucher card number for a course and validates it with the server.
 * onCreate reads the course id, course type and any previously used card number from the launching
 * Intent, then wires the back and "使用" buttons. Pressing "使用" checks that the field is not empty
 * and that the network is up, shows a loading dialog, and runs the request on a pooled thread. The
 * parsed UseCard is stored in a shared field, and message 1 tells mHanlder to finish with the
 * result or to show the server's message.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.UseCard;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

/**
 * 此类是使用代金卡界面
 */

public class CardNumberActivity extends BaseActivity implements View.OnClickListener {
    /**
     * drawable_left works as the back button and use_card as the submit button; hint_msg shows the
     * server's failure message.
     */
    private TextView drawable_left,use_card,hint_msg;
    private EditText card_number;
    private AppContext appContext;
    private UseCard useCard;
    /**
     * Filled by initIntent from the launching Intent's extras; courseType is read but not used
     * elsewhere in this class.
     */
    private String courseId,useCardNumber,courseType;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = AppContext.application;
        setContentView(R.layout.activity_card_number);
        initIntent();
        initView();
    }
    private void initIntent() {
        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseId");
        useCardNumber = getIntent().getStringExtra("useCardNumber");
        courseType = getIntent().getStringExtra("courseType");
    }

    private void initView() {
        TextView title= (TextView) findViewById(org.xwalk.core.R.id.title);
        title.setText("代金卡");
        drawable_left= (TextView) findViewById(R.id.drawable_left);
        card_number= (EditText) findViewById(R.id.card_number);
        hint_msg= (TextView) findViewById(R.id.hint_msg);
        hint_msg.setText("");
        drawable_left.setOnClickListener(this);
        use_card= (TextView) findViewById(R.id.drawable_right2);
        use_card.setText("使用");
        use_card.setTextColor(getResources().getColor(R.color.confirm_blue));
        use_card.setOnClickListener(this);
        // Prefills a number passed in by the caller and puts the cursor after its last character.
        if (!TextUtils.isEmpty(useCardNumber)){
            card_number.setText(useCardNumber);
            card_number.setSelection(useCardNumber.length());
        }
        card_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field uses the smaller dp24 size and any text uses dp28, so the size
                // flips when the field goes from empty to non-empty and back.
                if (TextUtils.isEmpty(s)){
                    card_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.dp24));
                }else {
                    card_number.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelOffset(R.dimen.dp28));
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.drawable_left:
                finish();
                break;
            case R.id.drawable_right2:
                // Whitespace-only input counts as empty, so "  " shows "不能为空" and sends no
                // request.
                if (TextUtils.isEmpty(card_number.getText().toString().trim())){
                    ToastUtils.makeText(this,"不能为空",Toast.LENGTH_LONG);
                    return;
                }
                requestData();
                break;
        }
    }
    private void requestData() {
        // The network check comes before the loading dialog, so an offline tap shows a toast and
        // no dialog is left open.
        if (!UIUtils.isNetworkAvailable()){
            ToastUtils.makeText(appContext,"网络异常", Toast.LENGTH_SHORT);
            return;
        }
        DialogUtils.loading(CardNumberActivity.this,"正在加载");
        // The code is read on the main thread before the task starts, so it is the field's
        // text at that moment, trimmed.
        final String code = card_number.getText().toString().trim();
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The request, HTTP call and parse all run off the UI thread; the parsed result
                // goes into the useCard field, and message 1 then tells the handler to read it.
                String url = UrlHelper.useCard(code,courseId);
                String json = HttpHelper.doCookieGet(appContext,url);
                useCard = JsonParse.parseUseCard(json);
                mHanlder.sendEmptyMessage(1);
            }
        });
    }
    /**
     * Created as a field, so it is bound to the looper of the thread that builds the activity, and
     * handleMessage runs there.
     */
    private Handler mHanlder = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // A null result, such as one from an unparseable response, goes to the failure
                    // branch.
                    if (useCard!=null&&useCard.isSuccess()){
                        Intent intent = new Intent();
                        UIUtils.hideSoftInput(appContext,card_number);
                        // The number returned is re-read from the field at this point, not the
                        // code that was sent.
                        useCard.setUseCardNumber(card_number.getText().toString().trim());
                        intent.putExtra("useCard",useCard);
                        // The caller gets result code 200 with the UseCard under the "useCard"
                        // extra.
                        setResult(200,intent);
                        if (!DialogUtils.isDissMissLoading())
                            DialogUtils.dismissLoading();
                        finish();
                    }else {
                        // Shows the server's message, or clears the hint when there is no result.
                        hint_msg.setText(useCard != null ? useCard.getMessage() : "");
                        if (!DialogUtils.isDissMissLoading())
                            DialogUtils.dismissLoading();
                    }
                    break;
            }
            return false;
        }
    });
}
