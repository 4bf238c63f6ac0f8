/*
 * Creates the SQLite tables that hold exercise papers and their questions. onCreate builds the
 * single Exercises table, with one row per paper holding its counts, scores and submit data.
 * Question tables are not made there: createExercisesType makes one table per paper on demand,
 * named from a shared prefix plus an id. Callers must create that table before reading or writing
 * questions for a paper. The column-name constants are public so other code can build queries
 * against both kinds of table.
 */
package com.veldelin.simpleness.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ExerciseDBHelper extends SQLiteOpenHelper {
	/**
	 * Name of the paper table; onCreate creates it, and CreateExercises re-creates it only if it
	 * is missing.
	 */
	public static final String EXERCISES_TabName = "Exercises";
	/**
	 * Prefix for per-paper question tables; createExercisesType appends the caller's id to it, so
	 * id "12" gives a table named Exercises_12.
	 */
	public static final String ExercisesType = "Exercises_";
	
	/**视频练习主题表**/
	public static final String EXERCISES_Id = "id";
	/**
	 * Columns of the Exercises table, each holding one paper's details; the per-type counts and
	 * per-question scores are stored as INTEGER columns by CreateExercises.
	 */
	public static final String EXERCISES_VideoId = "videoid";//视频ID
	public static final String EXERCISES_ASC_SNAPSHOT_ID = "snapshot_id";
	public static final String EXERCISES_ASC_ORGID = "orgid";
	public static final String EXERCISES_ASC_ITEMID = "itemid";
	public static final String EXERCISES_PaperId = "paperid";//试卷ID
	public static final String EXERCISES_PaperName = "papername";//试卷名称
	public static final String EXERCISES_SingleCount = "singlecount";//单选题数
	public static final String EXERCISES_SingleScore = "singlescore";//单选题每题分数
	public static final String EXERCISES_OptionalityCount = "optionalitycount";//多选题数
	public static final String EXERCISES_OptionalityScore = "optionalityscore";//多选题每题分数
	public static final String EXERCISES_JudgeCount = "judgecount";//判断题数量
	public static final String EXERCISES_JudgeScore = "judgescore";//判断题每题分数
	public static final String EXERCISES_ReadCount = "readcount";//阅读材料引用题
	public static final String EXERCISES_Count = "count";//试卷试题总量
	public static final String EXERCISES_Score = "score";//试卷总分
	public static final String EXERCISES_UseTime = "usetime";//做题用时
	public static final String EXERCISES_LastSubmitTime = "lastsubmittime";//最后一次提交时间
	
	
	/**视频练习标题表**/
	public static final String EXERCISES_TypeId = "id";
	/**
	 * Columns of each per-paper question table; EXERCISES_TypeId shares the column name "id" with
	 * EXERCISES_Id, but the two live in different tables.
	 */
	public static final String EXERCISES_PaperID = "PaperId";
	public static final String EXERCISES_TitleContent = "titlecontent";//标题内容
	public static final String EXERCISES_OptionA = "OptionA";
	public static final String EXERCISES_OptionB = "OptionB";
	public static final String EXERCISES_OptionC = "OptionC";
	public static final String EXERCISES_OptionD = "OptionD";
	public static final String EXERCISES_OptionE = "OptionE";
	public static final String EXERCISES_OptionF = "OptionF";
	public static final String EXERCISES_OptionG = "OptionG";
	public static final String EXERCISES_OptionH = "OptionH";
	public static final String EXERCISES_UserOption = "UserOption";//用户答案
	/**
	 * Stored as the INTEGER column "Record" even though the constant is named for a right/wrong
	 * flag.
	 */
	public static final String EXERCISES_Right = "Record";//正确标记
	/**
	 * Kept as TEXT in the question table, unlike the INTEGER score columns of the Exercises table.
	 */
	public static final String EXERCISES_PerScore = "PerScore";//每题分数
	public static final String EXERCISES_Answer = "Answer";//正确答案
	public static final String EXERCISES_Analysis = "Analysis";
	public static final String EXERCISES_type = "type";//各种类型
	public static final String EXERCISES_Analsize = "Analysize";//解析
	
	/**
	 * The caller picks the database file name and version; the version decides whether
	 * SQLiteOpenHelper runs onCreate or onUpgrade on first open.
	 */
	public ExerciseDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, null, version);
	}

	/**
	 * Only the paper table is created here; question tables appear later through
	 * createExercisesType.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {//创建视频练习主题表
		
		CreateExercises(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Logs the version change, then re-runs onCreate so the Exercises table exists under the
		// new version.
		Log.w(ExerciseDBHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		onCreate(db);
	}
	
	/**创建视频练习主题表**/
	public void CreateExercises(SQLiteDatabase db){
		// The CREATE statement is built column by column from the constants, so a renamed constant
		// changes the schema of newly created tables.
		StringBuffer sb = new StringBuffer();
		// IF NOT EXISTS makes repeat calls harmless, which is what lets onUpgrade call onCreate on
		// a database that already has this table.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(EXERCISES_TabName).append(" (");
		// An INTEGER primary key column is SQLite's rowid alias, so rows inserted without an id
		// get one assigned.
		sb.append(EXERCISES_Id+" INTEGER primary key,");
		sb.append(EXERCISES_VideoId+" TEXT,");//视频ID
		sb.append(EXERCISES_ASC_SNAPSHOT_ID+" TEXT,");
		sb.append(EXERCISES_ASC_ORGID+" TEXT,");
		sb.append(EXERCISES_ASC_ITEMID+" TEXT,");
		sb.append(EXERCISES_PaperId+" TEXT,");//试卷ID
		sb.append(EXERCISES_PaperName+" TEXT,");//试卷名称
		sb.append(EXERCISES_SingleCount+" INTEGER,");//单选题数
		sb.append(EXERCISES_SingleScore+" INTEGER,");//单选题每题分数
		sb.append(EXERCISES_OptionalityCount+" INTEGER,");//多选题数
		sb.append(EXERCISES_OptionalityScore+" INTEGER,");//多选题每题分数
		sb.append(EXERCISES_JudgeCount+" INTEGER,");//判断题数量
		sb.append(EXERCISES_JudgeScore+" INTEGER,");//判断题每题分数
		sb.append(EXERCISES_ReadCount+" TEXT,");//阅读材料引用题
		sb.append(EXERCISES_Count+" INTEGER,");//试卷试题总量
		sb.append(EXERCISES_Score+" INTEGER,");//试卷总分
		sb.append(EXERCISES_UseTime+" TEXT,");//做题用时
		// The last column has no trailing comma, so the closing parenthesis that follows yields
		// valid SQL.
		sb.append(EXERCISES_LastSubmitTime+" TEXT");//最后一次提交时间
		sb.append(")");
		db.execSQL(sb.toString());
	}
	
	/**创建视频练习标题表**/
	public void createExercisesType(SQLiteDatabase db,String id){
		// The id is appended to the prefix without quoting, so the resulting table name must be a
		// valid SQLite identifier; calling again with the same id does nothing because of IF NOT
		// EXISTS.
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(ExercisesType+id).append(" (");
		sb.append(EXERCISES_TypeId+" INTEGER primary key,");
		sb.append(EXERCISES_PaperID+" TEXT,");
		sb.append(EXERCISES_TitleContent+" TEXT,");
		sb.append(EXERCISES_OptionA+" TEXT,");
		sb.append(EXERCISES_OptionB+" TEXT,");
		sb.append(EXERCISES_OptionC+" TEXT,");
		sb.append(EXERCISES_OptionD+" TEXT,");
		sb.append(EXERCISES_OptionE+" TEXT,");
		sb.append(EXERCISES_OptionF+" TEXT,");
		sb.append(EXERCISES_OptionG+" TEXT,");
		sb.append(EXERCISES_OptionH+" TEXT,");
		sb.append(EXERCISES_UserOption+" TEXT,");
		sb.append(EXERCISES_Right+" INTEGER,");
		sb.append(EXERCISES_PerScore+" TEXT,");
		sb.append(EXERCISES_Answer+" TEXT,");
		sb.append(EXERCISES_Analysis+" TEXT,");
		sb.append(EXERCISES_type+" TEXT,");
		// Final column, without a trailing comma before the closing parenthesis.
		sb.append(EXERCISES_Analsize+" TEXT");//解析
		sb.append(")");
		db.execSQL(sb.toString());
		
	}

}
