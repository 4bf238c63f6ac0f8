/*
 * A set of static Android helpers with no shared state. They cover window and status-bar tweaks
 * that reach hidden framework fields by reflection, soft-keyboard, network and process queries
 * through system services, and regex input checks. They also cover MD5 hex hashing, conversions
 * among date strings, Date and millisecond values, relative-time text and price formatting. Most
 * reflection and parsing helpers catch failures and return a neutral value (0, false, an empty
 * string or "0") instead of throwing, so callers must read those values as unknown.
 * isNetworkAvailable and getNetState read the static AppContext.application, which must already be
 * set.
 */
package com.veldelin.simpleness.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.app.AppContext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UIUtils {

	/**
	 * @describe :Getting status bar height状态栏高度
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		try{
			// Gets the resource id from the internal R$dimen class by reflection, then resolves it
			// to pixels; any failure leaves the result at 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			// The field value is turned into a string and parsed back to get the int resource id.
			int x = Integer.parseInt(field.get(o).toString());
			result = context.getResources().getDimensionPixelSize(x);
		} catch(Exception e1) {
			e1.printStackTrace();
		}
		return result;
	}


	/**
	 * Flyme 修改状态栏图标颜色
	 * 通过反射设置 meizuFlags 中的 MEIZU_FLAG_DARK_STATUS_BAR_ICON 位，dark 为 true 时为深色图标
	 * @return 设置成功返回 true
	 */
	public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
		boolean result = false;
		if (window != null) {
			try {
				WindowManager.LayoutParams lp = window.getAttributes();
				Field darkFlag = WindowManager.LayoutParams.class
						.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
				Field meizuFlags = WindowManager.LayoutParams.class
						.getDeclaredField("meizuFlags");
				darkFlag.setAccessible(true);
				meizuFlags.setAccessible(true);
				// The flag constant is static, so it is read with a null instance; meizuFlags is
				// read from this window's params.
				int bit = darkFlag.getInt(null);
				int value = meizuFlags.getInt(lp);
				if (dark) {
					// OR sets only the dark-icon bit and AND-NOT clears only that bit, leaving the
					// other meizuFlags bits as they were.
					value |= bit;
				} else {
					value &= ~bit;
				}
				meizuFlags.setInt(lp, value);
				// The edited params object must be written back for the window to pick up the
				// change.
				window.setAttributes(lp);
				// Reached only when every reflective step worked; the empty catch leaves false on
				// windows without these fields.
				result = true;
			} catch (Exception e) {

			}
		}
		return result;
	}


	/**
	 * MIUI V6及以上
	 * 通过反射调用 setExtraFlags 设置或清除 EXTRA_FLAG_STATUS_BAR_DARK_MODE（状态栏黑色字体）
	 */
	public static void MIUISetStatusBarLightMode(Window window, boolean isDarkMode){
		Class clazz = window.getClass();
		try {
			Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
			Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
			// The field is static, so the object passed to getInt is not used to locate it.
			int darkModeFlag = field.getInt(layoutParams);
			Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
			if(isDarkMode){
				// Passing the flag twice turns dark text on; passing 0 with the same flag turns it
				// off.
				extraFlagField.invoke(window,darkModeFlag,darkModeFlag);
				//黑色字体
			}else{
				extraFlagField.invoke(window, 0, darkModeFlag);
				//清除黑色字体
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @describe 底部虚拟navigationbar高度
	 * @return navBarHeight（虚拟手机navigationbar高度，不存在为0）
	 */
	public static int getNavigationBarHeight(Context context){
		int navigationBarHeight = 0;
		//底部按钮导航判断
		if (UIUtils.checkDeviceHasNavigationBar(context)) {
			try
			{
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("navigation_bar_height");
				int x = Integer.parseInt(field.get(o).toString());
				navigationBarHeight = context.getResources().getDimensionPixelSize(x);
			} catch(Exception e1) {
				e1.printStackTrace();
			}
		}
		return navigationBarHeight;
	}

	/**
	 * @describe 获取屏幕高度
	 */
	public static int getScreenHeight(Activity activity) {
		DisplayMetrics outMetrics = new DisplayMetrics();
		// Fills outMetrics from the default display and returns its pixel height.
		activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int height = outMetrics.heightPixels;
		return height;
	}

	/**
	 * @describe 检测是否存在虚拟按键
	 * @param context
	 */
	@SuppressLint("NewApi")
	public static boolean checkDeviceHasNavigationBar(Context context) {
		boolean hasNavigationBar = false;
		// Below API 14 this always reports no navigation bar.
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
			boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
			// A bar is assumed only when both the menu key and the back key are absent.
			if (!hasMenuKey && !hasBackKey){
				hasNavigationBar = true;
			}
		}
		return hasNavigationBar;
	}


	/**隐藏软键盘**/
	public static Boolean hideInputMethod(View view , Context context) {
		boolean hideSoft = false ;
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Returns false without acting when there is no manager, no active input or no view.
		if (imm != null && imm.isActive() && view != null) {
			hideSoft = imm.hideSoftInputFromWindow(view.getApplicationWindowToken(),0);
		}
		return hideSoft;
	}

	/** 32位MD5加密**/
	public static String get32MD5(String str) {
		char hexDigits[]={  
				'0','1','2','3','4','5','6','7','8','9',
				'a','b','c','d','e','f'};
		try {
			// getBytes uses the platform default charset, so non-ASCII text hashes according to
			// that charset; a null str throws and ends in the catch, returning "".
			byte[] btInput = str.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得摘要
			byte[] md = mdInst.digest();
			// 把摘要转换成十六进制的字符串形式
			int j = md.length;
			// The 16-byte digest becomes 32 hex characters, two per byte.
			char str2[] = new char[j * 2]; 
			int k = 0; 
			for (int i = 0; i < j; i++) { 
				byte byte0 = md[i]; 
				// The byte is sign-extended to an int, so the mask keeps just the high nibble; for
				// example, byte -1 (0xff) yields "f" here and "f" below, giving "ff".
				str2[k++] = hexDigits[byte0 >>> 4 & 0xf]; 
				str2[k++] = hexDigits[byte0 & 0xf]; 
			} 
			return new String(str2);
		} catch (Exception e) {
			return "";
		}
	}

	
	/** 判断手机号码是否有效**/
	public static boolean isMobileNO(String mobiles) {
		if (TextUtils.isEmpty(mobiles))
			return false;
		// Accepts exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
		// matches() needs the whole string, so a leading + or spaces fail.
		String regex = "[1][3-9]\\d{9}";
		return mobiles.matches(regex);
	}

	/** 是否是验证码**/
	public static boolean isVerifyCode(String authCode) {
		if (TextUtils.isEmpty(authCode))
			return false;
		// Only exactly six ASCII digits pass; "12345" and "1234567" both fail.
		String regex = "[0-9]{6}";
		return authCode.matches(regex);
	}

	
	/**动态显示软键盘**/
	public static void showSoftInput(AppContext context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown; the
		// two overloads differ only in the hide flag.
		imm.toggleSoftInput(0, 
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void showSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, 
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	/**手动显示软键盘，指定that**/
	public static void showSoftInputFromId(AppContext context, View that) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Asks for a forced show on the given view, then toggles as a fallback when the manager
		// reports no active input.
		imm.showSoftInput(that, InputMethodManager.SHOW_FORCED);
	    
		if (!imm. isActive()) {
			imm.toggleSoftInput(0,
					InputMethodManager. HIDE_NOT_ALWAYS );
	        }
	}

	public static void hideSoftInput(Context context, View that) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// that must be non-null; its window token identifies which window's keyboard is
			// closed.
			imm.hideSoftInputFromWindow(that.getWindowToken(), 0);
		}
	}

	/**检查网络是否可用**/
	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) AppContext.application
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// A null result means there is no active network; otherwise the network must be both
		// available and connected.
		return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
	}


	/**检查网络信息，无网络返回0，移动返回1 wifi返回2**/
	public static int getNetState(){
		int netState = 0;
		ConnectivityManager cm = (ConnectivityManager) AppContext.application
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if(networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()){
			String netReb = networkInfo.getTypeName();
			// The type name is matched without regard to case; any other connected type gives 0
			// just like having no network.
			if(netReb.equalsIgnoreCase("WIFI")){
				netState = 2;
			}else if(netReb.equalsIgnoreCase("MOBILE")){
				netState = 1;
			}
		}

		return netState;
	}

	/**
	 * @describe :检测是否包含runService类
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 200 running services are examined.
		List<RunningServiceInfo> serviceList = am.getRunningServices(200);
		// An empty list returns false before the loop runs.
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			// The match needs the fully qualified class name, compared exactly.
			if (className.equals(serviceList.get(i).service.getClassName()) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/*
	 * @describe :检测进程是否包含该实例
	 * @param processName 完整路径的进程名+包名
	 * @return
	 */
	public static boolean isProessRunning(Context mContext, String processName) {

		boolean isRunning = false;

		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

		List<RunningAppProcessInfo> procList = am.getRunningAppProcesses();

		for (RunningAppProcessInfo info : procList) {
			// The process name must match exactly; one match is enough to make the result true.
			if (info.processName.equals(processName)) {
				isRunning = true;
			}
		}
		return isRunning;
	}

	/**
	 * @describe :判断应用是否在前台
	 */
	public static boolean isForeground(Context context, String className) {
		if (context == null || TextUtils.isEmpty(className))
			return false;

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is checked, and only its top activity's class name is compared.
		List<RunningTaskInfo> list = am.getRunningTasks(1);
		if (list != null && list.size() > 0) {
			ComponentName cpn = list.get(0).topActivity;
			if (className.equals(cpn.getClassName()))
				return true;
		}

		return false;
	}


	public static boolean isStringEmpty(String s){
		// Treats the literal text null in three casings as empty; other casings such as "nULL" do
		// not count.
		return s == null || "".equals(s) || "null".equals(s) || "Null".equals(s) || "NULL".equals(s);
	}

	/**
	 * @describe : 转换时间格式
	 * @param timeStr
	 * @return 07/18 16:21
	 */
	public static String formatTime(String timeStr) {
		String time = timeStr;
		// Replacing T with a space lets an ISO-style value with T between the date and time parse
		// with the space pattern.
		timeStr = timeStr.replace("T", " ");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		try {
			// If parsing fails, date keeps the current time, so the output shows now instead of
			// throwing.
			date = format.parse(timeStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd HH:mm");
		time = dateFormat.format(date);// 获取Date

		return time;
	}



	/**
	 * @describe :弹出软键盘
	 */
	public static void popSoftInput(Context context, EditText editText) {
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editText, 0);
	}


	/**
	 * 将字符串转为毫秒时间戳
	 *
	 * @param user_time
	 * @return
	 */
	public static long stringToTimestamp(String user_time,String type) {
		Date d = null;
		try {
			d = stringToDate(user_time,type);

			// Both a null parse result and a ParseException give 0.
			if (d == null)
				return 0;
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
		return dateToLong(d);
	}

	public static Date stringToDate(String strTime, String formatType)
			throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat(formatType);
		Date date = null;
		date = formatter.parse(strTime);
		return date;
	}

	// 日期转毫秒数
	public static long dateToLong(Date dateDate) {
		return dateDate.getTime();
	}

	// long转Date
	public static Date longToDate(long currentTime, String formatType) throws ParseException {
		// The value round-trips through the pattern, so any field not in formatType is dropped;
		// with "yyyy-MM-dd" the time of day becomes midnight.
		Date dateOld = new Date(currentTime); // 根据long类型的毫秒数生命一个date类型的时间
		String sDateTime = dateToString(dateOld, formatType); // 把date类型的时间转换为string
		Date date = stringToDate(sDateTime, formatType); // 把String类型转换为Date类型
		return date;
	}

	// date类型转换为String类型
	// formatType格式为yyyy-MM-dd HH:mm:ss//yyyy年MM月dd日 HH时mm分ss秒
	// data Date类型的时间
	public static String dateToString(Date data, String formatType) {
		return new SimpleDateFormat(formatType).format(data);
	}

	/**
	 * @describe 10位时间戳，与当前时间对比显示已发表时间
	 * @param pageTime
	 * @return xxx前
	 */
	public static String stringToShowTime(String pageTime){

		// Both values are in seconds, so pageTime must be a 10-digit seconds timestamp. Equal or
		// future times return "刚刚".
		long time=System.currentTimeMillis()/1000;
		String retStr = "刚刚";
		// A non-numeric pageTime throws NumberFormatException here.
		long page = Long.parseLong(pageTime);
		if(time > page){
			// For example, r = 7200 gives 7200 / 3600 = 2, so "2小时前"; months count as 30 days and
			// years as 360 days.
			long r = time - page;
			if(r < 60){
				retStr = "刚刚";
			}
			if(r >= 60 && r < 3600){
				retStr = r / 60 +"分钟"+"前";
			}
			if(r >= 3600 && r < 86400){
				retStr = r / 3600+"小时"+"前";
			}
			if(r >= 86400 && r < 86400*30){
				retStr = r / 86400+"天"+"前";
			}
			if(r >= 86400*30 && r < 86400*30*12){
				retStr = r / (86400*30)+"月"+"前";
			}
			if(r >= 86400*30*12){
				retStr = r / (86400*30*12)+"年"+"前";
			}
		}
		return retStr;
	}
	
	
	
	/**
	 * @describe 时间转化格式
	 */
	public static String convertSecond(int seconds) {

		// Leftover seconds are dropped: 3725 gives 62 minutes, so 1 hour and 2 minutes, or
		// "01小时02分钟"; anything under 60 seconds gives "0分钟".
		if (seconds <= 0) return "0秒";

		String time = "";
		int min = 0, hour = 0;

		int second = seconds;

		min = second / 60;

		if (min < 60) {
			time = min + "分钟";
		} else {
			hour = min / 60;
			// More than 99 hours (360000 seconds or more) is capped at the fixed text "99:59:59".
			if (hour > 99)
				return "99:59:59";
			min = min % 60;
			time = unitFormat(hour) + "小时" + unitFormat(min) + "分钟";
		}
		return time;
	}

	public static String unitFormat(int s) {
		String ret = null;
		// Pads 0 to 9 to two digits, so 5 becomes "05"; negatives and values of 10 or more print
		// as they are.
		if (s >= 0 && s < 10)
			ret = "0" + Integer.toString(s);
		else
            ret = "" + s;
		return ret;
	}

	/**
	 * @describe :是否为flyme5.0以上
	 */
	public static boolean isOverFlymeV5() {
		try {
			// The presence of the field alone decides the answer.
			Field field = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
			return true;
		} catch (Exception e){
			return false;
		}
	}

	/**
	 * @describe :是否为miui6.0以上
	 */
	public static boolean isOverMIUIV6(){
		try {
			Class<?> clzSystemProperties = Class.forName("android.os.SystemProperties");
			Method getMethod = clzSystemProperties.getDeclaredMethod("get",String.class);
			// Reads the system property through the hidden SystemProperties.get and strips V and
			// v; a missing property, or any value that is not a whole number after stripping, ends
			// in the catch and returns false.
			String miuiVersion=((String) getMethod.invoke(clzSystemProperties,"ro.miui.ui.version.name")).replace("V","").replace("v","");
			if(Integer.parseInt(miuiVersion)>=6){
				return true ;
			}
		}catch (Exception e){
			AppLog.d("isOverMIUIV6","此机型不是MIUI6及以上版本系统");
		}
		return false ;
	}

	/**
	 * @describe 密码显示与隐藏
	 */
	public static void showPasswordExpress(EditText passwordIn,
			ImageView imgShowPassword) {
		// Compared by identity with the shared instance; any other transformation is treated as
		// visible and switches the field to hidden.
		if (passwordIn.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
			imgShowPassword.setImageResource(R.drawable.signin_password_display);
			passwordIn.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			imgShowPassword.setImageResource(R.drawable.signin_password_hide);
			passwordIn.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		// Puts the cursor back at the end of the text after the toggle.
		passwordIn.setSelection(passwordIn.getText().length());
	}


	/**
	 * @describe 保留两位 double转form
	 */
	public static String formatTwoDecimal(double d) {
		String price = "";
		try {
			// Always gives two decimals, so 3 becomes "3.00"; DecimalFormat uses the default
			// locale's decimal separator.
			DecimalFormat df = new DecimalFormat("0.00");
			price = df.format(d);
		} catch (Exception e) {
			e.printStackTrace();
			price = d + "";
		}

		return price;
	}

	/**
	 * @describe double转form
	 */
	public static String twoDecimal(double d) {
		String price = "";
		try {
			DecimalFormat df = new DecimalFormat("0.00");
			price = df.format(d);
			// Trailing zeros are trimmed: "3.00" becomes "3", "3.50" becomes "3.5", and "3.25"
			// stays as it is.
			String xiaoshu = price.substring(price.indexOf(".")+1,price.length());
			if(xiaoshu.length()==2 && "00".equals(xiaoshu)){
				price = price.substring(0, price.indexOf("."));
			} else if(xiaoshu.length()==2 && "0".equals(xiaoshu.substring(1))) {
				price = price.substring(0, price.indexOf(".")+2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			price = d + "";
		}

		return price;
	}

	/**
	 * @describe 判断是否是数字
	 */
	public static boolean isNumeric(String str){
		// The star also matches the empty string, so "" counts as numeric.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if( !isNum.matches() ){
			return false;
		}
		return true;
	}

	public static int getSBarHeight(Context mContext){
		int statusBarHeight = 0;
		// Below API 21 this returns 0.
		if(Build.VERSION.SDK_INT>=21){
			try {
				int resource_sbar = getStatusBarHeight(mContext);
				// Converts pixels to dp rounded to the nearest whole number, so 72 px at density
				// 3.0 gives 24.5, which is truncated to 24.
				statusBarHeight = (int) (resource_sbar / mContext.getResources().getDisplayMetrics().density + 0.5f);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	/**
	 * @describe :获取当前应用的versionName
	 */
	public static String getVersionName(Context context) {
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// getPackageName()是你当前类的包名
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			if(packInfo != null) {
				return packInfo.versionName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned when the package lookup fails or gives no info.
		return "0";
	}


	//将设备方向转换为orientation
	public static int convertRotation2Orientation(int deviceRotation) {
		int orientation;
		// Degrees from 0 to 45 give portrait, up to 135 reverse landscape, up to 225 reverse
		// portrait and up to 315 landscape; anything else, including 316 to 359 and negative
		// values, gives portrait, so for example 90 yields reverse landscape.
		if (deviceRotation >= 0 && deviceRotation <= 45) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else if (deviceRotation > 45 && deviceRotation <= 135) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		} else if (deviceRotation > 135 && deviceRotation <= 225) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		} else if (deviceRotation > 225 && deviceRotation <= 315) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		return orientation;
	}

}
