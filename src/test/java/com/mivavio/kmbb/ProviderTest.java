/*
 * Robolectric tests of the provider's own pages: the home with name, introduction, skills, audit
 * state and services, plus adding, editing and deleting services, editing the introduction and
 * skills, resubmitting refused audit material with photo uploads, notices, the shop rating and the
 * shop photo viewer. home() signs in and reaches the provider home through the main screen's
 * button, so every test starts from the same navigation. Robolectric does not deliver activity
 * results by itself, so back() and answer() hand them over before the test checks the refreshed
 * screen. Checks read the backend store's members, offers and orders, which tests may also change
 * before opening a screen, because screens read the store when they load.
 */
package com.mivavio.kmbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavio.kmbb.activity.MainNewActivity;
import com.mivavio.kmbb.activity.mes.AddSActivity;
import com.mivavio.kmbb.activity.mes.EditSActivity;
import com.mivavio.kmbb.activity.mes.ImportantMsgActivity;
import com.mivavio.kmbb.activity.mes.ImportantMsgDActivity;
import com.mivavio.kmbb.activity.mes.MeS3Activity;
import com.mivavio.kmbb.activity.mes.MeSActivity;
import com.mivavio.kmbb.activity.mes.MeS_ResultOfCheckActivity;
import com.mivavio.kmbb.activity.mes.MeSintroduceActivity;
import com.mivavio.kmbb.activity.mes.MeSskillsActivity;
import com.mivavio.kmbb.activity.mes.ShowPhotoActivity;

import backend.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;

public class ProviderTest extends AppTest {

	/** Signs the provider in and opens its home from the home screen's "me" button. */
	private MeSActivity home(String phone) throws Exception {
		// Each test signs in for itself here, since this class has no shared setup.
		signIn(phone, "123456");
		MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
		settle();
		click(main.findViewById(R.id.B_ImageButtond3));
		// follow() returns the MeSActivity that the button click started.
		return follow(main, MeSActivity.class);
	}

	/** Hands the finished child's result to the activity that started it. */
	private void back(Activity parent, Activity child) {
		// The child must have finished before its result means anything, so this fails fast when a
		// save was refused.
		assertTrue(child.isFinishing());
		ShadowActivity c = shadowOf(child);
		// The child's own starting intent stands in as the request, followed by settle() so the
		// parent's refresh has finished before checks run.
		shadowOf(parent).receiveResult(child.getIntent(), c.getResultCode(), c.getResultIntent());
		settle();
	}

	private static Store.Member member(String id) {
		return backend.store().memberById(id);
	}

	private static List<String> services(MeSActivity home) {
		// All texts of the service rows, so a name, a price or a description can be searched among
		// them.
		return texts(home.findViewById(R.id.MES_service_layout));
	}

	@Test
	public void providerSeesHisHome() throws Exception {
		MeSActivity home = home("13900000002");
		assertEquals("李建国", text(home, R.id.MES_textView_name));
		assertEquals("从事家电维修与安装十年，上门准时，收费透明。", text(home, R.id.MES_textView_introduction));
		assertTrue(text(home, R.id.MES_textView_skill).startsWith("家居保洁、家电维修"));
		assertEquals("资料已审核", text(home, R.id.MES_textView_audit));
		assertTrue(services(home).contains("日常保洁"));
		assertTrue(services(home).contains("35元/小时"));
		// The layout holds one child view for each offer the store keeps for this provider.
		assertEquals(backend.store().offersOfProvider("10000002").size(),
				((LinearLayout) home.findViewById(R.id.MES_service_layout)).getChildCount());
	}

	@Test
	public void providerPublishesAServiceOfHisSkills() throws Exception {
		// This provider starts without a service of the first skill shown in the add grid.
		MeSActivity home = home("13900000003");
		assertFalse(services(home).contains("擦玻璃"));
		click(home.findViewById(R.id.MES_button_add));
		AddSActivity add = follow(home, AddSActivity.class);
		GridView grid = (GridView) add.findViewById(R.id.AS_gridView1);
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("擦玻璃", ((TextView) cell.findViewById(R.id.local_ItemTitle)).getText().toString());

		click(add.findViewById(R.id.AS_button1));
		// Publishing with no cell chosen is refused and the screen stays open.
		assertEquals("请选择要发布的新服务!", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		// Choosing the cell the same way a tap does marks it for publishing.
		grid.performItemClick(cell, 0, 0);
		click(add.findViewById(R.id.AS_button1));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		back(home, add);
		// Home shows the new service only after it receives the add screen's result.
		assertTrue(services(home).contains("擦玻璃"));
	}

	@Test
	public void providerEditsAndDeletesAService() throws Exception {
		MeSActivity home = home("13900000002");
		View row = ((LinearLayout) home.findViewById(R.id.MES_service_layout)).getChildAt(0);
		click(row.findViewById(R.id.MESSI_button_edit));
		EditSActivity edit = follow(home, EditSActivity.class);
		assertEquals("日常保洁", text(edit, R.id.ES_textView1));
		((EditText) edit.findViewById(R.id.ES_editText_1)).setText("自带工具，两小时起。");
		click(edit.findViewById(R.id.ES_button1));
		// After the result, home shows the saved description on the first service row.
		back(home, edit);
		assertTrue(services(home).contains("自带工具，两小时起。"));

		int before = backend.store().offersOfProvider("10000002").size();
		// The row is found again because home rebuilt its service rows after the edit.
		row = ((LinearLayout) home.findViewById(R.id.MES_service_layout)).getChildAt(0);
		click(row.findViewById(R.id.MESSI_button_del));
		// Deleting asks for confirmation first, and only the positive button deletes.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The store loses exactly one offer, and home no longer shows the deleted service.
		assertEquals(before - 1, backend.store().offersOfProvider("10000002").size());
		assertFalse(services(home).contains("日常保洁"));
	}

	@Test
	public void providerEditsHisIntroductionButNotToNothing() throws Exception {
		MeSActivity home = home("13900000003");
		// The placeholder shows while the provider has no introduction, and the editor then opens
		// empty.
		assertEquals("给大家介绍一下您吧", text(home, R.id.MES_textView_introduction));
		click(home.findViewById(R.id.MES_introduction_layout));
		MeSintroduceActivity intro = follow(home, MeSintroduceActivity.class);
		EditText field = (EditText) intro.findViewById(R.id.MESI_editText);
		assertEquals("", field.getText().toString());

		click(intro.findViewById(R.id.MESI_button));
		// An empty introduction is refused and the editor stays open.
		assertEquals("自我介绍不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(intro.isFinishing());

		field.setText("专业保洁八年。");
		click(intro.findViewById(R.id.MESI_button));
		back(home, intro);
		assertEquals("专业保洁八年。", text(home, R.id.MES_textView_introduction));
		// The store keeps the text exactly as typed.
		assertEquals("专业保洁八年。", backend.store().introduction("10000003"));
	}

	@Test
	public void providerChoosesHisSkills() throws Exception {
		// Clearing the skills first makes home show the no-skills placeholder.
		backend.store().setSkill("10000003", "");
		MeSActivity home = home("13900000003");
		assertEquals("您还没添加技能", text(home, R.id.MES_textView_skill));
		click(home.findViewById(R.id.MES_skill_layout));
		MeSskillsActivity skills = follow(home, MeSskillsActivity.class);
		ExpandableListView tree = (ExpandableListView) skills.findViewById(R.id.MESS_EListView1);
		// The skill tree has three groups; child 2 of group 1 is ticked.
		assertEquals(3, tree.getExpandableListAdapter().getGroupCount());
		View child = tree.getExpandableListAdapter().getChildView(1, 2, false, null, tree);
		click(child.findViewById(R.id.skills_child_checkBox));
		click(skills.findViewById(R.id.mess_btn));
		back(home, skills);
		assertEquals("开锁换锁", text(home, R.id.MES_textView_skill));
		// Skills are stored as a string of ids, here "23" after the one ticked skill.
		assertEquals("23", backend.store().skill("10000003"));
	}

	@Test
	public void savingSkillsWhoseListFailedToLoadKeepsThem() throws Exception {
		MeSActivity home = home("13900000002");
		String held = backend.store().skill("10000002");
		click(home.findViewById(R.id.MES_skill_layout));
		// Offline while the skill screen opens, so its list fails to load.
		online(false);
		MeSskillsActivity skills = follow(home, MeSskillsActivity.class);
		assertEquals("网络不给力啊，请再试试。。。", ShadowToast.getTextOfLatestToast());
		online(true);
		click(skills.findViewById(R.id.mess_btn));
		back(home, skills);
		// Saving the screen that never loaded its list must leave the stored skills as they were.
		assertEquals(held, backend.store().skill("10000002"));
	}

	@Test
	public void publishingNeedsSkills() throws Exception {
		// With no skills, the add screen tells the provider to add skills first.
		backend.store().setSkill("10000003", "");
		MeSActivity home = home("13900000003");
		click(home.findViewById(R.id.MES_button_add));
		follow(home, AddSActivity.class);
		assertEquals("您还没添加技能，请回到“关于我”添加。", ShadowToast.getTextOfLatestToast());
	}

	/** Answers the request the activity made last with the result. */
	private void answer(Activity a, int resultCode, Intent data) {
		// Takes the oldest request for a result the activity has not yet answered, so answers must
		// follow the order of the requests.
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(asked, resultCode, data);
		settle();
	}

	/** Opens the audit result of a refused provider from its home. */
	private MeS_ResultOfCheckActivity auditResult() throws Exception {
		Store.Member m = member("10000002");
		// State 2 is the refused audit, shown on home as a label that can be tapped.
		m.audit_state = "2";
		m.idNum = "440101198001011234";
		m.auditSuggest = "身份证照片不清晰";
		MeSActivity home = home("13900000002");
		assertEquals("资料审核未通过，点击查看", text(home, R.id.MES_textView_audit));
		click(home.findViewById(R.id.MES_textView_audit));
		MeS_ResultOfCheckActivity check = follow(home, MeS_ResultOfCheckActivity.class);
		assertEquals("身份证照片不清晰", text(check, R.id.textView2));
		assertEquals("440101198001011234", text(check, R.id.EditText2));
		return check;
	}

	/** Picks a photo for the avatar: the gallery's answer, then the crop's. */
	private void uploadAvatar(MeS_ResultOfCheckActivity check) {
		click(check.findViewById(R.id.imageview1));
		// Confirms the photo chooser with its positive button.
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		click(choose.getButton(DialogInterface.BUTTON_POSITIVE));
		// The first request is the gallery pick, answered with a file URI. The second is the crop,
		// answered with a 150 by 150 bitmap in "data", which the screen then uploads.
		answer(check, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/DCIM/me.jpg"))));
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		answer(check, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	@Test
	public void refusedProviderResubmitsHisMaterialWithAPhoto() throws Exception {
		MeS_ResultOfCheckActivity check = auditResult();
		uploadAvatar(check);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// The store keeps the server path of the uploaded photo.
		String photo = member("10000002").trueHeadIoc;
		// Fetching that path from the backend shows the upload was stored and is served as JPEG.
		HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + photo).openConnection();
		assertEquals(200, get.getResponseCode());
		assertEquals("image/jpeg", get.getContentType());

		((EditText) check.findViewById(R.id.EditText1)).setText("李建华");
		click(check.findViewById(R.id.button1));
		assertEquals("修改资料成功", ShadowToast.getTextOfLatestToast());
		assertEquals("李建华", member("10000002").true_name);
		// Resubmitting sets the audit back to 0, pending, which home shows.
		assertEquals("0", member("10000002").audit_state);
		MeSActivity home = follow(check, MeSActivity.class);
		assertEquals("资料审核中", text(home, R.id.MES_textView_audit));
		assertEquals("李建华", text(home, R.id.MES_textView_name));
	}

	/** The picture kept on the device under the name, as the provider's pages read it. */
	private static File kept(String name) {
		// The path on external storage where the provider's pages keep a picture under that name.
		return new File(Environment.getExternalStorageDirectory() + "/KMBB/images/" + name + ".jpg");
	}

	@Test
	public void uploadIsRefusedOnceTheMaterialPassed() throws Exception {
		MeS_ResultOfCheckActivity check = auditResult();
		// The audit passes after the result screen has opened, so the server refuses the upload.
		member("10000002").audit_state = "1";
		uploadAvatar(check);
		assertEquals("网络不给力啊，请再试试。。。", ShadowToast.getTextOfLatestToast());
		assertNull(member("10000002").trueHeadIoc);
		// A refused upload leaves no photo path in the store and no picture kept on the device.
		assertFalse(kept("ImageHeaderS10000002").exists());

		File id = new File(Environment.getExternalStorageDirectory(), "id.jpg");
		FileOutputStream out = new FileOutputStream(id);
		// A real JPEG file is written because this picker is answered with a file rather than a
		// crop bitmap.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Clears earlier toasts so the assertion below must see a new one.
		ShadowToast.reset();
		click(check.findViewById(R.id.imageview2));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		// This upload needs only the gallery answer; no crop request follows.
		answer(check, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(id)));
		assertEquals("网络不给力啊，请再试试。。。", ShadowToast.getTextOfLatestToast());
		// The id-photo picture must not be kept under its name either.
		assertFalse(kept("ImageHeaderS100000023").exists());
	}

	@Test
	public void aQuickSecondTapOnResubmitLeavesNoDialogUp() throws Exception {
		MeS_ResultOfCheckActivity check = auditResult();
		// the button takes one tap in 2 s, counted across tests: these come well after the others'
		Baseclass.isFastDoubleClickToGetYZM();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		check.findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The second tap comes 300 ms after the first, inside the window, so it is ignored.
		check.findViewById(R.id.button1).performClick();
		settle();
		assertEquals("修改资料成功", ShadowToast.getTextOfLatestToast());
		// No dialog the screen showed, such as a progress dialog, may remain open after the one
		// accepted save.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void pendingAuditHasNoResultToOpen() throws Exception {
		// State 0 is pending: there is no result to show, so tapping the label starts nothing.
		member("10000002").audit_state = "0";
		MeSActivity home = home("13900000002");
		assertEquals("资料审核中", text(home, R.id.MES_textView_audit));
		click(home.findViewById(R.id.MES_textView_audit));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	private ImportantMsgActivity notices(MeSActivity home) throws Exception {
		click(home.findViewById(R.id.MES_important_msg_layout));
		// Each call opens a fresh notice list from home, so read marks show as they are after
		// earlier reads.
		return follow(home, ImportantMsgActivity.class);
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.MES_important_msg_listView1);
	}

	private static int rows(ListView list) {
		// Counts only the notice rows, without the header and footer.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Loads more first with the server down, then with it up; answers the footer's text after the failure. */
	private String loadMoreAfterAFailure(ListView list) {
		online(false);
		// The footer text is kept from the failed try, which must leave it ready to tap again.
		String footer = loadMore(list);
		assertEquals("网络不给力啊，请再试试。。。", ShadowToast.getTextOfLatestToast());
		online(true);
		loadMore(list);
		return footer;
	}

	@Test
	public void providerReadsANotice() throws Exception {
		MeSActivity home = home("13900000002");
		ImportantMsgActivity notices = notices(home);
		ListView list = list(notices);
		// Position 1 is the first notice, after the pull-down header.
		View first = list.getAdapter().getView(1, null, list);
		// An unread notice has a third, blank text as its marker.
		assertEquals("[2026-12-01, 春节期间服务安排,  ]", texts(first).toString());
		list.performItemClick(first, 1, 1);
		settle();
		ImportantMsgDActivity detail = follow(notices, ImportantMsgDActivity.class);
		assertEquals("春节期间服务安排", text(detail, R.id.activity_important_msg_details_title));
		assertEquals("平台运营部", text(detail, R.id.activity_important_msg_details_author));

		list = list(notices(home));
		// After reading, the opened notice loses the marker while the next one keeps it.
		assertEquals("[2026-12-01, 春节期间服务安排]", texts(list.getAdapter().getView(1, null, list)).toString());
		assertEquals("[2026-11-02, 服务商接单规范,  ]", texts(list.getAdapter().getView(2, null, list)).toString());
	}

	@Test
	public void noticesAndRatingsLoadMoreAfterAnEarlyOrAFailedLoad() throws Exception {
		signIn("13900000002", "123456");
		// Adds notices only until the store holds 11, one more than a page.
		for (int i = backend.store().notices().size(); i < 11; i++) {
			Store.Notice n = new Store.Notice();
			n.id = 100 + i;
			n.title = "通知" + i;
			n.begin_time = "2026-10-01T09:00:00";
			backend.store().addNotice(n);
		}
		ImportantMsgActivity notices = Robolectric.buildActivity(ImportantMsgActivity.class).setup().get();
		// Pulls up right after setup, while the first page is still loading, which must not add a
		// page.
		pullUp(list(notices)); // before the first page has come
		assertEquals(10, rows(list(notices)));
		// After an offline failure the footer keeps its load-more text, and the retry brings the
		// eleventh notice.
		assertEquals("查看更多", loadMoreAfterAFailure(list(notices)));
		assertEquals(11, rows(list(notices)));

		for (int i = 0; i < 11; i++) {
			Store.Order o = new Store.Order();
			o.memberId = "10000001";
			o.providerId = "10000002";
			o.status = "2";
			o.payStatus = "1";
			o.evaluated = true;
			o.servicePoint = 5;
			o.commentContents = "好";
			o.commentTime = "2026-12-01 10:00:00";
			backend.store().addOrder(o);
		}
		MeS3Activity rating = Robolectric.buildActivity(MeS3Activity.class).setup().get();
		ListView list = (ListView) rating.findViewById(R.id.MES3_listView1);
		// Loading more before the first page has arrived must not add rows.
		loadMore(list); // before the first page has come
		// The total counts all 11 ratings even though only 10 rows show.
		assertEquals("共11条评价", text(rating, R.id.MES3_TextView04));
		assertEquals(10, rows(list));
		loadMoreAfterAFailure(list);
		assertEquals(11, rows(list));
	}

	@Test
	public void providerSeesHisShopRating() throws Exception {
		// Two rated orders with 5 and 4 points give an average of 4.5 over 2 ratings.
		for (double point : new double[] {5, 4}) {
			Store.Order o = new Store.Order();
			o.memberId = "10000001";
			o.providerId = "10000002";
			o.goodsName = "日常保洁";
			o.status = "2";
			o.payStatus = "1";
			o.evaluated = true;
			o.servicePoint = point;
			o.commentContents = point == 5 ? "很干净" : "准时";
			o.commentTime = "2026-12-01 10:00:00";
			backend.store().addOrder(o);
		}
		MeSActivity home = home("13900000002");
		click(home.findViewById(R.id.MES_textView3));
		MeS3Activity rating = follow(home, MeS3Activity.class);
		assertEquals("共2条评价", text(rating, R.id.MES3_TextView04));
		assertEquals("4.5", text(rating, R.id.MES3_TextView03));
		ListView list = (ListView) rating.findViewById(R.id.MES3_listView1);
		// The rows sit at positions 1 and 2 after the header, and both comments must appear in
		// either order.
		List<String> rows = texts(list.getAdapter().getView(1, null, list));
		rows.addAll(texts(list.getAdapter().getView(2, null, list)));
		assertTrue(rows.toString(), rows.contains("很干净") && rows.contains("准时"));
	}

	@Test
	public void customerViewsAShopPhoto() throws Exception {
		Intent intent = new Intent(app, ShowPhotoActivity.class);
		intent.putExtra("S_id", "10000002");
		// Index 0 is the photo the viewer opens on; the pager must hold exactly one photo of this
		// shop.
		intent.putExtra("getImageNo", 0);
		ShowPhotoActivity photo = Robolectric.buildActivity(ShowPhotoActivity.class, intent).setup().get();
		settle();
		assertEquals(1, ((GalleryViewPager) photo.findViewById(R.id.SP_viewer)).getAdapter().getCount());
	}
}
