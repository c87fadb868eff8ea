/*
 * Shows the booking-success screen for a new order. onCreate copies the order details from intent
 * extras into fields. initView then looks up the views and registers this activity as the click
 * listener for three of them, and initData writes the fields into the views. initView must run
 * first because initData writes to the views it finds. onClick sends each of the three views to
 * its own target: the service details page, the service phone number, or the order list in
 * MeActivity. The back key is blocked, as on the older confirmation screen.
 */
package com.mivavio.kmbb.activity.service.mys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.activity.me.MeActivity;
import com.squareup.picasso.Picasso;

/**
 * 预约成功
 */
public class S_O_OKNewActivity extends ActionBarActivity implements View.OnClickListener {
    private TextView titleTextView,detailsTextView,workCateTextView, serviceNameTextView,priceTextView,numberTextView;
    private TextView orderNoTextView,appointmentTimeTextView,contactTextView,phoneTextView,cityAndAreaTextView,addressTextView,remarkTextView,totalTextView,callTextView,checkTextView;
    private ImageView serviceImageView;
    /**
     * The default of 1 matches the getIntExtra fallback in onCreate.
     */
    private int mNumber = 1;
    /**
     * The "" defaults are replaced in onCreate by getStringExtra, which returns null for any extra
     * the intent lacks.
     */
    private String contact = "",O_orderNo,O_trueName,O_provider,O_address,workCate_name = "",serviceName = "",price = "",internalId,pic_url,appointmentTime,phoneN,cityName,areaName,address,remark,total;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_o_ok_n);
        setTitle("预约成功");

        Intent i = getIntent();
        O_orderNo = i.getStringExtra("O_orderNo");
        O_trueName = i.getStringExtra("O_trueName");
        O_provider = i.getStringExtra("O_provider");
        O_address = i.getStringExtra("O_address");
        workCate_name = i.getStringExtra("workCate_name");
        serviceName = i.getStringExtra("serviceName");
        price = i.getStringExtra("price");
        // When "mNumber" is missing, the quantity shown is 1.
        mNumber = i.getIntExtra("mNumber", 1);
        appointmentTime = i.getStringExtra("appointmentTime");
        phoneN = i.getStringExtra("phoneN");
        cityName = i.getStringExtra("cityName");
        areaName = i.getStringExtra("areaName");
        address = i.getStringExtra("address");
        remark = i.getStringExtra("remark");
        total = i.getStringExtra("total");
        internalId = i.getStringExtra("internalId");
        contact = i.getStringExtra("contact");
        pic_url = i.getStringExtra("pic_url");

        initView();
        initData();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.s_o_ok, menu);
        return true;
    }


    private void initView() {
        titleTextView = (TextView) findViewById(R.id.SOOK_title);
        workCateTextView = (TextView) findViewById(R.id.SO_workCate_name);
        serviceNameTextView = (TextView) findViewById(R.id.SO_service_name);
        priceTextView = (TextView) findViewById(R.id.SO_price);
        numberTextView = (TextView) findViewById(R.id.SOOK_number);
        detailsTextView = (TextView) findViewById(R.id.SO_check_details);
        // Only the details, call and check views get this listener, and these are exactly the ids
        // that onClick handles.
        detailsTextView.setOnClickListener(this);

        orderNoTextView = (TextView) findViewById(R.id.SOOK_order_number);
        appointmentTimeTextView = (TextView) findViewById(R.id.SOOK_appointment_time);
        contactTextView = (TextView) findViewById(R.id.SOOK_contact);
        phoneTextView = (TextView) findViewById(R.id.SOOK_contact_phone);
        cityAndAreaTextView = (TextView) findViewById(R.id.SOOK_city_and_area);
        addressTextView = (TextView) findViewById(R.id.SOOK_address);
        remarkTextView = (TextView) findViewById(R.id.SOOK_remark);
        totalTextView = (TextView) findViewById(R.id.SOOK_total);
        callTextView = (TextView) findViewById(R.id.SOOK_call);
        callTextView.setOnClickListener(this);
        checkTextView = (TextView) findViewById(R.id.SOOK_check);
        checkTextView.setOnClickListener(this);
        serviceImageView = (ImageView)findViewById(R.id.SO_imageView);
    }

    private void initData() {

        // With contact "X", the title reads "尊敬的X (先生/女士)：".
        titleTextView.setText("尊敬的" + contact +" (先生/女士)：");
        workCateTextView.setText(workCate_name);
        serviceNameTextView.setText(serviceName);
        priceTextView.setText(price);
        // The int is joined into the text, so a quantity of 2 shows as "数量：2".
        numberTextView.setText("数量："+mNumber);


        orderNoTextView.setText(O_orderNo);
        appointmentTimeTextView.setText(appointmentTime);
        contactTextView.setText(contact);
        phoneTextView.setText(phoneN);
        // A tab separates the city from the area on one line.
        cityAndAreaTextView.setText(cityName + "\t" + areaName);
        addressTextView.setText(address);
        remarkTextView.setText(remark);
        // Picasso loads the picture in the background and sets it into the view when the load
        // completes.
        Picasso.with(this).load(pic_url).into(serviceImageView);
        // 总价显示 (the order form passes its total text without any suffix)
        if(total != null && !total.equalsIgnoreCase("")){
            // This runs only when total is non-null and non-empty; otherwise the view keeps the
            // text from the layout.
            totalTextView.setText(total);
        }


    }

    @Override
    public void onClick(View v) {
        // The double-click guard returns before any branch, so one tap cannot start two activities
        // or two dialers.
        if(Baseclass.isFastDoubleClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.SO_check_details:
                Intent intent = new Intent(getApplicationContext(),
                        S2_WebViewActivity.class);
                intent.putExtra("internalId", internalId);
                // The details page opens on top of this screen without finishing it, so going back
                // from there lands here.
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.SOOK_call:
                Intent in2 = new Intent();
                in2.setAction("android.intent.action.DIAL");
                // This dials the app's service line from the service_tel resource, not the
                // provider's number held in O_provider.
                in2.setData(Uri.parse("tel:" + getResources().getString(R.string.service_tel)));
                startActivity(in2);
                break;
            case R.id.SOOK_check:
                Intent in3 = new Intent(S_O_OKNewActivity.this, MeActivity.class);
                in3.putExtra("fragmentFlag", 1);
                startActivity(in3);
                // finish comes right after startActivity so that the success screen leaves the
                // back stack, and MeActivity cannot return to it.
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            default:
                break;
        }


    }

    // 不能返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super means the default back handling never starts, so
        // the user stays on this screen until they choose the check action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
