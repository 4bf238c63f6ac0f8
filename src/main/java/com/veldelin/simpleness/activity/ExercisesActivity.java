/*
 * Shows three pages in a ViewPager: an ExamAndExerFragment of type 1, one of type 2, and the
 * QuestionBankFragment. The pages are kept in step with a RadioGroup, so checking a button moves
 * the pager and selecting a page checks the matching button. The right-hand title action is
 * visible only on page 1 and hidden on the other two.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.fragment.BaseExercisesFragment;
import com.veldelin.simpleness.fragment.ExamAndExerFragment;
import com.veldelin.simpleness.fragment.QuestionBankFragment;

import java.util.ArrayList;
import java.util.List;

public class ExercisesActivity extends BaseActivity {

	private ExerViewPagerAdapter mAdapter;
	/**
	 * List order fixes the page indexes 0, 1 and 2 that both listeners rely on.
	 */
	private ArrayList<BaseExercisesFragment> mFragmentsList;
	private ViewPager mViewPager;
	private RadioGroup mGroup;
	public TextView img_operate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_exercises);
		initView();
		initViewPager();
	}
	private void initView(){
		((TextView)findViewById(R.id.title)).setText("考试练习");
		findViewById(R.id.drawable_left).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						finish();
					}
				});
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mGroup = (RadioGroup) findViewById(R.id.exercises_rg);
		mGroup.setOnCheckedChangeListener(mOnCheckedChange);
		img_operate = (TextView) findViewById(R.id.drawable_right1);
		img_operate.setText("筛选");
		// INVISIBLE rather than GONE keeps the title bar layout fixed while the action is hidden
		// on page 0.
		img_operate.setVisibility(View.INVISIBLE);
	}
	
	private void initViewPager(){
		mFragmentsList = new ArrayList<BaseExercisesFragment>();
		ExamAndExerFragment mFragment = new ExamAndExerFragment();
		mFragment.setType(1);
		ExamAndExerFragment mFragment2 = new ExamAndExerFragment();
		mFragment2.setType(2);
		mFragmentsList.add(mFragment);
		mFragmentsList.add(mFragment2);
		mFragmentsList.add(QuestionBankFragment.getInstance());
		mAdapter = new ExerViewPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		// With three pages and a limit of 3, every page stays alive once it has been created.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setCurrentItem(0);
		
		mViewPager.addOnPageChangeListener(mOnPagerChange);
	};
	
	/**
	 * The exam button does not show the action itself. setCurrentItem fires onPageSelected when
	 * the page changes, and that shows it.
	 */
	private RadioGroup.OnCheckedChangeListener mOnCheckedChange = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.exercise_rb_exer:
				mViewPager.setCurrentItem(0);
				hideOperate();
				break;
			case R.id.exercise_rb_exam:
				mViewPager.setCurrentItem(1);
				break;
			case R.id.exercise_rb_bank:
				mViewPager.setCurrentItem(2);
				hideOperate();
				break;
			}
		}
	};
	
	 private ViewPager.OnPageChangeListener mOnPagerChange = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// check() fires onCheckedChanged, which sets the same page again; that raises no new
			// page selection, so the two listeners do not loop.
			switch (position) {
			case 0:
				mGroup.check(R.id.exercise_rb_exer);
				hideOperate();
				break;
			case 1:
				mGroup.check(R.id.exercise_rb_exam);
				showOperate();
				break;
			case 2:
				mGroup.check(R.id.exercise_rb_bank);
				hideOperate();
				break;
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	private void showOperate(){
		if(img_operate.getVisibility() != View.VISIBLE){
			img_operate.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideOperate(){
		if(img_operate.getVisibility() != View.INVISIBLE){
			img_operate.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The mask keeps the low 16 bits of the request code, where the fragment's own code sits. The
	 * result is then passed down through every non-null child fragment in turn.
	 */
	private void handleResult(Fragment fragment, int requestCode , int resultCode , Intent intent){     
	    fragment.onActivityResult(requestCode&0xffff, resultCode, intent);  
	    List<Fragment> lf = fragment.getChildFragmentManager().getFragments();
	    if(lf != null){        
	        for( Fragment f : lf ) {          
	            if(f != null) handleResult(f, requestCode, resultCode, intent);    
	        } 
	    }
	}
	
	class ExerViewPagerAdapter extends FragmentPagerAdapter{

		public ExerViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances built in initViewPager instead of creating new fragments.
			return mFragmentsList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentsList.size();
		}
		
	}
}
