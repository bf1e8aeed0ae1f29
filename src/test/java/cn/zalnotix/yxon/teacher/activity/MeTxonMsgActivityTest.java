/*
 * Tests the about screen. open() waits until the version check has seen version 2 before launching
 * main and tapping the about row, so the newer-version marks are already set. The tests check the
 * confirm, download and install chain for the apk, the no-update reply that clears the marks on
 * main, the rows for the guide, the support call and the agreement, and the new-version prompt
 * shown when startup leads to login.
 */
package cn.zalnotix.yxon.teacher.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.zalnotix.yxon.teacher.AppTestBase;
import cn.zalnotix.yxon.teacher.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MeTxonMsgActivityTest extends AppTestBase {
	/**
	 * Kept so the tests can inspect main's version marks after the about screen has changed them.
	 */
	private MainActivity main;

	private MeTxonMsgActivity open() {
		login();
		idleUntil(() -> app().getVerInfo().getVerLatest() == 2);
		main = launch(MainActivity.class, null);
		main.findViewById(R.id.me_txon).performClick();
		return follow(main, MeTxonMsgActivity.class);
	}

	@Test
	public void newerVersionIsMarkedAndItsFileDownloadedAndInstalled() throws Exception {
		final MeTxonMsgActivity a = open();
		assertEquals("幼信1.0", ((TextView) a.findViewById(R.id.me_txon_code)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.imageView_me_txon_tishi).getVisibility());
		// Update asks for confirmation first. Its positive button starts the download, and the
		// install intent appears only when the download has finished.
		a.findViewById(R.id.me_txon_update).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		// The progress dialog ends at 100. The install intent is typed as an apk, and the
		// downloaded file matches the server's teacher-2.apk byte for byte.
		assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(server.file("/file/ver/teacher-2.apk"), Files.readAllBytes(Paths.get(install.getData().getPath())));
	}

	@Test
	public void versionNotNewerSaysSoAndDropsTheMarks() throws Exception {
		MeTxonMsgActivity a = open();
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_newver_prompt).getVisibility());
		// The server now reports version 1. Clearing the last check time makes the tap's check see
		// that lowered version instead of the earlier result of 2.
		server.version().put("ver", 1);
		app().getVerInfo().setLastCheckTime(0);
		a.findViewById(R.id.me_txon_update).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("亲：你使用的已经是最新版本，无需更新！", ShadowToast.getTextOfLatestToast());
		// After the no-update toast, both newer-version marks on main are GONE.
		assertEquals(View.GONE, main.findViewById(R.id.iv_newver_prompt).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.iv_me_new_prompt).getVisibility());
	}

	@Test
	public void rowsReplayTheGuideOpenTheSupportSheetAndTheAgreement() {
		MeTxonMsgActivity a = open();
		a.findViewById(R.id.me_txon_welcome).performClick();
		// Replayed from here, the guide finishes on OK and starts nothing. At startup, by
		// contrast, the same screen leads on to LoginActivity.
		StartActivity guide = follow(a, StartActivity.class);
		guide.findViewById(R.id.start_ok).performClick();
		assertTrue(guide.isFinishing());
		assertEquals(null, shadowOf(guide).getNextStartedActivity());

		a.findViewById(R.id.me_txon_phone).performClick();
		// The support sheet's phone button starts ACTION_CALL with a tel: Uri.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_message_phone).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		a.findViewById(R.id.me_txon_protocol).performClick();
		follow(a, ProtocolActivity.class);
	}

	@Test
	public void loginAtStartUpPromptsForTheNewerVersion() {
		// settle lets the start-up version check finish. The first StartActivity is taken through
		// its guide, so the second launch goes on to LoginActivity, where the newer-version dialog
		// appears with its title.
		settle();
		launch(StartActivity.class, null).findViewById(R.id.start_ok).performClick();
		StartActivity start = launch(StartActivity.class, null);
		follow(start, LoginActivity.class);
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("发现新版本", shadowOf(prompt).getTitle().toString());
	}
}
