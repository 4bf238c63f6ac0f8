/*
 * Confirms a QR-code login request by sending the token from the launching intent to the server on
 * a pool thread when the confirm button is pressed. The reply is parsed into a
 * QrLoginResultEntity. Success closes the screen directly. An expired code, or codes 2 and 3, go
 * through mhandler so the toast or the jump to LoginActivity runs on the thread that owns the
 * handler. Back and cancel only close the screen.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.QrLoginResultEntity;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

public class ConfirmLoginActivity extends BaseActivity implements View.OnClickListener  {
	/**
	 * Message code for the jump to login; the expired-code message reuses the server code -2
	 * directly as its what value.
	 */
	private static final int  ToLoginMessage= 1;

	private AppContext appContext;
    private String token;

    /**
     * Created in a field initializer, so it is bound to the thread constructing the activity and
     * lets the pool thread hand UI work back to it.
     */
    private Handler mhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ToLoginMessage:
                    Intent intent = new Intent(ConfirmLoginActivity.this,
                            LoginActivity.class);
                    // LoginActivity is told to go on to the main screen after login.
                    intent.putExtra("gotoMain", true);
                    startActivity(intent);
                    finish();
                    break;
                case -2:
                    ToastUtils.makeTip(ConfirmLoginActivity.this, "二维码已失效,请刷新网页二维码", Toast.LENGTH_SHORT);
                finish();
                    break;
                default:
                    break;
            }

        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_confirm_login);
		appContext = AppContext.application;
 		initIntent();
		initView();
 	}
   
    private void initIntent() {
        // Read once here and sent unchanged with the confirm request.
        token = getIntent().getStringExtra("Token");
    }

    private void initView() {

        TextView back = (TextView) findViewById(R.id.drawable_left);
    	TextView title = (TextView) findViewById(R.id.title); 
 		Button confirm_login =(Button)findViewById(R.id.confirm_login);
		TextView cancle_login =(TextView)findViewById(R.id.cancle_login);
		
		title.setText("扫码登录");
		back.setVisibility(View.VISIBLE);
		title.setTextColor(getResources().getColor(R.color.rep_content));

  		back.setOnClickListener(this);
		confirm_login.setOnClickListener(this);
		cancle_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

            case R.id.drawable_left://返回按钮
                finish();
                break;

            case R.id.confirm_login://确定
                ToConfirmLogin();
                break;
            case R.id.cancle_login://取消
                finish();
                break;
        }
	}

    private void ToConfirmLogin() {
        if (UIUtils.isNetworkAvailable()) {
            ThreadPoolUtil.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    String result = HttpHelper.doCookieGet(
                           appContext,
                            UrlHelper.getQrecodeLogin("auth", token));
                    // A null or empty response does nothing, leaving the screen open.
                    if (result != null && result.length() > 0) {
                        QrLoginResultEntity resultEntity = JsonParse.parseQrLoginResultEntity(result);
                        // Code 0 with success finishes straight from the pool thread, without the
                        // handler.
                        if (resultEntity.getCode() == 0 && resultEntity.isSuccess()) {//验证成功
                            finish();
                        } else if (resultEntity.getCode() == -2 && resultEntity.isSuccess()) {
                            //二维码已失效
                            mhandler.sendEmptyMessage(-2);
                        } else if (resultEntity.getCode() == 2 || resultEntity.getCode() == 3) {
                            // Codes 2 and 3 send the user to login whatever isSuccess says; any
                            // other code is ignored.
                            mhandler.sendEmptyMessage(ToLoginMessage);
                        }
                    }
                }
            });
        }else{
            // Without a network the request is not sent, and only a toast is shown.
            ToastUtils.makeText(this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
        }
    }
}
