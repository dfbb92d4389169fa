package com.jaltatra.mobile.amp.wnd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Looper;
import android.print.PrintManager;
import android.view.MotionEvent;
import android.view.View;

import com.jaltatra.mobile.amp.gdi.GDI;
import com.jaltatra.mobile.amp.inf.ActionProvider;
import com.jaltatra.mobile.amp.inf.ImplAction;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.ActionHandler;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MemoryBlock;
import com.jaltatra.mobile.amp.runtime.ObjectToIndexMap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 窗口相关的请求（主Action号0）。次Action号：
 * 7 取桌面窗口句柄，8 打印（AirPrint），9 拼写检查（SpellCheckAction）。
 * 参数和结果都经过AppMB传递；必须在UI线程执行的请求交给ActionHandler。
 */
@SuppressLint("NewApi")
public class WindowActionProvider implements ActionProvider {
	/** Win32 mouse messages posted for touches, with MK_LBUTTON as wParam while the finger is down. */
	static final int WM_MOUSEMOVE = 0x0200;
	static final int WM_LBUTTONDOWN = 0x0201;
	static final int WM_LBUTTONUP = 0x0202;
	static final int MK_LBUTTON = 0x0001;

	private Activity mActivity;
	private MemoryBlock AppMB;
	private HashMap<ObjectToIndexMap.Index, AMWindow> windowsGather;
	private ObjectToIndexMap ViewMapHandle;
	private GDI mGdi_Action;
	private ActionHandler mHandler;
	/** 各请求的对象，下标为次Action号 */
	ImplAction mActGather[] = new ImplAction[10];

	/** Handle of the desktop window, 0 until SetDesktopWindow stores it. Guarded by mDesktopLock. */
	private int mDesktopWindow = 0;
	private final Object mDesktopLock = new Object();

	/** The drag image shown over the desktop; it follows the touch until the finger is lifted. */
	private AMCursorView mCursorView = null;
	private int mLastRawX, mLastRawY;

	public WindowActionProvider(Activity activity, MemoryBlock appMB,
			HashMap<ObjectToIndexMap.Index, AMWindow> windows, ObjectToIndexMap viewMapHandle) {
		mActivity = activity;
		AppMB = appMB;
		windowsGather = windows;
		ViewMapHandle = viewMapHandle;
		mHandler = new ActionHandler();
		// The array index is the minor action id. Slots 0..6 stay null, so those ids return 0.
		mActGather[7] = new GetDesktopWindow(false, true);
		mActGather[8] = new AirPrint(true, true);
		mActGather[9] = new SpellCheckAction(true, true);
	}

	public void setGdiActionObject(GDI obj) {
		mGdi_Action = obj;
	}

	/**
	 * 根据ActId分发请求。跨线程的请求在非UI线程调用时交给UI线程执行，
	 * 同步请求的结果由Return写回AppMB。
	 */
	public int ActionDispatch(int ActId) {
		int ret = 0;
		// Unknown or empty ids return 0 without touching AppMB.
		if (ActId < 0 || ActId >= mActGather.length || mActGather[ActId] == null)
			return 0;
		ImplAction ActionObject = mActGather[ActId];
		// The action runs here when it needs no thread change or this already is the UI thread.
		// Return runs only for synchronous actions.
		if (!ActionObject.StrideThread() || Looper.myLooper() == Looper.getMainLooper()) {
			if (ActionObject.Prepare()) {
				ret = ActionObject.DoAction();
				if (ActionObject.MustSyncCall())
					ActionObject.Return();
			}
		} else {
			// 非同步执行的请求先复制一份，避免后续请求改变其中的变量
			if (!ActionObject.MustSyncCall())
				ActionObject = ActionObject.clone();
			// Prepare reads this request's arguments from AppMB into the object that will run.
			if (ActionObject.Prepare())
				ret = mHandler.SendActionToUIThread(ActionObject);
		}
		return ret;
	}

	public void Release() {
		final AMCursorView cursor = mCursorView;
		// The field is cleared first, so later touches and drag images no longer use this cursor.
		// Removing the view must happen on the UI thread.
		mCursorView = null;
		if (cursor != null) {
			mHandler.post(new Runnable() {
				public void run() {
					ContainerView parent = (ContainerView) cursor.getParent();
					if (parent != null)
						parent.removeView(cursor);
				}
			});
		}
		mGdi_Action = null;
	}

	/**
	 * 保存桌面窗口句柄（供Action 7返回），并让桌面窗口的触摸转成鼠标消息。
	 */
	public void SetDesktopWindow(int hWnd) {
		AMWindow wnd = windowsGather.get(ViewMapHandle.new Index(hWnd));
		// The touch listener is set before the handle is published and the waiting
		// GetDesktopWindow calls are woken.
		if (wnd != null && wnd.view != null)
			wnd.view.setTouchMsger(new TouchMessager());
		synchronized (mDesktopLock) {
			mDesktopWindow = hWnd;
			mDesktopLock.notifyAll();
		}
	}

	/**
	 * 显示拖动图片：放在桌面窗口之上，位置为最近的触摸点，之后跟随触摸移动。
	 * GDI线程调用，显示工作交给UI线程。
	 */
	public void SetDragBitmap(final Bitmap bitmap) {
		mHandler.post(new Runnable() {
			public void run() {
				AMWindow desktop = windowsGather.get(ViewMapHandle.new Index(mDesktopWindow));
				if (bitmap == null || desktop == null || desktop.view == null)
					return;
				if (mCursorView == null)
					mCursorView = new AMCursorView(mActivity);
				if (!mCursorView.IsInit())
					mCursorView.SetInit(true, desktop.view);
				mCursorView.SetBitmap(bitmap);
				mCursorView.ShowView(true);
				// The position is the last touch on screen, 0,0 before any touch.
				mCursorView.MoveWindow(mLastRawX, mLastRawY);
			}
		});
	}

	/**
	 * 取桌面窗口句柄；桌面窗口还没建好时等待SetDesktopWindow。
	 */
	class GetDesktopWindow extends ImplAction {
		private int hWnd;

		public GetDesktopWindow(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new GetDesktopWindow(StrideThread, MustSyncCall);
		}

		public boolean Prepare() {
			return true;
		}

		public int DoAction() {
			synchronized (mDesktopLock) {
				// 桌面窗口要由UI线程建好，在UI线程上不能等
				while (mDesktopWindow == 0 && Looper.myLooper() != Looper.getMainLooper()) {
					try {
						mDesktopLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
						// If interrupted, it stops waiting; a handle still 0 gives result 0.
						break;
					}
				}
				hWnd = mDesktopWindow;
			}
			// The handle itself goes to AppMB in Return.
			return hWnd != 0 ? 1 : 0;
		}

		public void Return() {
			AppMB.Reset();
			AppMB.putInt(hWnd);
		}
	}

	/**
	 * 把窗口上的触摸转成鼠标消息，发到窗口所在线程；拖动图片显示时跟随触摸点。
	 */
	public class TouchMessager implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			int msg;
			// MK_LBUTTON stays set for down and move; lifting sends 0.
			int wParam = MK_LBUTTON;
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				msg = WM_LBUTTONDOWN;
				break;
			case MotionEvent.ACTION_MOVE:
				msg = WM_MOUSEMOVE;
				break;
			case MotionEvent.ACTION_UP:
			// A cancel counts as a lift, so the button is never left down.
			case MotionEvent.ACTION_CANCEL:
				msg = WM_LBUTTONUP;
				wParam = 0;
				break;
			default:
				// Other actions, such as extra pointers, are not consumed.
				return false;
			}
			mLastRawX = (int) event.getRawX();
			mLastRawY = (int) event.getRawY();
			if (mCursorView != null && mCursorView.getVisibility() == View.VISIBLE) {
				if (msg == WM_LBUTTONUP)
					mCursorView.ShowView(false);
				else
					mCursorView.MoveWindow(mLastRawX, mLastRawY);
			}
			Object t = v.getTag(ContainerView.Tag_ThreadID);
			// Without a thread tag the touch is not consumed, but the drag image has already been
			// updated.
			if (t == null)
				return false;
			// The tag text must be a decimal long, or Long.valueOf throws NumberFormatException.
			long ThreadId = Long.valueOf(t.toString());
			// E.g. x 10, y 20 gives lParam 0x0014000A. x is cut to 16 bits, and y over 32767 makes
			// the value negative.
			int x = (int) event.getX();
			int y = (int) event.getY();
			// lParam = MAKELPARAM(x, y) in window coordinates, then the point on the screen
			NDKAppFunction.JavaPostThreadMessage(ThreadId, v.hashCode(), msg, wParam,
					(y << 16) | (x & 0xFFFF), mLastRawX, mLastRawY);
			return true;
		}
	}

	/**
	 * 打印：参数为页数、打印任务名、各页位图文件（以File.pathSeparator分隔）。
	 * 由AMPrintDocumentAdapter读入位图生成PDF，打印结束后删除这些文件。
	 */
	public class AirPrint extends ImplAction {
		private int pageCount;
		private String jobName;
		private ArrayList<String> bitmapFiles;
		private int resultVal;
		AMPrintDocumentAdapter mAdapter;

		public AirPrint(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new AirPrint(StrideThread, MustSyncCall);
		}

		public boolean suitableAndroidVersion() {
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		}

		/** 读入一页的位图文件，读不出时为null */
		public Bitmap readBitmap(String file) {
			return BitmapFactory.decodeFile(file);
		}

		public boolean deleteFile(String file) {
			return new File(file).delete();
		}

		public boolean Prepare() {
			AppMB.Reset();
			pageCount = AppMB.getInt();
			jobName = AppMB.getString();
			String files = AppMB.getString();
			bitmapFiles = new ArrayList<String>();
			if (files != null) {
				// Empty pieces are skipped, so doubled or trailing separators add no file.
				for (String f : files.split(File.pathSeparator)) {
					if (!f.isEmpty())
						bitmapFiles.add(f);
				}
			}
			if (jobName == null)
				jobName = "";
			return true;
		}

		public int DoAction() {
			resultVal = 0;
			PrintManager printManager = (PrintManager) mActivity.getSystemService(Context.PRINT_SERVICE);
			// Nothing prints below KitKat, without pages, or without files; pageCount is not
			// checked against the file count.
			if (printManager != null && suitableAndroidVersion() && pageCount > 0 && !bitmapFiles.isEmpty()) {
				mAdapter = new AMPrintDocumentAdapter(mActivity, pageCount, bitmapFiles, jobName, this);
				// The count rises before print, so a failed start must lower it again.
				AmpFileManagement.Instance().AddPrintCount();
				// 打印结束时（onFinish）减少打印计数并删除位图文件；没有打印服务时不会开始
				if (printManager.print(jobName.isEmpty() ? "DataWindow" : jobName, mAdapter, null) != null)
					resultVal = 1;
				else
					AmpFileManagement.Instance().SubCountPrint();
			}
			return resultVal;
		}

		public void Return() {
			AppMB.Reset();
			AppMB.putInt(resultVal);
		}
	}

	/**
	 * 拼写检查：参数为类型（0 检查文字，1 取拼写检查的语言）、文字、起始位置、长度、
	 * 最多建议数、是否取建议（否则只找出第一个拼错的词）、忽略的词、学过的词。
	 * SpellCheckImpl在UI线程运行，完成后调用setResult；结果在调用线程写回AppMB。
	 */
	public class SpellCheckAction extends ImplAction {
		private int type;
		private String text;
		private int start;
		private int length;
		private int maxWords;
		private boolean realSpellChecker;
		private String ignored;
		private String learned;
		private SpellCheckImpl impl;
		private final Object mResultLock = new Object();
		private boolean done;
		private boolean result;

		public SpellCheckAction(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new SpellCheckAction(StrideThread, MustSyncCall);
		}

		public boolean Prepare() {
			AppMB.Reset();
			type = AppMB.getInt();
			text = AppMB.getString();
			start = AppMB.getInt();
			length = AppMB.getInt();
			maxWords = AppMB.getInt();
			realSpellChecker = AppMB.getInt() != 0;
			ignored = AppMB.getString();
			learned = AppMB.getString();
			if (text == null)
				text = "";
			// The result is reset under the lock, so Return waits for this check and not for an
			// earlier result.
			synchronized (mResultLock) {
				done = false;
				result = false;
			}
			return true;
		}

		public int DoAction() {
			impl = new SpellCheckImpl();
			impl.init_ignored(ignored);
			impl.init_learned(learned);
			// Zero or negative values keep SpellCheckImpl's own maximum.
			if (maxWords > 0)
				impl.set_numMaxWord(maxWords);
			impl.set_real_spellchecker(realSpellChecker);
			if (impl.Init(mActivity, this)) {
				if (type == 1)
					impl.getLanguage();
				else
					impl._onGetSuggestions(text, start, length, null);
			} else {
				// 没有拼写检查服务：结束等待，结果为失败
				synchronized (mResultLock) {
					done = true;
					mResultLock.notifyAll();
				}
			}
			// This always returns 1; the outcome goes through Return.
			return 1;
		}

		/** Called by SpellCheckImpl when the check is finished. */
		public void setResult(boolean bValue) {
			synchronized (mResultLock) {
				result = bValue;
				done = true;
				mResultLock.notifyAll();
			}
		}

		/**
		 * 等到SpellCheckImpl给出结果后写回：结果，然后取建议时为建议数和建议（String[]），
		 * 只找拼错的词时为其起始位置和长度，取语言时为语言数和语言（String[]）。
		 */
		public void Return() {
			synchronized (mResultLock) {
				// 在UI线程上不能等：结果也要由UI线程送来
				while (!done && Looper.myLooper() != Looper.getMainLooper()) {
					try {
						mResultLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
						// If interrupted, it writes whatever result is held, false if the check
						// has not finished.
						break;
					}
				}
			}
			AppMB.Reset();
			AppMB.putInt(result ? 1 : 0);
			// The layout after the result depends on type and on the real-spellchecker flag.
			if (type == 1) {
				ArrayList<?> langs = impl.getLanguageList();
				AppMB.putInt(langs.size());
				AppMB.JavaPutString(0, langs.toArray(new String[0]));
			} else if (impl.get_real_spellchecker()) {
				ArrayList<?> words = impl.getSentencesArrayList();
				AppMB.putInt(words.size());
				AppMB.JavaPutString(0, words.toArray(new String[0]));
			} else {
				AppMB.putInt(impl.get_miss_start());
				AppMB.putInt(impl.get_miss_length());
			}
		}
	}
}
