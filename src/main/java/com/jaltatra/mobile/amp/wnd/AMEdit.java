/*
 * Wraps an EditText for the engine's single-line and multi-line edit controls, keeping its own
 * style state and turning it into Android properties. Each style setter stores a value and reruns
 * the apply methods it affects, so applyInputType, applyGravity, applyBackground and applyFilters
 * rebuild from the fields rather than from what the view held before. Init must follow
 * construction: it records the base padding that UpdateSpinView adds spin button widths to and
 * installs the focus hook. Key and touch events go to the engine's listeners first, and focus
 * changes reach the set listener only while mCanCheckFocus holds.
 */
package com.jaltatra.mobile.amp.wnd;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;

import com.jaltatra.mobile.amp.runtime.ContainerView;

import java.util.ArrayList;

/**
 * 编辑控件（单行、多行、EditMask），放在AMEditContainer中。
 */
public class AMEdit extends EditText {
	/** 微调按钮的位置 */
	public enum EonButtonPos {
		NONE,
		LEFT,
		RIGHT
	};

	public enum EonTextAlign {
		TEXTLEFT,
		TEXTCENTER,
		TEXTRIGHT
	};

	public enum EonTextVerticalAlign {
		TEXTTOP,
		TEXTVCENTER,
		TEXTBOTTOM
	};

	/** 输入字符的大小写 */
	public enum EonEditInputType {
		NORMAL,
		UPPERCASE,
		LOWERCASE
	};

	public enum EonShowType {
		NORMAL,
		PASSWORD
	};

	/** 按键事件：返回true表示已处理 */
	public interface OnKeyEventListener {
		boolean onKeyEvent(AMEdit edit, KeyEvent event);
	}

	/** 触摸（鼠标）事件：返回true表示已处理 */
	public interface OnMouseEventListener {
		boolean onMouseEvent(AMEdit edit, MotionEvent event);
	}

	/**
	 * setKeyboardType的键盘类型（0 默认，1 ASCII，2 数字和标点，3 URL，4 数字，5 电话，
	 * 6 姓名和电话，7 Email，8 带小数点的数字，9 短消息，10 搜索）对应的InputType。
	 */
	private static final int[] KEYBOARD_INPUT_TYPES = {
		InputType.TYPE_CLASS_TEXT,
		InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
		InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED,
		InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
		InputType.TYPE_CLASS_NUMBER,
		InputType.TYPE_CLASS_PHONE,
		InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
		InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
		InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
		InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE,
		InputType.TYPE_CLASS_TEXT
	};

	public boolean m_IsCache = false;
	public boolean m_IsUsed = false;
	public AMWindow.EonCtrlType m_eEditCtrlType = null;
	public EonTextAlign m_eTextAlign = EonTextAlign.TEXTLEFT;
	public EonTextVerticalAlign m_vTextVerticalAlign = EonTextVerticalAlign.TEXTTOP;

	private WindowActionProvider mProvider;
	private AMEditContainer mParentView = null;
	private OnKeyEventListener mKeyEventListener = null;
	private OnMouseEventListener mMouseEventListener = null;
	private View.OnFocusChangeListener mFocusListener = null;

	/**
	 * Views laid over the edit inside its container, kept without duplicates; UpdateSpinView
	 * brings them to the front in list order, so the one added last ends on top.
	 */
	private ArrayList<View> mSpinViews = new ArrayList<View>();
	private View mSpinButton = null;
	private EonButtonPos mSpinPos = EonButtonPos.NONE;
	/**
	 * Padding taken in Init before any spin button exists; UpdateSpinView always starts from
	 * these, so calling it again does not add a button's width twice.
	 */
	private int mBasePaddingLeft, mBasePaddingRight;

	private boolean mCanCheckFocus = true;
	/**
	 * Holds one earlier value only: a second setCanCheckFocus before revertCanCheckStatus
	 * overwrites it, and the revert then goes back just one step.
	 */
	private boolean mCanCheckFocusSaved = true;
	private boolean mHadFocus = false;

	/**
	 * InputType chosen by the keyboard setters; applyInputType lays password, multi-line,
	 * upper-case and read-only over it without changing this field.
	 */
	private int mInputType = InputType.TYPE_CLASS_TEXT;
	private EonEditInputType mCharType = EonEditInputType.NORMAL;
	private EonShowType mShowType = EonShowType.NORMAL;
	private boolean mReadOnly = false;
	/**
	 * 0 or less adds no length filter.
	 */
	private int mMaxLength = 0;

	private String mFontName = null;
	private int mFontStyle = Typeface.NORMAL;

	/**
	 * One drawable reused by every applyBackground call and changed in place.
	 */
	private GradientDrawable mBgDrawable = new GradientDrawable();
	private int mBgColor = Color.WHITE;
	private int mBorderColor = Color.BLACK;
	private int mBorderWeight = 0;
	private int mCornerRadius = 0;
	private boolean mShowBorder = false;

	public AMEdit(Context context, WindowActionProvider provider) {
		super(context);
		mProvider = provider;
	}

	/**
	 * Must run before the edit is used: without it the base padding stays 0, and focus changes
	 * never reach the listener given to setOnFocusChangeListener, since only the wrapper below is
	 * registered with the view.
	 */
	public void Init(WindowActionProvider provider) {
		mProvider = provider;
		mBasePaddingLeft = getPaddingLeft();
		mBasePaddingRight = getPaddingRight();
		// 焦点监听只在允许检查焦点时转给设置的监听者
		super.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Checked when the change arrives, so changes between beginChangeViewLevel and
				// endChangeViewLevel are dropped, not delayed.
				if (mCanCheckFocus && mFocusListener != null)
					mFocusListener.onFocusChange(v, hasFocus);
			}
		});
		applyInputType();
		applyGravity();
		applyBackground();
	}

	/**
	 * Drops the references to the container, spin views, listeners and provider; the style fields
	 * and the focus hook from Init stay.
	 */
	public void Release() {
		mSpinViews.clear();
		mSpinButton = null;
		mParentView = null;
		mKeyEventListener = null;
		mMouseEventListener = null;
		mFocusListener = null;
		mProvider = null;
	}

	/**
	 * 放入容器控件。类型还没设置时按放置方式决定：包在ScrollView中的是多行编辑。
	 */
	public void setParentView(AMEditContainer parent) {
		mParentView = parent;
		// getParent is the Android parent, not the container passed in, so this must run after the
		// edit has been added to its ScrollView or other view; with no parent yet it becomes
		// single-line. A type already set is kept.
		if (m_eEditCtrlType == null)
			setCtrlType(getParent() instanceof ScrollView ? AMWindow.EonCtrlType.MULTILINEEDIT
					: AMWindow.EonCtrlType.SINGLELINEEDIT);
	}

	@Override
	public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
		// Stored instead of passed to the view; the wrapper installed in Init forwards to it.
		mFocusListener = l;
	}

	public void setOnKeyEventListener(OnKeyEventListener l) {
		mKeyEventListener = l;
	}

	public void setOnMouseEventListener(OnMouseEventListener l) {
		mMouseEventListener = l;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A listener returning true consumes the event, so the EditText never sees it.
		if (mKeyEventListener != null && mKeyEventListener.onKeyEvent(this, event))
			return true;
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Same rule as for keys: true from the listener skips the EditText's own handling.
		if (mMouseEventListener != null && mMouseEventListener.onMouseEvent(this, event))
			return true;
		return super.onTouchEvent(event);
	}

	// ---------- 微调按钮等叠在编辑框上的子控件 ----------

	public void AddSpinView(View view) {
		if (!mSpinViews.contains(view))
			mSpinViews.add(view);
	}

	public void RemoveSpinView(View view) {
		mSpinViews.remove(view);
		// Removing the spin button itself also clears its position, so the next UpdateSpinView
		// gives the padding back; the caller has to call it.
		if (view == mSpinButton) {
			mSpinButton = null;
			mSpinPos = EonButtonPos.NONE;
		}
	}

	public void SetSpinButton(View spinView, EonButtonPos pos) {
		// NONE or a null view both clear the button; a view added earlier stays in mSpinViews.
		if (pos == EonButtonPos.NONE || spinView == null) {
			mSpinButton = null;
			mSpinPos = EonButtonPos.NONE;
		} else {
			mSpinButton = spinView;
			mSpinPos = pos;
			AddSpinView(spinView);
		}
		UpdateSpinView();
	}

	/**
	 * 微调按钮放在容器的左边或右边，占满容器高度；编辑框的文字让开按钮。其它子控件放在编辑框之上。
	 */
	public void UpdateSpinView() {
		// Example: container 200 wide, button 30 wide on the RIGHT: the button goes to x = 170, y
		// = 0 with the container's height, and right padding becomes base + 30, so the text stops
		// short of it.
		int left = mBasePaddingLeft, right = mBasePaddingRight;
		if (mParentView != null && mSpinButton != null) {
			int w = layoutWidth(mSpinButton);
			int parentW = layoutWidth(mParentView);
			int parentH = layoutHeight(mParentView);
			ViewGroup.LayoutParams lp = mSpinButton.getLayoutParams();
			// Only ContainerView layout params carry x and y; with others the button is not moved
			// but the padding still makes room.
			if (lp instanceof ContainerView.LayoutParams) {
				ContainerView.LayoutParams clp = (ContainerView.LayoutParams) lp;
				clp.x = mSpinPos == EonButtonPos.LEFT ? 0 : parentW - w;
				clp.y = 0;
				// A container with no fixed height that has not been laid out gives 0, and the
				// button then keeps its own height.
				if (parentH > 0)
					clp.height = parentH;
				mSpinButton.setLayoutParams(clp);
			}
			if (mSpinPos == EonButtonPos.LEFT)
				left += w;
			else
				right += w;
		}
		setPadding(left, getPaddingTop(), right, getPaddingBottom());
		if (mParentView != null) {
			for (View v : mSpinViews) {
				// Views whose parent is another view are skipped, so calling this before they are
				// added to the container leaves them under the edit.
				if (v.getParent() == mParentView)
					mParentView.bringChildToFront(v);
			}
		}
	}

	private static int layoutWidth(View v) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// A positive layout width is a fixed size and wins; MATCH_PARENT and WRAP_CONTENT are
		// negative and fall back to the measured width, which is 0 before layout.
		return (lp != null && lp.width > 0) ? lp.width : v.getWidth();
	}

	private static int layoutHeight(View v) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		return (lp != null && lp.height > 0) ? lp.height : v.getHeight();
	}

	// ---------- 焦点 ----------

	/** 改变控件层次前调用：层次改变引起的焦点变化不通知，结束后恢复焦点。 */
	public void beginChangeViewLevel() {
		// Remembered so endChangeViewLevel can give back focus lost while the view was moved.
		mHadFocus = hasFocus();
		setCanCheckFocus(false);
	}

	public void endChangeViewLevel() {
		if (mHadFocus && !hasFocus())
			requestFocus();
		revertCanCheckStatus();
	}

	public void setCanCheckFocus(boolean bCheck) {
		mCanCheckFocusSaved = mCanCheckFocus;
		mCanCheckFocus = bCheck;
	}

	public void revertCanCheckStatus() {
		mCanCheckFocus = mCanCheckFocusSaved;
	}

	public boolean setFocus() {
		boolean result = requestFocus();
		// The soft keyboard is asked for only when the request took focus and the text can be
		// edited.
		if (result && !mReadOnly) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
				imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
		}
		return result;
	}

	/**
	 * Hides the keyboard whether or not clearing succeeds; returns true once the view is no longer
	 * focused.
	 */
	public boolean killFocus() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		clearFocus();
		return !isFocused();
	}

	// ---------- 文字和选择 ----------

	private ClipboardManager clipboard() {
		return (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
	}

	private int selMin() {
		int s = Math.min(getSelectionStart(), getSelectionEnd());
		// With no selection both ends are -1, so selMin and selMax give the text length and edits
		// happen at the end.
		return s < 0 ? getText().length() : s;
	}

	private int selMax() {
		int e = Math.max(getSelectionStart(), getSelectionEnd());
		return e < 0 ? getText().length() : e;
	}

	public void Copy() {
		int a = selMin(), b = selMax();
		// An empty selection copies nothing and leaves the clipboard as it was.
		if (a < b)
			clipboard().setPrimaryClip(ClipData.newPlainText(null, getText().subSequence(a, b).toString()));
	}

	public void Cut() {
		// Read-only edits ignore Cut and Paste but still allow Copy.
		if (mReadOnly)
			return;
		int a = selMin(), b = selMax();
		if (a < b) {
			Copy();
			// Deleted after Copy so the clipboard holds the removed text.
			getText().delete(a, b);
		}
	}

	public void Paste() {
		if (mReadOnly)
			return;
		ClipData clip = clipboard().getPrimaryClip();
		if (clip != null && clip.getItemCount() > 0) {
			// Only the first clip item is used; coerceToText also turns a URI or intent item into
			// text.
			CharSequence str = clip.getItemAt(0).coerceToText(getContext());
			if (str != null)
				replaceSelection(str.toString());
		}
	}

	public void clearText() {
		setText("");
	}

	/** 用str替换选中的文字（没有选择时插入在光标处），受最大长度限制。 */
	public void replaceSelection(String str) {
		int a = selMin(), b = selMax();
		Editable text = getText();
		// Editable.replace runs the view's filters, so the case and length filters apply here too.
		text.replace(a, b, str == null ? "" : str);
		// Clamped because filters can shorten the insert. Example: max length 5, text "abc" with
		// the cursor at 3, str "defg": the filter keeps "de", the text becomes "abcde", and a + 4
		// = 7 is clamped to 5.
		int end = Math.min(a + (str == null ? 0 : str.length()), text.length());
		setSelection(end);
	}

	public void setSelectAll() {
		selectAll();
	}

	/** 与EM_SETSEL相同：iEnd为-1表示到末尾，iStart为-1表示取消选择。 */
	public void setSelectEx(int iStart, int iEnd) {
		int len = getText().length();
		// Examples with text length 5: (0, -1) selects all; (-1, 3) puts the cursor at 3; (2, 100)
		// selects 2 to 5.
		if (iEnd < 0 || iEnd > len)
			iEnd = len;
		if (iStart < 0)
			iStart = iEnd;
		if (iStart > len)
			iStart = len;
		setSelection(iStart, iEnd);
	}

	// ---------- 风格 ----------

	public void setCtrlType(AMWindow.EonCtrlType eType) {
		m_eEditCtrlType = eType;
		applyInputType();
		applyGravity();
		applyBackground();
	}

	public void setCharType(EonEditInputType eType) {
		mCharType = eType;
		applyInputType();
	}

	public void setShowTpe(EonShowType eType) {
		mShowType = eType;
		applyInputType();
	}

	public void setKeyboardType(int iType) {
		// Out-of-range types, negative ones included, fall back to plain text; 10 and 0 give the
		// same type.
		if (iType >= 0 && iType < KEYBOARD_INPUT_TYPES.length)
			mInputType = KEYBOARD_INPUT_TYPES[iType];
		else
			mInputType = InputType.TYPE_CLASS_TEXT;
		applyInputType();
	}

	/** Android的InputType值，原样使用。 */
	public void setCustomKeyboardType(int iType) {
		mInputType = iType;
		applyInputType();
	}

	public void setReadonly(boolean bReadOnly) {
		mReadOnly = bReadOnly;
		applyInputType();
	}

	/** 0表示不限制长度 */
	public void setMaxLength(int iLen) {
		mMaxLength = iLen;
		applyFilters();
	}

	public void setScrollEnable(boolean bEnable) {
		setVerticalScrollBarEnabled(bEnable);
		setHorizontalScrollBarEnabled(bEnable);
	}

	public void setTextAlign(EonTextAlign eAlign, EonTextVerticalAlign vAlign) {
		m_eTextAlign = eAlign;
		m_vTextVerticalAlign = vAlign;
		applyGravity();
	}

	public void setFontColor(int iColor) {
		setTextColor(iColor);
	}

	public void setFontName(String strName) {
		mFontName = strName;
		// A null name gives the default family in the current style.
		setTypeface(Typeface.create(mFontName, mFontStyle));
	}

	/** 字号为像素 */
	public void setFontSize(float fSize) {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, fSize);
	}

	/** Typeface的样式：NORMAL、BOLD、ITALIC、BOLD_ITALIC */
	public void setFontTypeFace(int iTypeface) {
		// Only the bold and italic bits are kept; e.g. 5 becomes 1, BOLD.
		mFontStyle = iTypeface & Typeface.BOLD_ITALIC;
		setTypeface(Typeface.create(mFontName, mFontStyle));
	}

	public void setBgColor(int iColor, AMWindow.EonCtrlType eType) {
		mBgColor = iColor;
		applyBackground();
	}

	public void setBorderColor(int iColor) {
		mBorderColor = iColor;
		applyBackground();
	}

	public void setBorderWeight(int iWeight) {
		mBorderWeight = iWeight;
		applyBackground();
	}

	public void setCornerRadius(int iRadius) {
		mCornerRadius = iRadius;
		applyBackground();
	}

	public void showBorder(boolean bShow) {
		mShowBorder = bShow;
		applyBackground();
	}

	private boolean isMultiLine() {
		return m_eEditCtrlType == AMWindow.EonCtrlType.MULTILINEEDIT;
	}

	/** 多行编辑的背景和边框由容器画，编辑框透明；其它编辑框自己画。 */
	private void applyBackground() {
		if (isMultiLine()) {
			setBackgroundColor(Color.TRANSPARENT);
			return;
		}
		mBgDrawable.setColor(mBgColor);
		// Without a border the corners are square and the stroke has width 0, but mBorderWeight
		// and mCornerRadius stay for a later showBorder(true).
		if (mShowBorder) {
			mBgDrawable.setCornerRadius(mCornerRadius);
			mBgDrawable.setStroke(mBorderWeight, mBorderColor);
		} else {
			mBgDrawable.setCornerRadius(0.f);
			mBgDrawable.setStroke(0, mBorderColor);
		}
		setBackground(mBgDrawable);
	}

	private void applyGravity() {
		int h, v;
		// Any other value, LEFT and TOP included, falls to the default.
		switch (m_eTextAlign) {
		case TEXTCENTER:
			h = Gravity.CENTER_HORIZONTAL;
			break;
		case TEXTRIGHT:
			h = Gravity.RIGHT;
			break;
		default:
			h = Gravity.LEFT;
		}
		switch (m_vTextVerticalAlign) {
		case TEXTVCENTER:
			v = Gravity.CENTER_VERTICAL;
			break;
		case TEXTBOTTOM:
			v = Gravity.BOTTOM;
			break;
		default:
			v = Gravity.TOP;
		}
		setGravity(h | v);
	}

	/** 由键盘类型、单/多行、大小写、密码显示和只读算出InputType。 */
	private void applyInputType() {
		int type = mInputType;
		int cls = type & InputType.TYPE_MASK_CLASS;
		if (mShowType == EonShowType.PASSWORD) {
			// A number keyboard keeps its class and flags and only swaps its variation; any other
			// class, e.g. the Email keyboard, becomes a plain text password and loses its
			// variation.
			if (cls == InputType.TYPE_CLASS_NUMBER)
				type = (type & ~InputType.TYPE_MASK_VARIATION) | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
			else {
				type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
				cls = InputType.TYPE_CLASS_TEXT;
			}
		}
		// Multi-line and upper-case are text flags, so number and phone classes never get them.
		if (cls == InputType.TYPE_CLASS_TEXT) {
			if (isMultiLine())
				type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
			if (mCharType == EonEditInputType.UPPERCASE)
				type |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
		}
		setInputType(type);
		// After setInputType, which sets single-line from the multi-line flag that number and
		// phone classes never carry.
		if (isMultiLine())
			setSingleLine(false);
		if (mShowType == EonShowType.PASSWORD)
			setTransformationMethod(PasswordTransformationMethod.getInstance());
		// setInputType installs a key listener for the type, so read-only has to be applied after
		// it on every call.
		if (mReadOnly)
			setKeyListener(null);
		// The case filters depend on mCharType, so they are rebuilt along with the type.
		applyFilters();
	}

	private void applyFilters() {
		// Builds the whole list each time and replaces the view's filters, so case and length
		// filters never pile up.
		ArrayList<InputFilter> filters = new ArrayList<InputFilter>();
		if (mCharType == EonEditInputType.UPPERCASE)
			filters.add(new InputFilter.AllCaps());
		else if (mCharType == EonEditInputType.LOWERCASE)
			filters.add(new InputFilter() {
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					String s = source.subSequence(start, end).toString();
					String lower = s.toLowerCase();
					// null keeps the source as typed, spans included; otherwise the lowered text
					// replaces it, e.g. "AbC" becomes "abc".
					return lower.equals(s) ? null : lower;
				}
			});
		if (mMaxLength > 0)
			filters.add(new InputFilter.LengthFilter(mMaxLength));
		setFilters(filters.toArray(new InputFilter[0]));
	}
}
