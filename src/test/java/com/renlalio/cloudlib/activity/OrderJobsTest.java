/*
 * Runs the order screens against a local HTTP backend, started for each test on a free port. setUp
 * fetches a demo token and points the order, comment and attachment URLs at the backend. The
 * helpers open a screen and block in waitFor until its data arrives. Tests then act and wait again
 * for a toast or a changed list, and some reopen a screen to see that the backend kept the change.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.Order;
import com.renlalio.cloudlib.bean.OrderDetail;
import com.renlalio.common.YFConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The order screens against the backend: the list by category (and a pull refreshing it), an order's detail,
 * re-review, supplement confirm, a comment stored and shown, and an attachment opened from the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private backend.Main server;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		Global.globalContext = app;
		YFConfig yf = YFConfig.init(app);
		// Port 0 lets the server pick a free port, read back through port(). Its data goes in a
		// new temporary folder for each test.
		server = backend.Main.start(0, tmp.newFolder("data"));
		String base = "http://127.0.0.1:" + server.port() + "/api/";
		// The demo token comes from the running server, so it is fetched only after start.
		String token = backend.TestClient.demoToken(base);
		yf.put("userName", "10001");
		yf.put("userToken", token);
		yf.put(Key.KEY_URL_ORDER, base + "key_url_order");
		yf.put(Key.KEY_URL_ORDER_COMMENT, base + "key_url_order_comment");
		yf.put(Key.KEY_URL_ATTACHE, base + "key_url_attache");
	}

	@After
	public void tearDown() {
		// Stops the server after every test, whether it passed or failed, so its port is released.
		server.stop();
	}

	/**
	 * Checks the condition up to 200 times, idling the main looper and sleeping 50 ms between
	 * checks, about ten seconds in all. The final idle runs anything posted after the condition
	 * first held, and the assert fails the test on timeout.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	private static ExpandableListView orders() throws InterruptedException {
		OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();
		final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.order_group_listview);
		// The adapter being set marks the background load as done.
		waitFor(() -> list.getExpandableListAdapter() != null);
		assertEquals(View.VISIBLE, list.getVisibility());
		return list;
	}

	private static OrderDetailActivity detail(String code, String status) throws InterruptedException {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("code", code).putExtra("status", status);
		OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, start).setup().get();
		final TextView cname = (TextView) activity.findViewById(R.id.cname);
		// The customer name stays empty until the detail has loaded, so a non-empty name marks the
		// end of the load.
		waitFor(() -> cname.getText().length() > 0);
		return activity;
	}

	private static String text(OrderDetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Presses the header's right button and the ok of the question, and waits for the toast. */
	private static void confirm(OrderDetailActivity activity, final String toast) throws InterruptedException {
		activity.findViewById(R.id.wx_head_more).performClick();
		// The dialog's ok sits on BUTTON_NEGATIVE, which is why that button is pressed. The toast
		// text shows which request finished.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void ordersAreFetchedByCategory() throws Exception {
		ExpandableListAdapter groups = orders().getExpandableListAdapter();
		// The backend's data yields two categories and then the supplement group.
		assertEquals(3, groups.getGroupCount());
		assertEquals("生产中", groups.getGroup(0));
		assertEquals("DD20261201001", ((Order) groups.getChild(0, 0)).getCode());
		assertEquals("审核未通过", groups.getGroup(1));
		assertEquals("补单-生产中", groups.getGroup(2));
	}

	@Test
	public void anOrdersDetailIsShown() throws Exception {
		OrderDetailActivity activity = detail("DD20261201001", "生产中");
		assertEquals("王女士", text(activity, R.id.cname));
		assertEquals("主卧衣柜", text(activity, R.id.cprocuct));
		assertEquals("2026-12-20", text(activity, R.id.cjfdate));
		assertEquals("否", text(activity, R.id.cissupplement));
		// The counts are shown as formatted text, so this order has one comment and two packages
		// on the backend.
		assertEquals("1条留言", text(activity, R.id.ccomment));
		assertEquals("2个包裹", text(activity, R.id.cpackage));
	}

	@Test
	public void reReviewIsAnsweredOkAndAPullShowsTheNewStatus() throws Exception {
		final ExpandableListView list = orders();
		assertEquals("审核未通过", list.getExpandableListAdapter().getGroup(1));
		confirm(detail("DD20261208003", "审核未通过"), "已提交重审");
		// A down at y 10, a move to y 1000 and an up drag the list about 990 pixels down, which
		// triggers the pull that refreshes it.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 1000, 0));
		// After the re-review, the backend reports the order under a new status at the same group
		// index.
		waitFor(() -> "待审核".equals(list.getExpandableListAdapter().getGroup(1)));
		assertEquals("DD20261208003", ((Order) list.getExpandableListAdapter().getChild(1, 0)).getCode());
	}

	@Test
	public void supplementConfirmIsAnsweredOk() throws Exception {
		OrderDetailActivity activity = detail("DD20261205002", "补单-生产中");
		assertEquals("是", text(activity, R.id.cissupplement));
		confirm(activity, "补单已确认");
		// A fresh detail screen reads the order again, so the changed flag is what the backend
		// stored.
		assertEquals("否", text(detail("DD20261205002", "补单-生产中"), R.id.cissupplement));
	}

	@Test
	public void aCommentIsStoredAndShownInTheDetail() throws Exception {
		OrderDetailActivity activity = detail("DD20261201001", "生产中");
		activity.findViewById(R.id.ccomment).performClick();
		Intent start = shadowOf(activity).getNextStartedActivity();
		// The comment screen is built from the intent the detail started, so it posts for the same
		// order.
		OrderCommentActivity comments = Robolectric.buildActivity(OrderCommentActivity.class, start).setup().get();
		((EditText) comments.findViewById(R.id.order_comment_et)).setText("门板颜色请改为胡桃");
		comments.findViewById(R.id.order_comment_btn).performClick();
		waitFor(() -> "留言成功".equals(ShadowToast.getTextOfLatestToast()));

		activity = detail("DD20261201001", "生产中");
		assertEquals("2条留言", text(activity, R.id.ccomment));
		activity.findViewById(R.id.ccomment).performClick();
		// Once reopened, the detail passes the whole OrderDetail as the comments extra. The new
		// comment follows the one already there.
		OrderDetail shown = (OrderDetail) shadowOf(activity).getNextStartedActivity().getSerializableExtra("comments");
		assertEquals("门板颜色请改为胡桃", shown.getComments().get(1).getContent());
	}

	@Test
	public void aTappedAttachmentIsTheFileTheBackendHolds() throws Exception {
		OrderDetailActivity activity = detail("DD20261201001", "生产中");
		activity.findViewById(R.id.cattachment).performClick();
		OrderAttachment attachments = Robolectric.buildActivity(OrderAttachment.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		((ViewGroup) attachments.findViewById(R.id.order_attachments_root)).getChildAt(0).performClick();
		// The viewer is started with the file's URL as its data. The test fetches that URL itself
		// to check the bytes and type the backend serves.
		String url = shadowOf(attachments).getNextStartedActivity().getDataString();
		HttpURLConnection file = (HttpURLConnection) new URL(url).openConnection();
		assertEquals("image/svg+xml", file.getContentType());
		// The expected bytes are read from the attachment folder, relative to the working
		// directory.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/attachments/DD20261201001/wardrobe.svg")), file.getInputStream().readAllBytes());
		// Swapping the file id for one the order lacks gives 404.
		assertEquals(404, ((HttpURLConnection) new URL(url.replace("fid=1", "fid=9")).openConnection()).getResponseCode());
	}
}
