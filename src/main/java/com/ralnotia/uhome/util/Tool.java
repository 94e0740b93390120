/*
 * Groups small Android helpers: a per-instance ProgressDialog and reusable Toast bound to the
 * Context given to the constructor, plus static validators, unit conversions, text highlighting
 * and factories for loading, exit, address and popup-list views. The instance methods all share
 * mcoContext, so a Tool should be built with the Activity whose window will host its dialogs,
 * toasts and keyboard. The loading-dialog factories return an unshown Dialog for the caller to
 * show and dismiss. The exit and address factories show their dialog before returning it. Button
 * choices come back through OnAlertViewClickListener as the BTN_ constants.
 */
package com.ralnotia.uhome.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvenor.address.Province;
import com.pelvenor.demo.CityPickerDialog;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.main.goods.adapter.PopupAdapter;
import com.ralnotia.uhome.main.goods.model.PopbtnContent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tool {

	/**
	 * Codes passed to OnAlertViewClickListener.OnChoiceClick by createExitDialog: 0 for the cancel
	 * button, 1 for the confirm button.
	 */
	public final static int BTN_CANCLE=0;
	public final static int BTN_SURE=1;
	/**
	 * Callback for the two-button exit dialog; btn is BTN_CANCLE or BTN_SURE and arrives before
	 * the dialog is dismissed.
	 */
	public static interface OnAlertViewClickListener{
		public void OnChoiceClick(int btn);
	}
	
	/**
	 * Created once in the constructor and reused by every showProgressDialog call, so only one
	 * progress dialog exists per Tool.
	 */
	ProgressDialog progressDialog;
	
	Context mcoContext;
	
	 /**
	  * Created on the first showMessage call and reused afterwards, so a new message replaces the
	  * text of the current toast instead of queuing another one.
	  */
	 Toast toast;
	
	 @SuppressWarnings("deprecation")
	public Tool(Context context)
	 {
		 mcoContext=context;
		 // The dialog is built against the constructor's Context, so showing it needs a Context
		 // that can host a window, such as an Activity.
		 progressDialog=new ProgressDialog(mcoContext);
		 progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// The back key dismisses the dialog explicitly; returning false still lets the
					// default key handling run afterwards.
					if(keyCode==KeyEvent.KEYCODE_BACK)
					{
						progressDialog.dismiss();
					}
					return false;
				}
			});
		 
		 // Touches outside are ignored, so only the back key or showProgressDialog(false, ...)
		 // close it.
		 progressDialog.setCanceledOnTouchOutside(false);
	 }
	 
	 public void showProgressDialog(Boolean isShow,String message)
	 {
		 // isShow is a boxed Boolean, so passing null throws NullPointerException on unboxing;
		 // when hiding, the message argument is ignored.
		 if(isShow)
		 {
			 progressDialog.setMessage(message);
			 progressDialog.show();
		 }
		 else
		 {
			 progressDialog.dismiss();
		 }
	 }
	 
	 public  static boolean isCellphone(String str){   
	        Pattern p = null;   
	        Matcher m = null;   
	        boolean b = false;   
	        // matches() requires the whole string to be a 1 followed by exactly ten digits, so a
	        // leading '+', spaces or a twelfth digit make it fail; a null str throws.
	        p = Pattern.compile("1[0-9]{10}"); // 验证手机号   
	        m = p.matcher(str);   
	        b = m.matches();   
	        return b;
	    }
	 
	 /**
	  * 收收键盘
	  * @param edittext
	  */
	 public void collapseSoftInputMethod(EditText edittext) {  
			// Uses the EditText's window token, so the view must be attached to a window;
			// HIDE_NOT_ALWAYS does not hide a keyboard that was shown with SHOW_FORCED.
			InputMethodManager imm = (InputMethodManager) mcoContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(edittext.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
		}
	 
	 public static boolean hasSdcard() {
			// Only the fully mounted read-write state counts; read-only, removed or shared storage
			// all return false.
			return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		}

	 public static boolean IsVehiclenumber(String strnum)
	 {
		 Pattern mobiles = Pattern.compile("^[\u4e00-\u9fa5]{1}[a-zA-Z]{1}[a-zA-Z_0-9]{4}[a-zA-Z_0-9_\u4e00-\u9fa5]$");
		 Matcher matcher = mobiles.matcher(strnum);
		 return (matcher.matches());
	 }
	 
	 public void showMessage(String message)
	 {
		if(toast!=null)
		{
		 toast.setText(message);
		}else
		{
		toast=Toast.makeText(mcoContext, message, Toast.LENGTH_SHORT);
		}
		toast.show();
	 }
	 
	 /**
	 
	   * 
	   * 高亮处理
	   * 
	   * @param text
	   * 
	   *            　原文本
	   * 
	   * @param light
	   * 
	   *            　高亮的字符串
	   * 
	   * @param color
	   * 
	   *            　高亮的色值
	   * 
	   * @return
	   */

	  public static SpannableString setLightTextView(String text, String light,
	    int color) {
		  Log.i("text:", text);
		  Log.i("light:", light);
		  Log.i("color:", color+"");
	   SpannableString spannable = new SpannableString(text);
	   // Pattern.quote makes light match literally, so characters such as '.' or '(' are not read
	   // as regex syntax.
	   Pattern p = Pattern.compile(Pattern.quote(light));
	   Matcher m = p.matcher(spannable);
	   // The length check returns an empty search string unstyled; otherwise each non-overlapping
	   // occurrence gets a span, e.g. text "abcab" with light "ab" colours ranges 0-2 and 3-5.
	   while (light.length() > 0 && m.find()) {
	    int start = m.start();
	    int end = m.end();
	    Log.i("start-end", start + "-" + end);
	    // A new span object is needed per match because attaching the same span again would move
	    // it rather than add a second range.
	    spannable.setSpan(new ForegroundColorSpan(color), start, end,
	      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	   }
	   return spannable;
	  }
	
	  public static String convertToUTF8(String value) {  
		    if (value != null) {  
		        // Uses the single-argument URLEncoder.encode, which encodes with the platform
		        // default charset and turns spaces into '+'; null maps to an empty string instead
		        // of throwing.
		        return URLEncoder.encode(value);  
		    }  
		    return "";  
		}
	  
	  /**
		 * 判断服务是否开启
		 * @return
		 */
		public  static boolean isServiceRunning(Context context,String serviceName) {  
			// Fetches ActivityManager by the literal "activity" name and inspects at most 50
			// running services; serviceName must be the fully qualified class name because it is
			// compared with equals.
			ActivityManager activityManager = (ActivityManager)  
					context.getSystemService("activity");  
			List<ActivityManager.RunningServiceInfo> serviceList  
            = activityManager.getRunningServices(50);  
            if (!(serviceList.size()>0)) {  
               return false;  
            }  
            for (int i=0; i<serviceList.size(); i++) {  
            	
		        ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
		        ComponentName serviceCMP = serviceInfo.service;
		            
		        String service = serviceCMP.getClassName();
		        // Only the class name is compared, not the package, and the first exact match
		        // returns true.
		        if (service.equals(serviceName)) {  
		        	return true;
		        }  
            }  
return false;    
		}
		/*
		 * 获取渠道ID
		 */
		public static String getChannel( Context Ctx ){
	    	String appChannel= null;
	    	try {
	    		PackageManager packageManager = Ctx.getPackageManager();
	    		// GET_META_DATA is required here, otherwise applicationInfo.metaData is not filled
	    		// in.
	    		ApplicationInfo applicationInfo = packageManager.getApplicationInfo(Ctx.getPackageName(), PackageManager.GET_META_DATA);
	    		appChannel = applicationInfo.metaData.getString("UMENG_CHANNEL");
	    	} catch (PackageManager.NameNotFoundException e) {
	    		e.printStackTrace();
	    	}
	    	// When the meta-data has no channel entry or the package lookup fails, a fixed default
	    	// name is used, so a returned value is never null.
	    	if(appChannel==null){appChannel="Colourlife";} 
	    	return appChannel;
	    }
		/**
		 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
		 */
		public static int px2dp(Context context, float pxValue) {
			// Divides by density and adds 0.5 before the int cast to round to nearest, e.g. 301 px
			// at density 2.0 gives 150.5 + 0.5 = 151.
			return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
		}
		
		/**
		 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
		 */
		public static int dip2px(Context context, float dpValue) {
			// applyDimension multiplies by density and the cast truncates without rounding, e.g. 7
			// dp at density 1.5 is 10.5 and returns 10.
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context
					.getResources().getDisplayMetrics());
		}
		
		/**
		 * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
		 */
		public static int px2sp(Context context, float pxValue) {
			// Same rounding as px2dp but with scaledDensity, which includes the user's font-size
			// setting; e.g. 45 px at 3.0 gives 15.
			return (int) (pxValue / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
		}
		
		/**
		 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
		 */
		public static int sp2px(Context context, float spValue) {
			// Scales by scaledDensity through applyDimension and truncates like dip2px, so the
			// result follows the user's font-size preference.
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context
					.getResources().getDisplayMetrics());
		}
		
		/**
		 * 得到自定义的进度条对话框
		 * 
		 * @param context
		 * @return Dialog
		 */
		public static Dialog createLoadingDialog(Context context) {

			// Delegates to the two-argument form with an empty message.
			return createLoadingDialog(context, "");
		}
		/**
		 * 得到自定义的进度条对话框
		 * 
		 * @param context
		 * @param msg
		 * @return Dialog
		 */
		public static Dialog createLoadingDialog(Context context, String msg) {
			
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated without a parent; only the dialog_view LinearLayout found inside it becomes
			// the dialog's content.
			View v = inflater.inflate(R.layout.progressdialog_no_deal, null);// 得到加载view
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
			ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
			// The cast requires R.anim.progress_round to be an animation-list drawable; the
			// animation starts here, before the dialog is ever shown.
			spaceshipImage.setImageResource(R.anim.progress_round);
			AnimationDrawable animationDrawable = (AnimationDrawable) spaceshipImage
					.getDrawable();
			animationDrawable.start();
			Dialog loadingDialog = new Dialog(context ,R.style.alertView);// 创建自定义样式dialog
			// Non-cancelable: neither the back key nor outside touches close it, so the caller
			// must call dismiss when loading ends.
			loadingDialog.setCancelable(false);// 是否可以按“返回键”消失
			loadingDialog.setCanceledOnTouchOutside(false);// 点击加载框以外的区域
			loadingDialog.setContentView(layout);

			Window dialogWindow = loadingDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// Centres the dialog window both horizontally and vertically.
			dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER);
			dialogWindow.setAttributes(lp);

			return loadingDialog;

		}
		
		/**
		 * 得到自定义的进度条对话框，可按返回键取消
		 * 
		 * @param context
		 * @return Dialog
		 */
		public static Dialog createLoadingDialogCanCancle(Context context) {

			// Same as createLoadingDialog with an empty message, but the result can be closed with
			// the back key.
			return createLoadingDialogCanCancle(context, "");
		}
		/**
		 * 得到自定义的进度条对话框,可按返回键取消
		 * 
		 * @param context
		 * @param msg
		 * @return Dialog
		 */
		public static Dialog createLoadingDialogCanCancle(Context context, String msg) {
			
			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(R.layout.progressdialog_no_deal, null);// 得到加载view
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
			ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
			spaceshipImage.setImageResource(R.anim.progress_round);
			AnimationDrawable animationDrawable = (AnimationDrawable) spaceshipImage
					.getDrawable();
			animationDrawable.start();
			Dialog loadingDialog = new Dialog(context ,R.style.alertView);// 创建自定义样式dialog
			// Unlike createLoadingDialog, setCancelable keeps its default, so the back key cancels
			// this dialog while outside touches still do not.
			loadingDialog.setCanceledOnTouchOutside(false);// 点击加载框以外的区域
			loadingDialog.setContentView(layout);

			Window dialogWindow = loadingDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER);
			dialogWindow.setAttributes(lp);

			return loadingDialog;

		}
		
		/**
		 * 自定义退出框
		 * @param context
		 */
		static public Dialog createExitDialog(Context context,final OnAlertViewClickListener clicklistenner) {  
		    // Uses the same alertView style as the loading dialogs, but this factory shows the
		    // dialog itself before returning it.
		    final Dialog dialog = new Dialog(context, R.style.alertView);  
		    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		    View dialogview = inflater.inflate(R.layout.exit_customdialog, null);  
		    Button confirmBtn = (Button) dialogview.findViewById(R.id.confirm_btn);  
		    Button cancelBtn = (Button) dialogview.findViewById(R.id.cancel_btn);  
		    confirmBtn.setOnClickListener(new View.OnClickListener() {  
		        
		        @Override  
		        public void onClick(View v) {  
		        	// The listener is optional; when set it receives BTN_SURE before the dialog is
		        	// dismissed, and the cancel button below does the same with BTN_CANCLE.
		        	if(clicklistenner!=null)
		        	{
		        		clicklistenner.OnChoiceClick(BTN_SURE);
		        	}
		            dialog.dismiss();  
		        }  
		    });  
		    cancelBtn.setOnClickListener(new View.OnClickListener() {  
		  
		        @Override  
		        public void onClick(View v) {  
		        	if(clicklistenner!=null)
		        	{
		        		clicklistenner.OnChoiceClick(BTN_CANCLE);
		        	}
		            dialog.dismiss();  
		        }  
		    });  

		    dialog.setContentView(dialogview);  
		    Window dialogWindow = dialog.getWindow();  
		    // context must be an Activity, otherwise this cast throws ClassCastException.
		    WindowManager windowManager = ((Activity) context).getWindowManager();  
		    Display display = windowManager.getDefaultDisplay();  
		    WindowManager.LayoutParams params = dialogWindow.getAttributes();  
		    // Width is 80% of the display width, truncated, e.g. a 1080 px display gives 864; the
		    // height wraps the content.
		    params.width = (int) (display.getWidth() * 0.8); 
		    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		    dialogWindow.setAttributes(params);  
		    
		    // 点击动画之外
		    dialog.setCanceledOnTouchOutside(false);
		    dialog.show();  
		    
		    return dialog;
		}
		static public CityPickerDialog showAddressDialog(Context context,List<Province> provinces,CityPickerDialog.onCityPickedListener pinklistener)
		{
			// Casts context to Activity, so a non-Activity context throws ClassCastException; the
			// picker is shown at once and returned so the caller can dismiss it.
			CityPickerDialog cityPickerDialog = new CityPickerDialog((Activity) context, provinces,
					null, null, null, pinklistener);
			cityPickerDialog.show();
			return cityPickerDialog;
		}
		
		/**
		 * 新分类标签view构造
		 * @param mContext
		 * @param itemclicklistener
		 * @return 
		 */
		static public View createCategoryPopupView(Context mContext,String[] titles,int[] icons,AdapterView.OnItemClickListener itemclicklistener)
		{
			Context context=mContext;
			View rankview=  LayoutInflater.from(context).inflate(R.layout.popup, null);
			ListView lv = (ListView) rankview.findViewById(R.id.lv);
			ArrayList<PopbtnContent> contents = new ArrayList<PopbtnContent>();
			// Entries are built only when both titles and icons are non-null, so a null icons
			// array gives an empty list.
			if(titles!=null) 
			{
				for (int i=0;i<titles.length;i++) {
					if(icons!=null)
					{
						// Icons are reused cyclically, e.g. five titles and two icons get icons
						// 0,1,0,1,0; an empty icons array with non-empty titles divides by zero
						// and throws ArithmeticException.
						contents.add(new PopbtnContent(icons[i%icons.length], titles[i]));
					}
				}
			}
			
			PopupAdapter adapter = new PopupAdapter(mContext,
					R.layout.popup_item, contents, R.drawable.normal,
					R.drawable.press);
			lv.setAdapter(adapter);
			// The view is returned unattached; since every title gets one entry, a row's click
			// position equals its index in titles.
			lv.setOnItemClickListener(itemclicklistener);
			return rankview;
		}
}
