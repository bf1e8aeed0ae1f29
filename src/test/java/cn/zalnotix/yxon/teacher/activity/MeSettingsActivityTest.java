/*
 * Tests the notification settings screen. Each slip switch is the first child of its container
 * layout. Tapping a switch flips it and sends the new value to the server's teacher settings. A
 * fresh login reads the settings back. A second test shows that MySlipSwitch calls its listener on
 * taps but not on updateSwitchState.
 */
package cn.zalnotix.yxon.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import cn.zalnotix.commons.MySlipSwitch;
import cn.zalnotix.yxon.teacher.AppTestBase;
import cn.zalnotix.yxon.teacher.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class MeSettingsActivityTest extends AppTestBase {

	private static MySlipSwitch switchIn(MeSettingsActivity a, int id) {
		return (MySlipSwitch) ((LinearLayout) a.findViewById(id)).getChildAt(0);
	}

	@Test
	public void switchesShowTheSavedSettingsAndTogglingSavesThem() throws Exception {
		// JSONObject.put returns the same object, so saved is the server's live settings record.
		// PromptVibrate starts as "0" there before login.
		final JSONObject saved = server.teacher(101).getJSONObject("Settings").put("PromptVibrate", "0");
		login();
		MainActivity main = launch(MainActivity.class, null);
		main.findViewById(R.id.me_msg_settings).performClick();
		MeSettingsActivity a = follow(main, MeSettingsActivity.class);

		// The first tap turns voice off and the second turns vibrate on. The test waits until the
		// server holds "0" and "1" respectively.
		switchIn(a, R.id.layout).performClick();
		switchIn(a, R.id.layout_down).performClick();
		idleUntil(() -> "0".equals(saved.getString("PromptVoice")) && "1".equals(saved.getString("PromptVibrate")));

		// Logging in again reloads the settings, so the app's flags show what the server stored.
		login();
		assertFalse(app().getSettings().isPromptVoice);
		assertTrue(app().getSettings().isPromptVibrate);
	}

	@Test
	public void switchReportsEachTapButNotASetState() {
		MySlipSwitch sv = new MySlipSwitch(app());
		final List<Boolean> told = new ArrayList<Boolean>();
		sv.setOnSwitchListener(on -> told.add(on));
		// Setting the state to on reports nothing. The two taps then report off and then on, which
		// gives "[false, true]".
		sv.updateSwitchState(true);
		sv.performClick();
		sv.performClick();
		assertEquals("[false, true]", told.toString());
	}
}
