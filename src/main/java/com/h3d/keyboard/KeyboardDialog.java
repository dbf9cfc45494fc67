/*
 * Shows a bottom-anchored dialog whose text field takes soft-keyboard input for Unity and sends
 * each edit back to a Unity object through UnitySendMessage. initInstance builds the static
 * instance on the UI thread and notifies Unity. ShowKeyboard then stores the session's options in
 * fields, sets up the buttons and the EditText, and opens the dialog. Each edit passes through
 * emojiFilter, then stringFilter in onTextChanged, then the line and width limits in
 * afterTextChanged, before SetText forwards it. The buttons, back key, Done action and keyboard
 * loss close the dialog through ShowInputManager(false), which reports mAbort as OnCloseKeyboard;
 * a dialog cancel reports it in onCancel instead.
 */
package com.h3d.keyboard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class KeyboardDialog extends Dialog implements TextWatcher {

	private EditText editText = null;
	private CheckBox checkBox = null;
	private Button btnOk;
	private Button btnCancel;
	RelativeLayout keyboardLayout;
	ViewGroup.MarginLayoutParams mUiElementLayoutParams;

	/**
	 * Unity method that receives the full current text after every edit, on the object named by
	 * mObjName.
	 */
	private static final String methodName = "SetValueNoSync";
	/**
	 * While this is null or empty, UnitySendMessage drops every message and SetTextFromUnity
	 * ignores its input.
	 */
	private String mObjName;// GameObjectName

	int mKeyboardType;// KeyboardType
	boolean mAutoCorrect;// 自动修正
	String mValue;
	/**
	 * Assigned only by initInstance; each call builds a new dialog and replaces the reference.
	 */
	static KeyboardDialog instance; // KeyboardDialog对象
	boolean mMultiline;// 多行
	boolean mIsPassword;// 是否密码输入
	String mDefaultText;// 默认文字
	/**
	 * Counted in getLength units, where any char at or above 0x80 counts 2; 0 or less turns the
	 * limit off.
	 */
	int mCharacterLimit = 0; // 最多可以输入的字符数量
	/**
	 * Copied from lineLimit; 1 means single line, and 0 or less leaves multiline input without a
	 * line cap.
	 */
	int mMaxLineCount;// 支持最多多少行
	boolean mCanInputSpace = false;
	boolean mShowCheckBox = false;
	boolean mSubmitWhenTouchBlank = false;
	/**
	 * Sent to Unity with OnCloseKeyboard; ShowKeyboard resets it to false, and the buttons or
	 * onCancel set it before closing.
	 */
	boolean mAbort = false;
	/**
	 * Pixel margin applied to one side of uiElementLayout in landscape by
	 * updateKeyboardLayoutParams.
	 */
	int mNotchScreenMargin = 0;// "挖孔"尺寸。

	/**
	 * Builds the views and window settings once; per-session options arrive later through
	 * ShowKeyboard. It reads UnityPlayer.currentActivity, so it must run on the UI thread with
	 * that activity set, as initInstance does.
	 */
	public KeyboardDialog(Context context) {
		super(context);

		getWindow().setGravity(Gravity.BOTTOM);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int displayWidth = UnityPlayer.currentActivity.getWindowManager()
				.getDefaultDisplay().getWidth();
		int displayHeight = UnityPlayer.currentActivity.getWindowManager()
				.getDefaultDisplay().getHeight();
		LayoutInflater inflater = UnityPlayer.currentActivity.getLayoutInflater();
		RelativeLayout dialogView = (RelativeLayout) inflater.inflate(
				R.layout.activity_main, null);

		this.keyboardLayout = dialogView;
		setContentView(dialogView);
		// Kept so updateKeyboardLayoutParams can change the margins in place; the cast needs the
		// parent layout to supply margin params.
		mUiElementLayoutParams = (ViewGroup.MarginLayoutParams) dialogView
				.findViewById(R.id.uiElementLayout).getLayoutParams();

		// If isVivoIMInstalled finds a matching input method, a toast is shown and an invisible
		// TextView the size of the display is added as extra content, so the dialog content spans
		// the screen.
		if (isVivoIM()) {
			Toast.makeText(UnityPlayer.currentActivity, "检测到Vivo输入法",
					Toast.LENGTH_SHORT).show();
			RelativeLayout vivoKeyboardLayout = new RelativeLayout(context);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			vivoKeyboardLayout.setLayoutParams(layoutParams);
			vivoKeyboardLayout.setGravity(Gravity.CENTER);

			TextView vivoFake = new TextView(context);
			vivoFake.setWidth(displayWidth);
			vivoFake.setHeight(displayHeight);
			vivoFake.setVisibility(View.INVISIBLE);
			vivoKeyboardLayout.addView(vivoFake);

			// 将输入框放入全屏大小的透明布局
			addContentView(vivoKeyboardLayout, layoutParams);
		}

		keyboardLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d("Keyboard", "V+" + v.toString());
			}
		});

		// Adjust-resize lets the window shrink above the soft keyboard, and always-visible
		// requests the keyboard whenever the window gains focus.
		getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		// The width is fixed to the display width read at construction; later rotations do not
		// change it.
		lp.width = displayWidth;
		getWindow().setAttributes(lp);

		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		getWindow().setBackgroundDrawable(dw);
		getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
		// Clearing both flags lets the dialog window take focus and receive IME input.
		getWindow().clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		// Both look up views in keyboardLayout, so they must run after setContentView.
		initButton();
		initEditText();

		// This runs after ShowInputManager(false) and after a cancel, which have both told Unity
		// already, so it only logs.
		setOnDismissListener(new Dialog.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.i("Keyboard", "OnDismiss,abort:" + String.valueOf(mAbort));
			}
		});

		setOnCancelListener(new Dialog.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// With mSubmitWhenTouchBlank a cancel counts as a submit (abort false), otherwise
				// as an abort; the dismiss that follows only logs, so this is the only report for
				// a cancel.
				if (mSubmitWhenTouchBlank)
					mAbort = false;
				else
					mAbort = true;
				Log.i("Keyboard", "onCancel,abort:" + String.valueOf(mAbort));
				UnitySendMessage("OnCloseKeyboard", String.valueOf(mAbort));
			}
		});

		// No reference is kept, so the listener stays enabled; both callees return early when
		// nothing has changed, which keeps the frequent sensor callbacks cheap.
		new OrientationEventListener(UnityPlayer.currentActivity,
				SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orientation) {
				ResetWindowGravity();
				updateKeyboardLayoutParams();
			}
		}.enable();

		setListenerToRootView();
	}

	/**
	 * Last rotation acted on; -1 matches no Surface rotation, so the first check always goes
	 * ahead.
	 */
	private int recordRotation = -1;

	/**
	 * Works only while the dialog is showing. The rotation is recorded before the isActive check,
	 * so a rotation seen while the window is inactive is not retried until the rotation changes
	 * again. Example: ROTATION_90 gives BOTTOM|RIGHT.
	 */
	void ResetWindowGravity() {
		if (UnityPlayer.currentActivity.isFinishing() || !isShowing())
			return;
		Display display = UnityPlayer.currentActivity.getWindowManager()
				.getDefaultDisplay();
		int rotation = display.getRotation();
		if (rotation == recordRotation)
			return;
		recordRotation = rotation;
		if (!getWindow().isActive())
			return;
		// Other rotations keep the last gravity.
		if (rotation == Surface.ROTATION_90)
			getWindow().setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		else if (rotation == Surface.ROTATION_270)
			getWindow().setGravity(Gravity.BOTTOM | Gravity.LEFT);

	}

	/**
	 * Example: with a margin of 80 at ROTATION_90 this sets margins (80,0,0,0), and at
	 * ROTATION_270 (0,0,80,0). requestLayout runs only when a margin actually changes.
	 */
	void updateKeyboardLayoutParams() {
		if (mUiElementLayoutParams == null)
			return;
		int leftMargin = 0, rightMargin = 0;
		// The notch margin goes on the left at 90 degrees and on the right at 270. At 0 and 180
		// the margins stay as they are. With no notch margin, both reset to 0.
		if (mNotchScreenMargin != 0) {
			Display display = UnityPlayer.currentActivity.getWindowManager()
					.getDefaultDisplay();
			int rotation = display.getRotation();
			if (rotation == Surface.ROTATION_90)
				leftMargin = mNotchScreenMargin;
			else if (rotation == Surface.ROTATION_270)
				rightMargin = mNotchScreenMargin;
			else
				return;
		}
		if (leftMargin == mUiElementLayoutParams.leftMargin
				&& rightMargin == mUiElementLayoutParams.rightMargin)
			return;
		mUiElementLayoutParams.setMargins(leftMargin, 0, rightMargin, 0);
		keyboardLayout.requestLayout();
	}

	/**
	 * Scans every installed input method, not only the active one, and returns true on the first
	 * ID with the prefix.
	 */
	boolean isVivoIMInstalled() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 这里可以获取当前系统安装的所有的输入法
		for (InputMethodInfo imi : imm.getInputMethodList()) {
			if (imi.getId().startsWith("com.baidu.input_bbk")) {
				return true;
			}
		}
		return false;
	}

	boolean isVivoIM() {
		return isVivoIMInstalled();
	}

	@Override
	public void onBackPressed() {
		ShowInputManager(false);
	}

	/**
	 * After the dialog exists, connectorMethod is called on connectorName with an empty message,
	 * telling Unity the instance is ready for ShowKeyboard.
	 */
	public static void initInstance(final String connectorName,
			final String connectorMethod) {

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				KeyboardDialog.instance = new KeyboardDialog(
						UnityPlayer.currentActivity);
				UnityPlayer.UnitySendMessage(connectorName, connectorMethod, "");
			}
		});
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Two trims run before the sync: an extra line removes one char, then too great a width
		// cuts the tail.
		int lineCount = editText.getLineCount();
		if (mMultiline && mMaxLineCount > 0 && lineCount > mMaxLineCount) {
			String sStr = s.toString();
			String editStr;
			int cursorPos = editText.getSelectionStart();
			// Removes the char before the cursor when the cursor is a caret strictly inside the
			// text; otherwise the last char is removed. Example: "ab" with the caret at 1 becomes
			// "b".
			if (cursorPos == editText.getSelectionEnd()//没有选中内容
					&& cursorPos < sStr.length() && cursorPos >= 1)//光标不在开头，也不在末尾
				editStr = sStr.substring(0, cursorPos - 1)
						+ sStr.substring(cursorPos);
			else
				editStr = sStr.substring(0, s.length() - 1);
			// setText runs the watcher again on the shorter text, so one char is removed per pass
			// until the line count fits; each pass moves the cursor to the end.
			editText.setText(editStr);
			editText.setSelection(editText.length());
		}
		Log.d("Keyboard", "afterTextChanged  " + editText.getText());
		if (mCharacterLimit > 0) {
			String sStr = s.toString();
			int length = getLength(sStr);
			Log.d("Keyboard", length + ",length");
			if (length > mCharacterLimit) {
				Log.d("Keyboard", "Before" + sStr);
				// Example: limit 5 and "abcdef" (width 6) gives index 5 and keeps "abcde"; "中中中"
				// (width 6) gives 2 and keeps "中中" (width 4).
				int limitedLength = limitString(sStr, mCharacterLimit);
				Log.d("Keyboard", limitedLength + ",limitedLength");
				sStr = sStr.substring(0, limitedLength);
				Log.d("Keyboard", "After" + sStr);
				editText.setText(sStr);
				editText.setSelection(editText.length());
			}
		}

		// 将当前文本同步给Unity
		SetText();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Filters the whole text on every change; if anything is removed, the text is rewritten
		// and the cursor moved to the end, which runs the watcher again until nothing changes.
		String oriStr = editText.getText().toString();
		String filteredStr = stringFilter(oriStr);
		if (!oriStr.equals(filteredStr)) {
			editText.setText(filteredStr);
			editText.setSelection(editText.length());
		}
	}

	/**
	 * An empty message is still sent; only a null message, or a missing object or function name,
	 * is dropped.
	 */
	void UnitySendMessage(String functionName, String message)// 参数有效时才发送给Unity
	{
		if (mObjName != null && !mObjName.isEmpty() && functionName != null
				&& !functionName.isEmpty() && message != null) {
			UnityPlayer.UnitySendMessage(mObjName, functionName, message);
		}
	}

	/**
	 * Fields are set on the calling thread, then the views are updated and the dialog shown in a
	 * UI-thread runnable. A lineLimit of 1 means single line; any other value means multiline.
	 */
	public void ShowKeyboard(String objName, String value, int keyboardType,
			boolean autoCorrect, int lineLimit, boolean isPassword,
			String defaultMessageText, int characterLimit,
			boolean canInputSpace, boolean showCheckBox,
			boolean submitWhenTouchBlank, int notchScreenMargin,
			String strOk, String strCancel) {
		Log.d("Keyboard", "ShowKeyboard");
		mAbort = false;
		mObjName = objName;
		mValue = value;
		mKeyboardType = keyboardType;
		mAutoCorrect = autoCorrect;
		mMaxLineCount = lineLimit;
		mMultiline = lineLimit != 1;
		mIsPassword = isPassword;
		mDefaultText = defaultMessageText;
		mCharacterLimit = characterLimit;
		mCanInputSpace = canInputSpace;
		mShowCheckBox = showCheckBox;
		mSubmitWhenTouchBlank = submitWhenTouchBlank;
		mNotchScreenMargin = notchScreenMargin;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// In multiline mode btnOk becomes the cancel button (labelled strCancel; okHandler
				// restores mValue) and btnCancel the submit button labelled strOk; single-line
				// mode shows only btnOk, as submit.
				btnCancel.setVisibility(mMultiline ? View.VISIBLE : View.GONE);
				if (mMultiline) {
					btnOk.setText(strCancel);
					btnCancel.setText(strOk);
				} else {
					btnOk.setText(strOk);
					btnCancel.setText(strOk);
				}
                // If the box was checked, unchecking it fires onCheckChange and sends onCheck
                // false to the newly set mObjName.
                checkBox.setChecked(false);
				checkBox.setVisibility(mShowCheckBox ? View.VISIBLE
						: View.GONE);
				setupEditText();
				Log.i("Keyboard", "show keyboard,abort=" + String.valueOf(mAbort));
				// Runs inside the runnable because show() must be called on the UI thread.
				ShowInputManager(true);
			}
		});
		
		// This can run before the posted runnable, and it does nothing while the dialog is not
		// showing.
		ResetWindowGravity();
	}

	void initButton() {
		btnOk = (Button) keyboardLayout.findViewById(R.id.buttonOK);
		btnCancel = (Button) keyboardLayout.findViewById(R.id.buttonCancel);
		checkBox = (CheckBox) keyboardLayout.findViewById(R.id.checkBox);
		// The handlers are field initialisers, which run before the constructor body, so they are
		// already set here.
		btnOk.setOnClickListener(okHandler);
		btnCancel.setOnClickListener(cancelHandler);
		checkBox.setOnCheckedChangeListener(onCheckChange);
	}

	void initEditText() {
		editText = (EditText) keyboardLayout.findViewById(R.id.editText);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Applies the soft-input mode again each time the field gains focus.
				if (hasFocus) {
					getWindow().setSoftInputMode(
							LayoutParams.SOFT_INPUT_ADJUST_RESIZE
									| LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		editText.addTextChangedListener(this);
		editText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key's release closes once and both of its events are
				// consumed, so onBackPressed does not close again; other keys are passed on.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) ShowInputManager(false);
					return true;
				}
				Log.d("Keyboard", "keyCode:" + keyCode + "KeyEvent:" + event);
				return false;
			}
		});
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				Log.d("Keyboard", "actionID:" + actionId);
				// Done from the IME closes the dialog only when the InputMethodManager reports
				// active, and is consumed either way; other actions go on to default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						ShowInputManager(false);
					}
					return true;
				}
				return false;
			}
		});
		// Replaces any filters set in the layout with emojiFilter alone; the width limit is
		// enforced in afterTextChanged instead.
		editText.setFilters(new InputFilter[] { emojiFilter });
	}

	/**
	 * Rejects the whole inserted chunk by returning "" if any char in it is a surrogate,
	 * other-symbol or enclosing mark; null accepts the chunk unchanged. Example: pasting "hi" plus
	 * an emoji inserts nothing, because the emoji is a surrogate pair.
	 */
	public static InputFilter emojiFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			for (int index = start; index < end; index++) {
				int type = Character.getType(source.charAt(index));
				if (type == Character.SURROGATE
						|| type == Character.OTHER_SYMBOL
						|| type == Character.ENCLOSING_MARK) {
					return "";
				}
			}
			return null;
		}
	};

	void setupEditText() {
		// setText runs the watchers, so the starting value is filtered and trimmed, and also sent
		// to Unity.
		if (mValue == null || mValue.isEmpty()) {
			editText.setText("");
		} else {
			editText.setText(mValue);
		}
		editText.setHint(mDefaultText);
		// Types 0, 1, 2 and 6 and any unknown value get plain text; 3 gets URI, 4 number, 5 phone
		// and 7 email.
		switch (mKeyboardType) {
		case 0:
		case 1:
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case 2:
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case 3:
			// Url
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_URI);
			break;
		case 4:
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case 5:
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case 6:
			// Name phone pad
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case 7:
			// Email Input
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		default:
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		}
		if (mAutoCorrect) {
			editText.setInputType(editText.getInputType()
					| InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
		}
		if (mMultiline) {
			editText.setInputType(editText.getInputType()
					| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		}
		// The password variation is ORed onto whatever class the switch picked.
		if (mIsPassword) {
			editText.setInputType(editText.getInputType()
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
		// Caps the visible height at three lines whatever mMaxLineCount is; further lines scroll.
		editText.setMaxLines(3);
		editText.setSelection(editText.length());
	}

	/**
	 * runOnUiThread runs at once when already on the UI thread, so calls from the text watcher
	 * send synchronously.
	 */
	void SetText() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UnitySendMessage(methodName, editText.getText().toString());
			}
		});
	}

	public void SetTextFromUnity(final String str) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mObjName != null && !mObjName.isEmpty()) {
					// An empty string only restores the hint and keeps the current text; a
					// non-empty one passes through the watchers and is echoed back to Unity.
					if (str == null || str.isEmpty()) {
						editText.setHint(mDefaultText);
					} else {
						editText.setText(str);
						editText.setSelection(editText.length());
					}
				}
			}
		});
	}

	private boolean isKeyboardShown(View rootView) {
		// 100 dp turned into pixels by density; at density 3 the keyboard counts as shown above a
		// 300 px gap.
		final int softKeyboardHeight = 100;

		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);
		DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
		int heightDiff = rootView.getBottom() - r.bottom;
		/* Threshold size: dp to pixels, multiply with display density */
		return heightDiff > softKeyboardHeight * dm.density;
	}

	/**
	 * The show branch must run on the UI thread. The close branch clears showingInput first, so
	 * the layout listener will not close again, then sends OnCloseKeyboard on the caller's thread
	 * and posts the dismiss.
	 */
	public void ShowInputManager(final boolean showManager) {
		Log.d("Keyboard", "ShowInputManager" + showManager);
		if (showManager) {
			updateKeyboardLayoutParams();
			show();
			editText.requestFocus();
		} else {
			showingInput = showManager;
			UnitySendMessage("OnCloseKeyboard", String.valueOf(mAbort));
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			});
		}
	}

	public static boolean isLetter(char c) {
		int k = 0x80;
		// Integer division by 0x80 is 0 exactly for chars 0 to 127, the ASCII range.
		return c / k == 0;
	}

	/**
	 * True for null, blank text, or the word null in any case once surrounding whitespace is
	 * trimmed.
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().equals("")
				|| str.trim().equalsIgnoreCase("null");
	}

	/**
	 * ASCII chars count 1 and all others 2; "a中" gives 3, and a surrogate pair gives 4.
	 */
	public static int getLength(String str) {
		if (str == null)
			return 0;
		char[] chars = str.toCharArray();
		int len = 0;
		for (int i = 0; i < chars.length; i++) {
			len++;
			if (!isLetter(chars[i])) {
				len++;
			}
		}
		return len;
	}

	/**
	 * The loop stops before a char only once the running total already exceeds the limit, and the
	 * result is used as an exclusive end index. An empty string gives 0.
	 */
	public static int limitString(String str, int limitLength) {
		if (str == null)
			return 0;
		char[] chars = str.toCharArray();
		int len = 0;
		int lastIndex = 0;
		for (int i = 0; i < chars.length; i++) {
			if (len > limitLength)
				break;
			len++;
			if (!isLetter(chars[i])) {
				len++;
			}
			lastIndex = i;
		}
		return lastIndex;
	}

	boolean invalidChar(char c) {
		// Newline is rejected only in single-line mode.
		return c == '$' || c == '|' || (!mMultiline && c == '\n') || c == '\r'
				|| c == ';' || c == '\\' || c == '/';
	}

	static boolean InvalidCharSpace(char c) {
		// Matches both the ASCII space and the full-width space U+3000.
		return c == ' ' || c == '　';
	}

	String stringFilter(String str) {
		if (str == null)
			return "";
		char[] chars = str.toCharArray();
		StringBuilder sbRet = new StringBuilder();
		for (int i = 0; i < chars.length; i++) {
			// Password mode keeps only ASCII; for example "ab中;" becomes "ab", because ';' is also
			// invalid.
			if ((!mIsPassword || isLetter(chars[i]))
					&& !(invalidChar(chars[i]))
					&& (mCanInputSpace || (!InvalidCharSpace(chars[i])))) {
				sbRet.append(chars[i]);
			}
		}
		return sbRet.toString();
	}

	boolean isOpened = false;

	/**
	 * Set true by the layout listener once the keyboard gap exceeds 100 px; cleared by
	 * ShowInputManager(false). Closing on keyboard loss needs this to be true first.
	 */
	boolean showingInput = false;

    View.OnClickListener okHandler = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // In multiline mode this is the cancel button: the restored mValue reaches Unity
            // through the watchers before OnCloseKeyboard true.
            if (mMultiline) {
                editText.setText(mValue);
                mAbort = true;
                Log.i("Keyboard", "press multiline cancel button,okHandler is called,abort=" + String.valueOf(mAbort));
            } else {
                mAbort = false;
                Log.i("Keyboard", "press singleline ok button,okHandler is called,abort=" + String.valueOf(mAbort));
            }
            ShowInputManager(false);
        }
    };

    CompoundButton.OnCheckedChangeListener onCheckChange = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // Forwards the new state to Unity as "true" or "false".
            if (isChecked) {
                Log.d("yang", "checked");
                UnitySendMessage("onCheck", "true");
            } else {
                Log.d("yang", "unchecked");
                UnitySendMessage("onCheck", "false");

            }
        }

    };

    View.OnClickListener cancelHandler = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Shown only in multiline mode, where it submits.
            mAbort = false;
            Log.i("Keyboard", "press multiline ok button,cancelHandler is called,abort=" + String.valueOf(mAbort));
            ShowInputManager(false);
        }
    };

    /**
     * Watches the Unity activity's decor view, not the dialog's. The gap is compared in raw
     * pixels. Example: screen 2400 and r.bottom 1500 give 900, so the keyboard counts as shown;
     * back at 2400 the gap is 0 and the dialog closes, reporting the current mAbort. The listener
     * is added once per dialog and never removed.
     */
    public void setListenerToRootView() {
        final View activityRootView = UnityPlayer.currentActivity.getWindow().getDecorView();

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        // 获取当前窗口可视区域大小
                        UnityPlayer.currentActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                        // 获取当前屏幕的大小
                        int screenHeight = UnityPlayer.currentActivity.getWindow().getDecorView().getRootView().getHeight();
                        // 得到键盘高度
                        int heightDifference = screenHeight - r.bottom;
                        Log.d("Keyboard", "Rect=" + r.toString());
                        Log.d("Keyboard", showingInput + ",showingInput");
                        Log.d("Keyboard", screenHeight + ",screenHeight");
                        Log.d("Keyboard", heightDifference + ",heightDiff");
                        if (heightDifference > 100) {
                            showingInput = true;
                        } else {
                            if (showingInput) {
                                ShowInputManager(false);
                            }
                        }
                    }
                });
    }
}
