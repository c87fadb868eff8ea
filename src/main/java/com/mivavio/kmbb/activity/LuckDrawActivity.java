/*
 * Runs a lottery screen. On creation it shows a blocking progress dialog and starts two background
 * tasks: one loads the member's default address, the other loads the share text and the remaining
 * draw count. The begin button requires an address, or else sends the user to Chang_addr with
 * request code 5, and then posts a draw request. A granted draw sets the Circleview's stop place,
 * locks canDraw and stores the prize in mData. When the wheel reports that it has stopped, a
 * worker thread waits one second and messages mH, which shows the result. Menu items share the
 * loaded content through ShareSDK.
 */
package com.mivavio.kmbb.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.Util.Circleview;
import com.mivavio.kmbb.activity.me.setting.Chang_addr;
import com.mivavio.kmbb.activity.me.setting.InviteDialog;
import com.mivavio.kmbb.customView.ActivityRuleDialog;
import com.mivavio.kmbb.customView.LuckDrawDialog;
import com.mivavio.kmbb.customView.MyPrizeActivity;
import com.mivavio.kmbb.customView.SquareImgViewM;
import com.mivavio.kmbb.entity.GetLuckDrawShareContentResult;
import com.mivavio.kmbb.entity.GetMemberLuckNumResult;
import com.mivavio.kmbb.entity.InterfaceResult;
import com.mivavio.kmbb.entity.LuckyDrawActionResult;
import com.mivavio.kmbb.services.GetLuckDrawShareContent;
import com.mivavio.kmbb.services.GetMemberLuckNum;
import com.mivavio.kmbb.services.LuckyDrawAction;
import com.baidu.mobstat.StatService;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Lottery screen. A Circleview wheel is spun for a draw result taken from the server. The field
 * canDraw blocks new draws while a spin and its result dialog are pending.
 */
public class LuckDrawActivity extends ActionBarActivity implements
		View.OnClickListener {
	
	private Button myPrizeBtn,ruleBtn,huoquBtn;
	private TextView numberText;
	private FrameLayout bgLayout;
	private SquareImgViewM bgImg;
	private ImageView luckDrawBg;
	private RelativeLayout bg;
	private Data mydata;
	private ProgressDialog progressDialog;
	private GetLuckDrawShareContentTask mGetLuckDrawShareContentTask;
	private GetMemberAddressTask mGetMemberAddressTask;
	private LuckyDrawActionTask mLuckyDrawActionTask;
	/**
	 * Stays null until the address task or a return from the address screen fills it. The begin
	 * button treats null, empty and the text null all as no address.
	 */
	private String myAddress;
	/**
	 * True when idle. Set false only once the server grants a draw, and back to true by mH after
	 * the result message, so taps during the spin only show a toast.
	 */
	private Boolean canDraw =true;
	private Circleview wheel;
	private BaseHttp BH=new BaseHttp();
	private String shareImg="";//分享图片的url
	private String shareContent="";//分享的内容
	private String shareTitle="";//分享的标题
	private String shareUrl="";//跳转到网页
	private GetLuckDrawShareContentResult shareResult = new GetLuckDrawShareContentResult();
	/**
	 * Written on the share task's worker thread and read in that task's onPostExecute to label the
	 * draw count.
	 */
	private int luckNum;
	/**
	 * Holds inviteCode, prizeName and prizeImg from the latest granted draw; each new draw
	 * overwrites the entries rather than clearing them.
	 */
	private Map<String, Object> mData=new HashMap<String, Object>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luck_draw);
		setTitle("幸运大抽奖");
		mydata = (Data) getApplication();
		initView();
		progressDialog = new ProgressDialog(this,R.style.dialog);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("获取数据中···");
		progressDialog.setCancelable(false); //不能用“返回键”取消
		// Only GetMemberAddressTask.onPostExecute dismisses this dialog; the share task never
		// touches it.
		progressDialog.show();
		//获取默认地址
		if (mGetMemberAddressTask != null
				&& mGetMemberAddressTask.getStatus() != AsyncTask.Status.FINISHED) {
			// An earlier unfinished task is cancelled first, so its result never reaches
			// onPostExecute; AsyncTask routes cancelled tasks to onCancelled instead.
			mGetMemberAddressTask.cancel(true);
		}
		mGetMemberAddressTask = new GetMemberAddressTask();
		mGetMemberAddressTask.execute();
		//获取分享内容和抽奖次数
		if (mGetLuckDrawShareContentTask != null
				&& mGetLuckDrawShareContentTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetLuckDrawShareContentTask.cancel(true);
		}
		mGetLuckDrawShareContentTask = new GetLuckDrawShareContentTask();
		mGetLuckDrawShareContentTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//从填写地址页面返回后，标记地址已填写
		if (5 == requestCode && 4 == resultCode) {	
			// Any non-empty marker passes the begin button's address check, so result code 4 for
			// request 5 is taken to mean an address was saved.
			myAddress = "过";
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.luck_draw, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Share items return true as handled; any other item goes to the superclass.
		boolean ret = true;

		int id = item.getItemId();
		if (id == R.id.LuckDraw_Share_1) {
			Platform wxp = ShareSDK.getPlatform(WechatMoments.NAME);// 微信朋友圈
			// onShare reads the share fields at tap time, so before the share task succeeds they
			// are still the initial empty strings.
			wxp.share(onShare());
			Log.v("Share", "1");
		} else if (id == R.id.LuckDraw_Share_2) {
			Platform qqzone = ShareSDK.getPlatform(QZone.NAME);//QQ空间
			qqzone.share(onShare());
			Log.v("Share", "2");
		}else if (id == R.id.LuckDraw_Share_3) {
			Platform wx = ShareSDK.getPlatform(Wechat.NAME);//微信
			wx.share(onShare());
			Log.v("Share", "3");
		} else if (id == R.id.LuckDraw_Share_4) {
			Platform qq = ShareSDK.getPlatform(QQ.NAME);//QQ好友
			qq.share(onShare());
			Log.v("Share", "4");
		} else {
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	public void initView(){
		
		bg=(RelativeLayout) findViewById(R.id.activity_luck_draw_bg);
		numberText=(TextView) findViewById(R.id.activity_luck_draw_my_number);
		myPrizeBtn=(Button) findViewById(R.id.activity_luck_draw_my_prize_btn);
		ruleBtn=(Button) findViewById(R.id.activity_luck_draw_rule_btn);
		luckDrawBg=(ImageView) findViewById(R.id.activity_luck_draw_img_bg);
		huoquBtn=(Button) findViewById(R.id.activity_luck_draw_huoqu_btn);
		bgLayout = (FrameLayout)findViewById(R.id.Lottery);
		bgImg = (SquareImgViewM)findViewById(R.id.bg_img);
		Log.v("bgImg","w: " + bgImg.getWidth() + " h: " + bgImg.getHeight());
		myPrizeBtn.setOnClickListener(this);
		ruleBtn.setOnClickListener(this);
		huoquBtn.setOnClickListener(this);
		String url=getIntent().getStringExtra("activity_img_url");
		Picasso.with(this)
		.load(url)
		.placeholder(R.drawable.out_disk)   // 设置占位图，可以是本地图片
		.error(R.drawable.out_disk)   // 设置错误图片，可以是本地图片
		.into(luckDrawBg);
		String t="抽奖次数：0次";
		Spannable txtSpan = new SpannableString(t);
		// The spans run from just after the full-width colon to just before the last character,
		// covering only the number. In 抽奖次数：0次 that is index 5 to 6, the digit 0; with 12 draws
		// the text is eight characters long and the span is index 5 to 7.
		txtSpan.setSpan(new ForegroundColorSpan(0xffffff00), t.indexOf("：")+1, t.length()-1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		txtSpan.setSpan(new AbsoluteSizeSpan(48), t.indexOf("：")+1, t.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		numberText.setText(txtSpan);
		int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		int picHeight = (displayWidth*1136)/640;
		FrameLayout layout=(FrameLayout) findViewById(R.id.Lottery);
		int screnWidth= getWindowManager().getDefaultDisplay().getWidth();
		new Random();
		Circleview.CircleConnector con = new Circleview.CircleConnector() {
			@Override
			public void getBool(Boolean b) {
				//转盘停止后延迟一秒再显示抽奖结果
				if(b){
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Message msg = new Message();
							msg.what = 1;
							mH.sendMessage(msg);
						}
					}).start();
				}
			}
		};
		// The wheel takes the screen width and the connector above for its stop callback, and it
		// fills the Lottery frame.
		wheel = new Circleview(this, screnWidth,con);
		layout.addView(wheel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		//设置开始抽奖的按钮并监听
		findViewById(R.id.begin_btn).setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				if(canDraw){	
					// Missing address: a non-cancelable dialog sends the user to Chang_addr with
					// request code 5, which onActivityResult matches. No draw request is sent on
					// this path.
					if (myAddress == null || myAddress.equals("") || myAddress.equals("null")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(LuckDrawActivity.this);
						builder.setTitle("填写地址");
						builder.setMessage("为了方便您收到奖品，请先填写收货地址。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent i = new Intent(LuckDrawActivity.this, Chang_addr.class);
								startActivityForResult(i, 5);
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								dialog.dismiss();
							}
						});
						builder.setCancelable(false);
						AlertDialog dlg=builder.create();
						dlg.show();
						
					} else {
						
						// A new progress dialog replaces the field;
						// LuckyDrawActionTask.onPostExecute dismisses it when the task completes.
						progressDialog = new ProgressDialog(LuckDrawActivity.this,R.style.dialog);
						progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setMessage("请稍候···");
						progressDialog.setCancelable(false);
						progressDialog.show();
						if (mLuckyDrawActionTask != null
								&& mLuckyDrawActionTask.getStatus() != AsyncTask.Status.FINISHED) {
							mLuckyDrawActionTask.cancel(true);
						}
						mLuckyDrawActionTask = new LuckyDrawActionTask();
						mLuckyDrawActionTask.execute();
								
					}
					
				}else{
					Toast.makeText(getApplicationContext(), "抽奖中，请稍候", Toast.LENGTH_SHORT).show();
				
				}
			}
		});
	}

	private SinaWeibo.ShareParams onShare() {
	        getIntent();
	        // The same parameter set goes to every platform in onOptionsItemSelected. It is shared
	        // as a web page whose title and body both link to shareUrl.
	        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
	        sp.setTitle(shareTitle);
	        sp.setTitleUrl(shareUrl);
	        sp.setText(shareContent);
	        sp.setImageUrl(shareImg);
	        sp.setUrl(shareUrl);
	        sp.setShareType(Platform.SHARE_WEBPAGE);
	        return sp;
	 }
		
	@Override
	public void onClick(View v) {
		// Fast repeated taps are dropped before any branch runs.
		if(!Baseclass.isFastDoubleClick()){
			switch (v.getId()) {
			case R.id.activity_luck_draw_huoqu_btn:
				// The invite code is the last six characters of the member id; for example, an id
				// ending in 4f9a21 gives 4f9a21. The id must be at least six characters long, or
				// substring throws.
				InviteDialog dialog = new InviteDialog(this,mydata.getid().substring(mydata.getid().length()-6, mydata.getid().length()));
				dialog.show();
				break;
			case R.id.activity_luck_draw_my_prize_btn:
				Intent i = new Intent(this, MyPrizeActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.activity_luck_draw_rule_btn:
				Intent ruleIntent = new Intent(this, ActivityRuleDialog.class);
				startActivity(ruleIntent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				Log.v("bgLayout", "w: " + bgLayout.getWidth() + " h: " + bgLayout.getHeight());
				Log.v("bgImg","w: " + bgImg.getWidth() + " h: " + bgImg.getHeight());
				break;
			}
		}
	}
	
	/**
	 * Created on the UI thread during construction, so handleMessage runs there. Message 1 shows
	 * the result stored in mData by the last granted draw, unless the screen is closing, then
	 * unlocks drawing.
	 */
	private Handler mH = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//展示抽奖结果的对话框
				if (mData != null && !isFinishing()) {
					LuckDrawDialog dialog = new LuckDrawDialog(
							LuckDrawActivity.this, R.style.indialog,
							shareResult, mData);
					dialog.show();
				}
				canDraw=true;
				break;
			}
		}
	};
	//获取客户默认地址
	private class GetMemberAddressTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPostExecute(String result) {
			// Dismisses the loading dialog from onCreate whatever the outcome. Only the result 1
			// counts as failure, and any other returned server Msg text is ignored.
			progressDialog.dismiss();
			if (!isCancelled()) {
				if (result.equals("1")) {
					Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String str = "";
				String content = "";
				// 1 is the failure code that every error path returns; success returns the
				// server's Msg field instead.
				str = "1";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("id", mydata.getid());
					content = String.valueOf(ClientKey);
				} catch (Exception e) {
					Log.v("GetMemberAddressTask",e.toString()+"json写入出错");
					return "1";
				}
				Log.v("GetMemberAddressTask", "content=" + content);
				final String svc = "Member.svc";
				final String method = "GetMemberAddress";
				String responseData = BH.userHS(svc, method, content);
				// A cancelled task returns null, and AsyncTask then calls onCancelled rather than
				// onPostExecute.
				if (isCancelled()) {
					str = null;
				} else {
					if (responseData.equals("false")) {
						Log.v("GetMemberAddressTask", "content=" + content + "BaseHttp.userH错"
								+ "responseData=" + responseData);
						str = "1";
					} else {
						try {
							JSONObject result = new JSONObject(responseData);
							// Only State 0 sets myAddress. The Obj string has its backslashes
							// stripped before it is parsed as JSON, and an address of null becomes
							// empty so the begin button still asks for one.
							if(result.getInt("State") == 0) {
								String Obj = result.getString("Obj");//解析出Obj
								JSONObject JObj = new JSONObject(Obj.replace("\\","" ));//去除转义符，并转换成json
								myAddress = (JObj.getString("address").equals("null")) ? "" : JObj.getString("address");
							}
							// Msg is returned for any State, so a nonzero State without a parse
							// error still counts as success here.
							str = result.getString("Msg");
						} catch (Exception e) {
							Log.v("GetMemberAddressTask",e.toString()+"json解析出错");
							str = "1";
						}
					}
				}
				return str;
			} catch (NullPointerException e) {
				e.printStackTrace();
				return "1";
			}
		}
	}
	//获取分享内容和抽奖次数
	private class GetLuckDrawShareContentTask extends AsyncTask<String, String, String> {
		final String LogTAG= "GetLuckDrawShareContentTask";
		GetLuckDrawShareContent demo = new GetLuckDrawShareContent();
		GetMemberLuckNum numb = new GetMemberLuckNum();
		@Override
		protected void onPostExecute(String result) {
			// 1 marks a network or parse failure. Other results are parsed by
			// GetLuckDrawShareContent, and only ValidState 200 updates the share fields and the
			// count label.
			if (!result.equals("1")) {
				InterfaceResult iResutl = demo.getMsg(result);
				GetLuckDrawShareContentResult temp = new GetLuckDrawShareContentResult();
				switch (iResutl.ValidState) {
				case 200: {	
					temp = demo.getResult(result);
					shareResult = temp;
					//获取分享内容
					shareContent = temp.content;//分享的内容
					shareImg = temp.img;//分享图片的url
					shareTitle = temp.title;//分享的标题
					shareUrl = temp.url;//跳转到网页
					String t = "抽奖次数：" + luckNum + "次";
					Spannable txtSpan = new SpannableString(t);
					txtSpan.setSpan(new ForegroundColorSpan(0xffffff00), t.indexOf("：")+1, t.length()-1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					txtSpan.setSpan(new AbsoluteSizeSpan(48), t.indexOf("：")+1, t.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					numberText.setText(txtSpan);
				}
				break;
				default:
					break;
				}
			} else {
				Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			String str = "";
			try {
				// If either request throws, including the luck-count request, the whole result
				// becomes 1 and the share content is dropped as well.
				str = "1";
				final String svc = "Activity";
				final String method1 = "GetLuckDrawShareContent";
				final String method2 = "GetMemberLuckNum";
				str = BH.uHByGet(method1, svc, "");
				//GetMemberLuckNum
				// uHByGet takes the method name before the service name, the reverse of userHS
				// above. luckNum is set before onPostExecute reads it.
				GetMemberLuckNumResult luckResult = numb.getResult(BH.uHByGet(method2, "activity", numb.writeContent(mydata.getid())));
				luckNum = luckResult.luck_num;
				if (isCancelled()) {
					str = null;
				} else {
					// BaseHttp reports a failed request with the text false, which is mapped here
					// to the shared failure code 1.
					if (str.equals("false")) {
						str = "1";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				str = "1";
			}
			return str;
		}
	}
	//客户抽奖
	private class LuckyDrawActionTask extends AsyncTask<String, String, String> {
		final String LogTAG= "LuckyDrawActionTask";
		LuckyDrawAction demo = new LuckyDrawAction();
		@Override
		protected void onPostExecute(String result) {
			if (!isCancelled()) {
				progressDialog.dismiss();	
				if (!result.equals("1")) {
					InterfaceResult iResutl = demo.getMsg(result);
					LuckyDrawActionResult temp = new LuckyDrawActionResult();
					switch (iResutl.ValidState) {
					case 200: {	
						temp = demo.getResult(result);
						// Granted draw: the prize's attach_id becomes the wheel's stop place and
						// the wheel's stop flag is cleared. The wheel's later true report through
						// the connector leads to mH and the result dialog.
						wheel.setStopPlace(temp.attach_id);
						wheel.setStopRoter(false);
						// Locked here, not when the button is tapped, so a refused draw leaves
						// drawing open.
						canDraw=false;
						Log.v("前",""+wheel.isStopRoter());
						String t = "抽奖次数：" + temp.luckNum + "次";
						Spannable txtSpan = new SpannableString(t);
						txtSpan.setSpan(new ForegroundColorSpan(0xffffff00), t.indexOf("：")+1, t.length()-1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						txtSpan.setSpan(new AbsoluteSizeSpan(48), t.indexOf("：")+1, t.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						numberText.setText(txtSpan);
						// These entries feed LuckDrawDialog when mH handles message 1.
						mData.put("inviteCode", mydata.getid().substring(mydata.getid().length()-6, mydata.getid().length()));
						mData.put("prizeName", temp.prizeName);
						mData.put("prizeImg", temp.prizeImg);	
					}
					break;
					case 9021:
					case 20000:
					default:
						break;
					}
					// The server's message is shown for every parsed reply, granted or not; states
					// 9021 and 20000 get no other handling.
					Toast t = Toast.makeText(getApplicationContext(), iResutl.ResponseMsg, Toast.LENGTH_SHORT);
					t.show();
				} else {
					Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String str = "";
			try {
				str = "1";
				String content = demo.writeContent(1, "" + mydata.getid());
				Log.v(LogTAG, "content=" + content);
				final String svc = "Activity";
				final String method = "LuckyDrawAction";
				// Sent with userHSByPost, unlike the share task's uHByGet calls; the same
				// false-to-1 mapping follows.
				str = BH.userHSByPost(method, svc, "", content);
				if (isCancelled()) {
					str = null;
				} else {
					if (str.equals("false")) {
						str = "1";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				str = "1";
			}
			return str;
		}
	}

	@Override
	protected void onPause() {
		// StatService page tracking is paired: onResume starts the page and onPause ends it.
		super.onPause();
		//页面流程分析(Fragment/Menu)
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//页面流程分析(Fragment/Menu)
		StatService.onResume(this);
	}
}
