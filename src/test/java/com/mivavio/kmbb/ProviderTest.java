package com.mivavio.kmbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivavio.kmbb.activity.MainNewActivity;
import com.mivavio.kmbb.activity.mes.MeSActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class ProviderTest extends AppTest {

	/** Signs the provider in and opens its home from the home screen's "me" button. */
	private MeSActivity home(String phone) throws Exception {
		signIn(phone, "123456");
		MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
		settle();
		click(main.findViewById(R.id.B_ImageButtond3));
		return follow(main, MeSActivity.class);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void providerSeesHisHome() throws Exception {
		MeSActivity home = home("13900000002");
		assertEquals("李建国", text(home, R.id.MES_textView_name));
		assertEquals("从事家电维修与安装十年，上门准时，收费透明。", text(home, R.id.MES_textView_introduction));
		assertTrue(text(home, R.id.MES_textView_skill).startsWith("家居保洁、家电维修"));
		assertEquals("资料已审核", text(home, R.id.MES_textView_audit));
		List<String> services = texts(home.findViewById(R.id.MES_service_layout));
		assertTrue(services.toString(), services.contains("日常保洁"));
		assertTrue(services.contains("35元/小时"));
		assertEquals(backend.store().offersOfProvider("10000002").size(),
				((LinearLayout) home.findViewById(R.id.MES_service_layout)).getChildCount());
	}
}
