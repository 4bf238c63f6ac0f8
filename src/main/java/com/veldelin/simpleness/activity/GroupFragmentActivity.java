/*
 * Hosts a single GroupFragment in fl_layout. onCreate reuses a fragment the manager already holds
 * in that container, for example after recreation, creates one otherwise, then adds or shows it.
 */
package com.veldelin.simpleness.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.veldelin.cus.xyketang.R;
import com.im.fragment.GroupFragment;

public class GroupFragmentActivity extends BaseActivity {
	
	private GroupFragment groupFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_groupfragment);
		if (groupFragment == null) {
			// After recreation the fragment manager restores the fragment into fl_layout. Looking
			// it up first keeps a second copy from being added.
			groupFragment = (GroupFragment) getSupportFragmentManager().findFragmentById(R.id.fl_layout);
		}
		if (groupFragment == null) {
			groupFragment = new GroupFragment();
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// An already-added fragment is only shown, since adding it again would throw.
		if (!groupFragment.isAdded()) {
			transaction.add(R.id.fl_layout, groupFragment).commit();
		} else {
			transaction.show(groupFragment).commit();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (groupFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(groupFragment);
			groupFragment = null;
		}
	}
}
