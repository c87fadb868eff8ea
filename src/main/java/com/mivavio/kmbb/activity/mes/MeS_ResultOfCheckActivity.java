/*
 * Shows a service provider why their material failed review and lets them correct it. On create,
 * GetResultOfCheckAsyncTask fetches the audit result for the use_id passed in the Intent. It fills
 * the suggestion, name and ID-number fields, starts loading the three pictures, then sets
 * isFinish, which every doClick case checks first. Tapping a picture records which view is being
 * replaced (mPickedImageView, isHeadIoc, imageType) and offers gallery or camera; onActivityResult
 * then sends the avatar through the system crop to AT_upPictureh, and the two ID pictures through
 * compression to AT_upProviderPictureh. The resubmit button runs alter to post the edited name and
 * ID number, and alter, the Up button and the back key all return to MeSActivity and finish this
 * screen.
 */
package com.mivavio.kmbb.activity.mes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.Util.ImageCompress;
import com.mivavio.kmbb.Util.ShowPictureFromNet;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类名：MeS_ResultOfCheckActivity.java
 * 内容摘要：
 *  服务商个人中心-资料审核-审核结果界面（显示审批未通过的原因）
 */
public class MeS_ResultOfCheckActivity extends ActionBarActivity {
	private ShowPictureFromNet netPictureLoader;
	private BaseHttp baseHttp;
	private String use_id;
	private String mobile;
	private TextView textView1; //审核建议
	private EditText editText1; //姓名
	private EditText editText2; //身份证
	public String trueHeadIoc;//头像url
	private ImageView imageView1, imageView2, imageView3;
	public Bitmap bitmap1 = null, bitmap2 = null, bitmap3 = null;
	private ProgressDialog progressDialog; //进度条
	/**
	 * Set by doClick before the picker dialog opens and read later by onActivityResult, showImage
	 * and showResizeImage, so it must still point at the tapped view when the picker or camera
	 * returns.
	 */
	private ImageView mPickedImageView;//正在更换的图片（头像或身份证）
	/**
	 * The camera is told to write its photo to this name in the external storage root; getImageUri
	 * rebuilds the same Uri to read the photo back when CAMERA_REQUEST_CODE returns.
	 */
	private static final String IMAGE_FILE_NAME = "header.jpg";//上传拍摄的图片
	/**
	 * These three codes tell onActivityResult which of the gallery picker, the camera or the crop
	 * step has returned.
	 */
	protected static final int IMAGE_REQUEST_CODE = 0;//图像请求码
	protected static final int CAMERA_REQUEST_CODE = 1;//相机请求码
	private static final int RESIZE_REQUEST_CODE = 2;//调整大小请求码
	/**
	 * Compressed ID picture set by showImage, then uploaded and saved by AT_upProviderPictureh.
	 */
	private Bitmap Otherphoto;//上传的相册图片--除头像
	/**
	 * The 150x150 cropped avatar taken from the crop result in showResizeImage, then uploaded by
	 * AT_upPictureh.
	 */
	public Bitmap photo;//上传的相册图片（头像）
	private GetResultOfCheckAsyncTask getResultTash;
	/**
	 * Chooses the branch in onActivityResult: true sends the result through resizeImage and the
	 * crop step, false compresses it with showImage and uploads it at once.
	 */
	private boolean isHeadIoc = false;//true——是头像   false——不是头像，是其它图片
	/**
	 * "3" for imageview2 and "4" for imageview3; sent as imageType in the upload and appended to
	 * the local file name.
	 */
	public String imageType;//上传除头像以外的其它图片标志
	Baseclass baseClass = new Baseclass();
	/**
	 * Becomes true only after GetResultOfCheckAsyncTask succeeds; until then every doClick case
	 * only shows a wait Toast, and a failed load leaves it false for the life of this screen.
	 */
	public boolean isFinish;//是否加载完毕所有资料
	//存放图片信息
	public String img1Orgin;
	public String img2Orgin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_s__result_of_check);
		// initView must run first because the task started in initData writes its result into the
		// views it looks up.
		initView();
		initData();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/** 初始化界面 */
	private void initView() {
		textView1 = (TextView) findViewById(R.id.textView2);
		editText1 = (EditText) findViewById(R.id.EditText1);
		editText2 = (EditText) findViewById(R.id.EditText2);
		imageView1 = (ImageView) findViewById(R.id.imageview1);
		imageView2 = (ImageView) findViewById(R.id.imageview2);
		imageView3 = (ImageView) findViewById(R.id.imageview3);
	}

	/** 初始化数据 */
	private void initData() {
		netPictureLoader = new ShowPictureFromNet();
		baseHttp = new BaseHttp();
		/* 接受use_id */
		Intent i = getIntent();
		// use_id is sent as "id" in every request this screen makes.
		use_id = i.getStringExtra("use_id");
		mobile = i.getStringExtra("mobile");
		Log.i("传过来的id", "use_id===================" + use_id);
		getResultTash = new GetResultOfCheckAsyncTask();
		// Runs once per onCreate; its onPostExecute fills the fields and sets isFinish.
		getResultTash.execute();
	}
	
	/**
	 * 所有控件点击事件
	 * */
	public void doClick(View view) {
		Log.i("isFinish======================", "isFinish=====" + isFinish);
		switch (view.getId()) {
		case R.id.button1:
			/* 重新提交资料 */
			if(isFinish){
				// Runs only when Baseclass.isFastDoubleClickToGetYZM() returns false, so a tap it
				// flags starts no second alter task.
				if (!Baseclass.isFastDoubleClickToGetYZM()) {
					// The dialog cannot be dismissed by touch or back; alter.onPostExecute is what
					// closes it.
					progressDialog = new ProgressDialog(this, R.style.dialog);
					progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setMessage("重新提交资料");
					progressDialog.setCancelable(false);
					progressDialog.show();
					alter alterTask = new alter();
					alterTask.execute();
				}
			}else{
				Toast.makeText(this, "加载资料中,请稍等", Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.imageview1://头像
			if(isFinish){
				// These fields must be set before showDialog_photo, because onActivityResult reads
				// them when the picker returns.
				isHeadIoc = true;
				mPickedImageView = imageView1;
				showDialog_photo(this, mPickedImageView);
				Log.i("头像的url", "trueHeadIoc========"+trueHeadIoc);
				break;	
			}else{
				Toast.makeText(this, "加载资料中,请稍等再试", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.imageview2://身份证1
			if(isFinish){
				isHeadIoc = false;
				mPickedImageView = imageView2;
				imageType = "3";
				showDialog_photo(this, mPickedImageView);
				break;
			}else{
				Toast.makeText(this, "加载资料中,请稍等再试", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.imageview3://身份证2
			if(isFinish){
				isHeadIoc = false;
				mPickedImageView = imageView3;
				imageType = "4";
				showDialog_photo(this, mPickedImageView);
				break;
			}else{
				Toast.makeText(this, "加载资料中,请稍等再试", Toast.LENGTH_LONG).show();
			}
		default:
			break;
		}
	}

	protected Boolean alterIsfinish = false;

	/** 修改服务商真实姓名及身份证 */
	private class alter extends AsyncTask<String, String, String> {
		/**
		 * Result codes: "0" success, "3" login needed, "1" for State 1, any other State or an
		 * unparseable reply.
		 */
		private String ProviderTrueName;
		private String idNum;
		private Data mydata;

		@Override
		protected void onPostExecute(String result) {
			/* execute完成后调用，在主线程 */
			progressDialog.dismiss();
			super.onPostExecute(result);
			if (result.equals("0")) {
				/* 保存修改的真实姓名 */
				SharedPreferences sp = getSharedPreferences("SP1", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("true_name", ProviderTrueName);
				editor.commit();
				Toast.makeText(MeS_ResultOfCheckActivity.this, "修改资料成功", Toast.LENGTH_LONG).show();
			}
			if (result.equals("1")) {
				Toast.makeText(MeS_ResultOfCheckActivity.this, "修改资料失败", Toast.LENGTH_LONG).show();
			}
			if (result.equals("3")) {
				Toast.makeText(MeS_ResultOfCheckActivity.this, "请重新登录再试", Toast.LENGTH_LONG).show();
			}
			/* 跳转到服务商个人中心 */
			Intent i = new Intent(MeS_ResultOfCheckActivity.this, MeSActivity.class);
			startActivity(i);
			finish();
		}

		@Override
		protected String doInBackground(String... params) {
			/* execute执行后调用，在子线程 */
			ProviderTrueName = editText1.getText().toString();
			idNum = editText2.getText().toString();
			mydata = (Data) getApplication();
			// The application-wide Data object gets the new name as nick_name before the request
			// is sent, so it changes even if the server rejects the edit.
			mydata.setnick_name(ProviderTrueName);
			JSONObject content = new JSONObject();
			try {
				content.put("id", use_id);
				content.put("providerTrueName", ProviderTrueName);
				content.put("idNum", idNum);
				Log.i("修改服务商真实姓名及身份证传入的参数", "content=" + content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The body carries the keys id, providerTrueName and idNum as built above.
			String responsedata2 = baseHttp.userHS("Member.svc", "ServiceProviderEditPersonalMaterial", content.toString());
			Log.i("修改资料返回的数据取取取取", "修改资料返回的数据responsedata2=" + responsedata2);
			try {
				if (responsedata2.equals(false)) {
					Log.i("修改资料失败", "------------请查看传的参数是否正确---------------------");
				} else {
					JSONObject json2 = new JSONObject(responsedata2);
					// States 0, 1 and 3 map to the matching strings; any other State, or a
					// JSONException, ends as "1".
					int State = json2.getInt("State");
					if (State == 0) {
						return "0";
					} else if (State == 1) {
						return "1";
					} else if (State == 3) {
						return "3";
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return "1";
			}
			return "1";
		}
	}

	/**
	 * 获取审核结果详细信息
	 * */
	private class GetResultOfCheckAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * Holds the values parsed in doInBackground for onPostExecute; trueHeadIoc and the two
		 * Orgin URLs are written to activity fields instead, where they outlive the task.
		 */
		private String trueName;
		private String auditSuggest;
		private String idNum;
		private String img1Thums;
		private String img2Thums;
		private int state;
		private JSONObject result;

		@Override
		protected String doInBackground(String... params) {
			String Tag = "获取审核结果详细信息===";
			String content;
			try {
				JSONObject ClientKey = new JSONObject();
				ClientKey.put("id", use_id);
				// The request body is just {"id": use_id}; a JSON error here returns "1" before
				// any network call.
				content = String.valueOf(ClientKey);
			} catch (Exception e) {
				Log.v("审批结果界面-------", e.toString() + "json写入出错");
				return "1";
			}
			String responseData = baseHttp.userHS("Member.svc", "ServiceProviderGetAuditResult", content);
			Log.i(Tag, "responseData=====" + responseData.replace("\\", ""));
			try {
				result = new JSONObject(responseData);
				state = result.getInt("State");
				if (state == 0) {
					// Obj arrives as a string of JSON with backslash escapes, so every backslash
					// is stripped before it is parsed as an object.
					JSONObject Obj = new JSONObject(result.getString("Obj").replace("\\", ""));
					trueName = Obj.getString("trueName");
					auditSuggest = Obj.getString("auditSuggest");
					idNum = Obj.getString("idNum");
					trueHeadIoc = Obj.getString("trueHeadIoc");
					img1Orgin = Obj.getString("img1Orgin");
					img2Orgin = Obj.getString("img2Orgin");
					img1Thums = Obj.getString("img1Thums");
					img2Thums = Obj.getString("img2Thums");
					// Any missing key throws JSONException and the whole load reports "1", even
					// when State was 0.
					return "0";
				} else {
					return "1";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("解析返回的数据====","解析返回的数据出错");
				return "1";
			}

		}

		@Override
		protected void onPostExecute(String result) {
			/* execute完成后调用，在主线程 */
			super.onPostExecute(result);
			if (result.equals("1")) {
				Toast.makeText(MeS_ResultOfCheckActivity.this, "加载资料失败,请检查你的网络连接再重试", Toast.LENGTH_LONG).show();
			} else if (result.equals("0")) {
				// The title becomes trueName followed by 的店.
				setTitle(trueName + "的店");
				// auditSuggest is wrapped in <u> tags and parsed by Html.fromHtml, so it shows
				// underlined and any HTML inside it is parsed too.
				textView1.setText(Html.fromHtml("<u>" + auditSuggest + "</u>")); // 审核建议添加下划线
				editText1.setText(trueName);
				editText2.setText(idNum);
		
				/**
				 * 异步加载并显示图片
				 */
				ShowPictureFromNet showPicture = new ShowPictureFromNet();
				// Views and URLs are paired by position: imageView1 gets trueHeadIoc, imageView2
				// img1Orgin, imageView3 img2Orgin.
				ImageView[] views = { imageView1, imageView2, imageView3 };
				showPicture.setViews(views);
				showPicture.execute(trueHeadIoc, img1Orgin, img2Orgin);
				// isFinish is set right after the picture task is started, not after the pictures
				// have arrived.
				isFinish = true;
			}
		}
	}

	/** 返回键设置 启用操作条Up按钮 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		/* 跳转到服务商个人中心主界面 */
		Intent i = new Intent(MeS_ResultOfCheckActivity.this, MeSActivity.class);
		// Runs for every menu item, not only Up: it opens MeSActivity with the slide animation and
		// finishes this screen.
		startActivity(i);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
		return true;
	}

	/** 屏蔽手机返回按钮 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens MeSActivity with the same slide animation; returning true for every key code
		// means no key event reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			/* 跳转到服务商个人中心主界面 */
			Intent i = new Intent(MeS_ResultOfCheckActivity.this, MeSActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
		}
		return true;
	}
	
	
	/** 显示对话框选择本地图片或照相 */
	@SuppressLint("InflateParams")
	private void showDialog_photo(Context context,ImageView imageView) {
			View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialoglayout_regedit2a, null);
			// 根据屏幕分辨率生成一个同比例的值
			int w1 = (getWindowManager().getDefaultDisplay().getWidth() / 100) * 90;
			Log.v("check", w1 + "");
			// Keeps the tapped view's aspect ratio: a view 400 wide and 200 high with w1 = 900
			// gives h1 = 200*900/400 = 450.
			int h1 = (imageView.getHeight() * w1) / imageView.getWidth();
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(w1, h1);
			ImageView SHOW_imageView1 = (ImageView) textEntryView.findViewById(R.id.SHOW_imageView1);
			// The preview shows the drawable currently in the tapped view.
			SHOW_imageView1.setImageDrawable(imageView.getDrawable());
			SHOW_imageView1.setLayoutParams(p1);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(textEntryView);
			builder.setPositiveButton("本地图片", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// The gallery result comes back with IMAGE_REQUEST_CODE and data.getData()
					// holds the chosen image's Uri.
					Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
					galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
					galleryIntent.setType("image/*");
					startActivityForResult(galleryIntent, IMAGE_REQUEST_CODE);
				}
			});
			builder.setNegativeButton("照一张", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					if (isSdcardExisting()) {
						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// 指定图片的位置
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
						cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
						startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
					} else {
						Toast.makeText(getApplicationContext(), "请插入sd卡", Toast.LENGTH_LONG).show();
					}

				}
			});
			builder.show();
		
	}

	/** 判断sd卡是否存在 */
	private boolean isSdcardExisting() {
		// Only MEDIA_MOUNTED counts as present; every other storage state returns false.
		final String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {// 判断SD卡是否存在
			return true;
		}
		return false;
	}

	/** 获取图片的URI */
	private Uri getImageUri() {
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME));
	}

	/**
	 * onActivityResult方法是收到其它Activity传回的消息.
	 * 当startActivityForResult()方法被调用的时候，程序会被挂起，直至返回结果被onActivityResult()获得，程序继续运行	 
	 * requestCode：请求码，requestCode与发送请求码不一致，表明此返回为非法返回。应该忽略此次返回
	 * resultCode：结果码，RESULT_OK(-1)代表操作成功
	 * data: 返回参数
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks are ignored, leaving the view unchanged; isHeadIoc is read now, so it
		// must still hold the value set when the picture was tapped.
		if (resultCode == RESULT_OK) {
			if (isHeadIoc) {
				switch (requestCode) {
				case IMAGE_REQUEST_CODE://图像请求码
					// The avatar takes two rounds: the gallery or camera result goes to
					// resizeImage, whose crop returns with RESIZE_REQUEST_CODE and reaches
					// showResizeImage.
					resizeImage(data.getData());
					break;
				case CAMERA_REQUEST_CODE://相机请求码
					if (isSdcardExisting()) {
						resizeImage(getImageUri());
					} else {
						Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
					}
					break;
				case RESIZE_REQUEST_CODE:// 调整大小请求码
					if (data != null) {
						showResizeImage(data);
					}
					break;
				}
			} else {
				// Non-avatar pictures skip cropping: the result is compressed, shown and uploaded
				// right away.
				showImage(requestCode, data, mPickedImageView);
				Up_OtherPicture();
			}
		}
	}

	/** 调用系统裁剪 */
	public void resizeImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// 图片格式
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {/* 4.4及以上版本，使用此方法 */
			ImageCompress newc = new ImageCompress();
			String url = newc.getImageAbsolutePath(this, uri);
			File imgFromFile = new File(url);
			intent.setDataAndType(Uri.fromFile(imgFromFile), "image/*");
		} else {/* 4.4以下版本使用此方法 */
			intent.setDataAndType(uri, "image/*");
		}
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESIZE_REQUEST_CODE);
	}

	/** 提取保存裁剪之后的图片数据，并设置头像部分的View,Up_Picture上传图片 */
	private void showResizeImage(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			if(isHeadIoc){
				// The avatar view shows a round version from Baseclass.toRoundBitmap, while photo
				// itself, the square crop, is what gets uploaded.
				mPickedImageView.setImageBitmap(baseClass.toRoundBitmap(photo));
			} else {
				mPickedImageView.setImageBitmap(photo);
			}
			Up_Picture();//上传图片
		}
	}

	/** 压缩大图截图 */
	private void showImage(int requestCode, Intent data, ImageView mImageView) {
		ImageCompress compress = new ImageCompress();
		ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
		// ImageCompress gets the screen width and height as its maxWidth and maxHeight.
		options.maxWidth = getWindowManager().getDefaultDisplay().getWidth();
		options.maxHeight = getWindowManager().getDefaultDisplay().getHeight();
		switch (requestCode) {
		case IMAGE_REQUEST_CODE://图像请求码
			options.uri = data.getData();
			Bitmap bitmapOther = compress.compressFromUri(this, options);
			mImageView.setImageBitmap(bitmapOther);
			Otherphoto = bitmapOther;
			break;
		case CAMERA_REQUEST_CODE://相机请求码
			if (isSdcardExisting()) {
				options.uri = getImageUri();
				Bitmap bitmap = compress.compressFromUri(this, options);
				mImageView.setImageBitmap(bitmap);
				Otherphoto = bitmap;
			} else {
				// In this case Otherphoto is not replaced, so it keeps whatever it held before.
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
			}
			break;

		}
	}
	
	/** 上传图片 */
	private void Up_Picture() {
		
		// Up_Picture and Up_OtherPicture each put a new non-cancelable dialog in progressDialog;
		// the upload task's onPostExecute dismisses whichever one the field holds at that time.
		progressDialog = new ProgressDialog(MeS_ResultOfCheckActivity.this, R.style.dialog);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在上传图片");
		progressDialog.setCancelable(false);
		progressDialog.show();
		Log.i("isHeadIociughuilguigfdudhiuhsadh","isHeadIoc="+isHeadIoc);
		AT_upPictureh up_headIoc = new AT_upPictureh();
		up_headIoc.execute();
	}
	/** 上传图片（其他图片） */
	private void Up_OtherPicture() {
		progressDialog = new ProgressDialog(MeS_ResultOfCheckActivity.this, R.style.dialog);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在上传图片");
		progressDialog.setCancelable(false);
		progressDialog.show();
		AT_upProviderPictureh up_PrpviderImage = new AT_upProviderPictureh();
		up_PrpviderImage.execute();
	}

	/** 上传服务商真实头像 */
	private class AT_upPictureh extends AsyncTask<String, String, String> {
		@Override
		protected void onPostExecute(String result) {
			// The task returns "1" for any failure and otherwise the server's Msg text, which is
			// shown as a Toast.
			progressDialog.dismiss();
			/* 保存头像到本地 */
			try {
				// The avatar is saved locally, under "ImageHeaderS" plus use_id, only when the
				// upload was accepted.
				if (!result.equals("1")) {
					baseClass.saveMyBitmap2("ImageHeaderS"+use_id, 100, photo);
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			if (!result.equals("1")) {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("id", use_id);
				jsonObject.put("imageFormat", "jpg");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				// Uploads photo with {"id", "imageFormat": "jpg"}; a "false" reply, a State other
				// than 0 or a parse error all fall through to "1".
				String responseData = BaseHttp.toUploadFile("UpLoad.svc", "UpLoadServiceProviderHeadIoc",photo, jsonObject.toString());
				Log.i("info","上传店铺头像返回的数据="+ responseData);
				if (responseData.equals("false")) {
					Log.v("上传服务商真实头像","BaseHttp.userH错responseData=" + responseData);

				} else {
					try {
						JSONObject result = new JSONObject(responseData);
						Log.i("info","上传店铺头像返回的数据对应的json="+ result);
						JSONObject UpLoadImgResult = result.getJSONObject("UpLoadServiceProviderHeadIocResult");
						int state= UpLoadImgResult.getInt("State");
						/* 返回值为0的时候返回服务器的提示信息 */
						if(state == 0){
							return UpLoadImgResult.getString("Msg");
						}
					} catch (Exception e) {
						Log.v("上传服务商真实头像", e.toString() + "json解析出错" + responseData);
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				return "1";
			}
			return "1";
		}
	}
	
	/** 上传其他图片 */
	private class AT_upProviderPictureh extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject = new JSONObject();
			String content = "";
			try {
				jsonObject.put("id", use_id);
				jsonObject.put("imageType", imageType);
				jsonObject.put("imageFormat", "jpg");
			
				content = String.valueOf(jsonObject);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The body holds id, imageType ("3" or "4") and imageFormat "jpg", with Otherphoto as
			// the file.
			String responseData = BaseHttp.toUploadFile("UpLoad.svc", "UpLoadImgByServiceEdit",Otherphoto, content);
			Log.i("上传服务商资料图片返回的数据去掉\\后", "responseData="+ responseData);
			if (responseData.equals("false")) {
				Log.v("上传图片=========", "BaseHttp.userH错responseData=" + responseData);

			} else {
				try {
					JSONObject Aresult = new JSONObject(responseData);
					JSONObject UpLoadImgResult = new JSONObject(Aresult.getJSONObject("UpLoadImgByServiceEditResult").toString());
					// Only State 0 inside UpLoadImgByServiceEditResult counts as success and
					// returns "0".
					if (UpLoadImgResult.getInt("State") == 0) {
						return "0";
					}
				} catch (Exception e) {
					Log.v("上传图片失败======", e.toString() + "json解析出错" + responseData);
				}
			}
			// null tells onPostExecute that the upload failed or was refused: the picture is then
			// not saved locally.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			/* execute完成后调用，在主线程 */
			progressDialog.dismiss();
			super.onPostExecute(result);
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
				return;
			}
			/* 保存图片到本地 */
			try {
				// The local name adds imageType: use_id "12" with imageType "3" gives
				// ImageHeaderS123, apart from the avatar's ImageHeaderS12.
				baseClass.saveMyBitmap2("ImageHeaderS"+use_id+imageType, 100, Otherphoto);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
		}
	}
}
