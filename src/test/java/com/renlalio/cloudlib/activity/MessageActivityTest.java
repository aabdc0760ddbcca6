/*
 * Tests the message screen over a MessageDB seeded with three messages. It checks the list order,
 * the clearing of the unread count, and opening a message's detail from the intent the list
 * starts. It also deletes one message and then all of them through confirm dialogs.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.Message;
import com.renlalio.cloudlib.db.MessageDB;
import com.renlalio.cloudlib.view.Header;
import com.renlalio.common.YFConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Received push messages are listed newest first, opened, deleted one by one or all at once. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
	private MessageDB db;

	@Before
	public void setUp() {
		// YFConfig is set up first because the screen reads and resets the remind_xxtz count
		// through it.
		YFConfig.init(RuntimeEnvironment.getApplication());
		db = new MessageDB(RuntimeEnvironment.getApplication());
		// The messages are saved out of time order, with the middle one last. A newest-first list
		// therefore shows the screen's own sorting, not the insertion order.
		db.saveMessage(new Message("周一通知", "周一开会", "2026-12-07 09:00:00"));
		db.saveMessage(new Message("周三通知", "周三培训", "2026-12-09 09:00:00"));
		db.saveMessage(new Message("周二通知", "周二量房", "2026-12-08 09:00:00"));
	}

	@Test
	public void storedMessagesAreListedNewestFirstAndOpened() {
		// A non-zero count is set so its drop to 0 after opening shows that the screen resets it.
		YFConfig.instance().putInt("remind_xxtz", 3);
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.message_list);
		shadowOf(list).populateItems();

		assertEquals(3, list.getAdapter().getCount());
		assertEquals("周三通知", ((TextView) list.getChildAt(0).findViewById(R.id.item_message_title)).getText().toString());
		assertEquals("周一通知", ((TextView) list.getChildAt(2).findViewById(R.id.item_message_title)).getText().toString());
		assertEquals(0, YFConfig.instance().getInt("remind_xxtz", -1));

		// Position 1 is the middle message, and the detail screen is built from the exact intent
		// the list started.
		shadowOf(list).performItemClick(1);
		Intent open = shadowOf(activity).getNextStartedActivity();
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
		assertEquals("周二通知", ((TextView) detail.findViewById(R.id.message_title)).getText().toString());
		assertEquals("2026-12-08 09:00:00", ((TextView) detail.findViewById(R.id.message_time)).getText().toString());
		assertEquals("周二量房", ((TextView) detail.findViewById(R.id.message_content)).getText().toString());
	}

	@Test
	public void oneMessageThenAllAreDeleted() {
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.message_list);
		shadowOf(list).populateItems();

		// The long-click listener is called directly with position 1, and the positive button
		// confirms. Idling lets the list refresh.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		// The database read keeps the newest-first order, so once the middle message is gone the
		// oldest sits at index 1.
		assertEquals(2, db.getMessageList(0, 15).size());
		assertEquals("周一通知", db.getMessageList(0, 15).get(1).getTitle());

		((Header) activity.findViewById(R.id.header)).getRightButton().performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, db.getMessageList(0, 15).size());
		// With nothing left, the list is hidden and the no-data text is shown instead.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_no_data).getVisibility());
	}
}
