/*
 * Keeps one shared SQLite database of exam papers: a summary table named Exercises keyed by
 * paperid, and question tables named Exercises_<PaperId>_<type>. getInstance builds the object
 * once and keeps the helper and the writable database in static fields, and every other method
 * works through that static mDatabase, so getInstance must run first. setInstance closes the
 * helper and makes the next getInstance reopen it. Rows are copied into ExercisesName and
 * newExercisesContent by fixed column positions 0 to 17, so the column order of both table layouts
 * must stay as it is. The counting, clearing and bulk-deleting methods cover only types 1, 2 and
 * 3.
 */
package com.veldelin.simpleness.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.newExercisesContent;
import com.veldelin.simpleness.exercise.ExercisesContent;
import com.veldelin.simpleness.exercise.ExercisesName;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Set;

public class DatabaseUtil {
	
	private static final int DB_VERSION = 1;
	private static DatabaseUtil databaseUtil;
	/**
	 * Static so all callers share one connection; it is only assigned by open(), which only
	 * getInstance calls.
	 */
	private static SQLiteDatabase mDatabase;
	/**
	 * Static and replaced each time the constructor runs, which getInstance allows only while no
	 * instance exists.
	 */
	private static ExerciseDBHelper mDbHelper;
	private String DB_NAME = "IM_db";
	private AppContext mAppContext;
	
	DatabaseUtil(Context context) {
		mAppContext = (AppContext) context.getApplicationContext();
		mDbHelper = new ExerciseDBHelper(context, DB_NAME, null, DB_VERSION);
	}
	
	/**
	 * 获取对象
	 * 
	 * @param context
	 * @return
	 */
	public static DatabaseUtil getInstance(Context context) {
		 // The first caller's context builds the helper and opens the database; later calls return
		 // the same object and ignore their context.
		 if(databaseUtil == null) {
			 databaseUtil = new DatabaseUtil(context);
	         databaseUtil.open();
		 }
		 return databaseUtil;
	}
	
	/**
	 * Closes the helper and clears the instance, so the next getInstance reopens the database.
	 */
	public static void setInstance() {
		if(databaseUtil != null) {
			databaseUtil.close();
			databaseUtil = null;
		}
	}
	
	private void open() throws SQLException {
		// getWritableDatabase creates or upgrades the file as needed and throws if it cannot open
		// it, so that failure surfaces from getInstance.
		mDatabase = mDbHelper.getWritableDatabase();
	}

	private void close() {
		mDbHelper.close();
	}

	private static String quoteTableName(String name) {
		// Doubles any embedded double quote and wraps the name so the whole string is one SQL
		// identifier, e.g. PaperId 12 and type 1 become "Exercises_12_1" in quotes.
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	public Cursor query(String sql, String[] selectionArgs) {
		Cursor cursor = null;
		cursor = mDatabase.rawQuery(sql, selectionArgs);
		// Positions the cursor on its first row so callers can read columns at once; a later
		// moveToFirst just stays there.
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public void createExercise(){
		// Both overloads only pass the shared open database to the helper, so they need
		// getInstance to have run.
		mDbHelper.CreateExercises(mDatabase);
	}
	

	public void createExercise(String ExercisesName){
		mDbHelper.createExercisesType(mDatabase,ExercisesName);
	}
	
	/**
	 * Inserts one question into its paper and type table at id num + 1 and returns true only when
	 * a new row was inserted; an empty question or an id already present leaves the table
	 * unchanged and returns false.
	 */
	public boolean createExercisesContent(String PaperId,ExercisesContent Exercises,int num,int type,String ExercisesType){
		boolean check = false;
		long rowId = 0; 
		ContentValues values = null;  
		String titlecontent;
		
		String OptionA;
		String OptionB;
		String OptionC;
		String OptionD;
		String OptionE;
		String OptionF;
		String OptionG;
		String OptionH;
		
		String score;
		String Answer;
		String Analysis;
		
		LinkedList<String> optionKeys=new LinkedList<String>();

		titlecontent = Exercises.getQuestionContent(); // 标题
		score = Exercises.getScore();
		Analysis = Exercises.getAnalysis();
		Answer = Exercises.getAnswer();
		String tableName=quoteTableName("Exercises_" + PaperId + "_" + type);
		// Converts the zero-based position to the stored id, e.g. num 0 is looked up and stored as
		// id 1.
		int id=num + 1;
		// Only the empty string is skipped; a null question content goes on to the lookup and
		// insert.
		if (!"".equals(Exercises.getQuestionContent())){
			String sql="select PaperId from " +tableName+ " where id = ?";
			Cursor cursor=mDatabase.rawQuery(sql, new String[] { String.valueOf(id) });
			// An existing row with this id stops the insert, so calling twice for the same
			// position keeps the first version.
			boolean exists = cursor.moveToNext();
			cursor.close();
			if(!exists){
			values = new ContentValues(); 
			
			values.put("PaperId", PaperId); 
			values.put("titlecontent", titlecontent); 
			
			// Keys are read in the map's insertion order, which decides which key goes into
			// OptionA, OptionB and so on.
			LinkedHashMap<String,String> Options=Exercises.getOptionContent();
			Set set = Options.keySet();
			Iterator iter = set.iterator();
			for(int i=0;i<set.size();i++){
				optionKeys.add((String) iter.next());
			}
			// 选项按顺序存为 "键_内容"，第八个及之后的都写入 OptionH
			for (int i = 0; i < optionKeys.size(); i++) {
				String value=Options.get(optionKeys.get(i));
				if (i == 0) {
					OptionA=optionKeys.get(i)+"_"+ value;
					values.put("OptionA", OptionA);  
				}else if(i == 1) {
					OptionB=optionKeys.get(i)+"_"+value;
					values.put("OptionB", OptionB);  
				}else if(i == 2) {
					OptionC=optionKeys.get(i)+"_"+ value;
					values.put("OptionC", OptionC);  
				}else if(i == 3) {
					OptionD=optionKeys.get(i)+"_"+ value ;
					values.put("OptionD", OptionD);  
				}else if(i == 4) {
					OptionE=optionKeys.get(i)+"_"+ value ;
					values.put("OptionE", OptionE); 
				}else if(i == 5) {
					OptionF=optionKeys.get(i)+"_"+ value ;
					values.put("OptionF", OptionF); 
				}else if(i == 6) {
					OptionG=optionKeys.get(i)+"_"+ value ;
					values.put("OptionG", OptionG); 
				}else{
					// Each later put replaces the earlier one, so with ten options only the tenth
					// key and value remain in OptionH.
					OptionH=optionKeys.get(i)+"_"+ value  ;
					values.put("OptionH", OptionH); 
				}
			}
			values.put("PerScore", score); 
			values.put("Answer", Answer); 
			values.put("Analysis", Analysis); 
			// Analysize 保存选项个数
			values.put("Analysize", set.size()+"");
			values.put("type", ExercisesType);
			// insert returns the new row id, or -1 on failure; rowId stays 0 when the row was
			// skipped.
			rowId = mDatabase.insert(tableName,  
					null, values); 
			}
		}
		
		if (rowId <= 0){ 
			check =  false;
		} else {
			check =  true;
		} 

		return check; 
	}
	
	/**
	 * Adds a summary row when the paperid is new and returns true if that insert succeeds; for an
	 * existing paperid it only renames the paper and returns false.
	 */
	public boolean Exercises(ExercisesName mExercisesName){
		String sql="select papername from Exercises where paperid = ?";
		Cursor cursor=mDatabase.rawQuery(sql, new String[] { String.valueOf(mExercisesName.getPaperid()) });
		if(!cursor.moveToNext()){
			cursor.close();
			ContentValues values = new ContentValues(); 
			values.put("videoid",  mExercisesName.getVideoid());
			values.put("snapshot_id",  mExercisesName.getSnapshot_id());
			values.put("orgid",  mExercisesName.getOrgid());
			values.put("itemid",  mExercisesName.getItemid());
			values.put("paperid",  mExercisesName.getPaperid());
			values.put("papername",  mExercisesName.getPapername());
			values.put("readcount",  mExercisesName.getReadcount());
			long check1 =mDatabase.insert("Exercises", null, values);  
			if (check1 <= 0) { 
				return false;
			} else {
				return true;
			} 
			
		}else{
			cursor.close();
			ContentValues values = new ContentValues();  
			values.put("papername",  mExercisesName.getPapername());
			// Only papername is changed here; videoid, orgid, itemid and readcount of the existing
			// row keep their values.
			mDatabase.update("Exercises", values, "paperid = ? ", new String[] {  mExercisesName.getPaperid() });
			return false;
		}
	} 
	
	
	/**
	 * Writes the per-type counts and their sum, e.g. 10, 5 and 5 store count 20; returns true when
	 * at least one row with that paperid was updated.
	 */
	public boolean Exercises(int SingleCount,int OptionalityCount,int JudgeCount,String PaperId){ 

		ContentValues values = new ContentValues();  
		values.put("singlecount",  SingleCount);
		values.put("optionalitycount",  OptionalityCount);
		values.put("judgecount",  JudgeCount);
		int count = SingleCount + OptionalityCount + JudgeCount;
		values.put("count",  count);
		return mDatabase.update("Exercises", values, "paperid = ? ", new String[] { PaperId }) > 0;
		
	} 
	
	
	/**
	 * Returns an empty ExercisesName, not null, when no row matches; with several matches the loop
	 * leaves the last row's values.
	 */
	public ExercisesName selectPaperId(String id) {
		ExercisesName mExercises = new ExercisesName(); 
		Cursor cursor = query("select * from Exercises where paperid = ?", new String[] { String.valueOf(id) });
		if (cursor.getCount() == 0) {
			cursor.close();
			return mExercises;
		}
		if (cursor.moveToFirst()) {
			do{	
				mExercises.setId(cursor.getString(0));
				mExercises.setVideoid(cursor.getString(1));
				mExercises.setSnapshot_id(cursor.getString(2));
				mExercises.setOrgid(cursor.getString(3));
				mExercises.setItemid(cursor.getString(4));
				mExercises.setPaperid(cursor.getString(5));
				mExercises.setPapername(cursor.getString(6));
				mExercises.setSinglecount(cursor.getString(7));
				mExercises.setSinglescore(cursor.getString(8));
				mExercises.setOptionalitycount(cursor.getString(9));
				mExercises.setOptionalityscore(cursor.getString(10));
				mExercises.setJudgecount(cursor.getString(11));
				mExercises.setJudgescore(cursor.getString(12));
				mExercises.setReadcount(cursor.getString(13));
				mExercises.setCount(cursor.getString(14));
				mExercises.setScore(cursor.getString(15));
				mExercises.setUsetime(cursor.getString(16));
				mExercises.setLastsubmittime(cursor.getString(17));
			}while(cursor.moveToNext());
			cursor.close();
		}

		return mExercises;
		
	} 
	
	/**
	 * Unlike the summary lookups, this returns null when the question id is absent from that
	 * table.
	 */
	public newExercisesContent selectOne(String ExercisesId,String PaperId,int type) {
		newExercisesContent mExercises = new newExercisesContent(); 
		String tableName=quoteTableName("Exercises_" + PaperId + "_" + type);
		Cursor cursor = query("select * from "+ tableName +" where id = ?", new String[] { ExercisesId });
		if (cursor.moveToFirst()) {
			do{
				mExercises.setId(cursor.getString(0));
				mExercises.setPaperId(cursor.getString(1));
				mExercises.setTitlecontent(cursor.getString(2));
				mExercises.setOptionA(cursor.getString(3));
				mExercises.setOptionB(cursor.getString(4));
				mExercises.setOptionC(cursor.getString(5));
				mExercises.setOptionD(cursor.getString(6));
				mExercises.setOptionE(cursor.getString(7));
				mExercises.setOptionF(cursor.getString(8));
				mExercises.setOptionG(cursor.getString(9));
				mExercises.setOptionH(cursor.getString(10));
				mExercises.setUserOption(cursor.getString(11));
				mExercises.setRecord(cursor.getString(12));
				
				mExercises.setPerScore(cursor.getString(13));
				mExercises.setAnswer(cursor.getString(14));
				mExercises.setAnalysis(cursor.getString(15));
				mExercises.setType(cursor.getString(16));
				mExercises.setAnalysize(cursor.getString(17));
			}while(cursor.moveToNext());
			cursor.close();
		} else {
			cursor.close();
			return null;
		}

		return mExercises;
		
	} 
	
	public boolean updateExercises(newExercisesContent mExercises ,String PaperId,int Type,String id) {
		String tableName=quoteTableName("Exercises_" + PaperId + "_" + Type);
		ContentValues values = new ContentValues();  
		System.out.println("getUserOption" + mExercises.getUserOption());
		// Null and empty answers are both stored as the empty string, which finishedExercisesCount
		// excludes from its answered count.
		if(mExercises.getUserOption()!=null && mExercises.getUserOption().length()>0){
		values.put("UserOption", mExercises.getUserOption());
		}else {
			values.put("UserOption", "");
		}
		
		values.put("Record", mExercises.getRecord());
		return mDatabase.update(tableName, values, "id = ? ", new String[] { id }) > 0;
	}
	

	/**
	 * Writes only the fields that are non-null, so at least one must be set, because an update
	 * with no values is rejected by SQLiteDatabase.
	 */
	public boolean updateExercisesTime(ExercisesName mExercises ,String PaperId) {
		ContentValues values = new ContentValues();  
		if(mExercises.getUsetime()!=null){
			values.put("usetime", mExercises.getUsetime());
		}
		if(mExercises.getReadcount()!=null){
			values.put("readcount", mExercises.getReadcount());
		}
		if(mExercises.getOrgid()!=null){
			values.put("orgid", mExercises.getOrgid());
		}
		if(mExercises.getLastsubmittime()!=null){
			values.put("lastsubmittime", mExercises.getLastsubmittime());
		}
		return mDatabase.update("Exercises", values, "paperid = ? ", new String[] { PaperId }) > 0;
	}
	

	/**
	 * Lists every summary row whose readcount equals the argument; any exception is swallowed and
	 * the rows read so far, or an empty list, are returned.
	 */
	public LinkedList<ExercisesName> selectPapertName(String ExercisesId) {
		LinkedList<ExercisesName> mExercisesnames = new LinkedList<ExercisesName>();
		try{
			Cursor cursor = query("select * from Exercises where readcount = ?", new String[] { String.valueOf(ExercisesId) });
			if (cursor.moveToFirst()) {				
				do {
					ExercisesName mExercises = new ExercisesName();
					mExercises.setId(cursor.getString(0));
					mExercises.setVideoid(cursor.getString(1));
					mExercises.setSnapshot_id(cursor.getString(2));
					mExercises.setOrgid(cursor.getString(3));
					mExercises.setItemid(cursor.getString(4));
					mExercises.setPaperid(cursor.getString(5));
					mExercises.setPapername(cursor.getString(6));
					mExercises.setSinglecount(cursor.getString(7));
					mExercises.setSinglescore(cursor.getString(8));
					mExercises.setOptionalitycount(cursor.getString(9));
					mExercises.setOptionalityscore(cursor.getString(10));
					mExercises.setJudgecount(cursor.getString(11));
					mExercises.setJudgescore(cursor.getString(12));
					mExercises.setReadcount(cursor.getString(13));
					mExercises.setCount(cursor.getString(14));
					mExercises.setScore(cursor.getString(15));
					mExercises.setUsetime(cursor.getString(16));
					mExercises.setLastsubmittime(cursor.getString(17));
							
					mExercisesnames.add(mExercises);
				} while (cursor.moveToNext());
				cursor.close();
			}	
		}catch(Exception e){
			
		}
	
		return mExercisesnames;
		
	} 
	

public int[] finishedExercisesCount(String PaperId){	
	int[] count =new int[3];
	int[] type={1,2,3};
	Cursor cursor=null;
	for(int i=0;i< type.length;i++){
		String tableName=quoteTableName("Exercises_" + PaperId + "_" +type[i]);
		// Counts rows whose UserOption is non-empty; a NULL UserOption, as written by
		// CleanExercisesContent, fails the comparison and is not counted either.
		String sql="SELECT  UserOption FROM " +tableName+ " where  UserOption !='' and PaperId = ?";
		cursor=mDatabase.rawQuery(sql, new String[] { PaperId });
		// count[0], count[1] and count[2] hold the totals for types 1, 2 and 3; each of the three
		// tables must exist or rawQuery throws.
		count[i]=cursor.getCount();
		cursor.close();
	}
	cursor.close();
	return count;
	
}

/**
 * Same layout as finishedExercisesCount but counts every question of the paper, so subtracting the
 * two gives the unanswered questions per type.
 */
public int[] ExercisesCount(String PaperId){	
	int[] count =new int[3];
	int[] type={1,2,3};
	Cursor cursor=null;
	for(int i=0;i< type.length;i++){
		String tableName=quoteTableName("Exercises_" + PaperId + "_" +type[i]);
		String sql="SELECT id FROM " + tableName + " where PaperId = ?";
		cursor = mDatabase.rawQuery(sql, new String[] { PaperId });
		count[i]=cursor.getCount();
		cursor.close();
	}
	cursor.close();
	return count;
	
}

public boolean tabbleIsExist(String PaperId,String type){
	
	boolean result = false;
	Cursor cursor = null;
	try{
	String tableName="Exercises_" + PaperId + "_" + type;
	// The schema table is looked up with the unquoted table name as the argument.
	String sql = "select count(*) from sqlite_master where type ='table' and name = ? "; //判断表是否存在
	cursor = mDatabase.rawQuery(sql, new String[] { tableName });
    if(cursor.moveToNext()){
        int count = cursor.getInt(0);
        if(count>0){
            result = true;
        }
    	}
	}catch(Exception e){
		
	}
    if(cursor != null){
        cursor.close();
    }
    return result;
	
} 


	public LinkedList<newExercisesContent> selectListContent(String PaperId,String ExercisesType) {
		LinkedList<newExercisesContent> ParsinglyLinkedList = new LinkedList<newExercisesContent>();
		String tableName=quoteTableName("Exercises_" + PaperId + "_" +ExercisesType);
		// No ORDER BY is given, so callers get the rows in whatever order SQLite returns them.
		Cursor cursor = mDatabase.rawQuery("select * from "+ tableName,null);
		if (cursor.getCount() == 0) {
			cursor.close();
			return ParsinglyLinkedList;
		}
		if (cursor.moveToFirst()) {				
			do {
				newExercisesContent mExercises = new newExercisesContent();
				mExercises.setId(cursor.getString(0));
				mExercises.setPaperId(cursor.getString(1));
				mExercises.setTitlecontent(cursor.getString(2));
				mExercises.setOptionA(cursor.getString(3));
				mExercises.setOptionB(cursor.getString(4));
				mExercises.setOptionC(cursor.getString(5));
				mExercises.setOptionD(cursor.getString(6));
				mExercises.setOptionE(cursor.getString(7));
				mExercises.setOptionF(cursor.getString(8));
				mExercises.setOptionG(cursor.getString(9));
				mExercises.setOptionH(cursor.getString(10));
				mExercises.setUserOption(cursor.getString(11));
				mExercises.setRecord(cursor.getString(12));
				
				mExercises.setPerScore(cursor.getString(13));
				mExercises.setAnswer(cursor.getString(14));
				mExercises.setAnalysis(cursor.getString(15));
				mExercises.setType(cursor.getString(16));
				mExercises.setAnalysize(cursor.getString(17));
						
				ParsinglyLinkedList.add(mExercises);
			} while (cursor.moveToNext());
			cursor.close();
			
		}		
		return ParsinglyLinkedList;

	}

	public LinkedList<ExercisesName> selectLikeName(String selectValue) {
		LinkedList<ExercisesName> ParsinglyLinkedList = new LinkedList<ExercisesName>();
		try{
					// The percent signs on both sides match the search text anywhere in papername;
					// rows whose readcount equals the second argument are left out.
					Cursor cursor = mDatabase.rawQuery("select * from Exercises where papername like ? and readcount != ?",new String[]{"%"+selectValue+"%"," 2 "});
					if (cursor.moveToFirst()) {				
						do {
							ExercisesName mVideo = new ExercisesName();
							mVideo.setId(cursor.getString(0));
							mVideo.setVideoid(cursor.getString(1));
							mVideo.setSnapshot_id(cursor.getString(2));
							mVideo.setOrgid(cursor.getString(3));
							mVideo.setItemid(cursor.getString(4));
							mVideo.setPaperid(cursor.getString(5));
							mVideo.setPapername(cursor.getString(6));
							mVideo.setSinglecount(cursor.getString(7));
							mVideo.setSinglescore(cursor.getString(8));
							mVideo.setOptionalitycount(cursor.getString(9));
							mVideo.setOptionalityscore(cursor.getString(10));
							mVideo.setJudgecount(cursor.getString(11));
							mVideo.setJudgescore(cursor.getString(12));
							mVideo.setReadcount(cursor.getString(13));
							mVideo.setCount(cursor.getString(14));
							mVideo.setScore(cursor.getString(15));
							mVideo.setUsetime(cursor.getString(16));
							mVideo.setLastsubmittime(cursor.getString(17));
									
							ParsinglyLinkedList.add(mVideo);
						} while (cursor.moveToNext());
						cursor.close();
					}	
				}catch(Exception e){
					// Errors are printed and the list built so far is returned.
					e.printStackTrace();
				}
				return ParsinglyLinkedList;		
	}

	
	/**
	 * Clears the time fields of the paper and, when exactly one summary row matched, sets
	 * readcount to 0 or to the string 2; the result reflects only the last update run.
	 */
	public boolean CleanExercises(String PaperId,int readcount){	
		ContentValues values = new ContentValues();  
		values.put("usetime",  (String) null);
		values.put("lastsubmittime",  (String) null);
		int n = mDatabase.update("Exercises", values,"paperid = ? ", new String[] { PaperId });
		// With zero matches n stays 0 and false is returned; with two or more matches readcount is
		// left unchanged and true is returned.
		if(n==1){
			ContentValues values1 = new ContentValues();
			if(readcount==0){
			values1.put("readcount",  readcount);
			}else{
			values1.put("readcount",  "2");
			}
			n = mDatabase.update("Exercises", values1,"paperid = ? ", new String[] { PaperId });
		}
		if (n <= 0) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Sets UserOption and Record to NULL for every question of the paper in the type 1, 2 and 3
	 * tables.
	 */
	public boolean CleanExercisesContent(String PaperId){	
		
	     int n = 0;
		  for (int i = 1; i < 4; i++) {
			 ContentValues values = new ContentValues();  
			 values.put("UserOption", (String) null);
			 values.put("Record", (String) null);
			 // n keeps only the third table's count plus one, so it is at least 1 and the method
			 // returns true whenever no update throws.
			 n = mDatabase.update(quoteTableName("Exercises_" + PaperId + "_" + i), values, "paperid = ? ", new String[] { PaperId }) + 1;
		  }
		      	
		    if (n > 0) {
			  	return true;
		      } else {
		  	      return false;
		      }
		} 
	
	public boolean deleteExercises(String ExercisesName) {
		// Removes only the summary row; the paper's question tables keep their rows.
		return mDatabase.delete("Exercises", "paperid = ?", new String[] { String.valueOf(ExercisesName) }) > 0;
	}
	
	public boolean deleteAllExercises(String ExercisesName) {
		// The argument is used as the table name without quoting and every row in it is removed.
		return mDatabase.delete(ExercisesName, null, null) > 0;
	}
	
	public boolean deleteExercisesContent(String ExercisesName) {
		// Runs the same delete as deleteExercises.
		return mDatabase.delete("Exercises", "paperid = ?", new String[] { String.valueOf(ExercisesName) }) > 0;
	}
	
	/**
	 * Despite taking the creation method's name, this empties the type 1 to 3 question tables of
	 * the paper; the added one makes result at least 1, so it returns true unless a delete throws.
	 */
	public boolean createExercisesContent(String PaperId) {
		 boolean check = false;
		 long result = 0;
		  for (int i = 1; i < 4; i++) {
			  result = mDatabase.delete(quoteTableName("Exercises_" + PaperId + "_" + i),null, null) + 1;
		  }
		  
			if (result <= 0) {
				check = false;
			} else {
				check = true;
			}

			return check;
			
	}
	
	/**
	 * Same lookup as selectPaperId without the early count check; no match also yields an empty
	 * ExercisesName.
	 */
	public ExercisesName selectPapers(String id) {
		ExercisesName mExercises = new ExercisesName(); 
		Cursor cursor = query("select * from Exercises where paperid = ?", new String[] { String.valueOf(id) });
		if (cursor.moveToFirst()) {
			do{	
				mExercises.setId(cursor.getString(0));
				mExercises.setVideoid(cursor.getString(1));
				mExercises.setSnapshot_id(cursor.getString(2));
				mExercises.setOrgid(cursor.getString(3));
				mExercises.setItemid(cursor.getString(4));
				mExercises.setPaperid(cursor.getString(5));
				mExercises.setPapername(cursor.getString(6));
				mExercises.setSinglecount(cursor.getString(7));
				mExercises.setSinglescore(cursor.getString(8));
				mExercises.setOptionalitycount(cursor.getString(9));
				mExercises.setOptionalityscore(cursor.getString(10));
				mExercises.setJudgecount(cursor.getString(11));
				mExercises.setJudgescore(cursor.getString(12));
				mExercises.setReadcount(cursor.getString(13));
				mExercises.setCount(cursor.getString(14));
				mExercises.setScore(cursor.getString(15));
				mExercises.setUsetime(cursor.getString(16));
				mExercises.setLastsubmittime(cursor.getString(17));
			}while(cursor.moveToNext());
			cursor.close();
		}

		return mExercises;
		
	} 
	
	public LinkedList<LinkedList<ExercisesName>> selectPapertName() {
		LinkedList<LinkedList<ExercisesName>> mExercisesLists = new LinkedList<LinkedList<ExercisesName>>();
		Cursor cursor = query("select * from Exercises",null);
		if (cursor.moveToFirst()) {				
			do {
				// Each summary row is wrapped in its own one-element list, so the outer list has
				// one entry per paper.
				LinkedList<ExercisesName> mExercisesnames = new LinkedList<ExercisesName>();
				ExercisesName mExercises = new ExercisesName();
				mExercises.setId(cursor.getString(0));
				mExercises.setVideoid(cursor.getString(1));
				mExercises.setSnapshot_id(cursor.getString(2));
				mExercises.setOrgid(cursor.getString(3));
				mExercises.setItemid(cursor.getString(4));
				mExercises.setPaperid(cursor.getString(5));
				mExercises.setPapername(cursor.getString(6));
				mExercises.setSinglecount(cursor.getString(7));
				mExercises.setSinglescore(cursor.getString(8));
				mExercises.setOptionalitycount(cursor.getString(9));
				mExercises.setOptionalityscore(cursor.getString(10));
				mExercises.setJudgecount(cursor.getString(11));
				mExercises.setJudgescore(cursor.getString(12));
				mExercises.setReadcount(cursor.getString(13));
				mExercises.setCount(cursor.getString(14));
				mExercises.setScore(cursor.getString(15));
				mExercises.setUsetime(cursor.getString(16));
				mExercises.setLastsubmittime(cursor.getString(17));
						
				mExercisesnames.add(mExercises);
				mExercisesLists.add(mExercisesnames);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return mExercisesLists;
	}
	
}
