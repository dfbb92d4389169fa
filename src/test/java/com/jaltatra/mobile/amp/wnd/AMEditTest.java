/*
 * Exercises AMEditContainer and the AMEdit it wraps, built as the window provider builds them,
 * inside a ContainerView in a plain activity in touch mode. Each test gets a new container from
 * edit() and drives it through the container's setters and through key and touch events sent to
 * the inner edit. The checks cover text, selection, clipboard, styling, the spin button's place,
 * focus and listener calls. A single-line edit sits directly in the container, while a multi-line
 * one sits in a ScrollView, and this changes which view carries the background drawable.
 */
package com.jaltatra.mobile.amp.wnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MemoryBlock;
import com.jaltatra.mobile.amp.runtime.ObjectToIndexMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.robolectric.shadows.ShadowInstrumentation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class AMEditTest {
	private Activity activity;
	private ContainerView window;
	private WindowActionProvider provider;

	@Before
	public void setUp() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a touch screen
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		window = new ContainerView(activity);
		// A window of 800 by 600 at the origin; the edits are placed inside it at 300 by 60.
		activity.setContentView(window, new ContainerView.LayoutParams(800, 600, 0, 0));
		provider = new WindowActionProvider(activity, new MemoryBlock(),
				new HashMap<ObjectToIndexMap.Index, AMWindow>(), new ObjectToIndexMap(16));
	}

	/** An edit control as the window provider makes it: Init, then placed in a window. */
	private AMEditContainer edit(AMWindow.EonCtrlType type) {
		AMEditContainer c = new AMEditContainer(activity);
		// Init runs before the control is placed, and SetParentView runs only after it is in the
		// window.
		c.Init(activity, provider, type);
		window.addView(c, new ContainerView.LayoutParams(300, 60, 10, 20));
		c.SetParentView(window);
		return c;
	}

	/**
	 * Sends a full press, down then up, so listeners see both actions (see the expected list in
	 * keyAndMouseEventsReachTheirListeners).
	 */
	private static void type(View v, int keyCode) {
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/**
	 * Reads the first item of the primary clip, so it needs something to have been copied or cut
	 * first.
	 */
	private String clip() {
		ClipData d = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
		return d.getItemAt(0).getText().toString();
	}

	@Test
	public void singleLineEditTextSelectionAndClipboard() {
		AMEditContainer c = edit(AMWindow.EonCtrlType.SINGLELINEEDIT);
		AMEdit e = (AMEdit) c.GetEditView();
		assertSame(c, e.getParent());
		assertEquals(AMWindow.EonCtrlType.SINGLELINEEDIT, c.GetCtrlType());
		// A single-line edit must have the multi-line input flag cleared.
		assertEquals(0, e.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE);

		c.setText("hello world");
		assertEquals("hello world", c.getText().toString());
		c.setSelectEx(0, 5);
		assertEquals(0, e.getSelectionStart());
		assertEquals(5, e.getSelectionEnd());
		c.Copy();
		assertEquals("hello", clip());
		c.setSelectEx(6, -1); // to the end, as EM_SETSEL
		c.Paste();
		// Paste replaces "world", the selection from 6 to the end, with the copied "hello".
		assertEquals("hello hello", c.getText().toString());
		c.setSelectEx(0, 6);
		// Cutting 0 to 6 removes "hello " and places it on the clipboard.
		c.Cut();
		assertEquals("hello", c.getText().toString());
		assertEquals("hello ", clip());
		c.setSelectAll();
		c.replaceSelection("x");
		assertEquals("x", c.getText().toString());
		type(e, KeyEvent.KEYCODE_Y); // typing goes on at the caret
		assertEquals("xy", c.getText().toString());
		c.clearText();
		assertEquals("", c.getText().toString());
	}

	@Test
	public void readOnlyBlocksEditingAndMaxLengthLimitsText() {
		AMEditContainer c = edit(AMWindow.EonCtrlType.SINGLELINEEDIT);
		AMEdit e = (AMEdit) c.GetEditView();
		c.setMaxLength(4);
		// The limit of 4 truncates "abcdef" to "abcd".
		c.setText("abcdef");
		assertEquals("abcd", c.getText().toString());
		c.setSelectAll();
		c.Copy();
		c.setReadonly(true);
		c.setSelectEx(0, 2);
		// While read-only, cut, paste and typing all leave "abcd" unchanged.
		c.Cut();
		c.Paste();
		type(e, KeyEvent.KEYCODE_Z);
		assertEquals("abcd", c.getText().toString());
		c.Copy(); // copying still works
		// The clipboard now holds "ab" from the second copy, which replaced the earlier "abcd".
		assertEquals("ab", clip());
		c.setReadonly(false);
		// A caret at the end of 4 characters cannot take another one.
		c.setSelectEx(4, 4);
		type(e, KeyEvent.KEYCODE_Z);
		assertEquals("abcd", c.getText().toString()); // at the limit
		c.setSelectEx(0, 2);
		// Typing over the 2-character selection removes two and adds one, leaving 3 characters,
		// which is within the limit.
		type(e, KeyEvent.KEYCODE_Z);
		assertEquals("zcd", c.getText().toString());
	}

	@Test
	public void multiLineEditScrollsInsideTheContainerThatDrawsItsBackground() {
		AMEditContainer c = edit(AMWindow.EonCtrlType.MULTILINEEDIT);
		AMEdit e = (AMEdit) c.GetEditView();
		assertTrue(e.getParent() instanceof ScrollView);
		assertEquals(AMWindow.EonCtrlType.MULTILINEEDIT, c.GetCtrlType());
		assertTrue((e.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
		c.setText("a");
		c.setSelectEx(1, 1);
		// Enter inserts a newline only because this edit is multi-line.
		type(e, KeyEvent.KEYCODE_ENTER);
		type(e, KeyEvent.KEYCODE_B);
		assertEquals("a\nb", c.getText().toString());

		c.setBorderWeight(2);
		c.setBorderColor(0xFFFF0000);
		c.showBorder(true);
		c.setBgColor(0xFF00FF00);
		// For a multi-line edit, the edit's own background is colour 0 and the container's
		// GradientDrawable carries the fill and the border.
		assertEquals(0, ((ColorDrawable) e.getBackground()).getColor());
		GradientDrawable bg = (GradientDrawable) c.getBackground();
		assertEquals(0xFF00FF00, shadowOf(bg).getLastSetColor());
		assertEquals(2, shadowOf(bg).getStrokeWidth());
		assertEquals(0xFFFF0000, shadowOf(bg).getStrokeColor());
	}

	@Test
	public void singleLineEditStyles() {
		AMEditContainer c = edit(AMWindow.EonCtrlType.SINGLELINEEDIT);
		AMEdit e = (AMEdit) c.GetEditView();
		c.setFontSize(30f);
		c.setFontColor(0xFF123456);
		c.setFontName("serif");
		c.setFontTypeFace(Typeface.BOLD);
		assertEquals(30f, e.getTextSize(), 0.01f);
		assertEquals(0xFF123456, e.getCurrentTextColor());
		assertTrue(e.getTypeface().isBold());

		c.setBorderWeight(3);
		c.setBorderColor(0xFF0000FF);
		c.setBgColor(0xFFFFFF00);
		c.showBorder(true);
		// In a single-line edit, the edit itself carries the GradientDrawable.
		GradientDrawable bg = (GradientDrawable) e.getBackground();
		assertEquals(0xFFFFFF00, shadowOf(bg).getLastSetColor());
		assertEquals(3, shadowOf(bg).getStrokeWidth());
		assertEquals(0xFF0000FF, shadowOf(bg).getStrokeColor());
		c.showBorder(false);
		// Hiding the border sets the stroke width back to 0.
		assertEquals(0, shadowOf((GradientDrawable) e.getBackground()).getStrokeWidth());

		c.setTextAlign(AMEdit.EonTextAlign.TEXTRIGHT, AMEdit.EonTextVerticalAlign.TEXTVCENTER);
		// TEXTRIGHT with TEXTVCENTER maps to Gravity.RIGHT | Gravity.CENTER_VERTICAL.
		assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, e.getGravity());

		c.setKeyboardType(4); // number pad
		assertEquals(InputType.TYPE_CLASS_NUMBER, e.getInputType() & InputType.TYPE_MASK_CLASS);
		c.setShowTpe(AMEdit.EonShowType.PASSWORD);
		assertTrue(e.getTransformationMethod() instanceof PasswordTransformationMethod);
		c.setShowTpe(AMEdit.EonShowType.NORMAL);
		// The custom type replaces the whole input type. With the NORMAL show type set, no
		// password transformation remains.
		c.setCustomKeyboardType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, e.getInputType());
		assertFalse(e.getTransformationMethod() instanceof PasswordTransformationMethod);
		c.setCharType(AMEdit.EonEditInputType.UPPERCASE);
		c.setText("abc");
		// UPPERCASE applies to text set after it: "abc" is stored as "ABC".
		assertEquals("ABC", c.getText().toString());
	}

	@Test
	public void spinButtonSitsBesideTheTextAndFocusChangesReachTheListener() {
		AMEditContainer c = edit(AMWindow.EonCtrlType.SINGLELINEEDIT);
		AMEdit e = (AMEdit) c.GetEditView();
		int padRight = e.getPaddingRight();
		ContainerView spin = new ContainerView(activity);
		c.addView(spin, new ContainerView.LayoutParams(40, 60, 0, 0));
		c.SetSpinButton(spin, AMEdit.EonButtonPos.RIGHT);
		// RIGHT places the spin at the container width minus its own: 300 - 40 = 260. The right
		// padding grows by 40 so the text stays clear of it, and the spin becomes the last child.
		// Removing the spin restores the padding.
		assertEquals(300 - 40, ((ContainerView.LayoutParams) spin.getLayoutParams()).x);
		assertEquals(padRight + 40, e.getPaddingRight());
		assertSame(spin, c.getChildAt(c.getChildCount() - 1));
		c.removeView(spin);
		assertEquals(padRight, e.getPaddingRight());

		final List<Boolean> focus = new ArrayList<Boolean>();
		c.setFocusChangedListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				focus.add(hasFocus);
			}
		});
		assertTrue(c.setFocus());
		assertTrue(e.isFocused());
		c.beginChangeViewLevel(); // moving the control takes its focus away for a moment
		window.removeView(c);
		window.addView(c);
		c.endChangeViewLevel();
		// Focus is back after endChangeViewLevel. The listener saw only true and then false, so
		// the brief loss during the move was not reported.
		assertTrue(e.isFocused());
		assertTrue(c.killFocus());
		assertFalse(e.isFocused());
		assertEquals("[true, false]", focus.toString());
	}

	@Test
	public void alignmentForcedLeftWhileTheKeyboardShowsComesBackWhenItHidesAfterFocusMoved() {
		AMEditContainer a = edit(AMWindow.EonCtrlType.SINGLELINEEDIT), b = edit(AMWindow.EonCtrlType.SINGLELINEEDIT);
		AMEdit e = (AMEdit) a.GetEditView();
		a.setTextAlign(AMEdit.EonTextAlign.TEXTRIGHT, AMEdit.EonTextVerticalAlign.TEXTTOP);
		assertTrue(a.setFocus());
		Rect frame = new Rect();
		window.getWindowVisibleDisplayFrame(frame);
		window.measure(0, 0);
		window.layout(0, 0, 800, frame.height() * 2); // the keyboard covers half the window
		window.getViewTreeObserver().dispatchOnGlobalLayout();
		// While a has focus and the keyboard is judged to be showing, its alignment is forced to
		// TEXTLEFT.
		assertEquals(AMEdit.EonTextAlign.TEXTLEFT, e.m_eTextAlign);
		// Focus moves to b before the keyboard hides, and a's saved TEXTRIGHT still comes back.
		assertTrue(b.setFocus());
		window.layout(0, 0, 800, frame.height()); // the keyboard hides
		window.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(AMEdit.EonTextAlign.TEXTRIGHT, e.m_eTextAlign);
	}

	@Test
	public void keyAndMouseEventsReachTheirListeners() {
		AMEditContainer c = edit(AMWindow.EonCtrlType.SINGLELINEEDIT);
		AMEdit e = (AMEdit) c.GetEditView();
		final List<String> seen = new ArrayList<String>();
		c.setOnKeyEventListener(new AMEdit.OnKeyEventListener() {
			public boolean onKeyEvent(AMEdit edit, KeyEvent event) {
				seen.add("key " + event.getAction() + " " + event.getKeyCode());
				return event.getKeyCode() == KeyEvent.KEYCODE_Q; // swallow q
			}
		});
		c.setOnMouseEventListener(new AMEdit.OnMouseEventListener() {
			public boolean onMouseEvent(AMEdit edit, MotionEvent event) {
				seen.add("mouse " + event.getAction() + " " + (int) event.getX());
				return false;
			}
		});
		c.setText("");
		type(e, KeyEvent.KEYCODE_Q);
		type(e, KeyEvent.KEYCODE_W);
		// The listener swallowed q, so only w reached the text. The listener still saw the down
		// and up of both keys: codes 45 for Q and 51 for W, actions 0 and 1.
		assertEquals("w", c.getText().toString());
		long t = SystemClock.uptimeMillis();
		// A touch down at x 12, y 5; the listener records action 0 and the rounded x.
		e.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 12, 5, 0));
		assertEquals("[key 0 45, key 1 45, key 0 51, key 1 51, mouse 0 12]", seen.toString());
	}
}
