/*
 * Drives the home screen: it restores the saved city and district from the "SP1" preferences,
 * builds two two-page fragment pagers with dot indicators, and starts two background tasks from
 * onCreate. The advertisement task fetches the banner list and, in its UI-thread result, sets the
 * badge on B_ImageButtond3 and builds the auto-scrolling ad carousel from server images or three
 * bundled defaults. The version task fills fields that checkVersion reads to offer a forced
 * update. A worker thread advances the carousel by posting page indexes to viewHandler, shares the
 * current index in what with the page-change listener, and ends when onDestroy sets isStop.
 */
package com.mivavio.kmbb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.Service.UpdateService;
import com.mivavio.kmbb.activity.me.MeActivity;
import com.mivavio.kmbb.activity.mes.MeSActivity;
import com.mivavio.kmbb.activity.more.More;
import com.mivavio.kmbb.activity.service.mys.S2_WebViewActivity;
import com.mivavio.kmbb.activity.share.ShareActivity;
import com.mivavio.kmbb.entity.GetAdvertisementListInfo;
import com.mivavio.kmbb.entity.InterfaceResult;
import com.mivavio.kmbb.fragment.main.InstallFragment;
import com.mivavio.kmbb.fragment.main.ServiceFragment;
import com.mivavio.kmbb.services.GetAdvertisementList;
import com.mivavio.kmbb.webshop.ShopActivity;
import com.baidu.mobstat.StatService;
import com.readystatesoftware.viewbadger.BadgeView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class MainNewActivity extends ActionBarActivity implements
		 View.OnClickListener{
	/**
	 * Shared by both background tasks, which call it from their worker threads.
	 */
	private BaseHttp BH = new BaseHttp();
	private ImageButton B_ImageButtond3;

	private ImageView imageView = null;
	/**
	 * Cleared by the carousel's touch listener while a finger is down or moving, so the worker
	 * thread stops posting page changes during a manual swipe; set again on release.
	 */
	private boolean isContinue = true;
	/**
	 * Volatile so the carousel worker thread sees the write from onDestroy and leaves its loop.
	 */
	private volatile boolean isStop = false;
	private ViewPager advPager = null;
	private ViewPager viewPager1 = null;
	private ViewPager viewPager2 = null;
	private ImageView imageView1 = null;
	/**
	 * Dot indicators of the service pager and the install pager, one per page; index 0 starts
	 * highlighted.
	 */
	private ImageView[] imageViews1 = null;
	private ImageView imageView2 = null;
	private ImageView[] imageViews2 = null;
	/**
	 * Index of the carousel page to post next. The worker thread advances it in whatOption and the
	 * UI thread overwrites it in onPageSelected, so an atomic is used instead of a plain int;
	 * after a manual swipe, auto-scroll resumes from the page the user picked.
	 */
	private AtomicInteger what = new AtomicInteger(0); // 线程间不会相互干扰

	private TextView loginTextView;

	private ImageView pagerView;
	private ImageButton pagerViewButton;

	
	/**
	 * Both badges attach to B_ImageButtond3: badge carries the first-load marker set in onResume,
	 * and badgeView is replaced by the advertisement task and hidden when that button is tapped.
	 */
	private BadgeView badge;
	private BadgeView badgeView;

    private String local_city;
    private String local_district;
    /**
     * Placeholder until a city or district is read from preferences; onClick compares against it
     * to choose between the Local and Local_District screens.
     */
    private String local = "定位";

    private TextView localTextView;
	private ImageView local_icon;

	private RelativeLayout bannerViewPager;
	private ImageView bannerView;

	private CheackAppVersionTask mCheackAppVersionTask;
	/**
	 * These fields, with is_forced below, are written by CheackAppVersionTask on its worker thread
	 * and read by checkVersion once onPostExecute runs.
	 */
	private String oldVersionN;
	private String nowVersionN;
	private String updateUrl;
	private String updateContent;

	/**
	 * Time in ms of the last back press that showed the exit toast; it is 0 until then, so the
	 * first press always shows the toast.
	 */
	private long mExitTime;

	/**
	 * is_forced 决定是否强制更新
	 */
	private boolean is_forced = false;

	private Data mydata;
	private GetAdvertisementListTask mGetAdvertisementListTask;

	/**
	 * Sent as the "whatClass" extra to LoginAndRegditActivity from both login routes.
	 */
	private String whatClass = "MainActivity";

	/**
	 * Carousel dot indicators, rebuilt by initViewPager; the array length is also the wrap-around
	 * bound in whatOption.
	 */
	private ImageView[] imageViews = null;

	/**
	 * Ads from the last successful list request, in carousel page order, so AdvAdapter looks up a
	 * tapped page's link by its position.
	 */
	private List<GetAdvertisementListInfo> pageList = new ArrayList<GetAdvertisementListInfo>();

	/**
	 * ServiceAdapter.getCount returns S_NUM_ITEMS for both pagers while the install dots are sized
	 * by I_NUM_ITEMS, so keep the two equal or InstallPageChangeListener indexes past imageViews2
	 * or leaves dots unused.
	 */
	static final int I_NUM_ITEMS = 2;// 页数
	static final int S_NUM_ITEMS = 2;// 页数

	
	
	/** 切换到消息指定的广告页 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The no-argument Handler binds to the looper of the thread that built the activity,
			// the UI thread, so indexes posted by the worker thread arrive here as msg.what and
			// the pager is only touched from the UI thread.
			advPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_n);

		// The application instance holds the login, order-count, lucky-draw and update state read
		// and written throughout this activity.
		mydata = (Data) this.getApplication();

		SharedPreferences sp = MainNewActivity.this.getSharedPreferences("SP1",
				Activity.MODE_PRIVATE);

        // A missing key yields the empty default and leaves the field null. With a stored city A
        // and district B, local becomes "A B" and the text shows B; with only a city the text
        // shows "地区".
        String t = sp.getString("local_city", "");
        local_icon = (ImageView)findViewById(R.id.MAIN_local_icon);
        if (!t.equals(null)&&!t.equals("")){
            local_city = t;
            local = local_city;
        }
        t = sp.getString("local_district", "");
        if (!t.equals(null)&&!t.equals("")){
            local_district = t;
            local = local +" "+local_district;
        }

        localTextView = (TextView)findViewById(R.id.MAIN_local);
        localTextView.setOnClickListener(this);
		loginTextView = (TextView)findViewById(R.id.MAIN_login);
		loginTextView.setOnClickListener(this);
		if(local_district!=null&&!local_district.equalsIgnoreCase("")){
			localTextView.setText(local_district);
		}else{
			localTextView.setText("地区");

		}


		// badgeView starts hidden and stays so until the advertisement task replaces it.
		B_ImageButtond3 = (ImageButton) findViewById(R.id.B_ImageButtond3);
		badge = new BadgeView(this, B_ImageButtond3);
		badgeView = new BadgeView(this, B_ImageButtond3);
		badgeView.hide();
        ImageButton B_ImageButtond1 = (ImageButton) findViewById(R.id.B_ImageButtond1);
        B_ImageButtond1.setImageDrawable(getResources().getDrawable(R.drawable.bu1_));

		//设置订单提示
		if (mydata.getorderNum() > 0) {
			// The order count is read only here, so a later change shows only after the activity
			// is recreated.
			BadgeView badgeNew = new BadgeView(this, B_ImageButtond3);
			badgeNew.setText(mydata.getorderNum()+"");
			badgeNew.show();
		}

		bannerView = (ImageView)findViewById(R.id.share_banner);
		bannerViewPager = (RelativeLayout)findViewById(R.id.viewpager_banner);

		// Both tasks are started before the pagers are built, but their onPostExecute runs on the
		// UI thread only after onCreate returns, so every view they touch already exists.
		initVersion();
		initServiceViewPager();
	}


	/**
	 * 初始化服务方案和安装检测的滚动条
	 */
    private void initServiceViewPager() {
        viewPager1 = (ViewPager) findViewById(R.id.MAIN_viewPager1);
        viewPager2 = (ViewPager) findViewById(R.id.MAIN_viewPager2);

        ViewGroup group1 = (ViewGroup) findViewById(R.id.viewGroup1);
        ViewGroup group2 = (ViewGroup) findViewById(R.id.viewGroup2);


        // Adapter 1 serves ServiceFragment pages and adapter 2 InstallFragment pages; each pager
        // has its own listener that moves its own dot row.
        viewPager1.setAdapter(new ServiceAdapter(getSupportFragmentManager(),1));
        viewPager1.setOnPageChangeListener(new ServicePageChangeListener());

        viewPager2.setAdapter(new ServiceAdapter(getSupportFragmentManager(),2));
        viewPager2.setOnPageChangeListener(new InstallPageChangeListener());

		imageViews1 = new ImageView[S_NUM_ITEMS];
		imageViews2 = new ImageView[I_NUM_ITEMS];

        // Builds one 15x15 px dot per page; the second setLayoutParams replaces the first, so each
        // dot keeps the LinearLayout params with 10 px side margins.
        for (int i = 0; i < S_NUM_ITEMS; i++) {
            imageView1 = new ImageView(this);
            android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(15, 15);
            imageView1.setLayoutParams(layoutParams);
            imageView1.setPadding(5, 5, 5, 5);
            LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(15, 15);
            margin.setMargins(10, 0, 10, 0);
            imageView1.setLayoutParams(margin);
            imageViews1[i] = imageView1;

            // Page 0 is shown first, so only its dot starts with the highlighted drawable.
            if (i == 0) {
                imageViews1[i].setBackgroundResource(R.drawable.red_icon);
            } else {
                imageViews1[i].setBackgroundResource(R.drawable.red_icon_);
            }

            group1.addView(imageViews1[i]);
        }
        // Same dot row for the install pager, sized by I_NUM_ITEMS.
        for (int i = 0; i < I_NUM_ITEMS; i++) {
            imageView2 = new ImageView(this);
            android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(15, 15);
            imageView2.setLayoutParams(layoutParams);
            imageView2.setPadding(5, 5, 5, 5);
            LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(15, 15);
            margin.setMargins(10, 0, 10, 0);
            imageView2.setLayoutParams(margin);
            imageViews2[i] = imageView2;

            if (i == 0) {
                imageViews2[i].setBackgroundResource(R.drawable.red_icon);
            } else {
                imageViews2[i].setBackgroundResource(R.drawable.red_icon_);
            }

            group2.addView(imageViews2[i]);
        }
    }

    /**
	 * 获取轮播广告并检查版本更新
	 */
	private void initVersion() {
		// An unfinished earlier task is cancelled before a new one starts, and a new instance is
		// made each time because an AsyncTask can be executed only once.
		if (mGetAdvertisementListTask != null && mGetAdvertisementListTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetAdvertisementListTask.cancel(true);
		}
		mGetAdvertisementListTask = new GetAdvertisementListTask();
		mGetAdvertisementListTask.execute();

		if (mCheackAppVersionTask != null && mCheackAppVersionTask.getStatus() != AsyncTask.Status.FINISHED) {
			mCheackAppVersionTask.cancel(true);
		}
		mCheackAppVersionTask = new CheackAppVersionTask();
		mCheackAppVersionTask.execute();
	}

	/**
	 * 轮播广告
	 */
	private void initViewPager(List<GetAdvertisementListInfo> mPageList,boolean check) {

		advPager = (ViewPager) findViewById(R.id.adv_pager);

		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);

		List<View> advPics = new ArrayList<View>();

		// With check true there is one page per ad, its image loaded asynchronously by Picasso
		// from pic_url; otherwise three bundled images are used, and AdvAdapter maps taps on them
		// to guide dialogs 1 to 3.
		if(check){
			for(int i=0;i<mPageList.size();i++){
				ImageView img1 = new ImageView(this);
				Picasso.with(this).load(mPageList.get(i).pic_url).into(img1);
				advPics.add(img1);
			}
		}else{
			ImageView img1 = new ImageView(this);
			img1.setBackgroundResource(R.drawable.advertising_default_1);
			advPics.add(img1);

			ImageView img2 = new ImageView(this);
			img2.setBackgroundResource(R.drawable.advertising_default_2);
			advPics.add(img2);

			ImageView img3 = new ImageView(this);
			img3.setBackgroundResource(R.drawable.advertising_default_3);
			advPics.add(img3);
		}

		// One dot per page, so the dot count equals the page count at which whatOption wraps.
		imageViews = new ImageView[advPics.size()];

		for (int i = 0; i < advPics.size(); i++) {
			imageView = new ImageView(this);
			android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(
					15, 15);
			imageView.setLayoutParams(layoutParams);
			imageView.setPadding(5, 5, 5, 5);
			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(15,
					15);
			margin.setMargins(10, 0, 10, 0);
			imageView.setLayoutParams(margin);
			imageViews[i] = imageView;

			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.red_icon);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.red_icon_);
			}

			group.addView(imageViews[i]);
		}

		// The adapter gets the same list and flag, so page position i matches advPics entry i and,
		// with check true, pageList entry i.
		advPager.setAdapter(new AdvAdapter(advPics,check));
		advPager.setOnPageChangeListener(new GuidePageChangeListener());
		// Returning false leaves each event to the pager so swiping still works; the listener only
		// toggles isContinue.
		advPager.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isContinue = false;
					break;
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
		});
		// The pager may only be changed on the thread that owns it. So this loop sends the index
		// through viewHandler instead of calling setCurrentItem, then advances it. Each call to
		// initViewPager starts another loop like this; it ends once the activity is destroyed.
		new Thread(new Runnable() {
			public void run() {
				while (!isStop) {
					if (isContinue) {
						viewHandler.sendEmptyMessage(what.get());
						whatOption();
					}
				}
			}
		}).start();
	}

	/**
	 * Keeps the auto-scroll index and the carousel dots in step with the page shown, whether it
	 * came from a swipe or from viewHandler.
	 */
	private final class GuidePageChangeListener implements
			ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int arg0) {
			// With 3 pages, a swipe to page 2 during the worker's sleep makes its next post repeat
			// 2, after which what wraps to 0.
			what.getAndSet(arg0);
			// Highlights the selected dot and greys the others; arg0 is a page index and matches a
			// dot index because pages and dots both come from advPics.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0].setBackgroundResource(R.drawable.red_icon);
				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.red_icon_);
				}
			}
		}
	}

	/**
	 * 服务方案滚动条切换时更新指示点
	 */
	private final class ServicePageChangeListener implements
			ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Same dot update as the carousel but without touching what, since these pagers have no
		 * auto-scroll thread.
		 */
		public void onPageSelected(int arg0) {
			for (int i = 0; i < imageViews1.length; i++) {
				imageViews1[arg0].setBackgroundResource(R.drawable.red_icon);
				if (arg0 != i) {
					imageViews1[i].setBackgroundResource(R.drawable.red_icon_);
				}
			}
		}
	}

	private final class InstallPageChangeListener implements
			ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * arg0 indexes imageViews2, which is why I_NUM_ITEMS must match the page count the adapter
		 * reports.
		 */
		public void onPageSelected(int arg0) {
			for (int i = 0; i < imageViews2.length; i++) {
				imageViews2[arg0].setBackgroundResource(R.drawable.red_icon);
				if (arg0 != i) {
					imageViews2[i].setBackgroundResource(R.drawable.red_icon_);
				}
			}
		}
	}

	/**
	 * 服务方案和安装检测
	 */
    private final class   ServiceAdapter extends FragmentStatePagerAdapter {
        /**
         * 1 selects ServiceFragment pages; any other value selects InstallFragment pages.
         */
        private int which;


        public ServiceAdapter(FragmentManager fm,int which) {
            super(fm);
            this.which = which;

        }
        @Override
        public int getCount() {
            // Both pagers report S_NUM_ITEMS pages whatever which holds.
            if(which==1){
            }else{
            }
            return S_NUM_ITEMS;

        }

		@Override
		public Fragment getItem(int position) {
            // A fresh fragment is built per position; FragmentStatePagerAdapter may destroy and
            // recreate it as the user swipes, so nothing is cached here.
            if(which==1){
                return ServiceFragment.newInstance(position);
            }else{
                return InstallFragment.newInstance(position);
            }
        }

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
            //滑动距离太远时，ViewPager回收Item

            System.out.println("position Destory" + position);
            // The superclass removes the fragment and saves its state so it can be recreated
            // later.
            super.destroyItem(container, position, object);
        }
	}

	/**
	 * 广告滚动条Adapter
	 */
	private final class AdvAdapter extends PagerAdapter {
		/**
		 * Pages are views prebuilt by initViewPager; the adapter only adds them to and removes
		 * them from the pager.
		 */
		private List<View> views = null;

		/**
		 * Selects what a tap does: open the ad's link when true, show a bundled guide dialog when
		 * false.
		 */
		private boolean check = false;

		public AdvAdapter(List<View> views,boolean check) {
			this.views = views;
			this.check = check;
		}

		/**
		 * These View-typed overloads are the ones the support PagerAdapter's ViewGroup methods
		 * forward to by default.
		 */
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		public void finishUpdate(View container) {

		}

		public int getCount() {
			return views.size();
		}

		/**
		 * Sets the tap handler each time the page is instantiated, capturing position as index,
		 * then adds the view and returns it as its own key to match isViewFromObject.
		 */
		public Object instantiateItem(View container, final int position) {
			
			View v=views.get(position);  
			final int index=position;  
			v.setOnClickListener(new View.OnClickListener() {  
			    public void onClick(View v) {  
			    	Log.e("xl","xl:arrive here.");
			    	if(check){
			    		// A page whose link is empty or the text "null" does nothing on tap;
			    		// otherwise the link opens in S2_WebViewActivity as the "mainUrl" extra.
			    		if(!pageList.get(index).pic_goal_link.equals("null") && !pageList.get(index).pic_goal_link.equals("")){
				    		Intent intent1 = new Intent(MainNewActivity.this,S2_WebViewActivity.class);
				    		intent1.putExtra("mainUrl", pageList.get(index).pic_goal_link);
							MainNewActivity.this.startActivity(intent1);
							MainNewActivity.this.overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
				    	}
			    	}else{
						// Default pages 0, 1 and 2 open guide dialogs 1, 2 and 3; show_Dialog case
						// 4 is not reached from here.
						switch (index) {
							case 0:

								show_Dialog(MainNewActivity.this, 1);

								break;
							case 1:
								show_Dialog(MainNewActivity.this, 2);
								break;
							case 2:
								show_Dialog(MainNewActivity.this, 3);
								break;

							default:
								break;
						}
			    	}
			        
			    }  
			});  
			
			((ViewPager) container).addView(v);
			return views.get(position);
		}

		/**
		 * An identity check suffices because instantiateItem returns the page view itself as the
		 * key.
		 */
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		/**
		 * Nothing is saved; the pages are rebuilt from pageList or the defaults on each
		 * initViewPager call.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {

		}

	}

	/**
	 * Advances the carousel index with wrap-around, then sleeps 2000 ms, which sets the
	 * auto-scroll interval. With 3 pages, 2 becomes 3, which exceeds 2, so 3 is subtracted to give
	 * 0.
	 */
	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > imageViews.length - 1) {
			what.getAndAdd(-imageViews.length);
		}
		try {
			// Runs on the carousel thread only; an interrupt just ends this pause early.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
	}

	//功能引导
	private void show_Dialog(Context context, int which) {
		// Inflated on each call, so pagerView and pagerViewButton point at the views of the latest
		// dialog.
		View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.dialoglayout_viewpager, null);

		pagerView = (ImageView) textEntryView.findViewById(R.id.viewpager_img);
		pagerViewButton = (ImageButton) textEntryView.findViewById(R.id.viewpager_imgButton);
		// Guides 1 and 2 hide the button and 3 and 4 show it; 4 also makes the image open
		// ShareActivity with the extra shareResult set to 802.
		switch (which) {
		case 1:
			pagerViewButton.setVisibility(View.GONE);
			pagerView.setImageDrawable(getResources().getDrawable(
					R.drawable.viewpaer_no1));
			break;
		case 2:

			pagerViewButton.setVisibility(View.GONE);
			pagerView.setImageDrawable(getResources().getDrawable(
					R.drawable.viewpaer_no2));
			break;
		case 3:
			pagerViewButton.setVisibility(View.VISIBLE);
			pagerView.setImageDrawable(getResources().getDrawable(
					R.drawable.viewpaer_no3));
			break;
			case 4:

				pagerViewButton.setVisibility(View.VISIBLE);
				pagerView.setImageDrawable(getResources().getDrawable(
						R.drawable.share_splash_screen));
				pagerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								MainNewActivity.this,
								ShareActivity.class);
						intent.putExtra("shareResult",802);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				});
				break;

		// Any other value leaves the layout as inflated.
		default:
			break;
		}

		// The dialog is built on the passed context while the layout was inflated from this
		// activity; callers here pass the activity itself.
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
				context);

		builder.setView(textEntryView);
		builder.show();
	}

	public void B_ImageButtond1(View v) {
    }

	public void B_ImageButtond2(View v) {
		Intent intent = new Intent(this,  ShopActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Hides the advertisement badge when enabled, then sends a logged-out user to login tagged
	 * with whatClass, a service provider to MeSActivity and anyone else to MeActivity.
	 */
	public void B_ImageButtond3(View v) {
			if (badgeView.isEnabled()) {
				badgeView.hide();
			}
		if (!mydata.getisLogin()) {
			Intent intent_login = new Intent(this,
					LoginAndRegditActivity.class);
			intent_login.putExtra("whatClass", whatClass);
			startActivity(intent_login);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			if (mydata.getis_service_provider()) {

				Intent intent = new Intent(this, MeSActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				Intent intent = new Intent(this, MeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}	
	}
	
	public void B_ImageButtond4(View v) {
		Intent intent = new Intent(this, More.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * 获取版本信息 比较版本信息，有更新版本提示。
	 */

	private class CheackAppVersionTask extends AsyncTask<String, String, String> {

		final String LogTAG = "CheackAppVersionTask";

		/**
		 * Returns "0" when version data was parsed into the outer fields, the server's Msg when
		 * State is not 0, "1" on a request or parse failure, and null when cancelled during the
		 * request.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				String resultData = "";
				String content;
				try {
					// The request body is {"clientType":1}.
					JSONObject dataKey = new JSONObject();
					dataKey.put("clientType", 1);
					content = String.valueOf(dataKey);
				} catch (Exception e) {
					Log.v(LogTAG, e.toString() + "json写入出错");
					return "1";
				}

				Log.v(LogTAG, "content=" + content);
				// Blocking call on the worker thread; a response of the string "false" is treated
				// as a failed request.
				String responseData = BH.userH("More.svc",
						"CheackAppVersion", content);

				if (this.isCancelled()) {
					resultData = null;
				} else {
					if (responseData.equals("false")) {
						Log.v(LogTAG, "content=" + content
								+ "BaseHttp.userH错responseData="
								+ responseData);
						resultData = "1";
					} else {
						try {
							JSONObject Obj = new JSONObject(responseData);

							if (Obj.getInt("State") == 0) {
								// Obj is itself a JSON string; backslashes are stripped before it
								// is parsed a second time.
								String Obj1 = Obj.getString("Obj").replace("\\", "");
								JSONObject Result = new JSONObject(Obj1);
								// Each '|' in content becomes a line break in the update dialog
								// message.
								updateContent = Result.getString("content").replace("|", "\n");
								is_forced = Result.getBoolean("is_forced");
								nowVersionN = Result.getString("version");
								updateUrl = Result.getString("url");

								resultData = "0";
							} else {
								resultData = Obj.getString("Msg");
							}
						} catch (Exception e) {
							Log.v(LogTAG, e.toString()
									+ " -json解析出错");
							resultData = "1";
						}
					}
				}
				return resultData;

			} catch (NullPointerException e) {
				e.printStackTrace();
				return "1";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Any result but "1" reaches checkVersion, a server Msg included; then the version
			// fields keep their earlier values, and on a first run is_forced is still false, so no
			// dialog appears.
			if (!this.isCancelled()) {
				if(!result.equals("1")){
					checkVersion();
				}
				super.onPostExecute(result);
			}
		}

	}

	/**
	 * 获取的版本信息与现有版本进行比较
	 */
	public void checkVersion() {

		oldVersionN = getVersion();

		// Version names are compared as plain strings, so "1.2" and "1.2.0" count as different.
		if (!oldVersionN.equals(nowVersionN)) {
			// Only a forced update prompts; a differing non-forced version shows nothing.
			// setCancelable(false) stops back or outside taps from dismissing the dialog, leaving
			// only the update button.
			if(is_forced){
				// The URL is stored on the application object; the service intent carries only
				// whichA 0 and app_name.
				mydata.setUpdateUrl(updateUrl);

				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("检查更新")
						.setMessage("发现最新版本，建议立即更新。\n"+updateContent)
						.setPositiveButton("更新", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								mydata.setServerVersion(nowVersionN);
								Intent updateIntent = new Intent(MainNewActivity.this,
										UpdateService.class);
								updateIntent.putExtra("whichA", 0);
								updateIntent.putExtra("app_name", getResources()
										.getString(R.string.app_name));
								startService(updateIntent);

								Toast.makeText(getApplicationContext(),
										"下载正在后台进行……", Toast.LENGTH_SHORT).show();

							}
						}).setCancelable(false);
				alert.create().show();
			}

		}
	}

	/**
	 * 获取版本信息名称
	 */

	public String getVersion() {
		// Reads this package's versionName, or returns the string "false" if the lookup throws.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "false";
		}
	}

	/**
	 * Back is consumed: a press more than 2000 ms after the last toast only shows the toast and
	 * records the time, while a press within 2000 ms ends the process with System.exit(0). Presses
	 * at 10000 and 11500 ms exit; presses at 10000 and 12500 ms show the toast again.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if ((System.currentTimeMillis() - mExitTime) > 2000) {

				Toast.makeText(MainNewActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();

				mExitTime = System.currentTimeMillis();

			} else {

				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				System.exit(0);
			}

			// Returning true keeps the default back handling from finishing the activity.
			return true;

		}

		return super.onKeyDown(keyCode, event);

	}
	
	@Override
	protected void onDestroy() {
		// Ends the carousel loops started by initViewPager.
		isStop = true;
		super.onDestroy();
	}

	@Override

	protected void onPause() {

	      super.onPause();

	      // Paired with StatService.onResume in onResume for Baidu statistics page tracking.
	      StatService.onPause(this);

	      Log.d("MyDebug","onPause");

	}

	

	@Override

	protected void onResume() {
		// Re-read here, not only in onCreate, so location values written to "SP1" while this
		// activity was paused show on return.
		SharedPreferences sp = MainNewActivity.this.getSharedPreferences("SP1",
				Activity.MODE_PRIVATE);

        String t = sp.getString("local_city", "");
        if (!t.equals(null)&&!t.equals("")){
            local_city = t;
            local = local_city;
        }
        t = sp.getString("local_district", "");
        if (!t.equals(null)&&!t.equals("")){
            local_district = t;
            local = local +" "+local_district;
        }
		if(local_district!=null&&!local_district.equalsIgnoreCase("")){
			localTextView.setText(local_district);
		}else{
			localTextView.setText("地区");

		}

		// The login text shows only while logged out.
		if (!mydata.getisLogin()) {
			loginTextView.setVisibility(View.VISIBLE);
		}else{
			loginTextView.setVisibility(View.GONE);
		}
		
		// On first load badge shows a red "o" marker; otherwise it is hidden on every resume.
		if (badge != null) {
			if (mydata.getisFristLoad()) {
				badge.setText("o");
				badge.setTextColor(Color.parseColor("#ff0007"));
				badge.setBackgroundResource(R.drawable.badge_ifaux);
				badge.show();
			} else {
				badge.hide();
			}
		}
		super.onResume();

		StatService.onResume(this);

		Log.d("MyDebug","onResume");

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.MAIN_local:
				// local equals the placeholder only while no city or district was read, which
				// opens Local; otherwise Local_District receives the stored city and district,
				// either of which may be null.
				if(local.equals("定位")){
					Intent intent_local = new Intent(this,
							Local.class);
					startActivity(intent_local);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else{
					Intent intent_local = new Intent(this,
							Local_District.class);
					intent_local.putExtra("local_city",local_city);
					intent_local.putExtra("local_district",local_district);
					startActivity(intent_local);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			case R.id.MAIN_login:
				// Same login route that B_ImageButtond3 takes for logged-out users.
				Intent intent_login = new Intent(this,
						LoginAndRegditActivity.class);
				intent_login.putExtra("whatClass", whatClass);
				startActivity(intent_login);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

		}


	}

	/**
	 * 获取广告图片下载链接
	 */
	private class GetAdvertisementListTask extends AsyncTask<String, String, String> {

		final String LogTAG = "GetAdvertisementListTask";

		/**
		 * Parser for the list response, used on the UI thread in onPostExecute.
		 */
		GetAdvertisementList list = new GetAdvertisementList();

		@Override
		protected String doInBackground(String... params) {
			try {
				String resultData = "";
				String content = "";
				// GET request with an empty body; the raw response is returned unparsed, and
				// parsing waits for onPostExecute.
				String responseData = BH.uHByGet("GetAdvertisementList", "Common", "");

				// A task cancelled during the request returns null, but AsyncTask skips
				// onPostExecute for cancelled tasks, so that null is not read.
				if (this.isCancelled()) {
					resultData = null;
				} else {
					if (responseData.equals("false")) {
						Log.v(LogTAG, "content=" + content
								+ "BaseHttp.userH错responseData="
								+ responseData);
						resultData = "1";
					} else {
						resultData = responseData;
					}
				}
				return resultData;

			} catch (NullPointerException e) {
				e.printStackTrace();
				return "1";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (!this.isCancelled()) {
				if(!result.equals("1")){
					InterfaceResult iResutl = list.getMsg(result);
					// ValidState 200 builds the carousel from the ads, while 9019 and a failed
					// request ("1") build it from the three defaults; any other state builds no
					// carousel and starts no auto-scroll thread.
					if (iResutl.ValidState == 200) {
						pageList = list.getResult(result);//保存下载链接

						// Each entry up to the lucky draw makes a new badge on the third button,
						// and badgeView keeps only the last one. The loop stops at the lucky draw,
						// so its badge is the one kept and setIsLuckDraw is left true.
						for (int i = 0; i < pageList.size(); i++) {
							badgeView = new BadgeView(MainNewActivity.this, B_ImageButtond3);
							badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
							badgeView.setTextColor(Color.WHITE);
							badgeView.setBadgeBackgroundColor(Color.RED);
							badgeView.setTextSize(9f);
							badgeView.setBadgeMargin(0, 0);

							// The show or hide just below overrides toggle, so the ad name alone
							// decides visibility. With no lucky draw every badge ends hidden and
							// the flag false; with an empty list the loop does nothing, leaving
							// the hidden badge from onCreate and the flag unchanged.
							badgeView.toggle();
							badgeView.setText(" ");
							if (pageList.get(i).ad_name.equals("幸运大转盘")) {
								badgeView.show();
								mydata.setIsLuckDraw(true);
								break;
							} else {
								badgeView.hide();
								mydata.setIsLuckDraw(false);
							}
						}

						// pageList was replaced above before this call, so the carousel pages and
						// the tap lookups use the same list.
						initViewPager(pageList,true);
					}else if(iResutl.ValidState == 9019){
						// pageList keeps its previous value here, but with check false neither the
						// pages nor the taps read it.
						initViewPager(pageList,false);
					}
				}else{
					initViewPager(pageList,false);
				}
				super.onPostExecute(result);
			}
		}
		/**
		 * Private, so only this activity creates the task, in initVersion.
		 */
		private GetAdvertisementListTask() {
		}

	}
}
