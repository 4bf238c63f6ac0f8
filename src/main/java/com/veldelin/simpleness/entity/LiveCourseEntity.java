package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * finished and unfinish are separate flags, and nothing here keeps them opposite, so both can be
 * true or both false. liveCourses stays null until set.
 */
public class LiveCourseEntity{

	private boolean finished;
	private boolean unfinish;
	private ArrayList<LiveCourse> liveCourses; 
	/**
	 * @return the finished
	 */
	public boolean isFinished() {
		return finished;
	}
	/**
	 * @param finished the finished to set
	 */
	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	/**
	 * @return the unfinish
	 */
	public boolean isUnfinish() {
		return unfinish;
	}

	/**
	 * @param unfinish the unfinish to set
	 */
	public void setUnfinish(boolean unfinish) {
		this.unfinish = unfinish;
	}

	/**
	 * @return the liveCourses
	 */
	public ArrayList<LiveCourse> getLiveCourses() {
		return liveCourses;
	}

	/**
	 * @param liveCourses the liveCourses to set
	 */
	public void setLiveCourses(ArrayList<LiveCourse> liveCourses) {
		this.liveCourses = liveCourses;
	}

}
