/*
 * Runs a "more" screen where tapping rows opens sub-screens, shows text dialogs built from string
 * resources, checks the app version against a server, or opens a share sheet, and bottom buttons
 * switch to other sections. The version check runs in CheackAppVersionTask, whose background step
 * fills nowVersionN, updateUrl and updateContent; its onPostExecute on the UI thread then calls
 * checkVersion, which reads those fields and may start UpdateService. GetShareContentTask fills
 * the share fields and downloads an image on a plain thread, which posts to handler so that
 * showShare runs on the main thread. The tasks report results as strings: "0" for success and "1"
 * for a network or parsing failure.
 */
package com.mivavio.kmbb.activity.more;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.Service.UpdateService;
import com.mivavio.kmbb.activity.LoginAndRegditActivity;
import com.mivavio.kmbb.activity.MainNewActivity;
import com.mivavio.kmbb.activity.me.MeActivity;
import com.mivavio.kmbb.activity.mes.MeSActivity;
import com.mivavio.kmbb.webshop.ShopActivity;
import com.baidu.mobstat.StatService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class More extends ActionBarActivity {
	/**
	 * Used here only for isFastDoubleClick, which guards the version check, share and recommend
	 * rows against repeated taps.
	 */
	private Baseclass BC = new Baseclass();   ////////定义方法类//////
	/**
	 * Performs the server calls: userHByGet for share content and userH for the version check,
	 * each taking a service path and a method name.
	 */
	private BaseHttp BH = new BaseHttp();//////定义Http类/////
	/**
	 * The application object cast to Data; it holds login state and receives the update URL and
	 * server version shared with other components.
	 */
	private Data mydata;
	/**
	 * Created fresh on each version check and dismissed only in
	 * CheackAppVersionTask.onPostExecute.
	 */
	private ProgressDialog progressDialog;
	private GetShareContentTask mGetShareContentTask;
	/**
	 * Written by GetShareContentTask on its background thread; shareUrl is later read by the Qzone
	 * branch of the share customization and stays null until a fetch succeeds.
	 */
	private String shareContent = null,shareUrl = null,shareImgUrl = null;	
	/**
	 * nowVersionN, updateUrl and updateContent are set in CheackAppVersionTask.doInBackground and
	 * read by checkVersion; oldVersionN holds the installed versionName.
	 */
	private String nowVersionN,oldVersionN,updateUrl,updateContent;
	/**
	 * Kept so that a new check can cancel one that is still running.
	 */
	private CheackAppVersionTask mCheackAppVersionTask;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		// Requires the manifest to declare Data as the application class, or this cast throws
		// ClassCastException.
		mydata = (Data) getApplication();
		ImageButton B_ImageButtond4=(ImageButton) findViewById(R.id.B_ImageButtond4);
		// Replaces the fourth bottom button's image with the bu4_ drawable on this screen.
		B_ImageButtond4.setImageDrawable(getResources().getDrawable(R.drawable.bu4_));
		
		initView();
	}

	

	/**
	 * Shows the installed versionName in a TextView; if the package lookup fails, info stays null
	 * and the label keeps its layout text.
	 */
	private void initView() {
		PackageInfo info = null;
        PackageManager manager = this.getPackageManager();
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null) {
        	TextView MO_linearLayout52 = (TextView) findViewById(R.id.MO_linearLayout52);
        	MO_linearLayout52.setText("现版本号："+info.versionName);
        }
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.more, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	

	/**
	 * Takes a View so it can serve as an android:onClick handler; the other MO_ and B_ methods
	 * follow the same shape.
	 */
	public void MO_linearLayout1(View v) {
		Intent intent=new Intent(this, More1.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	public void MO_linearLayout2(View v) {
	}
	

	public void MO_linearLayout9(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// All three info dialogs inflate dialog_custom and differ only in the title text and the
		// string resource put in the body.
		View layout = inflater.inflate(R.layout.dialog_custom, null);
		    TextView DL_textView1=(TextView) layout.findViewById(R.id.DL_textView1);
		    DL_textView1.setText("所有服务收费标准");
		    TextView DL_textView2=(TextView) layout.findViewById(R.id.DL_textView2);
		    DL_textView2.setText(R.string.service_text);
			builder.setView(layout)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		               
		           }
		       });
		builder.show();
		
	}
	public void MO_linearLayout3(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View layout = inflater.inflate(R.layout.dialog_custom, null);
		    TextView DL_textView1=(TextView) layout.findViewById(R.id.DL_textView1);
		    DL_textView1.setText("支付帮助");
		    TextView DL_textView2=(TextView) layout.findViewById(R.id.DL_textView2);
		    DL_textView2.setText(R.string.MO_textView4_2);
			builder.setView(layout)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		               
		           }
		       });
		builder.show();
		
	}
	public void MO_linearLayout4(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View layout = inflater.inflate(R.layout.dialog_custom, null);
		    TextView DL_textView1=(TextView) layout.findViewById(R.id.DL_textView1);
		    DL_textView1.setText("使用指南");
		    TextView DL_textView2=(TextView) layout.findViewById(R.id.DL_textView2);
		    DL_textView2.setText(R.string.MO_textView4_3);
			builder.setView(layout)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		               
		           }
		       });
		builder.show();
	}



	public void MO_linearLayout5(View v) {
		// The whole check is skipped when isFastDoubleClick reports a repeated tap.
		if (!BC.isFastDoubleClick()){
	        // 创建对话框对象
			progressDialog = new ProgressDialog(this,R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("检查更新中...");
			// 设置是否可以按下退回键取消
			progressDialog.setCancelable(false);
			progressDialog.show();
			// An unfinished earlier task is cancelled with interruption, and its onPostExecute
			// then skips the dismiss and result handling.
			if(mCheackAppVersionTask != null && mCheackAppVersionTask.getStatus() != AsyncTask.Status.FINISHED){
	    		   mCheackAppVersionTask.cancel(true);
	    	   }
	    	   mCheackAppVersionTask = new CheackAppVersionTask();
	    	   mCheackAppVersionTask.execute();
		}
	}
	/**
	 * Compares versions by exact string equality, not numerically: with installed "1.0.3" and
	 * server "1.0.4" the strings differ and the update dialog appears, and any difference at all,
	 * even an older server version, also shows it.
	 */
	public void checkVersion(){
		
		// getVersion returns "false" when the lookup fails, which differs from any real server
		// version, so the update dialog is shown.
		oldVersionN = getVersion();
		if(!oldVersionN.equals(nowVersionN)){
			
			// The download URL is stored on the shared application object before the user decides.
			mydata.setUpdateUrl(updateUrl);
			AlertDialog.Builder alert= new AlertDialog.Builder(this);
			alert.setTitle("检查更新")
					.setMessage("发现最新版本，建议立即更新。\n"+updateContent)
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent updateIntent = new Intent(More.this,
									UpdateService.class);
							// Extras passed to UpdateService: whichA set to 1 and the app name
							// from resources.
							updateIntent.putExtra("whichA", 1);
							updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
							startService(updateIntent);
							// The server version is recorded only once the user accepts the
							// update.
							mydata.setServerVersion(nowVersionN);
							Toast.makeText(getApplicationContext(), "下载正在后台进行……", Toast.LENGTH_SHORT).show();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			
			alert.create().show();
		}else{
			AlertDialog.Builder alert= new AlertDialog.Builder(this);
			alert.setTitle("检查更新")
			.setMessage("当前版本已经是最新。")
					.setNegativeButton("确定", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			
			alert.create().show();
		}
	}

	public void MO_linearLayout6(View v) {
		Intent intent=new Intent(this, FeedbackActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	public void MO_linearLayout7(View v) {
		Intent intent=new Intent(this, More7.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}


	public void MO_linearLayout8(View v) {
		if (!BC.isFastDoubleClick()){
			
				// Shows the share sheet right away with the fixed text and links set in showShare.
				showShare();
			
		}
	}
	
	public void MO_linearLayout10(View v) {
		if (!BC.isFastDoubleClick()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    View layout = inflater.inflate(R.layout.dialog_recommend, null);
				builder.setView(layout);
			builder.show();
		}
	}
	
	/**
	 * Returns true when the installed package named below is version 5 or higher, or at least 4.6.
	 * Because && binds tighter than ||, "4.7.2" parses to [4,7,2] and passes the second clause,
	 * "5" passes the first, and "4.5" fails both; a part that is not a number becomes 0, so "4.x"
	 * gives [4,0] and fails.
	 */
	public boolean isValid(Context context) {
	    PackageInfo pi;
	    try {
	        String packageName = "com.tencent.mobileqq";
	        pi = context.getPackageManager().getPackageInfo(packageName,0);
	        if(pi == null) return false;
	    } catch(Throwable e) {
	        return false;
	    }
	    String[] ver = pi.versionName.split("\\.");
	    int[] verCode = new int[ver.length];
	    for(int i = 0; i < verCode.length; i++) {
	        try {
	            verCode[i] = Integer.parseInt(ver[i]);
	        } catch(Throwable e) {
	            verCode[i] = 0;
	        }
	    }
	    return verCode.length > 0 && verCode[0] >= 5 || verCode.length > 1 && verCode[0] >= 4 && verCode[1] >= 6;
	}

	/**
	 * Runs on the thread that created the activity, so the share sheet opens on the UI thread even
	 * though the image download posts from a worker thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 0, sent after a successful download, logs the image path; showShare
			// runs for every message.
			if (msg.what == 0) {
				String imgPath = Environment.getExternalStorageDirectory()
						+ "/share.jpg";
				Log.v("图片路径", imgPath);
			}
			showShare();
		}
	};

	private void showShare() {
		// The SDK is initialised on each share before OnekeyShare is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitleUrl("http://mp.weixin.qq.com/s?__biz=BIZ_ID_PLACEHOLDER&mid=ARTICLE_ID_PLACEHOLDER&idx=1&sn=SIGNATURE_PLACEHOLDER&scene=1&from=singlemessage&isappinstalled=0#rd");
		// text是分享文本，所有平台都需要这个字段
		oks.setText("免费的，还做工精美的青花瓷碗具一套，分享了就送给你。有木有很心动的感觉，跟着感觉走就对了，只要分享本文章，完成以下操作就免费送给你。我们只想让更多的人得到这份礼物，顺便让大家认识我们乐居到家，这就是我们的目的。重要的事情说三遍，免费的，免费哟，免费噢！最任性的免费送礼方式，没有之一！");
		oks.setImageUrl("http://app.furniture-share.example:10002/UpLoad/Image/activity/fxyl.jpg");

		// url仅在微信（包括好友、朋友圈、收藏）、Facebook、Twitter、印象笔记、Line、Kakao和Pinterest中使用
		oks.setUrl("http://mp.weixin.qq.com/s?__biz=BIZ_ID_PLACEHOLDER&mid=ARTICLE_ID_PLACEHOLDER&idx=1&sn=SIGNATURE_PLACEHOLDER&scene=1&from=singlemessage&isappinstalled=0#rd");
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("这是一个最好的家具平台！");
		// Lets ShareContentCustomizeDemo change parameters per platform just before sending.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		// 启动分享GUI
		oks.show(this);
	}
	
	/**
	 * Copies the stream to the file in 1024-byte chunks until read returns -1, then closes the
	 * output and the input; an existing file is overwritten.
	 */
	public static void readAsFile(InputStream inSream, File file)
			throws Exception {
		FileOutputStream outStream = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inSream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inSream.close();

	}

	/**
	 * Called once for each target platform the user picks from the share sheet.
	 */
	public class ShareContentCustomizeDemo implements
			ShareContentCustomizeCallback {
		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			Log.v("分享name", platform.getName());
			// 判断如果是QQ空间分享
			if ("Qzone".equals(platform.getName())) {
				// 仅在QQ空间使用
				paramsToShare.setSite(getString(R.string.app_name));
				// shareUrl stays null unless GetShareContentTask has parsed a successful response.
				paramsToShare.setSiteUrl(shareUrl);
			}

			// 人人网不设置标题
			if ("Renren".equals(platform.getName())) {

			} else {
				// Every platform except Renren gets the title from the share string resource.
				paramsToShare.setTitle(getString(R.string.share));
			}
		}
	}





	public void B_ImageButtond1(View v){
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MainNewActivity.class);
		// CLEAR_TOP together with finish leaves MainNewActivity on top without this screen under
		// it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	public void B_ImageButtond2(View v){
		Intent intent = new Intent(this, ShopActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void B_ImageButtond3(View v){
		// Three cases: a logged-out user goes to login, a service provider opens MeSActivity while
		// this screen stays open, and anyone else opens MeActivity with CLEAR_TOP and this screen
		// finishes.
		if(!mydata.getisLogin()){
			Intent intent_login = new Intent(this, LoginAndRegditActivity.class);
			
			startActivity(intent_login);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else if(mydata.getis_service_provider()){
			Intent intent = new Intent(this, MeSActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else{
			Intent intent = new Intent();
			intent.setClass(this, MeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	public void B_ImageButtond4(View v){
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The mobstat library needs onPause and onResume called in pairs to time visits to this
		// page.
		StatService.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	public String getVersion() {
		String versionName;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// The fallback string "false" never equals a real server version.
			versionName = "false";
		}
		return versionName;
	}
	
	private class GetShareContentTask extends AsyncTask<String, String, String> {   

		final  String LogTAG = "GetShareContentTask";//////////Log用//////

		@Override  
        protected void onPostExecute(String result) {
			// onPostExecute does nothing for a cancelled task.
			if(!this.isCancelled()){
				
				// Any result except "1" starts the download, including the "0" that doInBackground
				// returns when State is not 0 and the image URL was never set.
				if(!result.equals("1")){
					
					
					// The network call needs a thread off the UI thread; a failed request or I/O
					// error is only printed, and then no share sheet opens.
					new Thread() {
						public void run() {
							try {
								String urlPath = shareImgUrl;
								URL url = new URL(urlPath);
								HttpURLConnection conn = (HttpURLConnection) url
										.openConnection();
								// The timeout is 6000 ms for the connect step only; reads have no
								// timeout set.
								conn.setConnectTimeout(6000);
								if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
									InputStream inSream = conn.getInputStream();
									// 写数据到SD中的文件
									readAsFile(
											inSream,
											new File(Environment
													.getExternalStorageDirectory()
													+ "/share.jpg"));

									// Message 0 tells handler that the file exists, and handler
									// then opens the share sheet.
									Message msg = new Message();
									msg.what = 0;
									handler.sendMessage(msg);
								} else {
									throw new RuntimeException("请求url失败");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}.start();
				}else{
					Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
				}
			}
        }
		
        @Override
        protected String doInBackground(String... params) {

        	try{
	            String responseData = BH.userHByGet("More.svc","GetShareContent");
	            
	            // A task cancelled during the request returns null rather than parsed data.
	            if(this.isCancelled()){
	            	
	            	responseData = null;
	            }else{
	            	JSONObject jsonObject = null;
	    			try {
	    				jsonObject = new JSONObject(responseData);////////本身解析/////////
	    				if(jsonObject.getInt("State")==0){/////成功////
	    					// Removes every backslash from the Obj string and parses the rest as a
	    					// second JSON object, so a backslash inside a value is lost as well.
	    					jsonObject = new JSONObject(jsonObject.getString("Obj").replace("\\", ""));/////去掉斜杠///
	    					shareContent=jsonObject.getString("content");
	    					shareUrl=jsonObject.getString("url");
	    					shareImgUrl = jsonObject.getString("img_url");
	    					
	    					responseData = "0";
	    				}else {/////失败///
	    					
	    					// A non-zero State also returns "0", so the caller cannot tell it from
	    					// success.
	    					responseData = "0";
	    				}
	    			} catch (Exception e) {
	    				// Invalid JSON, or a missing key, returns the failure code "1".
	    				return "1";
	    			}
	            }
	            
	            return responseData;

        	}catch(NullPointerException e){
        		e.printStackTrace();
	            return "1";
        	}
            
        }
        
        	
    }
	



	private class CheackAppVersionTask extends AsyncTask<String, String, String> {   

		final  String LogTAG = "CheackAppVersionTask";//////////Log用//////
		
		@Override  
        protected void onPostExecute(String result) {
			if(!this.isCancelled()){
				
				// Dismissed before branching, so the spinner closes whatever the result is.
				progressDialog.dismiss();
				
				// "0" means the version fields are filled, "1" means a network or parsing failure,
				// and any other string is the server's Msg shown as a toast.
				if(result.equals("0")){
					
					checkVersion();
				}else if(!result.equals("1")){
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
				}
				
				super.onPostExecute(result);
			}
        }
		
        @Override
        protected String doInBackground(String... params) {

        	try{
            	String url = "More.svc";//////////url///////
            	String method = "CheackAppVersion";//////////method///////
            	JSONObject dataKey;//////////数据键///////

            	try{
    					dataKey = new JSONObject();////////////操作数据封装json开始/////////////
    					// The request body is {"clientType":1}.
    					dataKey.put("clientType", 1);
    				}catch(Exception e){
    					Log.v(LogTAG, e.toString()+"json写入出错");
    					return "1";
    				}
    				
    				String content=String.valueOf(dataKey);
    				Log.v(LogTAG, "content="+content);
    				String responseData = BH.userH(url,method,content);
    				
    				if(this.isCancelled()){
    		            	
    		            	responseData = null;
    	            }else if(responseData.equals("false")){
    	            	
    	        		Log.v(LogTAG, "content="+content+"BaseHttp.userH错"+"responseData="+responseData);
    	        		return "1";
    	            }else{
    	            	JSONObject jsonObject = null;
    	    			try {
    	    				jsonObject = new JSONObject(responseData);////////本身解析/////////
    	    				if(jsonObject.getInt("State")==0){/////成功////
    	    					jsonObject = new JSONObject(jsonObject.getString("Obj").replace("\\", ""));/////去掉斜杠///
    	    					
    	    					// The server separates lines of the update notes with "|"; for
    	    					// example "Fix login|Faster start" becomes two lines in the
    	    					// dialog.
    	    					updateContent = jsonObject.getString("content").replace("|", "\n");
    	    					Log.v(LogTAG, "updateContent="+updateContent);
    	    					nowVersionN = jsonObject.getString("version");
    	    					updateUrl = jsonObject.getString("url");
    	    					
    	    					responseData = "0";
    	    				}else {/////失败///
    	    					// The server's message text is returned as the result, and
    	    					// onPostExecute shows it as a toast.
    	    					responseData = jsonObject.getString("Msg");
    	    				}
    	    			} catch (Exception e) {
    	    				Log.v(LogTAG, e.toString()+" -json解析出错");
    	    				return "1";
    	    			}
    	            }


            	
    	            return responseData;
            	
              }catch(NullPointerException e){
              		e.printStackTrace();
  		            return "1";
              }
        }
        
        	
    }







}
