/*
 * Runs a three-level region picker and returns the chosen region name to the activity that started
 * it. The adapter's flag (1, 2 or 3) records which level is on screen, and addressData is the one
 * list the adapter shows. Tapping an item at level 1 or 2 starts requesAddress on a pool thread.
 * The worker puts the parsed list in the shared field data and posts to mHandler. The handler then
 * copies that list into the cache for its level and into addressData on the UI thread. The back
 * control rebuilds the previous level from proviceData or cityData without a new request.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.AddressAdapter;
import com.veldelin.simpleness.entity.Address;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;

import java.util.ArrayList;

/**
 * 
 * Description:地址选择
 * 
 */
public class AddressActivity extends BaseActivity {


	private ListView addressList;
	private AddressAdapter addressAdapter;
	private TextView txtName;
	private TextView back_level;
	
	/**
	 * Written by the worker thread in requesAddress and read by mHandler once the message arrives;
	 * it holds the children of the last item requested.
	 */
	private   ArrayList<Address> data;
	private ArrayList<Address> addressData = new ArrayList<Address>();
	
	private ArrayList<Address> proviceData = new ArrayList<Address>();
	private ArrayList<Address> cityData = new ArrayList<Address>();
	private ArrayList<Address> areaDara = new ArrayList<Address>();

	/**
	 * The message code for address results; mHandler acts only on messages that carry it.
	 */
	private final int getAddressInfo = 1;
	private int txtpostion;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == getAddressInfo) {
				Bundle b = msg.getData();
				if (b != null) {
					int flag = b.getInt("flag");
					String s =  b.getString("address");
				// An empty list means the tapped item has no children. Its name then becomes the
				// final selection and the activity closes. A failed request leaves the list as it is.
				if (data != null && data.size()>0) {
					// The request's flag, not the adapter's current flag, chooses the cache and
					// the new level. For example, a city request (flag 2) fills cityData and moves
					// the adapter to level 2.
					if (1 == flag) {
						proviceData.clear();
						proviceData.addAll(data);
						addressAdapter.setFlag(1);
					} else if (2 == flag) {
						cityData.clear();
						cityData.addAll(data);
						addressAdapter.setFlag(2);
					} else {
						areaDara.clear();
						areaDara.addAll(data);
						addressAdapter.setFlag(3);
					}
					addressData.clear();
					addressData.addAll(data);
					addressAdapter.notifyDataSetChanged();
				} else if (!b.getBoolean("failed")) {
					getSelectAddress(s);
				}
			}
				// This runs for each message that has a bundle, whatever the result, so the
				// loading dialog shown by requesAddress is closed after success, failure or a
				// leaf.
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_perfect_info);
		// Defaults to -1 when the caller sent no position; getSelectAddress passes it back
		// unchanged so the caller can tell which field was chosen for.
		txtpostion = getIntent().getIntExtra("position", -1);
		iniView();
		initData();
	}

	private void iniView() {
		addressList = (ListView) findViewById(R.id.list);
		txtName = (TextView) findViewById(org.xwalk.core.R.id.title);
		back_level = (TextView) findViewById(R.id.drawable_left);
		addressAdapter = new AddressAdapter(this, addressData);
		addressList.setAdapter(addressAdapter);

	}

	private void initData() {
		txtName.setText("选择地区");
		// Reuses the cached level-1 list when it has entries; otherwise it fetches provinces. The
		// id and name are empty, so an empty but successful response returns an empty selection.
		if (proviceData != null && proviceData.size() > 0) {
			addressData.clear();
			addressData.addAll(proviceData);
			addressAdapter.setFlag(1);
			addressAdapter.notifyDataSetChanged();
		} else {
			requesAddress(1, "", "");
		}
		addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// At levels 1 and 2 the title shows the tapped name and its children are
					// requested by id. The name goes along so it can become the result if there
					// are no children. At level 3 the name is returned at once.
					if (1 == addressAdapter.getFlag()) {
						txtName.setText(addressData.get(position).name);
						requesAddress(2, addressData.get(position).id, addressData.get(position).name);
						
					} else if (2 == addressAdapter.getFlag()) {
						txtName.setText(addressData.get(position).name);
						requesAddress(3, addressData.get(position).id, addressData.get(position).name);
					} else {
						getSelectAddress(addressData.get(position).name);
					}
			

			}
		});
		back_level.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Level 1 closes with no result set. Level 3 goes back to cityData, and the title
				// resets to the generic text rather than the province name.
				if (1 == addressAdapter.getFlag()) {
					finish();
				} else if (2 == addressAdapter.getFlag()) {
					addressData.clear();
					addressData.addAll(proviceData);
					txtName.setText("选择地区");
					addressAdapter.setFlag(1);
				
					addressAdapter.notifyDataSetChanged();
				} else {
					addressData.clear();
					addressData.addAll(cityData);
					txtName.setText("选择地区");
					addressAdapter.setFlag(2);
					addressAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void getSelectAddress(String addressStr) {
		Intent intent = new Intent(AddressActivity.this,
				PerfectInfoActivity.class);
		// The caller receives the "position" and "selectinfo" extras through setResult; the result
		// is returned to whichever activity started this one.
		intent.putExtra("position", txtpostion);
		intent.putExtra("selectinfo", addressStr);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void requesAddress(final int flag, String cid, final String address) {
		// Flag 1 uses the fixed province URL and ignores cid. Flags 2 and 3 both build the URL
		// from the parent id.
		final String finalUrl = (1 == flag) ? UrlHelper.getProvinceUrl : UrlHelper
				.getCityUrl(cid);
		DialogUtils.loading(AddressActivity.this, "正在加载");
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				String response = HttpHelper.doCookieGet(AddressActivity.this,
						finalUrl);
				// Data is emptied first; a null response is reported to the handler as failed.
				if (data != null && data.size() > 0) {
					data.clear();
				}
				if (response != null) {

				 data = JsonParse.getAddress(response, flag);

				}
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("flag", flag);
				bundle.putString("address", address);
				// The failed flag lets the handler tell a network failure from an empty list. On
				// failure the current level stays shown, while an empty successful list ends the
				// selection.
				bundle.putBoolean("failed", response == null);
				msg.setData(bundle);
				msg.what = getAddressInfo;
				mHandler.sendMessage(msg);
			}
		});

	}

}
