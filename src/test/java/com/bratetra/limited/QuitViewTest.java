/*
 * Shows the exit dialog on the launched activity with OK and cancel callbacks that set flags, and
 * checks its texts, its ad and its buttons. An ordinary user gets one ad view filling the ad
 * frame, while IS_WHITE_USER leaves the frame empty and gone.
 */
package com.bratetra.limited;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lisods.supperzzle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuitViewTest {
	private QuitView show(boolean[] flags) throws Exception {
		Start.launch(null, null, null);
		QuitView dialog = new QuitView(PuyoponyoQuest.getInstance());
		dialog.setmOnDialogOk(() -> flags[0] = true);
		dialog.setOnCancelListener(d -> flags[1] = true);
		dialog.show();
		// Joins every thread whose class name starts with QuitView's, i.e. classes nested in it,
		// so the ad is in place before the checks.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith(QuitView.class.getName())) t.join();
		Start.advance(100);
		return dialog;
	}

	@Test
	public void exitDialogShowsAdAndAnswersButtons() throws Exception {
		boolean[] flags = new boolean[2];
		QuitView dialog = show(flags);
		assertEquals("Notice", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals("Are you sure to exit?", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
		FrameLayout frame = dialog.findViewById(R.id.pop_content);
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertEquals(1, frame.getChildCount());
		View ad = frame.getChildAt(0);
		assertTrue(ad.getWidth() > 0);
		assertEquals(frame.getWidth(), ad.getWidth());
		assertEquals(frame.getHeight(), ad.getHeight());
		dialog.findViewById(R.id.dialog_ok).performClick();
		assertTrue(flags[0]);
		// OK runs its callback but leaves the dialog open; only cancel closes it.
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_cancel).performClick();
		Start.advance(100);
		assertTrue(flags[1]);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void whiteUserGetsNoAd() throws Exception {
		MainActivity.IS_WHITE_USER = true;
		try {
			FrameLayout frame = show(new boolean[2]).findViewById(R.id.pop_content);
			assertEquals(0, frame.getChildCount());
			assertEquals(View.GONE, frame.getVisibility());
		} finally {
			// The flag is static and shared across tests, so it is reset even when an assertion
			// fails.
			MainActivity.IS_WHITE_USER = false;
		}
	}
}
