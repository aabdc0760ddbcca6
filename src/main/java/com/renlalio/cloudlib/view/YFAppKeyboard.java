/*
 * Builds the keyboard panel once and reuses it: showKeyboard attaches it to the Activity's content
 * frame on first use and afterwards only toggles its visibility. Keys edit the input field
 * directly at the cursor. Cancel, and done with non-blank text, hide the panel before calling
 * back, and the checkbox reports its state through changeExtText. The callback may be null or set
 * at any time, since each use reads the field then.
 */
package com.renlalio.cloudlib.view;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.renlalio.cloudlib.R;

/**
 * Dimension keyboard shown at the bottom of the screen: a size field, a "leader text" switch and
 * the keys of R.xml.yfqwertyui. OK hands the text to DrawCallback.drawText, cancel calls cancel;
 * both hide it. Only one is shown per screen.
 */
public class YFAppKeyboard {

	public interface DrawCallback {
		void drawText(String text);

		void cancel();

		void changeExtText(boolean isExText);
	}

	private Activity activity;
	private View view;
	private EditText input;
	private DrawCallback callback;

	public YFAppKeyboard(Activity activity) {
		this.activity = activity;
		view = LayoutInflater.from(activity).inflate(R.layout.view_yf_keyboard, null);
		input = (EditText) view.findViewById(R.id.yfkeyboard_input);
		// TYPE_NULL keeps the system keyboard from opening for the field; it still shows a cursor
		// for these keys.
		input.setInputType(InputType.TYPE_NULL);
		((CheckBox) view.findViewById(R.id.yfkeyboard_ext)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (callback != null) {
					callback.changeExtText(isChecked);
				}
			}
		});
		KeyboardView keyboardView = (KeyboardView) view.findViewById(R.id.yfkeyboard_view);
		keyboardView.setKeyboard(new Keyboard(activity, R.xml.yfqwertyui));
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
			@Override
			public void onKey(int primaryCode, int[] keyCodes) {
				// getSelectionStart is -1 when the field has no cursor, so edits then happen at
				// the start.
				int start = Math.max(0, input.getSelectionStart());
				if (primaryCode == Keyboard.KEYCODE_DELETE) {
					if (start > 0) {
						// Removes the one character before the cursor; a selected range is not
						// removed as a whole.
						input.getText().delete(start - 1, start);
					}
				} else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
					hideKeyboard();
					if (callback != null) {
						callback.cancel();
					}
				} else if (primaryCode == Keyboard.KEYCODE_DONE) {
					String text = input.getText().toString().trim();
					// Blank input is ignored and the panel stays open.
					if (text.length() > 0) {
						hideKeyboard();
						if (callback != null) {
							callback.drawText(text);
						}
					}
				} else {
					// Any other key code is inserted as the character with that code.
					input.getText().insert(start, Character.toString((char) primaryCode));
				}
			}

			public void onPress(int primaryCode) {
			}

			public void onRelease(int primaryCode) {
			}

			public void onText(CharSequence text) {
			}

			public void swipeLeft() {
			}

			public void swipeRight() {
			}

			public void swipeDown() {
			}

			public void swipeUp() {
			}
		});
	}

	public void setDrawCallback(DrawCallback callback) {
		this.callback = callback;
	}

	public void showKeyboard() {
		// Attaches only once; after that the view keeps its parent, and hideKeyboard only hides
		// it.
		if (view.getParent() == null) {
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			// a keyboard of an earlier instance is replaced
			View old = content.findViewById(R.id.yf_keyboard);
			if (old != null) {
				content.removeView(old);
			}
			// Full width, anchored to the bottom of the content frame, over the Activity's layout.
			content.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		view.setVisibility(View.VISIBLE);
	}

	public void hideKeyboard() {
		view.setVisibility(View.GONE);
	}

	public boolean isVisible() {
		// Both checks are needed because before the first show the view has no parent at all.
		return view.getParent() != null && view.getVisibility() == View.VISIBLE;
	}

	public void setEditNull() {
		input.setText("");
	}

	/** 在光标处插入测量值 */
	public void insertMSize(String size) {
		// Inserts at the cursor, or at the start when there is none, like typed keys.
		input.getText().insert(Math.max(0, input.getSelectionStart()), size);
	}

	/** 用测量值替换输入 */
	public void inputDataToET(String data) {
		input.setText(data);
		// Moves the cursor after the new text so further keys append.
		input.setSelection(data.length());
	}
}
