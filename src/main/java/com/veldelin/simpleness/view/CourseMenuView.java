/*
 * Builds a bar of three tabs (search, sort and filter). Each tab opens a panel inside a shared
 * content frame over a dimming overlay, and the user's choices go to one OnMenuItemClickListener.
 * onFinishInflate wires up the tab views. A host then calls an init overload to set the course
 * type, sort index, search keyword and filter codes, and onClick opens or closes the panels. Each
 * panel view is inflated on its first open and reused after that. Filter taps change only pending
 * codes, which become the committed codes on confirm. mType chooses the sort entries, the search
 * hint and which filter rows appear.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.SortAdapter;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.util.ArrayList;

/**
 * The view acts as the click listener for the three tabs, the overlay, the content frame, the drop
 * image and the filter panel's clear and confirm buttons, so onClick routes all of them by view
 * id.
 */
public class CourseMenuView extends LinearLayout implements View.OnClickListener {

  /**
   * The single receiver of search, sort and filter results. Every call site checks it for null, so
   * the menu still works with no listener set.
   */
  private OnMenuItemClickListener mOnMenuItemClickListener;

  /**
   * 是否显示过滤视图
   */
  private boolean showFilterView;
  /**
   * 是否显示搜索视图
   */
  private boolean showSearchView;
  /**
   * 是否显示排序视图
   */
  private boolean showSortView;

  /**
   * Holds at most one panel at a time: every panel switch calls removeAllViews before it adds the
   * new panel's view.
   */
  private FrameLayout mMenuContent;
  /**
   * A dimming overlay. It is made visible on any accepted tab click and hidden by resetState, and
   * a click on it closes the open panel.
   */
  private View mMenuBlack;
  private TextView mSortText, mSearchText, mFilterText;
  private ImageView mSortImage, mSearchImage, mFilterImage;
  private RelativeLayout mClearWord;
  private NoEmojiEditText mEditText;
  /**
   * Keeps its previous value when mType falls outside the four known types, because setSearchHint
   * has an empty default branch.
   */
  private String mSearchHint;
  private View mSearchView, mSortView, mFilterView;
  private RecyclerView sortRecyclerView;
  private SortAdapter sortAdapter;
  /**
   * Cleared and refilled in place by setSortList rather than replaced. The sort adapter is built
   * from this field once, and later opens only call notifyDataSetChanged.
   */
  private ArrayList<String> mSortList = new ArrayList<String>();

  /**
   * When true, onClick returns at once for every view routed to it, so the tabs, the overlay and
   * the filter clear and confirm buttons all stop responding.
   */
  private boolean clickCancel;
  private RadioGroup filter_price_title, filter_term_title, filter_progress_title,
      filter_source_title, filter_source_title2, filter_type_title;
  private RadioButton filter_term_in, filter_term_expire, filter_source_buy, filter_source_open,
      filter_source_free, filter_source_lesson, filter_source_audition, filter_source_makeup,
      filter_type_demand, filter_type_presell, filter_type_network;
  private TextView filter_study_term, filter_study_progress, filter_source, filter_type;
  private ImageView img_drop;
  /**
   * The last keyword committed from the keyboard or set by the host. initSearch writes it back
   * into the editor each time the search panel opens.
   */
  private String search_key;
  /**
   * Committed selections. sortPosition is a 0-based index into mSortList. The filter codes are
   * 1-based, and 1 selects each group's "all" button; sourcePosition runs from 1 to 7 across two
   * radio groups, and typePosition runs from 1 to 4.
   */
  private int sortPosition, pricePosition, termPosition, progressPosition, sourcePosition, typePosition;

  /**
   * Pending filter codes that radio taps change while the filter panel is open. Only
   * filter_confirm copies them into the committed fields; resetState and filter_clear set them all
   * back to 1.
   */
  private int tempPricePosition, tempTermPosition, tempProgressPosition, tempSourcePosition, tempTypePosition;

  /**
   * Values for mType. They drive setSortList, setSearchHint and setFilterType.
   */
  public static final int DEMAND_PLAY = 0;
  public static final int LIVE_PLAY = 1;
  public static final int EXAM_PRACTICE = 2;
  public static final int FACE_CLASS = 3;

  /**
   * Starts at 0, which is DEMAND_PLAY, until setType is called.
   */
  private int mType = 0;
  private Context mContext;

  public CourseMenuView(Context context) {
    super(context);
    mContext = context;
  }

  public CourseMenuView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
  }

  /*
   * 判断显示视图
   */
  public boolean isShowView() {
    return showSortView || showSearchView || showFilterView;
  }

  /**
   * Lets a host switch the whole bar off and back on without removing its listeners.
   */
  public void setClickCancel(boolean clickCancel) {
    this.clickCancel = clickCancel;
  }

  /**
   * Child views are found by position, so the layout must keep each tab's image at index 0 and its
   * text at index 1. The references set up here (mSortText, mMenuContent, mMenuBlack, img_drop)
   * must exist before any init or resetState call, because those methods use them directly.
   */
  protected void onFinishInflate() {
    super.onFinishInflate();
    View view = inflate(mContext, R.layout.mycourse_menu, this);

    RelativeLayout search_view = (RelativeLayout) view.findViewById(R.id.search_view);
    RelativeLayout sort_view = (RelativeLayout) view.findViewById(R.id.sort_view);
    RelativeLayout screen_view = (RelativeLayout) view.findViewById(R.id.screen_view);
    mMenuContent = (FrameLayout) findViewById(R.id.menu_content);
    mMenuBlack = findViewById(R.id.menu_black);

    mSearchImage = (ImageView) search_view.getChildAt(0);
    mSortImage = (ImageView) sort_view.getChildAt(0);
    mFilterImage = (ImageView) screen_view.getChildAt(0);

    mSearchText = (TextView) search_view.getChildAt(1);
    mSortText = (TextView) sort_view.getChildAt(1);
    mFilterText = (TextView) screen_view.getChildAt(1);

    img_drop = (ImageView) findViewById(R.id.img_drop);

    search_view.setOnClickListener(this);
    sort_view.setOnClickListener(this);
    screen_view.setOnClickListener(this);
    mMenuBlack.setOnClickListener(this);
    mMenuContent.setOnClickListener(this);
    img_drop.setOnClickListener(this);
  }

  /**
   * Sets mType before setSortPosition, because the sort label is read from the list built for the
   * current type. The search key is reset to empty and every filter code to 1, meaning "all".
   */
  public void init(int type) {
    setSearchKey("");
    setType(type);
    setSortPosition(0);
    setFilterPosition(1, 1, 1, 1, 1);
  }

  /**
   * Like init(int) but with a chosen sort index. For example, init(LIVE_PLAY, 2) builds the three
   * live entries and shows the third as the sort label. The index must fall inside the list for
   * that type.
   */
  public void init(int type, int sortPosition) {
    setSearchKey("");
    setType(type);
    setSortPosition(sortPosition);
    setFilterPosition(1, 1, 1, 1, 1);
  }

  /**
   * Restores a full saved state. Filter codes outside their ranges are kept as given here and only
   * normalised to 1 the next time the filter panel opens, in initCheckedBox.
   */
  public void init(int type, String search_key, int sortPosition, int pricePositiong,
      int termPosition, int progressPosition, int sourcePosition, int typePosition) {
    setSearchKey(search_key);
    setType(type);
    setSortPosition(sortPosition);
    setFilterPosition(pricePositiong, termPosition, progressPosition, sourcePosition, typePosition);
  }

  /*
   * 直播为1,点播为0，考试为2，面授为3
   */
  public void setType(int type) {
    // Changing the type alone does not rebuild mSortList or the sort label; call setSortPosition
    // afterwards for those to match the new type.
    mType = type;
  }

  /**
   * A tab whose panel is already open closes it through resetState and returns; any other tab
   * switches to its own panel. The overlay is made visible before the switch so that every opening
   * path shows it.
   */
  public void onClick(View v) {
    if (!clickCancel) {
      // Every branch, including closing through the overlay and confirming filters, runs only when
      // a connection is reported; otherwise only the toast below appears.
      if (UIUtils.isNetworkAvailable()) {// 网络连接正常
        mMenuBlack.setVisibility(View.VISIBLE);
        switch (v.getId()) {
          case R.id.search_view:
            if (showSearchView) {
              resetState();
              return;
            }
            // updateMenuState hides the soft keyboard, and initSearch then shows it again. This
            // order leaves the keyboard open only for the search panel.
            updateMenuState(1);
            initSearch();
            img_drop.setVisibility(View.GONE);
            break;
          case R.id.sort_view:
            if (showSortView) {
              resetState();
              return;
            }
            updateMenuState(2);
            initSort();
            img_drop.setVisibility(View.GONE);
            break;
          case R.id.screen_view:
            if (showFilterView) {
              resetState();
              return;
            }
            updateMenuState(3);
            initFilter();
            // img_drop is visible only while the filter panel is open; resetState and the other
            // two tabs hide it.
            img_drop.setVisibility(View.VISIBLE);
            break;
          case R.id.menu_black:
            resetState();
            break;
          // Resets the on-screen choices and the pending codes to "all" but leaves the committed
          // codes alone, so closing without confirming keeps the earlier filter. check(0) is
          // passed to the second source group so its current button is unchecked.
          case R.id.filter_clear:
            filter_price_title.check(R.id.filter_price_all);
            filter_term_title.check(R.id.filter_term_all);
            filter_progress_title.check(R.id.filter_progress_all);
            filter_source_title.check(R.id.filter_source_all);
            filter_source_title2.check(0);
            filter_type_title.check(R.id.filter_type_all);
            tempPricePosition = 1;
            tempTermPosition = 1;
            tempProgressPosition = 1;
            tempSourcePosition = 1;
            tempTypePosition = 1;
            break;
          // Commits the pending codes before notifying the listener, then closes. resetState sets
          // the temps back to 1, but the committed fields keep the confirmed values. For example,
          // tapping "charge" and confirming reports pricePosition 2, and the next open shows
          // charge checked again.
          case R.id.filter_confirm:
            pricePosition = tempPricePosition;
            termPosition = tempTermPosition;
            progressPosition = tempProgressPosition;
            sourcePosition = tempSourcePosition;
            typePosition = tempTypePosition;
            if (mOnMenuItemClickListener != null) {
              mOnMenuItemClickListener.onFilterItem(pricePosition, termPosition, progressPosition,
                  sourcePosition, typePosition);
            }
            resetState();
            break;
        }
      } else {
        ToastUtils.makeText(getContext(), "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
      }
    }
  }

  /**
   * Index 1 highlights search, 2 sort and 3 filter. Any other value, such as the 0 passed by
   * resetState, greys all three tabs. The keyboard is hidden on every call once the search editor
   * exists.
   */
  private void updateMenuState(int index) {
    switch (index) {
      case 1:
        mSearchText.setTextColor(getResources().getColor(
            R.color.theme_blue));
        mSearchImage.setBackgroundResource(R.drawable.screenbar_search_blue);
        mSortText.setTextColor(getResources().getColor(R.color.gray_717171));
        mSortImage.setBackgroundResource(R.drawable.screenbar_sort);
        mFilterText.setTextColor(getResources().getColor(R.color.gray_717171));
        mFilterImage.setBackgroundResource(R.drawable.screenbar_screen);
        break;
      case 2:
        mSearchText.setTextColor(getResources().getColor(R.color.gray_717171));
        mSearchImage.setBackgroundResource(R.drawable.screenbar_search);
        mSortText.setTextColor(getResources().getColor(
            R.color.theme_blue));
        mSortImage.setBackgroundResource(R.drawable.screenbar_sort_blue);
        mFilterText.setTextColor(getResources().getColor(R.color.gray_717171));
        mFilterImage.setBackgroundResource(R.drawable.screenbar_screen);
        break;
      case 3:
        mSearchText.setTextColor(getResources().getColor(R.color.gray_717171));
        mSearchImage.setBackgroundResource(R.drawable.screenbar_search);
        mSortText.setTextColor(getResources().getColor(R.color.gray_717171));
        mSortImage.setBackgroundResource(R.drawable.screenbar_sort);
        mFilterText.setTextColor(getResources().getColor(
            R.color.theme_blue));
        mFilterImage.setBackgroundResource(R.drawable.screenbar_screen_blue);
        break;
      default:
        mSearchText.setTextColor(getResources().getColor(R.color.gray_717171));
        mSearchImage.setBackgroundResource(R.drawable.screenbar_search);
        mSortText.setTextColor(getResources().getColor(R.color.gray_717171));
        mSortImage.setBackgroundResource(R.drawable.screenbar_sort);
        mFilterText.setTextColor(getResources().getColor(R.color.gray_717171));
        mFilterImage.setBackgroundResource(R.drawable.screenbar_screen);
        break;
    }
    if (null != mEditText) {
      UIUtils.hideSoftInput(getContext(), mEditText);
    }
  }

  public void setSearchKey(String search_key) {
    this.search_key = search_key;
  }

  /**
   * Uses mEditText with no null check, so it must run only after initSearch has inflated the
   * search view, which is the only place it is called here.
   */
  public void setSearchHint() {
    switch (mType) {
      case DEMAND_PLAY:
      case LIVE_PLAY:
      case FACE_CLASS:
        mSearchHint = "请输入课程、网校名称";
        break;
      case EXAM_PRACTICE:
        mSearchHint = "请输入试题、网校名称";
        break;
      default:
        break;
    }
    mEditText.setHint(mSearchHint);
  }

  /**
   * The search view and its listeners are created on the first open only. Later opens just refocus
   * the editor, restore search_key and reattach the view to the content frame.
   */
  private void initSearch() {
    if (null == mSearchView) {
      // Inflated with attachToRoot false so that it can be added to mMenuContent below rather than
      // to this bar.
      mSearchView = LayoutInflater.from(mContext).inflate(R.layout.layout_menu_search, this, false);
      mEditText = (NoEmojiEditText) mSearchView.findViewById(R.id.course_search);
      mClearWord = (RelativeLayout) mSearchView.findViewById(R.id.clear_word);
      RelativeLayout course_cancel = (RelativeLayout) mSearchView.findViewById(R.id.course_cancel);

      mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          // Only the search editor action submits. Other
          // actions, and the offline case, return false so the panel stays open.
          if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (UIUtils.isNetworkAvailable()) {
              // The keyword is stored before resetState empties the editor, so the next open of
              // the search panel shows it again.
              search_key = mEditText.getText().toString().trim();
              if (mOnMenuItemClickListener != null) {
                mOnMenuItemClickListener.onSearchItem(search_key, false);
              }
              resetState();
              return true;
            } else {
              ToastUtils.makeText(getContext(), "请连接网络后，再重试!", Toast.LENGTH_SHORT);
              return false;
            }
          }
          return false;
        }

      });

      mEditText.addTextChangedListener(new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
          // Shows the clear button only while the field holds text. This also fires on the setText
          // calls made by resetState and the clear button, which hide the button again.
          if (s.length() > 0) {
            mClearWord.setVisibility(View.VISIBLE);
          } else {
            mClearWord.setVisibility(View.GONE);
          }
        }
      });

      // 输入清除按钮
      mClearWord.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          // Clears both the stored keyword and the editor. The panel stays open and the listener
          // is not called.
          search_key = "";
          mEditText.setText(search_key);
        }
      });

      // After the text is cleared, the editor is always empty here, so the listener always
      // receives an empty keyword with isCancel true. search_key is reset only when the field had
      // text.
      course_cancel.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View arg0) {
          if (!TextUtils.isEmpty(mEditText.getText().toString())) {
            search_key = "";
            mEditText.setText(search_key);
          }
          if (mOnMenuItemClickListener != null) {
            mOnMenuItemClickListener
                .onSearchItem(mEditText.getText().toString(), true);
          }
          resetState();
        }
      });
    }
    UIUtils.showSoftInput(getContext());
    mEditText.requestFocus();
    // The cursor is placed after the restored keyword. For example, a key of four characters gives
    // setSelection(4) at the end.
    if (!TextUtils.isEmpty(search_key)) {
      mEditText.setText(search_key);
      mEditText.setSelection(search_key.length());
      mClearWord.setVisibility(View.VISIBLE);
    } else {
      mClearWord.setVisibility(View.GONE);
    }
    setSearchHint();
    // The search view is detached from any earlier panel frame by removeAllViews before it is
    // added, because a view cannot have two parents.
    mMenuContent.removeAllViews();
    mMenuContent.addView(mSearchView);

    showSearchView = true;
    showSortView = false;
    showFilterView = false;
  }

  /**
   * The index is kept for the sort panel's highlight, and the label is rebuilt from the list for
   * the current mType.
   */
  public void setSortPosition(int position) {
    sortPosition = position;
    setSortList(position);
  }

  /**
   * position must index into the list for mType: 0 to 1 for on-demand, 0 to 2 for live, and 0 only
   * for exam and face class. A type outside 0 to 3 leaves the list empty, and then the get call
   * below throws.
   */
  public void setSortList(int position) {
    mSortList.clear();
    switch (mType) {
      case DEMAND_PLAY:
        mSortList.add("最近学习排序");
        mSortList.add("最近添加排序");
        break;
      case LIVE_PLAY:
        mSortList.add("即将开始排序");
        mSortList.add("最近学习排序");
        mSortList.add("最近添加排序");
        break;
      case EXAM_PRACTICE:
      case FACE_CLASS:
        mSortList.add("最近添加排序");
        break;
    }
    mSortText.setText(mSortList.get(position));
  }

  private void initSort() {
    if (null == mSortView) {
      // As with the search panel, the sort view is inflated once and kept in mSortView across
      // opens.
      mSortView = LayoutInflater.from(mContext).inflate(R.layout.layout_menu_sort, this, false);
      sortRecyclerView = (RecyclerView) mSortView.findViewById(R.id.sort_recyclerview);
      LinearLayoutManager linearLayoutManager = new
          LinearLayoutManager(mContext);
      sortRecyclerView.setLayoutManager(linearLayoutManager);
    }
    // The adapter and its item listener are created only once. On later opens the list may have
    // been refilled by setSortList, so the adapter is told its data changed.
    if (null == sortAdapter) {
      sortAdapter = new SortAdapter(mSortList);
      sortRecyclerView.setAdapter(sortAdapter);
      sortAdapter.setOnItemClickListener(new SortAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
          // A tap commits the index at once, with no confirm step as the filter panel has, and
          // then closes the panel.
          sortPosition = position;
          if (mOnMenuItemClickListener != null) {
            mOnMenuItemClickListener.onSortItem(position);
          }
          mSortText.setText(mSortList.get(position));
          sortAdapter.setSelectItem(position);
          resetState();
        }
      });
    } else {
      sortAdapter.notifyDataSetChanged();
    }
    // Runs on every open so the highlight follows sortPosition even when a host changed it through
    // setSortPosition while the panel was closed.
    sortAdapter.setSelectItem(sortPosition);
    mMenuContent.removeAllViews();
    mMenuContent.addView(mSortView);
    showSearchView = false;
    showSortView = true;
    showFilterView = false;
  }

  /**
   * Stores committed codes without range checks and without touching the radio buttons.
   * initCheckedBox applies them, and normalises out-of-range values, when the filter panel next
   * opens.
   */
  public void setFilterPosition(int pricePosition, int termPosition, int progressPosition, int
      sourcePosition, int typePosition) {
    this.pricePosition = pricePosition;
    this.termPosition = termPosition;
    this.progressPosition = progressPosition;
    this.sourcePosition = sourcePosition;
    this.typePosition = typePosition;
  }

  /**
   * Runs on every filter open because mType can change between opens. Each known type sets the
   * visibility of every row it uses; a type outside 0 to 3 changes nothing and leaves the previous
   * layout. FACE_CLASS hides the source rows without relabelling their buttons.
   */
  private void setFilterType() {
    switch (mType) {
      case DEMAND_PLAY:
        filter_study_term.setVisibility(View.GONE);
        filter_term_title.setVisibility(View.GONE);

        filter_study_progress.setVisibility(View.VISIBLE);
        filter_progress_title.setVisibility(View.VISIBLE);

        filter_source.setVisibility(View.VISIBLE);
        filter_source_title.setVisibility(View.VISIBLE);
        filter_source_buy.setText("购买");
        filter_source_open.setText("网校开通");
        filter_source_free.setText("免费报名");
        filter_source_free.setVisibility(View.VISIBLE);
        filter_source_lesson.setVisibility(View.VISIBLE);
        filter_source_lesson.setText("充课卡兑换");
        // The second source group holds the lesson, audition and makeup buttons, which map to
        // source codes 5 to 7. It is shown only for on-demand courses.
        filter_source_title2.setVisibility(View.VISIBLE);
        filter_source_audition.setText("试听卡兑换");
        filter_source_makeup.setText("补课卡兑换");

        filter_type.setVisibility(View.VISIBLE);
        filter_type.setText("课程类型");
        filter_type_title.setVisibility(View.VISIBLE);
        filter_type_demand.setText("点播课");
        filter_type_presell.setText("预售班");
        filter_type_network.setText("网络班");
        break;
      case LIVE_PLAY:
        filter_study_term.setVisibility(View.VISIBLE);
        filter_term_title.setVisibility(View.VISIBLE);
        filter_study_term.setText("直播期限");
        filter_term_in.setText("未结束");
        filter_term_expire.setText("已结束");

        filter_study_progress.setVisibility(View.GONE);
        filter_progress_title.setVisibility(View.GONE);

        filter_source.setVisibility(View.VISIBLE);
        filter_source_title.setVisibility(View.VISIBLE);
        filter_source_buy.setText("报名");
        filter_source_open.setText("网校导入");
        filter_source_free.setVisibility(View.GONE);
        filter_source_lesson.setVisibility(View.GONE);
        filter_source_title2.setVisibility(View.GONE);

        filter_type.setVisibility(View.GONE);
        filter_type_title.setVisibility(View.GONE);
        break;
      case EXAM_PRACTICE:
        filter_study_term.setVisibility(View.GONE);
        filter_term_title.setVisibility(View.GONE);

        filter_study_progress.setVisibility(View.GONE);
        filter_progress_title.setVisibility(View.GONE);

        filter_source.setVisibility(View.VISIBLE);
        filter_source_title.setVisibility(View.VISIBLE);
        filter_source_buy.setText("购买");
        filter_source_open.setText("网校开通");
        filter_source_free.setVisibility(View.GONE);
        filter_source_lesson.setVisibility(View.GONE);
        filter_source_title2.setVisibility(View.GONE);

        filter_type.setVisibility(View.VISIBLE);
        filter_type.setText("试题类型");
        filter_type_title.setVisibility(View.VISIBLE);
        filter_type_demand.setText("考试卷");
        filter_type_presell.setText("练习卷");
        filter_type_network.setText("题库");
        break;
      case FACE_CLASS:
        filter_study_term.setVisibility(View.VISIBLE);
        filter_term_title.setVisibility(View.VISIBLE);
        filter_study_term.setText("学习期限");
        filter_term_in.setText("未结束");
        filter_term_expire.setText("已结束");

        filter_study_progress.setVisibility(View.GONE);
        filter_progress_title.setVisibility(View.GONE);

        filter_source.setVisibility(View.GONE);
        filter_source_title.setVisibility(View.GONE);
        filter_source_title2.setVisibility(View.GONE);

        filter_type.setVisibility(View.GONE);
        filter_type_title.setVisibility(View.GONE);
        break;
    }

  }

  /**
   * Views are looked up once, and each radio button is wired by its position in its group, so the
   * layout must keep the "all" button at index 0. The second source group starts at index 0 with
   * no "all" button.
   */
  private void initFilter() {
    if (null == mFilterView) {
      mFilterView = LayoutInflater.from(mContext).inflate(R.layout.mycourse_menu_filter, this,
          false);
      filter_price_title = (RadioGroup) mFilterView.findViewById(R.id.filter_price_title);
      filter_price_title.getChildAt(0).setOnClickListener(mOnRadioButtonClick);
      filter_price_title.getChildAt(1).setOnClickListener(mOnRadioButtonClick);
      filter_price_title.getChildAt(2).setOnClickListener(mOnRadioButtonClick);

      filter_study_term = (TextView) mFilterView.findViewById(R.id.filter_study_term);
      filter_term_title = (RadioGroup) mFilterView.findViewById(R.id.filter_term_title);
      filter_term_title.getChildAt(0).setOnClickListener(mOnRadioButtonClick);
      filter_term_in = (RadioButton) filter_term_title.getChildAt(1);
      filter_term_in.setOnClickListener(mOnRadioButtonClick);
      filter_term_expire = (RadioButton) filter_term_title.getChildAt(2);
      filter_term_expire.setOnClickListener(mOnRadioButtonClick);

      filter_study_progress = (TextView) mFilterView.findViewById(R.id.filter_study_progress);
      filter_progress_title = (RadioGroup) mFilterView.findViewById(R.id.filter_progress_title);
      filter_progress_title.getChildAt(0).setOnClickListener(mOnRadioButtonClick);
      filter_progress_title.getChildAt(1).setOnClickListener(mOnRadioButtonClick);
      filter_progress_title.getChildAt(2).setOnClickListener(mOnRadioButtonClick);

      filter_source = (TextView) mFilterView.findViewById(R.id.filter_source);
      filter_source_title = (RadioGroup) mFilterView.findViewById(R.id.filter_source_title);
      filter_source_title2 = (RadioGroup) mFilterView.findViewById(R.id.filter_source_title2);
      filter_source_title.getChildAt(0).setOnClickListener(mOnRadioButtonClick);
      filter_source_buy = (RadioButton) filter_source_title.getChildAt(1);
      filter_source_buy.setOnClickListener(mOnRadioButtonClick);
      filter_source_open = (RadioButton) filter_source_title.getChildAt(2);
      filter_source_open.setOnClickListener(mOnRadioButtonClick);
      filter_source_free = (RadioButton) filter_source_title.getChildAt(3);
      filter_source_free.setOnClickListener(mOnRadioButtonClick);
      filter_source_lesson = (RadioButton) filter_source_title2.getChildAt(0);
      filter_source_lesson.setOnClickListener(mOnRadioButtonClick);
      filter_source_audition = (RadioButton) filter_source_title2.getChildAt(1);
      filter_source_audition.setOnClickListener(mOnRadioButtonClick);
      filter_source_makeup = (RadioButton) filter_source_title2.getChildAt(2);
      filter_source_makeup.setOnClickListener(mOnRadioButtonClick);

      filter_type = (TextView) mFilterView.findViewById(R.id.filter_type);
      filter_type_title = (RadioGroup) mFilterView.findViewById(R.id.filter_type_title);
      filter_type_title.getChildAt(0).setOnClickListener(mOnRadioButtonClick);
      filter_type_demand = (RadioButton) filter_type_title.getChildAt(1);
      filter_type_demand.setOnClickListener(mOnRadioButtonClick);
      filter_type_presell = (RadioButton) filter_type_title.getChildAt(2);
      filter_type_presell.setOnClickListener(mOnRadioButtonClick);
      filter_type_network = (RadioButton) filter_type_title.getChildAt(3);
      filter_type_network.setOnClickListener(mOnRadioButtonClick);

      mFilterView.findViewById(R.id.filter_clear).setOnClickListener(this);
      mFilterView.findViewById(R.id.filter_confirm).setOnClickListener(this);

    }
    // The labels are set before initCheckedBox so that the panel reflects the current type before
    // the committed choices are checked.
    setFilterType();
    initCheckedBox();
    mMenuContent.removeAllViews();
    mMenuContent.addView(mFilterView);
    showSearchView = false;
    showSortView = false;
    showFilterView = true;
  }

  /**
   * Created in a field initializer, which runs during construction, so it is never null when
   * initFilter attaches it. Each case checks a button only when its pending code actually changes,
   * which skips repeat taps on the selected button.
   */
  private View.OnClickListener mOnRadioButtonClick = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.filter_price_all:
          if (tempPricePosition != 1) {
            tempPricePosition = 1;
            filter_price_title.check(R.id.filter_price_all);
          }
          break;
        case R.id.filter_price_charge:
          if (tempPricePosition != 2) {
            tempPricePosition = 2;
            filter_price_title.check(R.id.filter_price_charge);
          }
          break;
        case R.id.filter_price_free:
          if (tempPricePosition != 3) {
            tempPricePosition = 3;
            filter_price_title.check(R.id.filter_price_free);
          }
          break;
        case R.id.filter_term_all:
          if (tempTermPosition != 1) {
            tempTermPosition = 1;
            filter_term_title.check(R.id.filter_term_all);
          }
          break;
        case R.id.filter_term_in:
          if (tempTermPosition != 2) {
            tempTermPosition = 2;
            filter_term_title.check(R.id.filter_term_in);
          }
          break;
        case R.id.filter_term_expire:
          if (tempTermPosition != 3) {
            tempTermPosition = 3;
            filter_term_title.check(R.id.filter_term_expire);
          }
          break;
        case R.id.filter_progress_all:
          if (tempProgressPosition != 1) {
            tempProgressPosition = 1;
            filter_progress_title.check(R.id.filter_progress_all);
          }
          break;
        case R.id.filter_progress_not:
          if (tempProgressPosition != 2) {
            tempProgressPosition = 2;
            filter_progress_title.check(R.id.filter_progress_not);
          }
          break;
        case R.id.filter_progress_already:
          if (tempProgressPosition != 3) {
            tempProgressPosition = 3;
            filter_progress_title.check(R.id.filter_progress_already);
          }
          break;
        // Source codes 1 to 4 belong to the first group and 5 to 7 to the second. Choosing in one
        // group unchecks the other through check(0), so only one source button is shown as chosen.
        case R.id.filter_source_all:
          if (tempSourcePosition != 1) {
            tempSourcePosition = 1;
            filter_source_title.check(R.id.filter_source_all);
            filter_source_title2.check(0);
          }
          break;
        case R.id.filter_source_buy:
          if (tempSourcePosition != 2) {
            tempSourcePosition = 2;
            filter_source_title.check(R.id.filter_source_buy);
            filter_source_title2.check(0);
          }
          break;
        case R.id.filter_source_open:
          if (tempSourcePosition != 3) {
            tempSourcePosition = 3;
            filter_source_title.check(R.id.filter_source_open);
            filter_source_title2.check(0);
          }
          break;
        case R.id.filter_source_free:
          if (tempSourcePosition != 4) {
            tempSourcePosition = 4;
            filter_source_title.check(R.id.filter_source_free);
            filter_source_title2.check(0);
          }
          break;
        case R.id.filter_source_lesson:
          if (tempSourcePosition != 5) {
            tempSourcePosition = 5;
            filter_source_title2.check(R.id.filter_source_lesson);
            filter_source_title.check(0);
          }
          break;
        case R.id.filter_source_audition:
          if (tempSourcePosition != 6) {
            tempSourcePosition = 6;
            filter_source_title2.check(R.id.filter_source_audition);
            filter_source_title.check(0);
          }
          break;
        case R.id.filter_source_makeup:
          if (tempSourcePosition != 7) {
            tempSourcePosition = 7;
            filter_source_title2.check(R.id.filter_source_makeup);
            filter_source_title.check(0);
          }
          break;
        case R.id.filter_type_all:
          if (tempTypePosition != 1) {
            tempTypePosition = 1;
            filter_type_title.check(R.id.filter_type_all);
          }
          break;
        case R.id.filter_type_demand:
          if (tempTypePosition != 2) {
            tempTypePosition = 2;
            filter_type_title.check(R.id.filter_type_demand);
          }
          break;
        case R.id.filter_type_presell:
          if (tempTypePosition != 3) {
            tempTypePosition = 3;
            filter_type_title.check(R.id.filter_type_presell);
          }
          break;
        case R.id.filter_type_network:
          if (tempTypePosition != 4) {
            tempTypePosition = 4;
            filter_type_title.check(R.id.filter_type_network);
          }
          break;
      }
    }
  };

  /**
   * Maps each committed code to its radio button. Any code outside its range is rewritten to 1 in
   * the committed field as well. Each pending code is then copied from the committed one, so
   * confirming with no taps reports the same values back.
   */
  private void initCheckedBox() {
    switch (pricePosition) {
      case 1:
        filter_price_title.check(R.id.filter_price_all);
        break;
      case 2:
        filter_price_title.check(R.id.filter_price_charge);
        break;
      case 3:
        filter_price_title.check(R.id.filter_price_free);
        break;
      default:
        pricePosition = 1;
        filter_price_title.check(R.id.filter_price_all);
        break;
    }
    tempPricePosition = pricePosition;

    switch (termPosition) {
      case 1:
        filter_term_title.check(R.id.filter_term_all);
        break;
      case 2:
        filter_term_title.check(R.id.filter_term_in);
        break;
      case 3:
        filter_term_title.check(R.id.filter_term_expire);
        break;
      default:
        termPosition = 1;
        filter_term_title.check(R.id.filter_term_all);
        break;
    }
    tempTermPosition = termPosition;

    switch (progressPosition) {
      case 1:
        filter_progress_title.check(R.id.filter_progress_all);
        break;
      case 2:
        filter_progress_title.check(R.id.filter_progress_not);
        break;
      case 3:
        filter_progress_title.check(R.id.filter_progress_already);
        break;
      default:
        progressPosition = 1;
        filter_progress_title.check(R.id.filter_progress_all);
        break;
    }
    tempProgressPosition = progressPosition;

    switch (sourcePosition) {
      case 1:
        // The other group is cleared first in each case so that only the button for the current
        // code stays checked.
        filter_source_title2.check(0);
        filter_source_title.check(R.id.filter_source_all);
        break;
      case 2:
        filter_source_title2.check(0);
        filter_source_title.check(R.id.filter_source_buy);
        break;
      case 3:
        filter_source_title2.check(0);
        filter_source_title.check(R.id.filter_source_open);
        break;
      case 4:
        filter_source_title2.check(0);
        filter_source_title.check(R.id.filter_source_free);
        break;
      case 5:
        filter_source_title.check(0);
        filter_source_title2.check(R.id.filter_source_lesson);
        break;
      case 6:
        filter_source_title.check(0);
        filter_source_title2.check(R.id.filter_source_audition);
        break;
      case 7:
        filter_source_title.check(0);
        filter_source_title2.check(R.id.filter_source_makeup);
        break;
      default:
        sourcePosition = 1;
        filter_source_title2.check(0);
        filter_source_title.check(R.id.filter_source_all);
        break;
    }
    tempSourcePosition = sourcePosition;

    switch (typePosition) {
      case 1:
        filter_type_title.check(R.id.filter_type_all);
        break;
      case 2:
        filter_type_title.check(R.id.filter_type_demand);
        break;
      case 3:
        filter_type_title.check(R.id.filter_type_presell);
        break;
      case 4:
        filter_type_title.check(R.id.filter_type_network);
        break;
      default:
        typePosition = 1;
        filter_type_title.check(R.id.filter_type_all);
        break;
    }
    tempTypePosition = typePosition;
  }

  /**
   * Closes whichever panel is open and restores the tab colours. The editor is emptied but
   * search_key is kept, and the pending filter codes go back to 1 while the committed codes and
   * the sort index are unchanged.
   */
  public void resetState() {
    if (null != mEditText) {
      UIUtils.hideSoftInput(getContext(), mEditText);
      mEditText.setText("");
    }
    updateMenuState(0);
    mMenuContent.removeAllViews();
    mMenuBlack.setVisibility(View.GONE);
    showSearchView = false;
    showSortView = false;
    showFilterView = false;
    img_drop.setVisibility(View.GONE);
    tempPricePosition = 1;
    tempTermPosition = 1;
    tempProgressPosition = 1;
    tempSourcePosition = 1;
    tempTypePosition = 1;
  }

  public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
    this.mOnMenuItemClickListener = onMenuItemClickListener;
  }

  /**
   * Callbacks raised by the panels. onSortItem gets a 0-based index into the current sort list.
   * onFilterItem gets the committed 1-based codes. onSearchItem is called with isCancel false for
   * a keyboard search and true, with an empty key, from the cancel button.
   */
  public interface OnMenuItemClickListener {
    public void onSearchItem(String search_key, boolean isCancel);

    public void onSortItem(int position);

    public void onFilterItem(int pricePosition, int termPosition, int progressPosition, int
        sourcePosition, int typePosition);
  }

}
