/*
 * Lists the comments of an order passed in as an OrderDetail through the "comments" extra, and
 * lets the user post a new one. initViews must run before initData, because initData needs
 * layoutInflater and order_comments_root. A post first passes check, then sends the user's
 * credentials, the order code and the text. On an "ok" reply the comment is added both to
 * orderDetail and to the on-screen list. Leaving by the header's left button or by back returns
 * orderDetail as the "od" result, with any new comments in it.
 */
package com.renlalio.cloudlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.Comment;
import com.renlalio.cloudlib.bean.OrderDetail;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.cloudlib.view.Header;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.async.StringMessageHandler;

import java.util.List;

public class OrderCommentActivity extends BaseActivity {

	/**
	 * Tag passed to l() in the post callbacks.
	 */
	private String TAG = OrderCommentActivity.class.getSimpleName();

	private LinearLayout order_comments_root;

	private EditText order_comment_et;

	private Button order_comment_btn;

	/**
	 * Received from the intent, grown by successful posts and sent back as the result.
	 */
	private OrderDetail orderDetail;

	private LayoutInflater layoutInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_comment);
		initViews();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		orderDetail = (OrderDetail) intent.getSerializableExtra("comments");
		// getComments is used without a null check; each comment becomes one inflated row, in list
		// order.
		List<Comment> comments = orderDetail.getComments();

		for (Comment comment : comments) {
			LinearLayout item_comment_linear_content = (LinearLayout) layoutInflater.inflate(R.layout.item_comment_content, null);
			final TextView item_order_comment_source = (TextView) item_comment_linear_content.findViewById(R.id.item_order_comment_source);
			TextView item_order_comment_posttime = (TextView) item_comment_linear_content.findViewById(R.id.item_order_comment_posttime);
			final TextView item_order_comment_content = (TextView) item_comment_linear_content.findViewById(R.id.item_order_comment_content);

			item_order_comment_source.setText(comment.getName());
			item_order_comment_posttime.setText(comment.getPosttime());
			item_order_comment_content.setText(comment.getContent());

			order_comments_root.addView(item_comment_linear_content);
			// A long press copies the comment's text into the input, adding it to what is already
			// there. If the text contains the OrderCommentActivity_0 string, the copy starts one
			// character after where that string begins. For example, a match at index 5 copies
			// from index 6 on. The cursor is then moved to the end.
			item_comment_linear_content.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (item_order_comment_content.getText() != null) {
						String replyToken = getString(R.string.OrderCommentActivity_0);
						int index = item_order_comment_content.getText().toString().indexOf(replyToken);
						if (index > -1) {
							String extractedContent = item_order_comment_content.getText().toString().substring(index + 1);
							order_comment_et.setText(order_comment_et.getText() + extractedContent);
						} else {
							order_comment_et.setText(order_comment_et.getText() + item_order_comment_content.getText().toString());
						}
						if (order_comment_et != null && order_comment_et.getText() != null) {
							order_comment_et.setSelection(order_comment_et.getText().toString().length());
						}
					}
					// Returning true consumes the long press.
					return true;
				}
			});
		}
	}

	private void initViews() {
		order_comment_et = (EditText) findViewById(R.id.order_comment_et);
		order_comment_btn = (Button) findViewById(R.id.order_comment_btn);
		order_comments_root = (LinearLayout) findViewById(R.id.order_comments_root);

		layoutInflater = LayoutInflater.from(this);

		order_comment_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check()) {
					doPostComment();
				}
			}
		});
		Header header = (Header) findViewById(R.id.header);
		header.setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Always returns RESULT_OK, whether or not anything was posted.
				intent.putExtra("od", orderDetail);
				setResult(RESULT_OK, intent);
				OrderCommentActivity.this.finish();
			}
		});
	}

	/**
	 * 验证输入，如果验证失败则返回false
	 * 
	 * @return
	 */
	private boolean check() {
		String comment = order_comment_et.getText().toString();
		// Whitespace-only input is rejected as well; the field shows an error and takes focus.
		if (comment == null || comment.trim().length() <= 0) {
			order_comment_et.setError(getString(R.string.OrderCommentActivity_6));
			order_comment_et.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * 提交留言
	 */
	protected void doPostComment() {
		// Final so the success callback can show the same text in the new row.
		final String postContent = order_comment_et.getText().toString();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.setENCODING("GBK");
		YFConfig config = YFConfig.instance();
		String username = config.get("userName", "");
		String password = config.get("userToken", "");
		params.put("n", username);
		params.put("p", password);
		// "o" carries the order code and "c" the comment text.
		params.put("o", orderDetail.getCode());
		params.put("c", postContent);
		params.put("fn", "bbs2");
		params.put("from", "yd");

		client.post(config.getString(Key.KEY_URL_ORDER_COMMENT, ""), params, new StringMessageHandler() {

			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// The dialog is dismissed here and again in onFinish.
				dismissWatingDialog();
				if (error != null) {
					l(TAG, getString(R.string.OrderCommentActivity_4) + error.getLocalizedMessage());
				}
				if (content != null) {
					l(TAG, getString(R.string.OrderCommentActivity_5) + content);
				}
			}

			public void onStart() {
				super.onStart();
				showWatingDialog();
			}

			public void onFinish() {
				super.onFinish();
				dismissWatingDialog();
			}

			public void onSuccess(String content) {
				super.onSuccess(content);
				l(TAG, getString(R.string.OrderCommentActivity_1) + content);
				// Only an exact "ok" body counts as success. Any other reply is only logged, and
				// the input keeps its text.
				if ("ok".equals(content)) {
					t(getString(R.string.OrderCommentActivity_2));

					LinearLayout item_comment_linear_content = (LinearLayout) layoutInflater.inflate(R.layout.item_comment_content, null);
					final TextView item_order_comment_source = (TextView) item_comment_linear_content.findViewById(R.id.item_order_comment_source);
					TextView item_order_comment_posttime = (TextView) item_comment_linear_content.findViewById(R.id.item_order_comment_posttime);
					final TextView item_order_comment_content = (TextView) item_comment_linear_content.findViewById(R.id.item_order_comment_content);

					Comment comment = new Comment();
					// The new row uses the name from OrderCommentActivity_3 and the local time
					// from Util, not values from the server.
					comment.setName(getString(R.string.OrderCommentActivity_3));
					comment.setContent(postContent);
					comment.setPosttime(Util.getCurrentTime());

					// Added to orderDetail so that it goes back to the caller in the result.
					orderDetail.getComments().add(comment);

					item_order_comment_source.setText(comment.getName());
					item_order_comment_posttime.setText(comment.getPosttime());
					item_order_comment_content.setText(comment.getContent());

					order_comments_root.addView(item_comment_linear_content);
					order_comment_et.setText("");
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Same result as the header's left button. super is not called; finish is called directly
		// after setting the result.
		Intent intent = new Intent();
		intent.putExtra("od", orderDetail);
		setResult(RESULT_OK, intent);
		this.finish();
	}
}
