/*
 * Replays stored whiteboard strokes, scaled to the view's current size. addOnePath and addPaths
 * drop records whose id is already present, keep the list sorted by id and trigger a redraw.
 * onDraw draws only while enable is set and, in PPT mode, once isCurrentPPTLoadOver is true. It
 * keeps the records for the current whiteboard page or PPT page, plus every pen record, and walks
 * them in id order. Pen records reconfigure the shared stroke and dot paints for the strokes after
 * them. setIsPPT and setCurrentPPTId do not redraw, so set them before setCurrentPageId or
 * setEnable.
 */
package com.veldelin.live;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.View;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.utils.ApiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WhiteBoardView extends View {

	// 传递过来的画布的高和宽为基准，此处是为了重画在某个尺寸下的所有Paths时记录的
	private int originalHeight;

	private int originalWidth;

	/**
	 * 横/纵 比率
	 */
	private float heightScale = 1;

	private float widthScale = 1;

	// 被渲染的所有的历史路径
	private ArrayList<History> allHistories;

	// 当前的画笔
	private SerializablePaint mCurrentPaint;

	private boolean isPPT;

	private long currentPPTId;

	private int currentPageId;

	private int currentPPTWidth;

	private int currentPPTHeight;

	/**
	 * Setting this does not invalidate, so a redraw must be requested separately.
	 */
	public boolean isCurrentPPTLoadOver;

	private boolean enable = false;

	/**
	 * Pens keyed by their src, filled while onDraw walks the pen records.
	 */
	private LongSparseArray<Pen> pens;

	/**
	 * Pen.getColor() is used as a 1-based index here: 1 is orange and 5 is black, so values must
	 * be in 1..5.
	 */
	private static final int[] penColors = new int[]{R.color.pen_color_orange,R.color.pen_color_yellow,R.color.pen_color_green,R.color.pen_color_blue,R.color.black};

	/**
	 * ATTR
	 */

	private static final float DEFAULT_STROKE_WIDTH = 3f;

	private static final int DEFAULT_COLOR = Color.BLACK;

	private static final int DEFAULT_ALPHA = 0xFF;

	public WhiteBoardView(Context context) {
		this(context, null);
	}

	public WhiteBoardView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WhiteBoardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray ta = null;
		try {
			ta = context.getTheme()
					.obtainStyledAttributes(attrs, R.styleable.WhiteBoardView, defStyleAttr, 0);
			initPaints(ta);

		} finally {
			if (ta != null) {
				// Recycled in finally so the TypedArray is returned even if reading an attribute
				// throws.
				ta.recycle();
			}
		}
		allHistories = new ArrayList<>();
	}

	private void initPaints(TypedArray ta) {
		pens = new LongSparseArray<>();
		mCurrentPaint = new SerializablePaint(Paint.ANTI_ALIAS_FLAG,0);
		mCurrentPaint.setColor((ta != null) ? ta.getColor(R.styleable.WhiteBoardView_color, DEFAULT_COLOR)
				: DEFAULT_COLOR);
		mCurrentPaint.setAlpha((ta != null) ? ta.getInt(R.styleable.WhiteBoardView_alpha, DEFAULT_ALPHA)
				: DEFAULT_ALPHA);

		// The XML stroke_width is in pixels; without it, 3 dp is converted to pixels.
		mCurrentPaint
				.setStrokeWidth((ta != null) ? ta
						.getDimensionPixelSize(R.styleable.WhiteBoardView_stroke_width, (int) DrawHelper
								.convertDpToPixels(DEFAULT_STROKE_WIDTH))
						: DrawHelper.convertDpToPixels(DEFAULT_STROKE_WIDTH));
		mCurrentPaint.setStrokeJoin(Paint.Join.ROUND);
		mCurrentPaint.setStrokeCap(Paint.Cap.ROUND);

		// CornerPathEffect with radius 100 rounds the sharp joints between line segments, which
		// smooths strokes built from polylines.
		PathEffect effect = new ComposePathEffect(new CornerPathEffect(100), new CornerPathEffect(100));
		mCurrentPaint.setPathEffect(effect);
		mCurrentPaint.setStyle(Paint.Style.STROKE);
		initDotPaint();
	}

	/**
	 * src records which pen is applied, so onDraw can skip reconfiguring for strokes of the same
	 * pen.
	 */
	private void setupPaint(Pen pen){
		mCurrentPaint.setColor(ApiUtils.getColor(getContext(),penColors[pen.getColor() - 1]));
		mCurrentPaint.setStrokeWidth(pen.getLineWidth());
		mCurrentPaint.setSrc(pen.getSrc());
		setupDotPaint(pen);
	}

	private SerializablePaint mDotPaint;

	private void initDotPaint() {
		mDotPaint = new SerializablePaint(Paint.ANTI_ALIAS_FLAG,0);
		mDotPaint.setStyle(Paint.Style.FILL);
		// Until a pen is applied, dots use the last colour, black.
		mDotPaint.setColor(ApiUtils.getColor(getContext(),penColors[penColors.length - 1]));
		mDotPaint.setStrokeWidth(12);
	}

	private void setupDotPaint(Pen pen) {
		mDotPaint.setColor(ApiUtils.getColor(getContext(),penColors[pen.getColor() - 1]));
		mDotPaint.setStrokeWidth(pen.getLineWidth());
	}

	// 如果是ppt则等ppt加载完成后再渲染
	@Override
	protected void onDraw(Canvas canvas) {
		// An empty list or an unfinished PPT load draws nothing, leaving the view blank.
		if (enable && !(0 == allHistories.size()) && (!isPPT || isCurrentPPTLoadOver)) {
			List<History> historyPaths;
			if (isPPT) {
				historyPaths = getAllPathsByPptPagination(currentPPTId, currentPageId);
			} else {
				historyPaths = getAllPathsByWBPageId(currentPageId);
			}
			for (int i = 0; i < historyPaths.size(); i++) {
				History history = historyPaths.get(i);
				if(history.isPen()){
					// A later pen record with the same src replaces the earlier one in pens.
					pens.append(history.getPen().getSrc(),history.getPen());
					if (history.getPen().getSrc() == mCurrentPaint.getSrc())
						setupPaint(pens.get(history.getSrcId()));
				}else {
					// A stroke from an unknown pen is drawn with whatever paint is currently set.
					if (history.getSrcId() != mCurrentPaint.getSrc()
							&& pens.get(history.getSrcId()) != null) {
						setupPaint(pens.get(history.getSrcId()));
					}
					HistoryPath path = history.getHistoryPath();
					// A single point becomes a filled circle whose radius is half the stroke
					// width, so width 6 gives radius 3 at the scaled point.
					if (path.isPoint()) {
						canvas.drawCircle(path.getPoints().get(0).x * widthScale,
								path.getPoints().get(0).y * heightScale,
								mCurrentPaint.getStrokeWidth() / 2, mDotPaint);
					} else {
						canvas.drawPath(path.getPath(heightScale, widthScale), mCurrentPaint);
					}
				}
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (oldh == 0 && oldw == 0) {
			this.originalHeight = h;
			this.originalWidth = w;
		}
		// Before the first sizing these are 0, and the division by zero leaves the scales infinite
		// or NaN until onSizeChanged runs.
		heightScale = h * 1.0f / originalHeight;
		widthScale = w * 1.0f / originalWidth;
	}

	private void sortHistories(){
		// Sorting by id fixes the order in which pen switches and strokes replay.
		Collections.sort(allHistories, new Comparator<History>() {
			@Override
			public int compare(History o1, History o2) {
				if(o1.getId() > o2.getId())
					return 1;
				else if (o1.getId() == o2.getId())
					return 0;
				else return -1;
			}
		});
	}

	// 添加一条笔迹并重绘
	public void addOnePath(History history) {
		// A record whose id is already stored is ignored, and no redraw happens.
		if(null != history && !isHistoryExist(history)){
			allHistories.add(history);
			sortHistories();
			invalidate();
		}

	}

	// push历史记录
	public void addPaths(List<History> historyPathPoints) {
		// Sorts and redraws once for the whole batch, and only if at least one record was new.
		boolean isNewForVersion = false;
		if (historyPathPoints != null) {
			for (int i = 0; i < historyPathPoints.size(); i++) {
				if(!isHistoryExist(historyPathPoints.get(i))){
					isNewForVersion = true;
					allHistories.add(historyPathPoints.get(i));
				}
			}
			if(isNewForVersion){
				sortHistories();
				invalidate();
			}
		}
	}

	/**
	 * 判断是否已存在这条笔迹
	 */
	private boolean isHistoryExist(History history) {
		// Linear scan, so adding m records to n costs about n·m comparisons.
		for (int i = 0; i< allHistories.size(); i++) {
			if(allHistories.get(i).getId() == history.getId()){
				return true;
			}
		}
		return false;
	}

	// 根据id删除一条笔迹记录
	public void deleteOnePath(int id) {
		// Only the first match is removed, which is enough because ids are unique.
		for (int i = 0; i < allHistories.size(); i++) {
			if (allHistories.get(i).getId() == id) {
				allHistories.remove(i);
				invalidate();
				break;
			}
		}
	}

	// 删除白板指定PageId的所有历史笔迹记录
	public void deleteAllPathsByWBPageId(int pageId) {
		// Iterating backwards keeps indices still to be visited from shifting after a removal; pen
		// records and PPT strokes are kept.
		for (int i = allHistories.size() - 1; i >= 0; i--) {
			if (!allHistories.get(i).isPen() && !allHistories.get(i).isPPT() && allHistories.get(i).getPageId() == pageId) {
				allHistories.remove(i);
			}
		}
		if(currentPageId == pageId){
			invalidate();
		}
	}

	// 删除一个ppt的所有当前笔迹
	public void deleteAllPathsByPPTId(long curPPTId) {
		// No invalidate here, so the change shows only at the next redraw.
		for (int i = allHistories.size() - 1; i >= 0; i--) {
			if (!allHistories.get(i).isPen() && allHistories.get(i).isPPT() && allHistories.get(i).getPPTId() == curPPTId) {
				allHistories.remove(i);
			}
		}
	}

	// 根据白板页码筛选出需要的笔迹记录（含画笔记录）
	public List<History> getAllPathsByWBPageId(int pageId) {
		List<History> list = new ArrayList<>();
		for (int i = 0; i < allHistories.size(); i++) {
			// Pen records are included regardless of page so that colour changes still apply.
			if (allHistories.get(i).isPen() || (!allHistories.get(i).isPPT() && allHistories.get(i).getPageId() == pageId)) {
				list.add(allHistories.get(i));
			}
		}
		return list;
	}

	// 根据PPTID和页码，机械分离出需要的笔迹记录
	public List<History> getAllPathsByPptPagination(long pptId, int pageId) {
		List<History> list = new ArrayList<>();
		for (int i = 0; i < allHistories.size(); i++) {
			if (allHistories.get(i).isPen() || (allHistories.get(i).isPPT() && allHistories.get(i).getPPTId() == pptId&& allHistories.get(i).getPageId() == pageId)) {
				list.add(allHistories.get(i));
			}
		}
		return list;
	}

	// 根据PPTId和页码，将对应页的笔迹移除
	public void deleteAllPathsByPptPagination(long pptId, int pageId) {
		// Removes every record of that PPT page, including records that are also pens.
		for (int i = allHistories.size() - 1; i >= 0; i--) {
			if (allHistories.get(i).isPPT() && allHistories.get(i).getPPTId() == pptId
					&& allHistories.get(i).getPageId() == pageId) {
				allHistories.remove(i);
			}
		}
		// Redraws only if the cleared page is the one on screen.
		if (currentPPTId == pptId&&currentPageId==pageId) {
			invalidate();
		}
	}

	// 删除指定PPT下的所有历史笔迹
	public void deleteAllPathsByPPTPageId(int pptId) {
		// Removes every page of the PPT and always redraws.
		for (int i = allHistories.size() - 1; i >= 0; i--) {
			if (allHistories.get(i).isPPT() && allHistories.get(i).getPPTId() == pptId) {
				allHistories.remove(i);
			}
		}
		invalidate();
	}

	// 清空所有的历史笔迹记录
	public void deleteAll() {
		// An already empty list causes no redraw.
		if (allHistories != null && allHistories.size() > 0) {
			allHistories.clear();
			invalidate();
		}
	}

	public boolean isPPT() {
		return isPPT;
	}

	public void setIsPPT(boolean isPPT) {
		this.isPPT = isPPT;
	}

	public long getCurrentPPTId() {
		return currentPPTId;
	}

	public void setCurrentPPTId(long currentPPTId) {
		this.currentPPTId = currentPPTId;
	}

	public int getCurrentPPTHeight() {
		return currentPPTHeight;
	}

	public void setCurrentPPTHeight(int currentPPTHeight) {
		this.currentPPTHeight = currentPPTHeight;
	}

	public int getCurrentPPTWidth() {
		return currentPPTWidth;
	}

	public void setCurrentPPTWidth(int currentPPTWidth) {
		this.currentPPTWidth = currentPPTWidth;
	}

	public int getOriginalHeight() {
		return originalHeight;
	}

	public int getOriginalWidth() {
		return originalWidth;
	}

	/**
	 * Switching page filters a different subset on the next onDraw.
	 */
	public void setCurrentPageId(int currentPageId) {
		this.currentPageId = currentPageId;
		invalidate();
	}

	public int getCurrentPageId() {
		return currentPageId;
	}

	/**
	 * While this is false, onDraw draws nothing, even though records keep accumulating.
	 */
	public void setEnable(boolean enable) {
		this.enable = enable;
		invalidate();
	}
}
