/*
 * Runs one screen that handles three account flows: password login, login by SMS code, and
 * registration with an SMS code plus an optional invite code. Three check boxes act as a radio
 * group, and their listeners set the isGetVcode and isInvite flags. onClick reads those flags to
 * choose which AsyncTask to start. Each task builds a JSON body from the form fields, sends it to
 * a Member.svc operation, and on success writes the account into the "SP1" preferences and then
 * calls mydata.init(). The tasks share the progressDialog field, and a content observer registered
 * in onStart and removed in onStop passes incoming SMS data to the code field.
 */
package com.mivavio.kmbb.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.Service.GetOrderService;
import com.mivavio.kmbb.Service.SmsContent;
import com.mivavio.kmbb.Util.TimeCountUtil;
import com.mivavio.kmbb.entity.InterfaceResult;
import com.mivavio.kmbb.services.CheckInviteCode;
import com.baidu.mobstat.StatService;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single screen for login and registration. The mode flags, the shared progress dialog, the task
 * references and the registration address all live as fields, so every inner task reads and writes
 * the same activity state.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class LoginAndRegditActivity extends ActionBarActivity implements
        View.OnClickListener {

    /**
     * Log tag used by mTagsCallback when reporting the outcome of JPush alias and tag
     * registration.
     */
    private final String TAG = LoginAndRegditActivity.class.getSimpleName();
    // UI references.
    private EditText phoneEditText;
    /**
     * Used as the password field in password mode and as the SMS code field in the other two
     * modes. The mode listeners in initView switch its masking, keyboard type and hint, and every
     * task reads its text at run time.
     */
    private EditText vcodeEditText;
    /**
     * Requests an SMS code. It is hidden in password mode, and TimeCountUtil drives it through a
     * 60-second countdown after a code request succeeds.
     */
    private Button vcodeBtn;
    private Button loginBtn;
    /**
     * Display size as "width*height", for example "1080*1920". It is built once in initData and
     * sent with every login and registration request.
     */
    private String phoneScreenSize;
    /**
     * Holds the SIM line number from initData until onClick replaces it with the phone field's
     * text when a code is requested. DynamicLoginTask also refreshes it, and the registration,
     * password-change and success-screen paths send it.
     */
    private String mPhone = "";
    private String vcode = "";
    /**
     * The application object, cast in onCreate. Tasks call init() on it after committing
     * preferences and read its login, order and provider flags before starting GetOrderService.
     */
    private Data mydata;
    private BaseHttp BH = new BaseHttp();
    private Baseclass BC = new Baseclass();
    /**
     * Only one dialog reference is kept. Each new request overwrites it, and whichever task
     * finishes dismisses the dialog the field holds at that moment.
     */
    private ProgressDialog progressDialog;
    // 表示是否获取过手机验证码值
    private boolean isGetVcode = false;
    private TextView telTextView;
    private LinearLayout inviteLayout;
    private CheckBox passwordRaBtn;
    private CheckBox vcodeRaBtn;
    private CheckBox inviteRaBtn;
    private AutoCompleteTextView inviteCode;
    private ImageView checkCode;
    private CheckBox agreeCheckBox;
    // 表示是否验证邀请码
    private boolean isInvite = false;
    // 表示是否选择地址
    private boolean isAddress = false;
    // 表示邀请码是否验证通过
    private boolean inviteCodeFlag = false;
    private int checkFlag1 = 0;
    private int checkFlag2 = 1;
    private int checkFlag3 = 1;
    /**
     * provinceId, cityId, areaId and deliveryAddress come from onActivityResult. They are sent to
     * MemberEditDeliveryAddress only after a successful registration inside DynamicLoginTask, and
     * only when isAddress is true.
     */
    private String provinceId;
    private String cityId;
    private String areaId;
    private String deliveryAddress;
    private TextView addressText;

    /**
     * Receives the result of each JPush setAliasAndTags call made after login. Code 0 is logged as
     * success, 6002 is logged as a timeout at info level, per its own message, and any other code
     * is logged as an error.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
                    break;
            }
        }
    };

    /**
     * setContentView must come first because initView looks up the widgets. initView must run
     * before initData because initData checks passwordRaBtn and writes into phoneEditText.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_regdit);
        // The cast throws ClassCastException unless the process's Application object is a Data
        // instance.
        mydata = (Data) getApplication();
        initView();
        initData();
    }

    /**
     * Shows the service agreement in a custom dialog layout with a single confirm button. The
     * fast-double-click guard stops quick repeated taps from stacking several copies of the
     * dialog.
     */
    public void checkAgreement(View view) {
        if (!Baseclass.isFastDoubleClick()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_custom, null);
            ((TextView) layout.findViewById(R.id.DL_textView1))
                    .setText("乐评客服务协议");
            ((TextView) layout.findViewById(R.id.DL_textView2))
                    .setText(R.string.MO6_textView2_2);
            // The positive button's handler is empty because an AlertDialog button already
            // dismisses the dialog when clicked.
            builder.setView(layout).setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                        }
                    });
            builder.show();
        }
    }


    /**
     * Binds the widgets, routes clicks to onClick, and makes the three check boxes behave as a
     * radio group. The checked box is made unclickable so it cannot be unchecked, and checking
     * another box unchecks the rest. Each listener acts only on isChecked == true, so the
     * setChecked(false) calls they make on the other boxes fire listeners that do nothing.
     */
    public void initView() {
        phoneEditText = (EditText) findViewById(R.id.activity_login_regdit_phone);
        vcodeEditText = (EditText) findViewById(R.id.activity_login_regdit_vcode);
        vcodeBtn = (Button) findViewById(R.id.activity_login_regdit_vcode_btn);
        vcodeBtn.setOnClickListener(this);
        loginBtn = (Button) findViewById(R.id.activity_login_regdit_login);
        loginBtn.setOnClickListener(this);
        telTextView = (TextView) findViewById(R.id.activity_login_regdit_kefu_tel);
        telTextView.setOnClickListener(this);
        inviteLayout = (LinearLayout) findViewById(R.id.activity_login_regdit_invite_code_layout);
        passwordRaBtn = (CheckBox) findViewById(R.id.activity_login_regdit_radioButton1);
        vcodeRaBtn = (CheckBox) findViewById(R.id.activity_login_regdit_radioButton2);
        inviteRaBtn = (CheckBox) findViewById(R.id.activity_login_regdit_radioButton3);
        inviteCode = (AutoCompleteTextView) findViewById(R.id.activity_login_regdit_invite_code);
        checkCode = (ImageView) findViewById(R.id.activity_login_regdit_invite_code_check);
        agreeCheckBox = (CheckBox) findViewById(R.id.activity_login_regdit_check_agreement);
        // Watches the invite code so that a full six-character code is checked against the server
        // automatically.
        inviteCode.addTextChangedListener(new TextWatcher_Enum());
        // The field starts masked like a password, matching the password mode that is selected at
        // the end of this method.
        vcodeEditText
                .setTransformationMethod(PasswordTransformationMethod.getInstance());
        vcodeEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        // Password mode sets both flags to false, so onClick routes the login button to
        // MemberLoginTask. The code button and invite row are hidden, and the field is masked
        // again.
        passwordRaBtn
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            isInvite = false;
                            isGetVcode = false;
                            passwordRaBtn.setClickable(false);
                            vcodeRaBtn.setClickable(true);
                            inviteRaBtn.setClickable(true);
                            vcodeRaBtn.setChecked(false);
                            inviteRaBtn.setChecked(false);
                            vcodeBtn.setVisibility(View.GONE);
                            vcodeEditText
                                    .setTransformationMethod(PasswordTransformationMethod
                                            .getInstance());
                            vcodeEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                            vcodeEditText.setHint("请输入您的密码");
                            inviteLayout.setVisibility(View.GONE);
                            loginBtn.setText("登录");
                        }
                    }
                });

        // SMS-login mode sets isGetVcode to true and isInvite to false, which sends the login
        // button to DynamicLoginTask. The server may turn that request into a registration for an
        // unknown number.
        vcodeRaBtn
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            isInvite = false; // 验证码登录,不需要验证邀请码
                            isGetVcode = true;
                            passwordRaBtn.setClickable(true);
                            vcodeRaBtn.setClickable(false);
                            inviteRaBtn.setClickable(true);
                            passwordRaBtn.setChecked(false);
                            inviteRaBtn.setChecked(false);
                            vcodeBtn.setVisibility(View.VISIBLE);
                            vcodeEditText
                                    .setTransformationMethod(HideReturnsTransformationMethod
                                            .getInstance());
                            // A phone keypad is used for the numeric code, and
                            // HideReturnsTransformationMethod shows the digits instead of dots.
                            vcodeEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                            vcodeEditText.setHint("请输入验证码");
                            // The field is cleared so that a password typed in password mode is
                            // not sent as an SMS code.
                            vcodeEditText.setText("");
                            loginBtn.setText("登录");
                            inviteLayout.setVisibility(View.GONE);
                        }
                    }
                });
        // Registration mode sets both flags to true, which sends the button to RegditTask. The
        // code the user receives becomes the initial password, as the hint says, and the invite
        // row is shown.
        inviteRaBtn
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            isInvite = true; // 注册,需要验证邀请码
                            isGetVcode = true;
                            passwordRaBtn.setClickable(true);
                            vcodeRaBtn.setClickable(true);
                            inviteRaBtn.setClickable(false);
                            vcodeRaBtn.setChecked(false);
                            passwordRaBtn.setChecked(false);
                            vcodeBtn.setVisibility(View.VISIBLE);
                            vcodeEditText
                                    .setTransformationMethod(HideReturnsTransformationMethod
                                            .getInstance());
                            vcodeEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                            vcodeEditText.setHint("验证码为初始密码");
                            vcodeEditText.setText("");
                            loginBtn.setText("注册");
                            inviteLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
        // If the box is not already checked, this fires the listener above and applies password
        // mode as the starting state.
        passwordRaBtn.setChecked(true);

        // Only the text after the full-width colon is colored. indexOf("：") + 1 points at the
        // first character after the colon and the span runs to txt.length(), so only the number
        // turns red. SPAN_EXCLUSIVE_INCLUSIVE extends the color to any text appended at the end.
        String txt = "若未收到验证码请点击拨打：" + "4000-123-456";
        Spannable txtSpan = new SpannableString(txt);
        txtSpan.setSpan(new ForegroundColorSpan(Color.RED),
                txt.indexOf("：") + 1, txt.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        telTextView.setText(txtSpan);
    }

    /**
     * Fills phoneScreenSize and pre-fills the phone field. A number saved in "SP1" by an earlier
     * successful login or registration takes priority over the SIM line number.
     */
    public void initData() {
        phoneScreenSize = new StringBuilder().append(getWindowManager()
                .getDefaultDisplay().getWidth()).append("*")
                .append(getWindowManager().getDefaultDisplay().getHeight())
                .toString();
        // The permission is checked by package name. When it is not granted, mPhone stays "" and
        // only the saved number can pre-fill the field.
        boolean permission = (PackageManager.PERMISSION_GRANTED == getPackageManager()
                .checkPermission("android.permission.READ_PHONE_STATE",
                        "com.mivavio.kmbb"));
        if (permission) {
            TelephonyManager phoneMgr = (TelephonyManager) this
                    .getSystemService(TELEPHONY_SERVICE);
            // getLine1Number can return null or an empty string, and both cases are filtered out
            // before the value is used.
            mPhone = phoneMgr.getLine1Number();
        }
        SharedPreferences mySharedPreferences = getSharedPreferences("SP1",
                Activity.MODE_PRIVATE);
        // "OldPhone" is written by every successful login and registration in this class.
        String t = mySharedPreferences.getString("OldPhone", null);
        passwordRaBtn.setChecked(true);
        if (!TextUtils.isEmpty(t)) {
            phoneEditText.setText(t);
        } else if (mPhone != null && !mPhone.equals("")) {
            String str = mPhone;
            // 只取号码的后11位
            str = str.substring(Math.max(0, str.length() - 11), str.length());
            phoneEditText.setText(str);
        }
    }

    /**
     * Only requestCode 5 with resultCode 4 is handled. The returned extras fill the registration
     * address fields.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (5 == requestCode) {
            if (4 == resultCode) {
                addressText.setText(data.getExtras().getString("adress", ""));
                // Each extra defaults to "", so the equals checks below never see null.
                provinceId = data.getExtras().getString("province", "");
                cityId = data.getExtras().getString("city", "");
                areaId = data.getExtras().getString("zone", "");
                deliveryAddress = data.getExtras().getString("deliveryAddress",
                        "");
                // isAddress becomes true only when all four parts are non-empty. This method never
                // sets it back to false, so a later incomplete result keeps the earlier true
                // value.
                if (!provinceId.equals("") && !cityId.equals("")
                        && !areaId.equals("") && !deliveryAddress.equals("")) {
                    isAddress = true;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * The SMS observer that is currently registered. It is kept in a field so that onStop can
     * unregister the same instance.
     */
    private SmsContent content;

    @Override
    protected void onStart() {
        super.onStart();
        // A new observer is created on each start and given the code field and a main-thread
        // Handler, so SmsContent can write into the field.
        content = new SmsContent(this, new Handler(), vcodeEditText);
        // 注册短信变化监听
        this.getContentResolver().registerContentObserver(
                Uri.parse("content://sms/"), true, content);
    }

    @Override
    protected void onStop() {
        // onStart registers a new observer each time the screen shows again.
        this.getContentResolver().unregisterContentObserver(content);
        super.onStop();
    }

    // 验证邀请码
    private void checkInviteCode() {
        resetcheckT(checkCode);
        progressDialog = new ProgressDialog(LoginAndRegditActivity.this,
                R.style.dialog);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("验证邀请码");
        progressDialog.setCancelable(false);
        progressDialog.show();
        if (mCheckInviteCodeTask != null
                && mCheckInviteCodeTask.getStatus() != AsyncTask.Status.FINISHED) {
            mCheckInviteCodeTask.cancel(true);
        }
        mCheckInviteCodeTask = new CheckInviteCodeTask();
        mCheckInviteCodeTask.execute();
    }

    /**
     * Shows the unverified invite icon. It is used before each check and whenever the code length
     * is not 6.
     */
    private void resetcheckT(ImageView v) {
        v.setImageResource(R.drawable.true2);
    }

    /**
     * Shows the verified invite icon after the server returns ValidState 200.
     */
    private void YcheckT(ImageView v) {
        v.setImageResource(R.drawable.true1);
    }

    /**
     * One reference is kept per task type, so a repeated request can cancel the previous run of
     * the same type before starting a new one.
     */
    private MemberLoginTask mMemberLoginTask;
    private DynamicLoginTask mDynamicLoginTask;
    private GetPhoneVcodeTask mGetPhoneVcodeTask;
    private DynamicChangePasswordTask mDynamicChangePasswordTask;
    private RegditTask mRegditTask;
    private CheckInviteCodeTask mCheckInviteCodeTask;
    /**
     * The account id from the latest successful login or registration. DynamicLoginTask sends it
     * as "id" in the address update.
     */
    private String id;

    /**
     * Baidu statistics expects onPause and onResume to be reported as a pair, so both lifecycle
     * methods forward to StatService.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    /**
     * Handles three buttons: the code request, the main login/register button, and the service
     * phone number. The double-click guard applies to the second and third buttons but not to the
     * code request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_login_regdit_vcode_btn:
                // The number is captured here so GetPhoneVcodeTask sends exactly what was typed.
                // Later, registration sends this same mPhone value.
                mPhone = phoneEditText.getText().toString();
                // The request starts only when the number passes isMobileNum. Otherwise a toast
                // asks for a correct phone number and nothing is sent.
                if (BC.isMobileNum(mPhone)) {
                    progressDialog = new ProgressDialog(
                            LoginAndRegditActivity.this, R.style.dialog);
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage("获取验证码");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    if (mGetPhoneVcodeTask != null
                            && mGetPhoneVcodeTask.getStatus() != AsyncTask.Status.FINISHED) {
                        mGetPhoneVcodeTask.cancel(true);
                    }
                    mGetPhoneVcodeTask = new GetPhoneVcodeTask();
                    mGetPhoneVcodeTask.execute();
                } else {
                    BC.showToast(LoginAndRegditActivity.this, "请输入正确手机号码！");
                }
                break;
            case R.id.activity_login_regdit_login:
                if (!Baseclass.isFastDoubleClick()) {
                    // The agreement box must be checked before any login or registration request
                    // is sent.
                    if (agreeCheckBox.isChecked()) {
                        if (phoneEditText.getText().toString()
                                .equals("")) {
                            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT)
                                    .show();
                        } else if (vcodeEditText.getText().toString()
                                .equals("")) {
                            Toast.makeText(this, "验证码或密码不能为空",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            progressDialog = new ProgressDialog(
                                    LoginAndRegditActivity.this, R.style.dialog);
                            progressDialog
                                    .requestWindowFeature(Window.FEATURE_NO_TITLE);
                            progressDialog.setCanceledOnTouchOutside(false);
                            // The route is chosen from the two flags. isGetVcode true with
                            // isInvite false starts SMS login, both true starts registration, and
                            // anything else, meaning password mode, starts password login.
                            if (isGetVcode && !isInvite) {
                                progressDialog.setMessage("登录中");
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                if (mDynamicLoginTask != null
                                        && mDynamicLoginTask.getStatus() != AsyncTask.Status.FINISHED) {
                                    mDynamicLoginTask.cancel(true);
                                }
                                mDynamicLoginTask = new DynamicLoginTask();
                                mDynamicLoginTask.execute();
                            } else if (isGetVcode && isInvite) {
                                progressDialog.setMessage("注册中");
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                if (mRegditTask != null
                                        && mRegditTask.getStatus() != AsyncTask.Status.FINISHED) {
                                    mRegditTask.cancel(true);
                                }
                                mRegditTask = new RegditTask();
                                mRegditTask.execute();
                            } else {
                                progressDialog.setMessage("登录中");
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                if (mMemberLoginTask != null
                                        && mMemberLoginTask.getStatus() != AsyncTask.Status.FINISHED) {
                                    mMemberLoginTask.cancel(true);
                                }
                                mMemberLoginTask = new MemberLoginTask();
                                mMemberLoginTask.execute();
                            }
                        }
                    } else {
                        Toast.makeText(this, "请阅读并同意乐评客用户协议！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.activity_login_regdit_kefu_tel:
                if (!Baseclass.isFastDoubleClick()) {
                    Intent in2 = new Intent();
                    // The DIAL action opens the dialer with the number pre-filled and does not
                    // place the call. The number comes from R.string.service_tel, not from the
                    // colored text shown on screen.
                    in2.setAction("android.intent.action.DIAL");
                    in2.setData(Uri.parse("tel:"
                            + getResources().getString(R.string.service_tel)));
                    startActivity(in2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 通过手机短信验证码登录
     */
    private class DynamicLoginTask extends AsyncTask<String, String, String> {
        final String LogTAG = "DynamicLoginTask";

        /**
         * Returns the server's Msg string on success, or "-1" for any failure. A State of 0 saves
         * the session. A State of 1 returns the message as it is. A State of 7 validates the code,
         * registers the number with the code as its password, and may also save the delivery
         * address.
         */
        @Override
        protected String doInBackground(String... params) {
            String result = "-1";
            try {
                String content = "";
                try {
                    // mPhone is refreshed here, so the registration branch and onPostExecute use
                    // the number that was actually submitted.
                    mPhone = phoneEditText.getText().toString();
                    vcode = vcodeEditText.getText().toString();
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("phone", mPhone);
                    ClientKey.put("vcode", vcode);
                    ClientKey.put("phoneScreenSize", phoneScreenSize);
                    // Build.VERSION.SDK is a string, so this produces values such as "19_4.4.2".
                    ClientKey.put("version",
                            Build.VERSION.SDK + "_" + Build.VERSION.RELEASE);
                    ClientKey.put("phoneModel", Build.MODEL);
                    content = String.valueOf(ClientKey);
                } catch (Exception e) {
                    Log.v(LogTAG, e.toString() + "json写入出错");
                    return result;
                }
                String responseData = BH.userHS("Member.svc",
                        "DynamicLogin", content);
                Log.v(LogTAG, "responseData="
                        + responseData);
                // A literal "false" response counts as a failed request, and the task reports it
                // as "-1".
                if (responseData.equals("false")) {
                    Log.v(LogTAG, "BaseHttp.userH错"
                            + "responseData=" + responseData);
                    result = "-1";
                } else {
                    try {
                        JSONObject result2 = new JSONObject(responseData);
                        if (result2.getInt("State") == 0) {
                            Log.i("登录成功时返回的结果", "result=" + result2);
                            SharedPreferences mySharedPreferences = getSharedPreferences(
                                    "SP1", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = mySharedPreferences
                                    .edit();
                            // The Guid is stored under both "Guid" and "Oldid" and copied into the
                            // id field.
                            String Guid = result2.getString("Guid").toString();
                            id = Guid;
                            editor.putString("Guid", result2.getString("Guid")
                                    .toString());
                            // Oldid 登陆后值是用户的guid
                            editor.putString("Oldid", result2.getString("Guid")
                                    .toString());
                            editor.putString("OldPhone", phoneEditText.getText()
                                    .toString());
                            // Each successful login resets the header image markers to "0" and
                            // turns the order, sound and vibrate settings back on.
                            editor.putString("ImageHeader", "0");
                            editor.putString("ImageHeaderS", "0");
                            editor.putString("GetOrder", "true");
                            editor.putString("sound", "true");
                            editor.putString("vibrate", "true");

                            try {
                                // "Obj" holds a nested JSON string. The stored copy is the whole
                                // response with "Obj" replaced by just its "user" text.
                                String Obj1 = result2.getString("Obj"); // 此处取出的是model
                                JSONObject result3 = new JSONObject(Obj1);
                                String Obj = result3.getString("user"); // 此处是用户信息

                                result2.put("Obj", Obj);
                                editor.putString("Obj", result2.toString());

                                // Backslashes are removed before parsing because the user object
                                // is escaped JSON text. Any backslash inside a value is removed as
                                // well.
                                JSONObject JObj = new JSONObject(Obj.replace(
                                        "\\", ""));

                                // The comma-separated tags go into a set, so "a,b,a" becomes
                                // {"a","b"}. An empty tags string splits into one empty tag.
                                Set<String> set = new HashSet<String>();
                                String[] tags = result3.getString("tags").split(
                                        ",");
                                Log.v("Jpush", tags.toString());
                                for (int i = 0; i < tags.length; i++) {
                                    set.add(tags[i]);
                                }
                                // The first call clears the alias and tags, and the second sets
                                // the Guid as the alias with the new tags. Both report to
                                // mTagsCallback.
                                JPushInterface.setAliasAndTags(
                                        LoginAndRegditActivity.this, "",
                                        new HashSet<String>(), mTagsCallback);
                                JPushInterface.setAliasAndTags(
                                        LoginAndRegditActivity.this, Guid, set,
                                        mTagsCallback);

                                // If this key or the provider data is missing, the JSONException
                                // is caught below. The preferences already put, including Guid and
                                // phone, are still committed.
                                Boolean is_service_provider = JObj
                                        .getBoolean("is_service_provider");
                                // 如果用户是服务商,则把用户真实姓名保存
                                if (is_service_provider) {
                                    String ProviderObj = result3
                                            .getString("provider"); // 此处是服务商信息

                                    JSONObject ProviderJObj = new JSONObject(
                                            ProviderObj.replace("\\", ""));
                                    editor.putString("true_name",
                                            ProviderJObj.getString("true_name"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // commit() writes synchronously, so the new values are stored before
                            // mydata.init() runs.
                            editor.commit();
                            mydata.init();
                            // onPostExecute treats the exact text "登录成功" as the signal for a
                            // successful login.
                            result = result2.getString("Msg");
                        } else if (result2.getInt("State") == 1) {// 用户不存在
                            return result2.getString("Msg");
                        } else if (result2.getInt("State") == 7) {// 新注册用户
                            // The code is validated with ValidatatorRegisterVcode before
                            // registering. A validation State other than 0 falls through to "-1".
                            String Vcontent = "";
                            try {
                                JSONObject ClientKey = new JSONObject();
                                ClientKey.put("phone", phoneEditText.getText()
                                        .toString());
                                ClientKey.put("mac", "");
                                ClientKey.put("vcode", vcodeEditText.getText()
                                        .toString());

                                Vcontent = String.valueOf(ClientKey);

                            } catch (Exception e) {
                                Log.v("ValidatatorRegisterVcode",
                                        e.toString() + "json写入出错");
                            }
                            String VresponseData = BH
                                    .userHS("Member.svc",
                                            "ValidatatorRegisterVcode",
                                            Vcontent);
                            Log.v("ValidatatorRegisterVcode",
                                    "VresponseData=" + VresponseData);
                            // A plain "false" response cannot be parsed as a JSONObject. The
                            // resulting JSONException is caught below, and the task returns "-1".
                            JSONObject Vresult = new JSONObject(VresponseData);
                            if (Vresult.getInt("State") == 0) {
                                String Rcontent = "";
                                try {
                                    JSONObject ClientKey = new JSONObject();
                                    ClientKey.put("phone", mPhone);
                                    ClientKey.put("nickName", phoneEditText
                                            .getText().toString());
                                    ClientKey.put("email", "");
                                    // The password is the MD5 of the SMS code, which makes the
                                    // received code the account's initial password.
                                    ClientKey.put("pwd",
                                            BaseHttp.stringToMD5(vcodeEditText.getText()
                                                    .toString()));
                                    ClientKey.put("sex", 1);
                                    // The flag is set only by a successful invite check. It is
                                    // cleared when the code is edited to a length other than 6 or
                                    // when the server answers 9016.
                                    if (inviteCodeFlag) {
                                        // 邀请码验证通过才送邀请码参数
                                        ClientKey.put("inviteCode", inviteCode
                                                .getText().toString());
                                    }
                                    ClientKey.put("phoneModel", Build.MODEL);
                                    ClientKey.put("version", Build.VERSION.SDK
                                            + "_" + Build.VERSION.RELEASE);
                                    ClientKey.put("phoneScreenSize",
                                            phoneScreenSize);
                                    // 1是手机号+短信验证注册
                                    ClientKey.put("isDynamicReg", 1);
                                    ClientKey.put("vcode",
                                            vcodeEditText.getText().toString());

                                    Rcontent = String.valueOf(ClientKey);
                                } catch (Exception e) {
                                    Log.v("PersonMemberRegister",
                                            e.toString() + "json写入出错");
                                }
                                String RresponseData = BH.userHS("Member.svc",
                                        "PersonMemberRegister", Rcontent);
                                if ("false".equals(RresponseData)) {
                                    Log.v("PersonMemberRegister",
                                            "BaseHttp.userH错");
                                    return "-1";
                                }
                                JSONObject Rresult = new JSONObject(
                                        RresponseData);
                                // A successful registration saves less than a login does. It
                                // registers no JPush alias or tags and resets no settings, and it
                                // marks a first load both in the preferences and on mydata.
                                if (Rresult.getInt("State") == 0) {
                                    String Obj = Rresult.getString("Obj");
                                    JSONObject JObj = new JSONObject(Obj
                                            .replace("\\", ""));
                                    SharedPreferences mySharedPreferences = getSharedPreferences(
                                            "SP1", Activity.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = mySharedPreferences
                                            .edit();
                                    String Guid = JObj.getString("id");
                                    editor.putString("Guid", Guid);
                                    editor.putString("Oldid", Guid);
                                    editor.putString("OldPhone", phoneEditText
                                            .getText().toString());
                                    // Unlike login, the whole registration response is stored as
                                    // "Obj".
                                    editor.putString("Obj", RresponseData);
                                    editor.putString("isFristLoad", "true");
                                    mydata.setisFristLoad(true);
                                    id = Guid;
                                    id = JObj.getString("id");

                                    editor.commit();
                                    mydata.init();

                                    // The address is sent only when onActivityResult has supplied
                                    // all four parts. A failed address update is only logged and
                                    // does not change the registration result.
                                    if (isAddress) {
                                        try {
                                            JSONObject addressClientKey = new JSONObject();
                                            addressClientKey.put("id", id);
                                            addressClientKey.put("province",
                                                    provinceId);
                                            addressClientKey.put("city", cityId);
                                            addressClientKey.put("zone", areaId);
                                            addressClientKey.put(
                                                    "deliveryAddress",
                                                    deliveryAddress);

                                            String addressContent = String
                                                    .valueOf(addressClientKey);
                                            Log.v("MemberEditDeliveryAddress",
                                                    "addressContent="
                                                            + addressContent);
                                            String addressResponseData = BH
                                                    .userHS("Member.svc",
                                                            "MemberEditDeliveryAddress",
                                                            addressContent);
                                            if (addressResponseData
                                                    .equals("false")) {
                                                Log.v("MemberEditDeliveryAddress",
                                                        "content="
                                                                + addressContent
                                                                + "BaseHttp.userH错"
                                                                + "responseData="
                                                                + addressResponseData);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // onPostExecute opens RegistSucceedActivity only when this
                                    // message is exactly "注册成功。".
                                    return Rresult.getString("Msg");
                                } else if (Rresult.getInt("State") == 1) {
                                    return Rresult.getString("Msg");
                                }
                            }
                            result = "-1";
                        } else {
                            result = "-1";
                        }
                    } catch (Exception e) {
                        Log.v(LogTAG, e.toString() + "json解析出错");
                        result = "-1";
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                result = "-1";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the UI thread. It shows any result other than "-1" as a toast, then acts on
            // the two exact success messages.
            progressDialog.dismiss();
            if (!result.equals("-1")) {
                Toast.makeText(getApplicationContext(), result,
                        Toast.LENGTH_SHORT).show();
                if (result.equals("登录成功")) {
                    // The order service starts only when mydata reports logged in, order fetching
                    // on, and service provider all at once.
                    if (mydata.getisLogin() && mydata.getGetOrder()
                            && mydata.getis_service_provider()) {
                        getApplicationContext().startService(
                                new Intent(getApplicationContext(),
                                        GetOrderService.class));
                    }
                    mydata.setLoginClose(true);
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            LoginAndRegditActivity.this);
                    // Offers to keep the SMS code as the password. "Yes" runs
                    // DynamicChangePasswordTask, which finishes the screen when it completes. "No"
                    // finishes right away, and the timer below finishes the screen after 60000 ms
                    // if neither button is chosen.
                    builder.setTitle("是否将验证码作为登录密码？");
                    builder.setMessage("60秒后将默认选择否")
                            .setPositiveButton("是",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            if (mDynamicChangePasswordTask != null
                                                    && mDynamicChangePasswordTask
                                                    .getStatus() != AsyncTask.Status.FINISHED) {
                                                mDynamicChangePasswordTask
                                                        .cancel(true);
                                            }
                                            mDynamicChangePasswordTask = new DynamicChangePasswordTask();
                                            mDynamicChangePasswordTask
                                                    .execute();
                                            dialog.dismiss();
                                        }
                                    })
                            .setNegativeButton("否",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                            LoginAndRegditActivity.this
                                                    .finish();
                                            overridePendingTransition(
                                                    R.anim.push_right_in,
                                                    R.anim.push_right_out);
                                        }
                                    });
                    builder.setCancelable(false);
                    final AlertDialog dlg = builder.create();
                    dlg.show();

                    // 60秒后取消对话框
                    final Timer t = new Timer();
                    t.schedule(new TimerTask() {
                        public void run() {
                            dlg.dismiss(); // when the task active then close
                            // the dialog
                            t.cancel(); // also stop the timer thread
                            LoginAndRegditActivity.this.finish();
                            overridePendingTransition(R.anim.push_right_in,
                                    R.anim.push_right_out);
                        }
                    }, 60000);
                } else if (result.equals("注册成功。")) {
                    // This is reached when the State 7 path registered a new user. The success
                    // screen receives the phone number and the MD5 of the code used as the
                    // password.
                    Intent i = new Intent(LoginAndRegditActivity.this,
                            RegistSucceedActivity.class);
                    i.putExtra("phone", mPhone);
                    i.putExtra("pwd",
                            BaseHttp.stringToMD5(vcodeEditText.getText().toString()));
                    startActivity(i);
                    finish();
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                }
            } else if (result.equals("-1")) {
                Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 注册,用输入的用户信息注册
     */
    private class RegditTask extends
            AsyncTask<String, String, String> {
        /**
         * Validates the SMS code and then registers. A validation State of 1 or a registration
         * State of 1 returns the server message, and a successful registration returns its Msg.
         * Any other State, or a response that cannot be parsed, such as "false", ends in "-1".
         */
        @Override
        protected String doInBackground(String... params) {
            String Vcontent = "";
            try {
                JSONObject ClientKey = new JSONObject();
                ClientKey.put("phone", phoneEditText
                        .getText().toString());
                ClientKey.put("mac", "");
                ClientKey.put("vcode", vcodeEditText
                        .getText().toString());

                Vcontent = String.valueOf(ClientKey);

            } catch (Exception e) {
                Log.v("ValidatatorRegisterVcode",
                        e.toString() + "json写入出错");
            }
            String VresponseData = BH
                    .userHS("Member.svc",
                            "ValidatatorRegisterVcode",
                            Vcontent);
            Log.v("ValidatatorRegisterVcode",
                    "VresponseData=" + VresponseData);
            try {
                JSONObject Vresult = new JSONObject(VresponseData);
                if (Vresult.getInt("State") == 0) {
                    String Rcontent = "";
                    try {
                        JSONObject ClientKey = new JSONObject();
                        // mPhone holds the number last used to request a code, or the SIM number
                        // from initData. nickName uses the field's current text.
                        ClientKey.put("phone", mPhone);
                        ClientKey.put("nickName", phoneEditText
                                .getText().toString());
                        ClientKey.put("email", "");
                        ClientKey.put("pwd",
                                BaseHttp.stringToMD5(vcodeEditText
                                        .getText()
                                        .toString()));
                        ClientKey.put("sex", 1);
                        if (inviteCodeFlag) {
                            // 邀请码验证通过才送邀请码参数
                            ClientKey
                                    .put("inviteCode",
                                            inviteCode
                                                    .getText()
                                                    .toString());
                        }
                        ClientKey.put("phoneModel", Build.MODEL);
                        ClientKey.put("version",
                                Build.VERSION.SDK
                                        + "_"
                                        + Build.VERSION.RELEASE);
                        ClientKey.put("phoneScreenSize",
                                phoneScreenSize);
                        // 1是手机号+短信验证注册
                        ClientKey.put("isDynamicReg", 1);
                        ClientKey.put("vcode",
                                vcodeEditText.getText()
                                        .toString());

                        Rcontent = String.valueOf(ClientKey);
                    } catch (Exception e) {
                        Log.v(
                                "PersonMemberRegister",
                                e.toString()
                                        + "json写入出错");
                    }
                    String RresponseData = BH
                            .userHS("Member.svc",
                                    "PersonMemberRegister",
                                    Rcontent);
                    if ("false".equals(RresponseData)) {
                        Log.v("PersonMemberRegister",
                                "BaseHttp.userH错");
                        return "-1";
                    }
                    JSONObject Rresult = new JSONObject(
                            RresponseData);
                    // Saves the new account the same way as the registration branch of
                    // DynamicLoginTask, but without sending an address.
                    if (Rresult.getInt("State") == 0) {
                        String Obj = Rresult.getString("Obj");
                        JSONObject JObj = new JSONObject(
                                Obj.replace("\\", ""));
                        SharedPreferences mySharedPreferences = getSharedPreferences(
                                "SP1", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mySharedPreferences
                                .edit();
                        String Guid = JObj.getString("id");
                        editor.putString("Guid", Guid);
                        editor.putString("Oldid", Guid);
                        editor.putString("OldPhone",
                                phoneEditText.getText()
                                        .toString());
                        editor.putString("Obj", RresponseData);
                        editor.putString("isFristLoad",
                                "true");
                        mydata.setisFristLoad(true);
                        id = Guid;
                        id = JObj.getString("id");
                        editor.commit();
                        mydata.init();
                        return Rresult.getString("Msg");
                    } else if (Rresult.getInt("State") == 1) {
                        return Rresult.getString("Msg");
                    }
                } else if (Vresult.getInt("State") == 1) {
                    return Vresult.getString("Msg");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            return "-1";
        }

        /**
         * Success is detected by exact string match. "-1" shows the network message, and any other
         * text, such as a server rejection, is shown as it is.
         */
        @Override
        protected void onPostExecute(final String result) {
            progressDialog.dismiss();
            if (result.equals("注册成功。")) {
                Intent i = new Intent(LoginAndRegditActivity.this,
                        RegistSucceedActivity.class);
                i.putExtra("phone", mPhone);
                i.putExtra("pwd",
                        BaseHttp.stringToMD5(vcodeEditText
                                .getText().toString()));
                startActivity(i);
                finish();
                overridePendingTransition(
                        R.anim.push_right_in,
                        R.anim.push_right_out);
            } else if (result.equals("-1")) {
                Toast.makeText(getApplicationContext(),
                        "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(getApplicationContext(),
                        result,
                        Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * 点击登录,用输入的密码登录
     */
    private class MemberLoginTask extends AsyncTask<String, String, String> {

        /**
         * Uses "1" as its failure value, unlike the "-1" used by the SMS tasks. A server reply's
         * Msg is returned whatever its State, so onPostExecute can show rejection messages too.
         */
        @Override
        protected String doInBackground(String... params) {
            String result = "1";
            try {
                String content = "";
                try {
                    JSONObject ClientKey = new JSONObject();
                    // The phone field is sent as the login name, and only the MD5 of the password
                    // leaves the device.
                    ClientKey.put("loginName", phoneEditText.getText().toString());
                    ClientKey.put("pwd", BaseHttp.stringToMD5(vcodeEditText.getText()
                            .toString()));
                    ClientKey.put("phoneModel", Build.MODEL);
                    ClientKey.put("version",
                            Build.VERSION.SDK + "_" + Build.VERSION.RELEASE);
                    ClientKey.put("phoneScreenSize", phoneScreenSize);
                    content = String.valueOf(ClientKey);
                } catch (Exception e) {
                    Log.v("MemberLoginTask", e.toString() + "json写入出错");
                    return result;
                }
                String responseData = BH.userHS("Member.svc",
                        "MemberLogin", content);
                Log.v("MemberLoginTask", "responseData="
                        + responseData);
                if (responseData.equals("false")) {
                    Log.v("MemberLoginTask", "BaseHttp.userH错"
                            + "responseData=" + responseData);
                    result = "1";
                } else {
                    try {
                        JSONObject result2 = new JSONObject(responseData);
                        if (result2.getInt("State") == 0) {
                            Log.i("登录成功时返回的结果", "result=" + result2);
                            SharedPreferences mySharedPreferences = getSharedPreferences(
                                    "SP1", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = mySharedPreferences
                                    .edit();
                            String Guid = result2.getString("Guid").toString();
                            Log.v("Guid", Guid);
                            editor.putString("Guid", result2.getString("Guid")
                                    .toString());
                            // Oldid 登陆后值是用户的guid
                            editor.putString("Oldid", result2.getString("Guid")
                                    .toString());
                            editor.putString("OldPhone", phoneEditText.getText()
                                    .toString());
                            editor.putString("ImageHeader", "0");
                            editor.putString("ImageHeaderS", "0");
                            editor.putString("GetOrder", "true");
                            editor.putString("sound", "true");
                            editor.putString("vibrate", "true");

                            try {
                                String Obj1 = result2.getString("Obj"); // 此处取出的是model
                                JSONObject result3 = new JSONObject(Obj1);
                                String Obj = result3.getString("user"); // 此处是用户信息

                                result2.put("Obj", Obj);
                                editor.putString("Obj", result2.toString());

                                JSONObject JObj = new JSONObject(Obj.replace(
                                        "\\", ""));

                                Set<String> set = new HashSet<String>();
                                String[] tags = result3.getString("tags").split(
                                        ",");
                                Log.v("Jpush", tags.toString());
                                for (int i = 0; i < tags.length; i++) {
                                    set.add(tags[i]);
                                }
                                JPushInterface.setAliasAndTags(
                                        LoginAndRegditActivity.this, "",
                                        new HashSet<String>(), mTagsCallback);
                                JPushInterface.setAliasAndTags(
                                        LoginAndRegditActivity.this, Guid, set,
                                        mTagsCallback);

                                Boolean is_service_provider = JObj
                                        .getBoolean("is_service_provider");
                                // 如果用户是服务商,则把用户真实姓名保存
                                if (is_service_provider) {
                                    String ProviderObj = result3
                                            .getString("provider"); // 此处是服务商信息

                                    JSONObject ProviderJObj = new JSONObject(
                                            ProviderObj.replace("\\", ""));
                                    editor.putString("true_name",
                                            ProviderJObj.getString("true_name"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            editor.commit();
                            mydata.init();
                        }
                        // This runs for every State value. For example, a State of 2 with Msg
                        // "密码错误" returns that text, and onPostExecute shows it and clears the
                        // password.
                        result = result2.getString("Msg");
                    } catch (Exception e) {
                        Log.v("MemberLoginTask", e.toString() + "json解析出错");
                        result = "1";
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                result = "1";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // A server message equal to "1" would be read as a failure, because the
            // network-failure value shares that text.
            if (!result.equals("1")) {
                Toast.makeText(getApplicationContext(), result,
                        Toast.LENGTH_SHORT).show();
                if (result.equals("登录成功")) {
                    if (mydata.getisLogin() && mydata.getGetOrder()
                            && mydata.getis_service_provider()) {
                        getApplicationContext().startService(
                                new Intent(getApplicationContext(),
                                        GetOrderService.class));
                    }
                    mydata.setLoginClose(true);
                    // Unlike SMS login, password login finishes at once without offering to change
                    // the password.
                    LoginAndRegditActivity.this.finish();
                } else {
                    vcodeEditText.setText("");
                }
            } else {
                Toast.makeText(getApplicationContext(), "登录失败,请重试",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 获取手机验证码
     */
    private class GetPhoneVcodeTask extends
            AsyncTask<String, String, String> {
        final String LogTAG = "GetPhoneVcodeTask";

        /**
         * Returns the server's Msg, "1" on failure, or null when cancelled. onPostExecute checks
         * isCancelled first, so the null result is never compared.
         */
        @Override
        protected String doInBackground(String... params) {
            String result = "1";
            try {
                String content = "";
                try {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("phone", mPhone);

                    content = String.valueOf(ClientKey);
                } catch (Exception e) {
                    Log.v(LogTAG, e.toString() + "json写入出错");
                    return result;
                }
                Log.v(LogTAG, "content=" + content);
                String responseData = BH.userHS("Member.svc",
                        "GetPhoneVcode", content);
                // Cancellation is checked only after the request returns, so a cancelled request
                // still reaches the server.
                if (isCancelled()) {
                    result = null; // 取消此任务,返回null
                } else if (responseData.equals("false")) {
                    Log.v(LogTAG, "content=" + content + "BaseHttp.userH错"
                            + "responseData=" + responseData);
                    result = "1";
                } else {
                    try {
                        JSONObject result2 = new JSONObject(responseData);
                        // State is read but not used. A missing State throws and becomes "1",
                        // while any present State lets Msg through. For example,
                        // {"State":3,"Msg":"x"} shows "x" and starts the countdown.
                        result2.getInt("State");
                        result = result2.getString("Msg");
                    } catch (Exception e) {
                        Log.v(LogTAG, e.toString() + "json解析出错");
                        result = "1";
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                result = "1";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!isCancelled()) {
                progressDialog.dismiss();
                if (!result.equals("1")) {
                    // A 60000 ms countdown with 1000 ms ticks gives 60 ticks on the code button.
                    TimeCountUtil timeCountUtil = new TimeCountUtil(
                            LoginAndRegditActivity.this, 60000, 1000,
                            vcodeBtn, 1); // 验证码倒计时
                    timeCountUtil.start();

                    Toast.makeText(getApplicationContext(), result,
                            Toast.LENGTH_SHORT).show();
                    // Records that a code was requested, although every mode listener already sets
                    // this flag for the modes that show this button.
                    isGetVcode = true;
                } else {
                    Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Sends the invite code through CheckInviteCode and uHByGet to the
     * "CheckInviteCode"/"OtherHelper" pair, then parses the raw reply with getMsg. ValidState 200
     * sets inviteCodeFlag and the verified icon. 9016 clears the code and the flag. Any other
     * ValidState leaves the flag unchanged and only shows the message.
     */
    private class CheckInviteCodeTask extends AsyncTask<String, String, String> {
        final String LogTAG = "CheckInviteCodeTask";
        CheckInviteCode demo = new CheckInviteCode();

        @Override
        protected String doInBackground(String... params) {
            String result = "1";
            try {
                // 要提交的数据
                String content = demo.writeContent(inviteCode.getText()
                        .toString());
                Log.v(LogTAG, "content=" + content);

                result = BH.uHByGet(
                        "CheckInviteCode",
                        "OtherHelper", content);
                // Returns null when cancelled. onPostExecute's isCancelled guard keeps that null
                // from being used.
                if (isCancelled())
                    result = null; // 取消此任务,返回null
                else {
                    if (result.equals("false")) {
                        result = "1";
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                result = "1";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!isCancelled())
            {
                if (!result.equals("1")) {
                    progressDialog.dismiss();
                    InterfaceResult iResutl = demo.getMsg(result);
                    if (iResutl.ValidState == 200) {
                        inviteCodeFlag = true;
                        YcheckT(checkCode);
                    } else if (iResutl.ValidState == 9016) {
                        // Clearing the text fires TextWatcher_Enum with an empty value, and the
                        // watcher ignores empty text, so no new check starts.
                        inviteCode.setText("");
                        inviteCodeFlag = false;
                    }
                    Toast.makeText(getApplicationContext(), iResutl.ResponseMsg,
                            Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Sends the code, the phone number and the code's MD5 to DynamicChangePassword. Any Msg is
     * treated as success: it starts the countdown, shows the message and closes the screen.
     * Failures return "1", and a cancelled run returns null, which onPostExecute skips.
     */
    private class DynamicChangePasswordTask extends
            AsyncTask<String, String, String> {
        final String LogTAG = "DynamicChangePasswordTask";

        @Override
        protected String doInBackground(String... params) {
            String result = "1";
            try {
                String content = "";
                try {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("vcode", vcodeEditText.getText().toString());
                    ClientKey.put("phone", mPhone);
                    ClientKey.put("vcodeMD5", BaseHttp.stringToMD5(vcodeEditText
                            .getText().toString()));
                    content = String.valueOf(ClientKey);
                } catch (Exception e) {
                    Log.v(LogTAG, e.toString() + "json写入出错");
                    return result;
                }
                String responseData = BH.userHS("Member.svc",
                        "DynamicChangePassword", content);
                if (isCancelled()) {
                    result = null; // 取消此任务,返回null
                } else if (responseData.equals("false")) {
                    Log.v(LogTAG, "BaseHttp.userH错"
                            + "responseData=" + responseData);
                    result = "1";
                } else {
                    try {
                        JSONObject result2 = new JSONObject(responseData);
                        result2.getInt("State");
                        result = result2.getString("Msg");
                    } catch (Exception e) {
                        Log.v(LogTAG, e.toString() + "json解析出错");
                        result = "1";
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                result = "1";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!isCancelled()) {
                progressDialog.dismiss();
                if (!result.equals("1")) {
                    TimeCountUtil timeCountUtil = new TimeCountUtil(
                            LoginAndRegditActivity.this, 60000, 1000,
                            vcodeBtn, 1); // 验证码倒计时
                    timeCountUtil.start();
                    Toast.makeText(getApplicationContext(), result,
                            Toast.LENGTH_SHORT).show();
                    isGetVcode = true;
                    LoginAndRegditActivity.this.finish();
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                } else {
                    Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Only afterTextChanged has a body. It starts an invite check each time the code reaches
     * exactly six characters.
     */
    class TextWatcher_Enum implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text is ignored. A length of 6 starts a check, and any other length resets the
            // icon and the flag. Typing "12345" resets, the sixth character starts a check, and a
            // seventh character resets again.
            if (!inviteCode.getText().toString().equals("")) {
                if (inviteCode.getText().toString().length() == 6) {
                    checkInviteCode();
                } else {
                    resetcheckT(checkCode);
                    inviteCodeFlag = false;
                }
            }
        }
    }

}
