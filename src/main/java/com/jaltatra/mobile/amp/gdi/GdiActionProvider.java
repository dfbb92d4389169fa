/*
 * Dispatches numbered GDI-style drawing and object requests to a table of 63 ImplAction handlers,
 * indexed by request id, using a shared MemoryBlock for both arguments and replies. Each handler's
 * Prepare runs on the calling thread: it resets the block, reads its arguments in a fixed order,
 * resolves handles through the GDI object, and usually writes the reply back into the same block.
 * DoAction then does the drawing or state change. Requests flagged as thread-bound go to a Handler
 * on a dedicated HandlerThread unless the caller is the main thread, and asynchronous ones are
 * cloned first so that queued work keeps its own arguments. Objects displaced from a handle are
 * posted to that thread for release, behind work already queued. setGdiObject must be called
 * before any dispatch, and BindRunTimeService supplies the densities and runtime service that the
 * other handlers read.
 */
package com.jaltatra.mobile.amp.gdi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.HandlerThread;
import android.util.Log;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.inf.ActionProvider;
import com.jaltatra.mobile.amp.inf.ImplAction;
import com.jaltatra.mobile.amp.runtime.AppRuntimeService;
import com.jaltatra.mobile.amp.runtime.MemoryBlock;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;
import com.jaltatra.mobile.amp.runtime.ObjectToIndexMap;
import com.jaltatra.mobile.amp.wnd.AMWindow;

import java.util.Vector;

/**
 * 在专门的线程中执行GDI相关的函数
 */
@SuppressLint("UseSparseArrays")
public class GdiActionProvider implements ActionProvider, JaltatraActivity.ActivityResultListener {

	/**
	 * Shared argument and reply block. Every Prepare calls Reset, reads arguments with successive
	 * get calls, calls Reset again and writes the reply with put calls. The field order read here
	 * must therefore match what the caller wrote, item by item. No DoAction in this class reads
	 * from the block; only a few Return methods write to it. This lets queued work run after the
	 * caller has already reused the block for the next request.
	 */
	private MemoryBlock AppMB;
	/** * 执行GDI相关函数请求的Gather */
	private ImplAction mActGather[] = new ImplAction[63];
	/** * GDI对象 */
	private GDI mGdi_Action;

	/** * 执行GDI相关函数请求的Handler */
	private GdiActionHandler mHandler;

	int globalHImg = 0;
	DC globleDC = null;

	/**
	 * Must be called before the first ActionDispatch, because every Prepare and DoAction reaches
	 * handles, densities, object tables and the runtime service through mGdi_Action. A null value
	 * here would make the first action that touches it throw.
	 */
	public void setGdiObject(GDI obj) {
		mGdi_Action = obj;
	}

	/**
	 * A check that throws ArithmeticException, through an integer division by zero, when b is
	 * false, so the drawing in progress stops at that point. When b is true it does nothing.
	 */
	private void myassert(boolean b) {
		if (!b)
			Integer.toString(99 / 0);
	}

	/**
	 * Starts one HandlerThread and binds mHandler to its looper, so everything sent or posted to
	 * mHandler runs in order on that single thread. The table is then filled so that each slot
	 * index is the ActId callers use. The first flag says whether the request leaves the calling
	 * thread. The second says whether such a request is run synchronously instead of being cloned
	 * and queued.
	 */
	public GdiActionProvider(Activity ct, MemoryBlock appMB,
			ObjectToIndexMap viewMapHandle) {
		HandlerThread handlerThread = new HandlerThread("jaltatra_thread");
		handlerThread.start();
		// Handler运行在单独的线程上
		mHandler = new GdiActionHandler(handlerThread.getLooper());
		AppMB = appMB;
		/** 创建GDI接口调用类并保存 */
		mActGather[0] = new ReleaseGDI(false, false);
		mActGather[1] = new CreateDC(false, false);
		mActGather[2] = new ReleaseDC(true, false);
		mActGather[3] = new ReleaseObject(false, false);
		mActGather[4] = new GetBitmap(false, true);
		mActGather[5] = new CreateBitmap(false, false);
		mActGather[6] = new CreateFont(false, false);
		mActGather[7] = new CloneObject(false, false);
		mActGather[8] = new SetDcFont(true, false);
		mActGather[9] = new SetDcBitmap(true, false);
		mActGather[10] = new SetDcBrush(true, false);
		mActGather[11] = new SetDcPen(true, false);
		mActGather[12] = new SetDcRgn(true, false);
		mActGather[13] = new SetDcParameter(true, false);
		mActGather[14] = new SetDcEdgeProp(true, false);
		mActGather[15] = new CreateEllipticRgn(false, false);
		mActGather[16] = new CreatePolygonRgn(false, false);
		mActGather[17] = new CreateRectRgn(false, false);
		mActGather[18] = new CreateRoundRectRgn(false, false);
		mActGather[19] = new CombineRgn(true, false);
		mActGather[20] = new DrawRgn(true, false);
		mActGather[21] = new GetRgnBox(false, true);
		mActGather[22] = new OffsetRgn(true, false);
		mActGather[23] = new PtInRegion(false, true);
		mActGather[24] = new RectInRegion(false, true);
		mActGather[25] = new PtVisible(false, true);
		mActGather[26] = new Rectangle(true, false);
		mActGather[27] = new FillRect(true, false);
		mActGather[28] = new FrameRect(true, false);
		mActGather[29] = new DrawFocusRect(true, false);
		mActGather[30] = new DrawEdge(true, false);
		mActGather[31] = new RoundRect(true, false);
		mActGather[32] = new AngleArc(true, false);
		mActGather[33] = new Arc(true, false);
		mActGather[34] = new Ellipse(true, false);
		mActGather[35] = new LineTo(true, false);
		mActGather[36] = new MoveToEx(true, false);
		mActGather[37] = new Polygon(true, false);
		mActGather[38] = new Polyline(true, false);
		mActGather[39] = new GetPixel(false, true);
		mActGather[40] = new StretchBlt(true, false);
		mActGather[41] = new GetTextMetrics(false, true);
		mActGather[42] = new GetTextExtentPoint32(false, true);
		mActGather[43] = new DrawText(true, false);
		mActGather[44] = new TextOut(true, false);
		// BindRunTimeService must run before any request that uses mARS, such as CreateDC for a
		// window, SetDragImage or ReleaseDC. It also sets the density values used by region, DC
		// and edge sizing.
		mActGather[45] = new BindRunTimeService(true, false);
		mActGather[46] = new LoadImage(false, true);
		// SaveImage here and SyncWait at 62 are the only entries with both flags set. They are the
		// only thread-bound requests that are not cloned before being sent to the GDI thread.
		mActGather[47] = new SaveImage(true, true);
		mActGather[48] = new GetBitmapSize(false, true);
		mActGather[49] = new DrawImage(true, false);
		mActGather[50] = new EonRect(true, false);
		mActGather[51] = new EonEllipse(true, false);
		mActGather[52] = new DrawLabelString(true, false);
		mActGather[53] = new SetDragImage(true, false);
		mActGather[54] = new CreateTrackHintRgn(false, false);
		mActGather[55] = new CreateHalfRoundRectRgn(false, false);
		mActGather[56] = new FillDC(true, false);
		mActGather[57] = new SetWindowEdgeProp(true, false);
		mActGather[58] = new CreateThread(true, false);
		mActGather[59] = new DelayReleaseImage(true, false);
		mActGather[60] = new CalcAndDrawText(false, true);
		mActGather[61] = new MoveToExASync(true, false);
		mActGather[62] = new SyncWait(true, true);
	}

	/**
	 * 根据ActId分发GDI函数请求，跨线程的请求交给GDI线程执行
	 */
	public int ActionDispatch(int ActId) {
		// Ids at or beyond the table length, and requests whose Prepare returns false, yield 0. An
		// inline action returns DoAction's value. A queued one returns whatever SendActionToThread
		// returns. Example: FillRect (id 27) called from a worker thread is thread-bound and not
		// synchronous. A fresh clone therefore reads the arguments and is handed to the GDI
		// thread.
		int ret = 0;
		if (ActId < mActGather.length) {
			// First flag false: Prepare and, when it succeeds, DoAction run right here on the
			// caller's thread.
			if (!mActGather[ActId].StrideThread())
				if (mActGather[ActId].Prepare())
					ret = mActGather[ActId].DoAction();
				else
					ret = 0;
			else if (Thread.currentThread().getId() == MobServiceApp.Instance()
					.getMainThreadId()) {
				// A thread-bound request made from the main thread is not queued. It runs inline,
				// and a failed Prepare leaves ret at 0.
				if (mActGather[ActId].Prepare())
					ret = mActGather[ActId].DoAction();
			} else {
				// Prepare still runs on the calling thread so it can read AppMB before the caller
				// writes the next request; only the work in DoAction moves to the GDI thread.
				// Without the clone, a queued request would share fields with the table entry. The
				// next dispatch of the same id would then overwrite its arguments before the
				// queued DoAction ran.
				ImplAction ActionObject = mActGather[ActId];
				// 非同步执行的请求先复制一份，避免后续请求改变其中的变量
				if (!ActionObject.MustSyncCall())
					ActionObject = ActionObject.clone();
				if (ActionObject.Prepare())
					ret = mHandler.SendActionToThread(ActionObject);
			}
		}
		return ret;
	}

	/**
	 * Activity results are accepted and ignored.
	 */
	public void onResult(int val) {

	}

	/**
	 * do nothing
	 */
	public void Release() {

	}

	/**
	 * * 用于同步
	 */
	class SyncWait extends ImplAction {
		public SyncWait(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new SyncWait(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			return true;
		}

		/**
		 * Carries no drawing work. Its effect comes from being handed to the GDI thread like any
		 * other thread-bound request, as one of the two synchronous entries. The reply, written by
		 * Return, is always the constant 1.
		 */
		@Override
		public int DoAction() {
			return 1;
		}

		@Override
		public void Return() {
			// Writes the fixed reply 1 into the shared block.
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
		}
	}

	/**
	 * 异步的MoveToEx，交换DC的当前位置与传入的点
	 */
	class MoveToExASync extends ImplAction {
		/**
		 * Handle of the target DC, read from the first int of the block.
		 */
		private int hDc;
		/**
		 * Holds the new position from the caller; after DoAction it holds the DC's previous
		 * position.
		 */
		private float pt[];
		private DC dc;

		private int resultVal;

		public MoveToExASync(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new MoveToExASync(StrideThread, MustSyncCall);
		}

		/**
		 * Reads the DC handle and the new point, as two floats, and replies 1 at once. Unlike
		 * MoveToEx (id 36), the caller does not get the previous position back. A missing DC is
		 * only detected later in DoAction, whose 0 does not reach the reply.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			
			pt = new float[2];
			pt[0] = GdiActionProvider.this.AppMB.getFloat();
			pt[1] = GdiActionProvider.this.AppMB.getFloat();
			
			dc = (DC) mGdi_Action.getObject(hDc);

			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);

			return true;
		}

		/**
		 * Swaps rather than copies. For example, a DC at (5,7) with pt (20,30) ends at (20,30),
		 * and pt becomes (5,7). mLastX and mLastY are left untouched here, whereas MoveToEx sets
		 * them.
		 */
		public int DoAction() {
			if (dc != null) {
				float tx = dc.mX;
				dc.mX = pt[0];
				pt[0] = tx;

				tx = dc.mY;
				dc.mY = pt[1];
				pt[1] = tx;

				resultVal = 1;
			} else {
				resultVal = 0;
				return 0;
			}
			return 1;
		}

		public void Return() {
		}
	}

	/**
	 * Measures text for calculation formats entirely in Prepare, on the calling thread. The
	 * measuring happens against a throwaway DC that carries only the target DC's saved font, so
	 * the target DC's own paint and bitmap are not used.
	 */
	class CalcAndDrawText extends ImplAction {
		private int hDc;
		private String s;
		private float rect[];
		private int uFormat;
		private float returnVal;
		private DC dc;
		private boolean bCal;

		public CalcAndDrawText(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new CalcAndDrawText(StrideThread, MustSyncCall);
		}

		/**
		 * Argument order is the DC handle, the string, four rectangle floats and uFormat. When the
		 * handle is not a DC, Prepare returns false right after the string, so the rectangle is
		 * never read and the request is not dispatched further.
		 */
		public boolean Prepare() {
			bCal = false;
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			s = GdiActionProvider.this.AppMB.getString();
			dc = (DC) mGdi_Action.getObject(hDc);
			if (dc == null) {
				return false;
			}
			// The temporary DC gets the font values that SetDcFont stores during its own Prepare:
			// typeface, underline, strike-through, size and escapement. Measuring therefore
			// reflects the latest font even if the queued SetDcFont DoAction has not yet run on
			// the GDI thread.
			DC dcTemp = new DC(null, null, 0, dc.mDensity);
			if (dcTemp == null) {
				return false;
			}
			int i;
			dcTemp.applyFont(dc.tfSaved, dc.isUnderlineTextSaved,
					dc.isStrikeThruTextSaved, dc.fTextSizeSaved,
					dc.mFontEscapementSaved);

			rect = new float[4];
			for (i = 0; i < 4; ++i)
				rect[i] = GdiActionProvider.this.AppMB.getFloat();
			uFormat = GdiActionProvider.this.AppMB.getInt();

			returnVal = 0.0f;
			if (dc != null) {
				// Only calculation formats produce a value. When dte.isCalc() is false, nothing is
				// measured or drawn and returnVal stays 0.
				DrawTextExec dte = new DrawTextExec(dcTemp, s, rect, uFormat);
				if (dte.isCalc()) {
					bCal = true;
					returnVal = dte.execCalc();
				}
			}
			// Reply layout when calculating is the four adjusted rectangle floats followed by the
			// float result. Otherwise the reply is the single float 0.
			GdiActionProvider.this.AppMB.Reset();
			/* 计算时rect作为返回参数写回 */
			if (true == bCal) {
				for (i = 0; i < 4; ++i)
					GdiActionProvider.this.AppMB.putFloat(rect[i]);
			}
			GdiActionProvider.this.AppMB.putFloat(returnVal);

			// The temporary DC exists only for this measurement and is recycled before returning.
			dcTemp.recycle(true);

			return true;
		}

		public int DoAction() {
			return 1;
		}

		public void Return() {
		}
	}

	/**
	 * 将图像标记为延迟释放
	 */
	class DelayReleaseImage extends ImplAction {
		private int hImage;
		private BitmapEx bmpEx;
		private int resultVal;

		public DelayReleaseImage(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new DelayReleaseImage(StrideThread,
					MustSyncCall);
		}

		/**
		 * Replies 1 before the flag is set. A missing image gives 0 from DoAction, which does not
		 * change that reply.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hImage = GdiActionProvider.this.AppMB.getInt();
			bmpEx = (BitmapEx) mGdi_Action.getObject(hImage);
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		/**
		 * The flag set here is what DrawImage checks before recycling a large bitmap after drawing
		 * it. A marked image therefore survives being drawn.
		 */
		public int DoAction() {
			if (bmpEx == null) {
				resultVal = 0;
				return 0;
			} else {
				bmpEx.SetDelayRelease(true);
				resultVal = 1;
			}
			return 1;
		}

		public void Return() {
		}
	}

	/**
	 * * 创建新的线程
	 */
	class CreateThread extends ImplAction {
		/**
		 * Two 64-bit values read in order and passed unchanged to nativeRun.
		 */
		private long lpStartAddress, lpParameter;

		private int resultVal;

		public CreateThread(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new CreateThread(StrideThread, MustSyncCall);
		}

		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			lpStartAddress = GdiActionProvider.this.AppMB.getLong();
			lpParameter = GdiActionProvider.this.AppMB.getLong();

			return true;
		}

		/**
		 * Copies the fields into final locals because the anonymous Thread captures them. This
		 * action does not wait for the new thread, so resultVal is 1 as soon as the thread has
		 * been started.
		 */
		public int DoAction() {
			final long tlpStartAddress = lpStartAddress;
			final long tlpParameter = lpParameter;

			// 开线程
			new Thread() {
				public void run() {
					mGdi_Action.nativeRun(tlpStartAddress, tlpParameter);
				}
			}.start();

			resultVal = 1;

			return 1;
		}

		/**
		 * Writes resultVal as the reply. Prepare writes nothing back, so this is the only place
		 * the result is stored.
		 */
		public void Return() {
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(resultVal);
		}
	}

	/**
	 * 根据传递过来的窗口Region设置窗口的描边，线段的颜色由Color参数决定
	 * 
	 */
	class SetWindowEdgeProp extends ImplAction {
		private int hWnd;
		private int hRgn;
		private int Color;
		private float width;
		
		private AMWindow wnd;
		private RegionEx r;
		private int resultVal;

		public SetWindowEdgeProp(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new SetWindowEdgeProp(StrideThread,
					MustSyncCall);
		}

		/**
		 * Argument order is the window handle, the region handle, the color as an int and the line
		 * width as a float. Both handles are resolved now and the reply 1 is written before
		 * DoAction runs.
		 */
		public boolean Prepare() {

			GdiActionProvider.this.AppMB.Reset();
			hWnd = GdiActionProvider.this.AppMB.getInt();
			hRgn = GdiActionProvider.this.AppMB.getInt();
			Color = GdiActionProvider.this.AppMB.getInt();
			width = GdiActionProvider.this.AppMB.getFloat();

			wnd = mGdi_Action.mARS.GetWindow(hWnd);
			r = (RegionEx) mGdi_Action.getObject(hRgn);

			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);

			return true;
		}

		/**
		 * The last argument is mScreenDensity / mDensity, the inverse of the factor
		 * CreateHalfRoundRectRgn uses to size regions from a window. For example, screen density 3
		 * and logical density 2 give 1.5. A missing window or region does nothing and gives 0.
		 */
		public int DoAction() {

			if (wnd != null && r != null) {
				wnd.view.SetEdgeProp(r, Color, width, mGdi_Action.mScreenDensity /mGdi_Action.mDensity);
				resultVal = 1;
			} else
				resultVal = 0;

			return resultVal;
		}

		public void Return() {
		}
	}

	/**
	 * Fills the whole bitmap of one DC with a single color, from (0,0) to the bitmap's width and
	 * height.
	 */
	class FillDC extends ImplAction {
		private int hDc;
		private int color;
		private DC dc;
		private int resultVal;

		public FillDC(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new FillDC(StrideThread, MustSyncCall);
		}

		/**
		 * Looks the DC up directly in mDcObjs using the index bits (hDc & GDI.HANDLE_INDEX_MASK)
		 * rather than through getObject. A zero handle gives a null DC, which lockDc is then
		 * handed.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			color = GdiActionProvider.this.AppMB.getInt();
			if (hDc != 0)
				dc = (DC) mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else
				dc = null;
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		/**
		 * The fill happens only when lockDc succeeds. The reported result is unLockDc's value, and
		 * unLockDc is called whether or not the lock was taken.
		 */
		public int DoAction() {
			if (mGdi_Action.lockDc(dc)) {
				dc.fillRect(0.0f, 0.0f, dc.mBmp.getWidth(),
						dc.mBmp.getHeight(), color);
			}
			if (mGdi_Action.unLockDc(dc)) {
				resultVal = 1;
				return 1;
			} else {
				resultVal = 0;
				return 0;
			}
		}

		public void Return() {
		}
	}

	/**
	 * 按窗口大小创建半圆角矩形的区域
	 * 
	 */
	class CreateHalfRoundRectRgn extends ImplAction {
		private int hRgn;
		private int hWnd;
		private float topCorner;
		private float bottomCorner;

		public CreateHalfRoundRectRgn(boolean MustStrideThread,
				boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new CreateHalfRoundRectRgn(StrideThread,
					MustSyncCall);
		}

		/**
		 * Argument order is the region handle, the window handle, then the top and bottom corner
		 * values. The region is built here on the calling thread from the window size converted to
		 * bitmap units with s = mDensity / mScreenDensity. For example, a 300x200 window with
		 * densities 2 and 3 gives 200 x 133.33. An unknown window stores null under the handle. No
		 * reply is written.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hRgn = GdiActionProvider.this.AppMB.getInt();
			hWnd = GdiActionProvider.this.AppMB.getInt();
			topCorner = GdiActionProvider.this.AppMB.getFloat();
			bottomCorner = GdiActionProvider.this.AppMB.getFloat();
			
			AMWindow wnd = mGdi_Action.mARS.GetWindow(hWnd);

			/* 创建和赋值RegionEx */
			RegionEx r = null;
			if (wnd != null) {
				
				float s = mGdi_Action.mDensity/mGdi_Action.mScreenDensity;
					
				r = new RegionEx();
				r.createHalfRoundRect(wnd.width*s ,wnd.height*s ,topCorner,bottomCorner);
			}
			// setObject returns the object the handle held before. It is posted to the GDI thread
			// for release, behind any queued drawing that may still use it.
			Object oldObj = mGdi_Action.setObject(hRgn, r);
			if (oldObj != null)
				mHandler.post(new DelayReleaseObject(oldObj));
			return true;
		}

		public int DoAction() {
			return 1;
		}

		public void Return() {
		}
	}

	/**
	 * 按窗口大小创建TrackHint的特殊区域
	 * 
	 */
	class CreateTrackHintRgn extends ImplAction {
		private int hRgn;
		private int hWnd;
		private int iHintDirect;
		private float tipH;
		private float tipW;
		private float dim;
		
		public CreateTrackHintRgn(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new CreateTrackHintRgn(StrideThread, MustSyncCall);
		}

		/**
		 * Argument order is the region handle, the window handle, the hint direction as an int,
		 * then the tip height, tip width and the last float. Sizing and handle replacement work as
		 * in CreateHalfRoundRectRgn: window size times mDensity / mScreenDensity, null for an
		 * unknown window, and the old object posted for release.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hRgn = GdiActionProvider.this.AppMB.getInt();
			hWnd = GdiActionProvider.this.AppMB.getInt();
			iHintDirect = GdiActionProvider.this.AppMB.getInt();
			tipH = GdiActionProvider.this.AppMB.getFloat();
			tipW = GdiActionProvider.this.AppMB.getFloat();
			dim = GdiActionProvider.this.AppMB.getFloat();
			
			AMWindow wnd = mGdi_Action.mARS.GetWindow(hWnd);

			/* 创建和赋值RegionEx */
			RegionEx r = null;
			if (wnd != null) {
				
				float s = mGdi_Action.mDensity/mGdi_Action.mScreenDensity;
					
				r = new RegionEx();
				r.createTrackHint(wnd.width*s , wnd.height*s,iHintDirect,tipH,tipW,dim);
			}
			Object oldObj = mGdi_Action.setObject(hRgn, r);
			if (oldObj != null)
				mHandler.post(new DelayReleaseObject(oldObj));
			
			return true;
		}

		public int DoAction() {
			return 1;
		}

		public void Return() {
		}
	}

	/**
	 * 设置拖动图片
	 */
	class SetDragImage extends ImplAction {
		private int hImage;
		private BitmapEx bmp;
		private int resultVal;

		public SetDragImage(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new SetDragImage(StrideThread, MustSyncCall);
		}

		/**
		 * Resolves the image handle now and replies 1. A missing image is reported only by
		 * DoAction's 0.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hImage = GdiActionProvider.this.AppMB.getInt();
			bmp = (BitmapEx) mGdi_Action.getObject(hImage);
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		/**
		 * The new image is locked before the previous drag image is unlocked. mDragImage keeps the
		 * reference so that the next call can unlock it. The runtime service receives the Bitmap
		 * obtained with getBitmap(mGdi_Action, true).
		 */
		public int DoAction() {
			if (bmp != null) {				
				bmp.lock(true);
				Bitmap newbmp = bmp.getBitmap(mGdi_Action,true);
				mGdi_Action.mARS.SetDragBitmap(newbmp);
				if(mGdi_Action.mDragImage!=null){
					mGdi_Action.mDragImage.lock(false);
				}
				mGdi_Action.mDragImage = bmp;
				resultVal = 1;
				return 1;
			} else {
				resultVal = 0;
				return 0;
			}
		}

		public void Return() {
		}
	}

	/**
	 * * 绘制标签文字
	 * 
	 */
	class DrawLabelString extends ImplAction {
		private int hDc;
		private String s;
		private int left, top, right, bottom;
		private int textAlign;
		private int textLineAlign;
		private int textColor;
		private int bkColor;
		private DC dc;
		private int resultVal;

		public DrawLabelString(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new DrawLabelString(StrideThread, MustSyncCall);
		}

		/**
		 * Argument order is the DC handle, the string, then eight ints: left, top, right, bottom,
		 * horizontal alignment, vertical alignment, text color and background color. The DC comes
		 * straight from mDcObjs by index bits, and a zero handle gives null.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			s = GdiActionProvider.this.AppMB.getString();
			left = GdiActionProvider.this.AppMB.getInt();
			top = GdiActionProvider.this.AppMB.getInt();
			right = GdiActionProvider.this.AppMB.getInt();
			bottom = GdiActionProvider.this.AppMB.getInt();
			textAlign = GdiActionProvider.this.AppMB.getInt();
			textLineAlign = GdiActionProvider.this.AppMB.getInt();
			textColor = GdiActionProvider.this.AppMB.getInt();
			bkColor = GdiActionProvider.this.AppMB.getInt();
			if (hDc != 0)
				dc = (DC) mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else
				dc = null;
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		/**
		 * Fills the box with the background color first, then positions the text from its bounds,
		 * which are measured relative to the baseline origin. Centering uses integer division. For
		 * example, left 0, right 100 and bounds right 40 give x = 30. With top 0, bottom 40,
		 * bounds top -12 and bounds bottom 3, vertical centering gives y = (40 + 0 - 3 + 12) / 2 =
		 * 24.
		 */
		public int DoAction() {
			if (mGdi_Action.lockDc(dc)) {
				dc.fillRect(left, top, right, bottom, bkColor);
				if (dc.applyText(textColor)) {
					int x = left, y = top;
					Rect rc = new Rect();
					dc.mPaint.getTextBounds(s, 0, s.length(), rc);
					switch (textAlign) {
					// Near alignment starts the text at the left edge. Case 0 and any unlisted
					// value fall to the right-aligned branch.
					case GDI.EonGL_TEXT_ALIGN_NEAR: // left
						x = left;
						break;
					case GDI.EonGL_TEXT_ALIGN_CENTER: // center
						x = (right + left - rc.right) / 2;
						break;
					case 0: // right
					default:
						x = right - rc.right;
						break;
					}
					switch (textLineAlign) {
					case GDI.EonGL_TEXT_LINE_ALIGN_NEAR: // top
						// Subtracting the negative bounds top moves the baseline down, so the
						// tallest glyph touches the top edge. Case 0 and unlisted values align the
						// text bottom to the bottom edge.
						y = top - rc.top;
						break;
					case GDI.EonGL_TEXT_LINE_ALIGN_CENTER: // center
						y = (bottom + top - rc.bottom - rc.top) / 2;
						break;
					case 0: // bottom
					default:
						y = bottom - rc.bottom;
						break;
					}
					dc.mCanvas.drawText(s, x, y, dc.mPaint);
				}
			}
			if (mGdi_Action.unLockDc(dc)) {
				resultVal = 1;
				return 1;
			} else {
				resultVal = 0;
				return 0;
			}
		}

		public void Return() {
		}
	}

	/**
	 * * 绘制EffectEllipse
	 * 
	 */
	class EonEllipse extends ImplAction {
		private int hDc;
		private float left, top, right, bottom, linewidth;

		private int color;
		private DC dc;
		private int resultVal;

		public EonEllipse(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new EonEllipse(StrideThread, MustSyncCall);
		}

		/**
		 * Argument order is the DC handle, four edge floats, the color int and the line width
		 * float. The DC is looked up by index bits.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			left = GdiActionProvider.this.AppMB.getFloat();
			top = GdiActionProvider.this.AppMB.getFloat();
			right = GdiActionProvider.this.AppMB.getFloat();
			bottom = GdiActionProvider.this.AppMB.getFloat();
			color = GdiActionProvider.this.AppMB.getInt();
			linewidth = GdiActionProvider.this.AppMB.getFloat();
			
			if (hDc != 0)
				dc = (DC) mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else
				dc = null;
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		/**
		 * applyEonGL sets the paint from the color and width. The oval is drawn only when it
		 * returns true, and the result is still unLockDc's value.
		 */
		public int DoAction() {
			if (mGdi_Action.lockDc(dc)) {
				if (dc.applyEonGL(color, linewidth)) {
					RectF rc = new RectF(left, top, right, bottom);
					dc.mCanvas.drawOval(rc, dc.mPaint);
				}
			}
			if (mGdi_Action.unLockDc(dc)) {
				resultVal = 1;
				return 1;
			} else {
				resultVal = 0;
				return 0;
			}

		}

		public void Return() {
		}
	}

	/**
	 * * 绘制EffectRect
	 * 
	 */
	class EonRect extends ImplAction {
		private int hDc;
		private float left, top, right, bottom, ellipseWidth, ellipseHeight,
				linewidth;

		private int color;
		private DC dc;
		private int resultVal;

		public EonRect(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new EonRect(StrideThread, MustSyncCall);
		}

		/**
		 * Argument order is the DC handle, four edge floats, the two corner sizes, the color int
		 * and the line width. Note that the color comes after the corner sizes here.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			left = GdiActionProvider.this.AppMB.getFloat();
			top = GdiActionProvider.this.AppMB.getFloat();
			right = GdiActionProvider.this.AppMB.getFloat();
			bottom = GdiActionProvider.this.AppMB.getFloat();
			ellipseWidth = GdiActionProvider.this.AppMB.getFloat();
			ellipseHeight = GdiActionProvider.this.AppMB.getFloat();
			color = GdiActionProvider.this.AppMB.getInt();
			linewidth = GdiActionProvider.this.AppMB.getFloat();
			if (hDc != 0)
				dc = (DC) mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else
				dc = null;
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		/**
		 * Corner sizes below 1 in either direction mean square corners. With a nonzero line width
		 * the outline is drawn by drawRectLines; otherwise drawRect uses the paint as applyEonGL
		 * left it. Larger values go to drawRoundRect as the x and y corner radii.
		 */
		public int DoAction() {
			if (mGdi_Action.lockDc(dc)) {
				if (dc.applyEonGL(color, linewidth)) {
					if (ellipseWidth < 1 || ellipseHeight < 1) {
						if (linewidth != 0)
							dc.drawRectLines(left, top, right, bottom);
						else if (dc.mCanvas != null) {
							dc.mCanvas.drawRect(left, top, right, bottom,
									dc.mPaint);
						}
					} else {
						RectF rc = new RectF(left, top, right, bottom);
						dc.mCanvas.drawRoundRect(rc, ellipseWidth,
								ellipseHeight, dc.mPaint);
					}
				}
			}
			if (mGdi_Action.unLockDc(dc)) {
				resultVal = 1;
				return 1;
			} else {
				resultVal = 0;
				return 0;
			}

		}

		public void Return() {
		}
	}

	/**
	 * * 绘图函数
	 * 
	 */
	class DrawImage extends ImplAction {
		private int hDc;
		private int hImage;
		private int srcX, srcY, srcR, srcB;
		private int dstX, dstY, dstR, dstB;
		private int enType;
		/** 0: 不平铺, 1: 只横向平铺, 2: 只纵向平铺, 其他: 双向平铺 */
		private int enWrapMode;
		
		private DC dc;
		private BitmapEx bmpEx;
		private int resultVal;

		public DrawImage(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new DrawImage(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			// Argument order is the DC and image handles, the source rectangle, the destination
			// rectangle, enType and enWrapMode, all as ints. A missing DC fails Prepare with reply
			// 0, so nothing is queued. Otherwise the reply 1 is written before drawing, so the
			// caller does not learn whether drawing worked.
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			hImage = GdiActionProvider.this.AppMB.getInt();
			srcX = GdiActionProvider.this.AppMB.getInt();
			srcY = GdiActionProvider.this.AppMB.getInt();
			srcR = GdiActionProvider.this.AppMB.getInt();
			srcB = GdiActionProvider.this.AppMB.getInt();
			dstX = GdiActionProvider.this.AppMB.getInt();
			dstY = GdiActionProvider.this.AppMB.getInt();
			dstR = GdiActionProvider.this.AppMB.getInt();
			dstB = GdiActionProvider.this.AppMB.getInt();
			enType = GdiActionProvider.this.AppMB.getInt();
			enWrapMode = GdiActionProvider.this.AppMB.getInt();
			if (hDc != 0)
				dc = (DC) mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else
				dc = null;

			if (dc != null) {
				globleDC = dc;
				if (hImage == globalHImg) {
					dc.trackDebug = true;
					hImage = globalHImg;
				}

				// A missing image is not an error at this point. DoAction decides what a null
				// bmpEx means.
				bmpEx = (BitmapEx) mGdi_Action.getObject(hImage);
				GdiActionProvider.this.AppMB.Reset();
				GdiActionProvider.this.AppMB.putInt(1);
				return true;
			} else {
				GdiActionProvider.this.AppMB.Reset();
				GdiActionProvider.this.AppMB.putInt(0);
				return false;
			}
		}

		public int DoAction() {
			if (hImage == globalHImg)
				hImage = globalHImg;
			// Without a canvas the draw is abandoned before lockDc, so there is no lock to
			// release.
			if (dc.mCanvas == null) {
				resultVal = 0;
				return resultVal;
			}
			if(!mGdi_Action.lockDc(dc)){
				resultVal = 0;
				return resultVal;
			}
			
			// When no image was found, all other types take the early return, which still unlocks
			// the DC so the lock taken above is released.
			if (bmpEx == null) {
				if(GDI.EonGL_IMAGE_TYPE_GRAY!=enType){// 没有图像时只有enType为3才以DC自身的位图绘制
					if(mGdi_Action.unLockDc(dc))
						resultVal = 1;
					else
						resultVal =0;
					return resultVal;
				}else{
					bmpEx = dc.mBmp;
				}
			}

			bmpEx.lock(true);	// 先锁住避免后面的recycle
			Bitmap bmp = bmpEx.getBitmap(mGdi_Action,false);
			if (bmp != null) {
				// A source right and bottom of 0 mean the whole bitmap. For example, a 64x48 image
				// gives the source rectangle (srcX, srcY, 64, 48).
				if (srcR == 0 && srcB == 0) {
					srcR = bmp.getWidth();
					srcB = bmp.getHeight();
				}

				// The color filter chosen by enType applies to every drawBitmap below and is reset
				// to 0 once drawing is done.
				dc.setColorFilter(enType);
				if (enWrapMode == 0) {
					myassert(dc.mCanvas != null);
					if (dc.mCanvas != null)
						dc.mCanvas.drawBitmap(bmp, new Rect(srcX, srcY, srcR,
								srcB), new Rect(dstX, dstY, dstR, dstB),
								dc.mPaint);
				} else {
					myassert(enWrapMode != 0);
					// Tiles are one source size, SrcW x SrcH. Mode 1 limits the destination to one
					// source height, so tiles repeat across. Mode 2 limits it to one source width,
					// so tiles repeat down. Edge tiles take a smaller piece from the source's
					// top-left. Example: source 32x16, destination (0,0,80,40) and mode 1 give
					// dstB 16 and columns at 0, 32 and 64 with widths 32, 32 and 16.
					int SrcW = srcR - srcX, SrcH = srcB - srcY;
					if (1 == enWrapMode) {
						if (dstB > (dstY + SrcH))
							dstB = dstY + SrcH;
					} else if (2 == enWrapMode) {
						if (dstR > (dstX + SrcW))
							dstR = dstX + SrcW;
					}
					for (int row = dstY; row < dstB; row += SrcH) {
						int H = dstB - row;
						if (H > SrcH)
							H = SrcH;
						for (int col = dstX; col < dstR; col += SrcW) {
							int W = dstR - col;
							if (W > SrcW)
								W = SrcW;
							dc.mCanvas.drawBitmap(bmp, new Rect(srcX, srcY, srcX
									+ W, srcY + H), new Rect(col, row, col + W,
									row + H), dc.mPaint);
						}
					}
				}
				dc.setColorFilter(0);
				bmpEx.lock(false);	// 上面已经锁住了所以这里解锁
				// After drawing, a bitmap with more than 256*1024 = 262144 pixels is recycled
				// unless DelayReleaseImage marked it. For example, 512x512 is exactly 262144 and
				// is kept, while 513x512 is recycled.
				if(!bmpEx.GetDelayRelease() && bmpEx.getWidth()*bmpEx.getHeight()>256 * 1024)
					bmpEx.recycle();
			} else {
				// A null Bitmap releases the image lock and logs. The result then depends only on
				// unlocking the DC.
				bmpEx.lock(false);
				Log.e("GdiActionProvider","DrawImage-DoAction-getBitmap error,bmp is null!");
			}
			if(mGdi_Action.unLockDc(dc))
				resultVal = 1;
			else
				resultVal = 0;
			return resultVal;
		}

		public void Return() {
		}
	}

	/**
	 * Runs inline and replies with one long: the width in the high 32 bits and the height in the
	 * low 32, or -1 when the handle holds no image. For example, 640x480 gives (640 << 32) + 480 =
	 * 2748779069920.
	 */
	class GetBitmapSize extends ImplAction {
		private long  ret ;
		private int h;

		public GetBitmapSize(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new GetBitmapSize(StrideThread, MustSyncCall);
		}

		public boolean Prepare() {
			ret = -1;
			GdiActionProvider.this.AppMB.Reset();
			h = GdiActionProvider.this.AppMB.getInt();

			if(h == globalHImg)
				h = globalHImg;
			BitmapEx img = (BitmapEx) mGdi_Action.getObject(h);
			if (img != null) {
				ret = img.getWidth();
				ret <<= 32;
				ret += img.getHeight();
			}
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putLong(ret);
			return true;
		}

		public int DoAction() {
			return 1;
		}

		public void Return() {

		}
	}

	class SaveImage extends ImplAction {
		private int hImg;
		private String filename;
		private int width;
		private int height;
		private int resultVal;
		private Object o;

		public SaveImage(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new SaveImage(StrideThread, MustSyncCall);
		}

		/**
		 * Argument order is the image handle, the file name string, and the target width and
		 * height. The reply 1 is written here regardless of the outcome. Being one of the two
		 * synchronous thread-bound entries, the save itself runs in DoAction, and its success is
		 * DoAction's return value.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hImg = GdiActionProvider.this.AppMB.getInt();
			filename = GdiActionProvider.this.AppMB.getString();
			width = GdiActionProvider.this.AppMB.getInt();
			height = GdiActionProvider.this.AppMB.getInt();

			o = mGdi_Action.getObject(hImg);
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		/**
		 * A DC handle is accepted as well, and its bitmap is saved. getBitmap(mGdi_Action, true)
		 * is called before saving and its return value is not used.
		 */
		public int DoAction() {
			if (o != null) {

				if (o instanceof DC)
					o = ((DC) o).mBmp;
				BitmapEx b = (BitmapEx) o;

				b.getBitmap(mGdi_Action,true);
				
				if (b.saveToFile(filename, width, height))
					resultVal = 1;
				else
					resultVal = 0;
			} else
				resultVal = 0;
			return resultVal;
		}

		public void Return() {
		}
	}

	class LoadImage extends ImplAction {
		private int hImg;
		private String fileName;
		private boolean bFromAssets;
		private long ret ;
		private boolean bHavHdpi;

		public LoadImage(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new LoadImage(StrideThread, MustSyncCall);
		}

		/**
		 * Runs inline. Argument order is the handle, the file name, an int flag for loading from
		 * assets and an int flag for high-density files. The image is built with the GDI density.
		 * One that is not ready is stored as null, and the old object under the handle is posted
		 * for release. The reply packs width and height like GetBitmapSize, or -1 on failure.
		 */
		public boolean Prepare() {
			ret = -1;
			GdiActionProvider.this.AppMB.Reset();
			hImg = GdiActionProvider.this.AppMB.getInt();
			fileName = GdiActionProvider.this.AppMB.getString();
			bFromAssets = (GdiActionProvider.this.AppMB.getInt() != 0);
			bHavHdpi = (GdiActionProvider.this.AppMB.getInt() != 0);
			
			if(fileName.contains("login_bg1.jpg"))
				globalHImg = hImg;
			
			EonImage img = new EonImage(fileName, bFromAssets,bHavHdpi,mGdi_Action.mDensity);
			if (!img.isReady())
				img = null;
			Object oldObj = mGdi_Action.setObject(hImg,img);
			if (oldObj != null)
				mHandler.post(new DelayReleaseObject(oldObj));
			if (img != null) {
				ret = img.getWidth();
				ret <<= 32;
				ret += img.getHeight();
			}
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putLong(ret);
			return true;
		}

		public int DoAction() {
			return 1;
		}

		public void Return() {

		}
	}

	class BindRunTimeService extends ImplAction {
		private Object obj;
		private float density;
		private float fontDensity;
		private float LineDensity;
		private float ScreenDensity;

		public BindRunTimeService(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		/**
		 * The first int is handed to AppMB.getString, and the returned object is later cast to
		 * AppRuntimeService. Four floats follow in this order: logical density, font density,
		 * screen density and line density. Note that the screen density is read before the line
		 * density.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			obj = GdiActionProvider.this.AppMB.getString(GdiActionProvider.this.AppMB.getInt());
			density = GdiActionProvider.this.AppMB.getFloat();
			fontDensity = GdiActionProvider.this.AppMB.getFloat();
			ScreenDensity = GdiActionProvider.this.AppMB.getFloat();
			LineDensity = GdiActionProvider.this.AppMB.getFloat();
			return true;
		}

		public ImplAction clone() {
			return new BindRunTimeService(StrideThread,
					MustSyncCall);
		}

		/**
		 * Copies the four densities and the runtime service into the GDI object and, when the
		 * service is non-null, gives the service the GDI object. Returns 1 only for a non-null
		 * service. Nothing is written to AppMB, so the caller keeps what it wrote there.
		 */
		public int DoAction() {

			mGdi_Action.mDensity = density;
			mGdi_Action.mFontDensity = fontDensity;
			mGdi_Action.mScreenDensity = ScreenDensity;
			mGdi_Action.mLineDensity = LineDensity;
			mGdi_Action.mARS = (AppRuntimeService) (obj);

			if(mGdi_Action.mARS != null)
				mGdi_Action.mARS.setGdiActionObject(mGdi_Action);
			
			return mGdi_Action.mARS != null ? 1 : 0;
		}

		public void Return() {
		}
	}

	/**
	 * * 绘制TextOut函数
	 * 
	 */
	class TextOut extends ImplAction {
		private int hDc;
		private float nXStart;
		private float nYStart;
		private String s;
		private DC dc;
		private int resultVal;

		public TextOut(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new TextOut(StrideThread, MustSyncCall);
		}

		/**
		 * 准备函数的参数
		 */
		public boolean Prepare() {
			// Argument order is the DC handle, the start x and y as floats, then the string. The
			// DC comes from mDcObjs by index bits.
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			nXStart = GdiActionProvider.this.AppMB.getFloat();
			nYStart = GdiActionProvider.this.AppMB.getFloat();
			s = GdiActionProvider.this.AppMB.getString();
			if (hDc != 0)
				dc = (DC) mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else
				dc = null;

			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		/**
		 * Horizontal alignment: TA_CENTER subtracts half of the bounds' left plus right, TA_RIGHT
		 * subtracts the bounds' right, and any other value starts at the given x. Vertically,
		 * baseline keeps y, bottom subtracts the bounds' bottom, and top subtracts the negative
		 * bounds top. For example, start (100,50) with bounds left 0, right 60 and top -12, using
		 * center and top alignment, gives (70,62).
		 */
		public int DoAction() {
			float X = nXStart, Y = nYStart;
			if (mGdi_Action.lockDc(dc)) {
				Rect rc = new Rect();
				dc.mPaint.getTextBounds(s, 0, s.length(), rc);
				if (GDI.TA_CENTER == (dc.mTextAlign & GDI.TA_CENTER))
					X = nXStart - ((rc.right + rc.left) / 2);
				else if (GDI.TA_RIGHT == (dc.mTextAlign & GDI.TA_RIGHT))
					X = nXStart - rc.right;
				if (GDI.TA_BASELINE == (dc.mTextAlign & GDI.TA_BASELINE))
					Y = nYStart;
				else if (GDI.TA_BOTTOM == (dc.mTextAlign & GDI.TA_BOTTOM))
					Y = nYStart - rc.bottom;
				else
					Y = nYStart - rc.top;

				// mFontEscapement is divided by 10 and negated, so 900 becomes rotate(-90) about
				// the start point. save and restore bracket the rotation so later drawing on the
				// canvas is not rotated. The block holds the canvas monitor throughout.
				synchronized (dc.mCanvas) {		
					// 按字体的倾斜角度旋转画布后再输出文字
					if (dc.mFontEscapement != 0) {	
						dc.mCanvas.save();
						Log.i("GdiActionProvider", "Canvas.rotate-save-angle: " + String.valueOf(dc.mFontEscapement));					
						dc.mCanvas.rotate(-(float)dc.mFontEscapement/10, nXStart, nYStart);
					}
					
					dc.textOut(s, 0, s.length(), X, Y, rc);
					
					if (dc.mFontEscapement != 0) {	
						dc.mCanvas.restore();
						Log.i("GdiActionProvider", "Canvas.rotate-restore-angle: " + String.valueOf(dc.mFontEscapement));
					}
				}
			}
			if (mGdi_Action.unLockDc(dc)) {
				resultVal = 1;
				return 1;
			} else {
				resultVal = 0;
				return 0;
			}
		}

		public void Return() {
		}
	}

	/**
	 * * 绘制DrawText函数
	 * 
	 */
	class DrawText extends ImplAction {
		private int hDc;
		private String s;
		private float rect[];
		private int uFormat;
		private float returnVal;
		private DC dc;
		private boolean bCal;

		public DrawText(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new DrawText(StrideThread, MustSyncCall);
		}

		/**
		 * Argument order is the DC handle, the string, four rectangle floats and uFormat. The
		 * reply written here is mGdi_Action.mDensity, not a drawing result, and it is written
		 * before any drawing happens.
		 */
		public boolean Prepare() {
			bCal = false;
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			s = GdiActionProvider.this.AppMB.getString();
			rect = new float[4];
			for(int i = 0; i<4;++i)
				rect[i] = GdiActionProvider.this.AppMB.getFloat();
			uFormat = GdiActionProvider.this.AppMB.getInt();
			
			dc = (DC) mGdi_Action.getObject(hDc);
			returnVal = mGdi_Action.mDensity;
		
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putFloat(returnVal);
			
			return true;
		}

		/**
		 * Draws only formats that are not calculations; calculation formats do nothing here, and
		 * CalcAndDrawText handles them. The DC's bitmap is locked around execDraw and released
		 * with mBmp.lock(false). The draw result stays in returnVal and is not reported.
		 */
		public int DoAction() {
			returnVal = 0.0f;
			if (dc != null) {
				DrawTextExec dte = new DrawTextExec(dc, s, rect, uFormat);
				if(!dte.isCalc()){
				if(dc.lockBitmap()){
					returnVal = dte.execDraw();
					dc.mBmp.lock(false);}}
			}
			return 1;
		}

		public void Return() {
		}
	}

	/**
	 * Runs inline and measures against a temporary DC carrying the target DC's saved font. The
	 * reply packs the bounds width in the high 32 bits and the paint's text size, truncated to a
	 * long, in the low 32. For example, width 57 and size 16.8 give (57 << 32) + 16. The reply is
	 * -1, with Prepare returning false, when the handle is not a DC.
	 */
	class GetTextExtentPoint32 extends ImplAction {
		private int hDc;
		private String s;
		private DC dc;
		private long ret ;

		public GetTextExtentPoint32(boolean MustStrideThread,
				boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new GetTextExtentPoint32(StrideThread,
					 MustSyncCall);
		}

		public boolean Prepare() {
			ret= -1;
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			s = GdiActionProvider.this.AppMB.getString();
			dc = (DC) mGdi_Action.getObject(hDc);
			if (dc == null) {
				GdiActionProvider.this.AppMB.Reset();
				GdiActionProvider.this.AppMB.putLong(ret);
				return false;
			}
			DC dcTemp = new DC(null, null, 0, dc.mDensity);
			if (dcTemp == null) {
				GdiActionProvider.this.AppMB.Reset();
				GdiActionProvider.this.AppMB.putLong(ret);
				return false;
			}

			dcTemp.applyFont(dc.tfSaved, dc.isUnderlineTextSaved,
					dc.isStrikeThruTextSaved, dc.fTextSizeSaved,
					dc.mFontEscapementSaved);

			Rect bds = new Rect();
			dcTemp.mPaint.getTextBounds(s, 0, s.length(), bds);
			
			long lheight = (long)dcTemp.mPaint.getTextSize();
			ret = bds.width();
			
			ret<<=32;
			ret+= lheight ;
			dcTemp.recycle(true);
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putLong(ret);

			return true;
		}

		public int DoAction() {
			return 1;
		}

		public void Return() {
		}
	}

	/**
	 * Runs inline and replies with 20 floats followed by an int flag that is 1 on success. The
	 * measuring uses a temporary DC that carries the target DC's saved font.
	 */
	class GetTextMetrics extends ImplAction {
		private int hDc;
		private DC dc;
		private float[] mtr;
		private int resultVal;

		public GetTextMetrics(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new GetTextMetrics(StrideThread, MustSyncCall);
		}

		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			mtr = new float[20];
			dc = (DC) mGdi_Action.getObject(hDc);
			// With no DC, the reply is still the full layout, 20 zero floats and a 0 flag, so the
			// caller can read a fixed number of values.
			if (dc == null) {
				GdiActionProvider.this.AppMB.Reset();
				for(int i = 0 ; i<20;++i)
					GdiActionProvider.this.AppMB.putFloat(0);
				GdiActionProvider.this.AppMB.putInt(0);
				return false;
			}
			DC dcTemp = new DC(null, null, 0, dc.mDensity);
			if (dcTemp == null) {
				GdiActionProvider.this.AppMB.Reset();
				for(int i = 0 ; i<20;++i)
					GdiActionProvider.this.AppMB.putFloat(0);
				GdiActionProvider.this.AppMB.putInt(0);
				return false;
			}
			dcTemp.applyFont(dc.tfSaved, dc.isUnderlineTextSaved,
					dc.isStrikeThruTextSaved, dc.fTextSizeSaved,
					dc.mFontEscapementSaved);

			resultVal = 0;
			
			Rect rc = new Rect();
			dcTemp.mPaint.getTextBounds("AaBbFfGgJjMmNnPpQqWw", 0,
					"AaBbFfGgJjMmNnPpQqWw".length(), rc);
			
			
			// Slot 0 is the height, |ascent| + |descent|. Slots 1 to 3 are ascent, descent and
			// leading. Slot 5 is the average character width: the sample's bounds width divided by
			// its 20 characters, so 200 pixels gives 10. Slots 8 and 9 are fixed at 96. Slots 15
			// to 17 are the italic, underline and strike-through flags. Slot 19 is 1, and the
			// remaining slots are 0.
			Paint.FontMetrics fm = dcTemp.mPaint.getFontMetrics();
			mtr[0] = Math.abs(fm.descent) + Math.abs(fm.ascent);
			mtr[1] = Math.abs(fm.ascent);
			mtr[2] = Math.abs(fm.descent);
			mtr[3] = Math.abs(fm.leading);
			mtr[4] = 0;
			mtr[5] = (float) (rc.right - rc.left)
					/ ("AaBbFfGgJjMmNnPpQqWw").length();
			mtr[6] = 0;
			mtr[7] = 0;
			mtr[8] = 96;
			mtr[9] = 96;
			mtr[10] = 0;
			mtr[11] = 0;
			mtr[12] = 0;
			mtr[13] = 0;
			mtr[14] = 0;
			mtr[15] = dcTemp.mPaint.getTypeface().isItalic() ? 1 : 0;
			mtr[16] = dcTemp.mPaint.isUnderlineText() ? 1 : 0;
			mtr[17] = dcTemp.mPaint.isStrikeThruText() ? 1 : 0;
			mtr[18] = 0;
			mtr[19] = 1;

			resultVal = 1;

			GdiActionProvider.this.AppMB.Reset();
			for(int i = 0 ; i<20;++i)
				GdiActionProvider.this.AppMB.putFloat(mtr[i]);
			
			GdiActionProvider.this.AppMB.putInt(resultVal);
			
			dcTemp.recycle(true);

			return true;
		}

		public int DoAction() {
			return 1;
		}

		public void Return() {
		}
	}

	/**
	 * * 绘制StretchBlt函数
	 * 
	 */
	class StretchBlt extends ImplAction {
		private int hdcDest;
		private int nXDest;
		private int nYDest;
		private int nWidthDest;
		private int nHeightDest;
		private int hdcSrc;
		private int nXSrc;
		private int nYSrc;
		private int nWidthSrc;
		private int nHeightSrc;
		private int dwRop;

		private int resultVal;
		private DC dcD;
		private DC dcS;

		public StretchBlt(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new StretchBlt(StrideThread, MustSyncCall);
		}

		/**
		 * Argument order is the destination DC and its rectangle as x, y, width and height, the
		 * source DC and its rectangle, then the raster operation. Both DCs are resolved now and
		 * the reply 1 is written before any drawing.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hdcDest = GdiActionProvider.this.AppMB.getInt();
			nXDest = GdiActionProvider.this.AppMB.getInt();
			nYDest = GdiActionProvider.this.AppMB.getInt();
			nWidthDest = GdiActionProvider.this.AppMB.getInt();
			nHeightDest = GdiActionProvider.this.AppMB.getInt();
			hdcSrc = GdiActionProvider.this.AppMB.getInt();
			nXSrc = GdiActionProvider.this.AppMB.getInt();
			nYSrc = GdiActionProvider.this.AppMB.getInt();
			nWidthSrc = GdiActionProvider.this.AppMB.getInt();
			nHeightSrc = GdiActionProvider.this.AppMB.getInt();
			dwRop = GdiActionProvider.this.AppMB.getInt();			
			
			dcD = (DC) mGdi_Action.getObject(hdcDest);
			dcS = (DC) mGdi_Action.getObject(hdcSrc);
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		/**
		 * The destination bitmap is locked first. Every exit after that point unlocks it. A
		 * missing DC, a failed lock or a null bitmap gives 0.
		 */
		public int DoAction() {
			resultVal = 0;
			if(this.dcD == null)
				return resultVal ;
			if(!this.dcD.lockBitmap())
				return resultVal ;
			Bitmap bmpDst = this.dcD.mBmp.getBitmapDirect();
			if (bmpDst == null){
				this.dcD.mBmp.lock(false);
				return resultVal ;
			}
				
			Rect rectD = new Rect(nXDest, nYDest, nXDest + nWidthDest, nYDest
					+ nHeightDest);
			// Java selects a case by its label, not by position, so SRCCOPY is matched even though
			// it follows default. BLACKNESS and WHITENESS fill the destination with opaque black
			// or white. PATINVERT builds a brush bitmap the size of the destination, blends it
			// through nativeBitBlt and recycles it.
			switch (dwRop) {
			case GDI.BLACKNESS:
				resultVal = dcD.fillRect(rectD.left, rectD.top, rectD.right,
						rectD.bottom, 0xff000000) ? 1 : 0;
				break;
			case GDI.PATINVERT: {
				Bitmap bmpBrush = dcD.createBrushBitmap(nWidthDest, nHeightDest);							
				if (bmpBrush != null) {
					resultVal = mGdi_Action.nativeBitBlt(bmpDst, nXDest, nYDest, nWidthDest,
							nHeightDest, bmpBrush, 0, 0, dwRop) ? 1 : 0;
					bmpBrush.recycle();
				}
			}
				break;
			case GDI.MERGECOPY:
			case GDI.PATCOPY:
			case GDI.PATPAINT:
				if (dcD.mBrush.apply(0.0f))
					dcD.mCanvas.drawRect(rectD, dcD.mPaint);
				// PATCOPY stops after painting the brush rectangle. MERGECOPY and PATPAINT have no
				// break, so after the brush fill they continue into default, where the source is
				// combined through nativeBitBlt with the same raster operation.
				if(dwRop==GDI.PATCOPY)
				break;
			default: {
				Bitmap bmpSrc = null;
				// The source lock is taken only when a source DC exists. Without one, nativeBitBlt
				// receives a null source bitmap.
				boolean bSrcLocked = null!=this.dcS&&dcS.lockBitmap();
				if(bSrcLocked)
					bmpSrc = dcS.mBmp.getBitmapDirect();
				if (bmpSrc != null) {
					// Different sizes are rescaled first. For example, a 50x50 source into a
					// 100x100 destination gives a 100x100 capture, and the source offsets are
					// reset to 0 because the capture starts at its own origin.
					if ((nWidthDest != nWidthSrc)||(nHeightDest != nHeightSrc)) {
						bmpSrc = dcS.createCapture(nXSrc, nYSrc, nWidthSrc,
								nHeightSrc, nWidthDest, nHeightDest);
						nXSrc = 0;
						nYSrc = 0;
					}
				}
				resultVal = mGdi_Action.nativeBitBlt(bmpDst, nXDest, nYDest, nWidthDest,
						nHeightDest, bmpSrc, nXSrc, nYSrc, dwRop) ? 1 : 0;
				// The capture is recycled only when it is a new bitmap rather than the source DC's
				// own bitmap, and only after the source lock is released.
				if (bSrcLocked){
					this.dcS.mBmp.lock(false);
					if(bmpSrc != null && bmpSrc != this.dcS.mBmp.getBitmapDirect())
						bmpSrc.recycle();
				}
			}
				break;
			case GDI.SRCCOPY:
				// SRCCOPY scales the source rectangle onto the destination with Canvas.drawBitmap
				// instead of nativeBitBlt. A missing or unlockable source leaves the result at 0.
				if(null!=this.dcS&&dcS.lockBitmap()){
					Bitmap bmpSrc = dcS.mBmp.getBitmapDirect();
					if(bmpSrc != null) {
						Rect rectS = new Rect(nXSrc, nYSrc, nXSrc + nWidthSrc, nYSrc
								+ nHeightSrc);
						dcD.mCanvas.drawBitmap(bmpSrc, 
							rectS, rectD, dcD.mPaint);
						resultVal = 1;
					}
					this.dcS.mBmp.lock(false);
				}
				break;
			case GDI.WHITENESS:
				resultVal = dcD.fillRect(rectD.left, rectD.top, rectD.right,
						rectD.bottom, 0xffffffff) ? 1 : 0;
				break;
			}
			this.dcD.mBmp.lock(false);
			return resultVal;
		}

		public void Return() {
		}
	}

	/**
	 * * 取得位图上的像素
	 * 
	 */
	class GetPixel extends ImplAction {
		private int hBitmap;
		private int X;
		private int Y;
		private int resultVal;

		public GetPixel(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new GetPixel(StrideThread, MustSyncCall);
		}

		/**
		 * Runs inline. The reply is the ARGB int from Bitmap.getPixel when 0 <= X < width and 0 <=
		 * Y < height, and -1 for a missing image or a point outside it. The image lock is held
		 * only while the pixel is read.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hBitmap = GdiActionProvider.this.AppMB.getInt();
			X = GdiActionProvider.this.AppMB.getInt();
			Y = GdiActionProvider.this.AppMB.getInt();

			BitmapEx b = (BitmapEx) mGdi_Action.getObject(hBitmap);
			resultVal = -1;
			if (b != null) {
				b.lock(true);
				Bitmap bitmap = b.getBitmap(mGdi_Action,false);
				if (bitmap != null && X >= 0 && Y >= 0 && X < bitmap.getWidth() && Y < bitmap.getHeight())
					resultVal = bitmap
							.getPixel(X, Y);
				b.lock(false);
			}

			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(resultVal);
			return true;
		}

		public int DoAction() {
			return 1;
		}

		public void Return() {
		}
	}

	/**
	 * * 绘制Polyline
	 * 
	 */
	class Polyline extends ImplAction {
		private int hDc;
		private float[] pts;
		private int Color;
		private float lineWidth;
		private DC dc;
		private int resultVal;

		public Polyline(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new Polyline(StrideThread, MustSyncCall);
		}

		/**
		 * Argument order is the DC handle, the point count n, 2n coordinate floats, the color int
		 * and the line width float.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			int nCount = GdiActionProvider.this.AppMB.getInt();
			pts = new float[nCount * 2];
			for (int i = 0; i < nCount * 2; ++i) {
				pts[i] = GdiActionProvider.this.AppMB.getFloat();
			}
			Color = GdiActionProvider.this.AppMB.getInt();
			lineWidth = GdiActionProvider.this.AppMB.getFloat();
			if (hDc != 0)
				dc = (DC) mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else
				dc = null;
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);

			return true;
		}

		/**
		 * A line width of exactly 0 means the DC's pen is used; anything else uses applyEonGL with
		 * the given color and width. Consecutive points are joined by separate drawLine calls, so
		 * n points give n - 1 segments. For example, 3 points (6 floats) draw at i = 0 and i = 2,
		 * and fewer than 2 points draw nothing.
		 */
		public int DoAction() {
			if (mGdi_Action.lockDc(dc)) {
				boolean bNeedDraw;
				if (0.0f == lineWidth) {
					bNeedDraw = dc.mPen.apply();
				} else {
					bNeedDraw = dc.applyEonGL(Color, lineWidth);
				}
				if (bNeedDraw) {
					for (int i = 0; i < pts.length - 3; i += 2)
						dc.mCanvas.drawLine(pts[i], pts[i + 1], pts[i + 2],
								pts[i + 3], dc.mPaint);
				}
			}
			if (mGdi_Action.unLockDc(dc)) {
				resultVal = 1;
				return 1;
			} else {
				resultVal = 0;
				return 0;
			}

		}

		public void Return() {
		}
	}

	/**
	 * * 绘制Polygon
	 * 
	 */
	class Polygon extends ImplAction {
		private int hDc;
		private float lpPoints[];

		private DC dc;
		private int resultVal;

		public Polygon(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new Polygon(StrideThread, MustSyncCall);
		}

		/**
		 * Argument order is the DC handle, the point count n, then 2n coordinate floats. No fill
		 * mode is passed; DoAction takes it from the DC.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			int nCount = GdiActionProvider.this.AppMB.getInt();
			lpPoints = new float[nCount * 2];
			for (int i = 0; i < nCount * 2; ++i) {
				lpPoints[i] = GdiActionProvider.this.AppMB.getFloat();
			}
			if (hDc != 0)
				dc = (DC) mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else
				dc = null;
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);

			return true;
		}

		/**
		 * Builds a closed path from the first point through the rest, so at least one point is
		 * required: lpPoints[0] and lpPoints[1] are read unconditionally. The brush fills first
		 * and the pen strokes on top, each only when its apply call returns true.
		 */
		public int DoAction() {
			if (mGdi_Action.lockDc(dc)) {
				Path path = new Path();
				path.setFillType(dc.getPolyFillMode());
				path.moveTo(lpPoints[0], lpPoints[1]);
				for (int i = 2; i < lpPoints.length; i += 2)
					path.lineTo(lpPoints[i], lpPoints[i + 1]);
				path.close();
				if (dc.mBrush.apply(0.0f))
					dc.mCanvas.drawPath(path, dc.mPaint);
				if (dc.mPen.apply())
					dc.mCanvas.drawPath(path, dc.mPaint);
			}
			if (mGdi_Action.unLockDc(dc)) {
				resultVal = 1;
				return 1;
			} else {
				resultVal = 0;
				return 0;
			}

		}

		public void Return() {
		}
	}

	/**
	 * * 绘制MoveToEx
	 * 
	 */
	class MoveToEx extends ImplAction {
		private int hDc;
		private float pt[];
		private DC dc;
		private int resultVal;

		public MoveToEx(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new MoveToEx(StrideThread, MustSyncCall);
		}

		/**
		 * Replies at call time with the DC's current position as two floats followed by 1, or 0,
		 * 0, 0 when the handle is not a DC. The move itself happens in DoAction.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			pt = new float[2];
			pt[0] = GdiActionProvider.this.AppMB.getFloat();
			pt[1] = GdiActionProvider.this.AppMB.getFloat();
			dc = (DC) mGdi_Action.getObject(hDc);

			resultVal = 0;
			GdiActionProvider.this.AppMB.Reset();
			if (dc != null) {
				GdiActionProvider.this.AppMB.putFloat(dc.mX);
				GdiActionProvider.this.AppMB.putFloat(dc.mY);
				resultVal = 1;
			} else {
				GdiActionProvider.this.AppMB.putFloat(0);
				GdiActionProvider.this.AppMB.putFloat(0);
			}

			GdiActionProvider.this.AppMB.putInt(resultVal);
			return true;
		}

		/**
		 * The previous position is kept in mLastX and mLastY before the new point becomes current.
		 */
		public int DoAction() {
			if (dc != null) {
				dc.mLastX = dc.mX;
				dc.mLastY = dc.mY;
				dc.mX = pt[0];
				dc.mY = pt[1];
				resultVal = 1;
			} else {
				resultVal = 0;
				return 0;
			}
			return 1;
		}

		public void Return() {
		}
	}

	/**
	 * * 绘制LineTo
	 * 
	 */
	class LineTo extends ImplAction {
		private int hDc;
		private float X;
		private float Y;
		private DC dc;
		private int resultVal;

		public LineTo(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new LineTo(StrideThread, MustSyncCall);
		}

		/**
		 * Argument order is the DC handle, then the end point as two floats. The DC is looked up
		 * by index bits.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			X = GdiActionProvider.this.AppMB.getFloat();
			Y = GdiActionProvider.this.AppMB.getFloat();
			if (hDc != 0)
				dc = (DC) mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else
				dc = null;
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);

			return true;
		}

		/**
		 * Draws from the current position to (X, Y). The end point becomes the new current
		 * position even when the pen's apply returns false, as long as the DC was locked.
		 */
		public int DoAction() {
			if (mGdi_Action.lockDc(dc)) {
				if (dc.mPen.apply()) {
					// 水平或垂直的线不使用抗锯齿
					boolean axisAligned = (X == dc.mX || Y == dc.mY);
					if (axisAligned)
						dc.mPaint.setAntiAlias(false);
					dc.mCanvas.drawLine(dc.mX, dc.mY, X, Y, dc.mPaint);
					// Anti-aliasing is switched back on afterwards, so the paint is left with it
					// enabled whatever its state was before.
					if (axisAligned)
						dc.mPaint.setAntiAlias(true);
				}
				dc.mX = X;
				dc.mY = Y;
			}
			if (mGdi_Action.unLockDc(dc)) {
				resultVal = 1;
				return 1;
			} else {
				resultVal = 0;
				return 0;
			}

		}

		public void Return() {
		}
	}

	/**
	 * * 绘制Ellipse
	 * 
	 */
	class Ellipse extends ImplAction {
		private int hDc;
		private float left;
		private float top;
		private float right;
		private float bottom;

		private DC dc;
		private int resultVal;

		public Ellipse(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new Ellipse(StrideThread, MustSyncCall);
		}

		/**
		 * Argument order is the DC handle, then left, top, right and bottom as floats.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			left = GdiActionProvider.this.AppMB.getFloat();
			top = GdiActionProvider.this.AppMB.getFloat();
			right = GdiActionProvider.this.AppMB.getFloat();
			bottom = GdiActionProvider.this.AppMB.getFloat();
			if (hDc != 0)
				dc = (DC) mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else
				dc = null;
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		/**
		 * The right and bottom edges are pulled in by mLineDensity. For example, (0,0,100,50) with
		 * line density 2 draws the oval in (0,0,98,48). The brush fills and the pen then strokes
		 * the same oval.
		 */
		public int DoAction() {
			if (mGdi_Action.lockDc(dc)) {
				RectF rc = new RectF(left, top, right - mGdi_Action.mLineDensity, bottom - mGdi_Action.mLineDensity);
				if (dc.mBrush.apply(0.0f)){
					dc.mCanvas.drawOval(rc, dc.mPaint);
				}
				if (dc.mPen.apply()){
					dc.mCanvas.drawOval(rc, dc.mPaint);
				}
			}
			if (mGdi_Action.unLockDc(dc)) {
				resultVal = 1;
				return 1;
			} else {
				resultVal = 0;
				return 0;
			}
		}

		public void Return() {
		}
	}

	/**
	 * * 绘制Arc
	 * 
	 */
	class Arc extends ImplAction {
		private int hDc;
		private float nLeftRect;
		private float nTopRect;
		private float nRightRect;
		private float nBottomRect;
		private float nXStartArc;
		private float nYStartArc;
		private float nXEndArc;
		private float nYEndArc;
		private boolean useCenter;

		private DC dc;
		private int resultVal;

		public Arc(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new Arc(StrideThread, MustSyncCall);
		}

		/**
		 * Argument order is the DC handle, the bounding rectangle, the start point, the end point
		 * (all floats), then an int flag for drawing with center lines.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			nLeftRect = GdiActionProvider.this.AppMB.getFloat();
			nTopRect = GdiActionProvider.this.AppMB.getFloat();
			nRightRect = GdiActionProvider.this.AppMB.getFloat();
			nBottomRect = GdiActionProvider.this.AppMB.getFloat();
			nXStartArc = GdiActionProvider.this.AppMB.getFloat();
			nYStartArc = GdiActionProvider.this.AppMB.getFloat();
			nXEndArc = GdiActionProvider.this.AppMB.getFloat();
			nYEndArc = GdiActionProvider.this.AppMB.getFloat();
			useCenter = (GdiActionProvider.this.AppMB.getInt() != 0);
			if (hDc != 0)
				dc = (DC) mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else
				dc = null;
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		/**
		 * Angles are taken around the center with atan2, in degrees. The arc runs from the end
		 * point's angle to the start point's angle, and a negative difference is wrapped by adding
		 * 360. Example: oval (0,0,100,100), start point (100,50) at 0 degrees, end point (50,0) at
		 * -90. That gives startAngle -90 and a sweep of 90.
		 */
		public int DoAction() {
			if (mGdi_Action.lockDc(dc)) {
				RectF oval = new RectF(nLeftRect, nTopRect, nRightRect,
						nBottomRect);
				float cx = (nLeftRect + nRightRect) / 2;
				float cy = (nTopRect + nBottomRect) / 2;
				float endAngle = (float) (Math.atan2(nYStartArc - cy, nXStartArc - cx) * (180 / Math.PI));
				float startAngle = (float) (Math.atan2(nYEndArc - cy, nXEndArc - cx) * (180 / Math.PI));
				float sweepAngle = endAngle - startAngle;
				if (endAngle < startAngle)
					sweepAngle += 360.0f;

				// With center lines, the brush first fills the pie slice. The pen then draws the
				// outline with or without the center lines.
				if (useCenter) {
					if (dc.mBrush.apply(0.0f))
						dc.mCanvas.drawArc(oval, startAngle, sweepAngle, true,
								dc.mPaint);
				}
				if (dc.mPen.apply()) {
					dc.mCanvas.drawArc(oval, startAngle, sweepAngle,
							useCenter, dc.mPaint);
				}
			}
			if (mGdi_Action.unLockDc(dc)) {
				resultVal = 1;
				return 1;
			} else {
				resultVal = 0;
				return 0;
			}

		}

		public void Return() {
		}
	}

	/**
	 * * 绘制 AngleArc
	 * 
	 */
	class AngleArc extends ImplAction {
		private int hDc;
		private float X;
		private float Y;
		private float R;
		private float StartAngle;

		private float sweepAngle;
		private DC dc;
		private int resultVal;

		public AngleArc(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new AngleArc(StrideThread, MustSyncCall);
		}

		/**
		 * Argument order is the DC handle, the center x and y, the radius, the start angle and the
		 * sweep, all floats.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			X = GdiActionProvider.this.AppMB.getFloat();
			Y = GdiActionProvider.this.AppMB.getFloat();
			R = GdiActionProvider.this.AppMB.getFloat();
			StartAngle = GdiActionProvider.this.AppMB.getFloat();
			sweepAngle = GdiActionProvider.this.AppMB.getFloat();
			if (hDc != 0){
				dc = (DC) mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);}
			else
				dc = null;
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		/**
		 * The start angle is mapped to 360 - StartAngle. A line runs from the current position to
		 * the arc start. A positive sweep is drawn from StartAngle - sweep over sweep degrees. The
		 * current position ends at the arc end, rounded. Example: center (50,50), radius 10, start
		 * 0 and sweep 90 give a line to (60,50), an arc from 270 over 90 degrees, and an end at
		 * (50,40).
		 */
		public int DoAction() {
			if (mGdi_Action.lockDc(dc)) {
				RectF oval = new RectF(X - R, Y - R, X + R, Y + R);
				StartAngle = 360.0f - StartAngle;
				if (dc.mPen.apply()) {					
					double s = StartAngle * (Math.PI / 180);
					float Sx = (float) (X + R * Math.cos(s));
					float Sy = (float) (Y + R * Math.sin(s));
					dc.mCanvas.drawLine(dc.mX, dc.mY, Sx, Sy, dc.mPaint);
					float sa = StartAngle, sw = sweepAngle;
					if (sweepAngle > 0)
						sa = StartAngle - sweepAngle;
					else
						sw = -sweepAngle;
					dc.mCanvas.drawArc(oval, sa, sw, false, dc.mPaint);
				}
				double endAngle = (StartAngle - sweepAngle) * (Math.PI / 180);
				dc.mX = (int) Math.round(X + R * Math.cos(endAngle));
				dc.mY = (int) Math.round(Y + R * Math.sin(endAngle));
			}
			if (mGdi_Action.unLockDc(dc)) {
				resultVal = 1;
				return 1;
			} else {
				resultVal = 0;
				return 0;
			}

		}

		public void Return() {
		}
	}

	/**
	 * * 绘制RoundRect
	 * 
	 */
	class RoundRect extends ImplAction {
		private int hDc;
		private float left;
		private float top;
		private float right;
		private float bottom;
		private float width;
		private float height;

		private DC dc;
		private int resultVal;

		public RoundRect(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new RoundRect(StrideThread, MustSyncCall);
		}

		/**
		 * Argument order is the DC handle, four edge floats, then the corner width and height.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			left = GdiActionProvider.this.AppMB.getFloat();
			top = GdiActionProvider.this.AppMB.getFloat();
			right = GdiActionProvider.this.AppMB.getFloat();
			bottom = GdiActionProvider.this.AppMB.getFloat();
			width = GdiActionProvider.this.AppMB.getFloat();
			height = GdiActionProvider.this.AppMB.getFloat();
			
			if (hDc != 0)
				dc = (DC) mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else
				dc = null;
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		/**
		 * The right and bottom edges are pulled in by mLineDensity, as in Ellipse. The corner
		 * width and height are passed to drawRoundRect as its x and y radii, first for the brush
		 * fill and then for the pen outline.
		 */
		public int DoAction() {
			if (mGdi_Action.lockDc(dc)) {
				RectF rc = new RectF(left, top, right - mGdi_Action.mLineDensity, bottom - mGdi_Action.mLineDensity);
				if (dc.mBrush.apply(0.0f))
					dc.mCanvas.drawRoundRect(rc, width, height, dc.mPaint);
				if (dc.mPen.apply())
					dc.mCanvas.drawRoundRect(rc, width, height, dc.mPaint);
			}
			if (mGdi_Action.unLockDc(dc)) {
				resultVal = 1;
				return 1;
			} else {
				resultVal = 0;
				return 0;
			}
		}

		public void Return() {
		}
	}

	/**
	 * * 绘制DrawEdge
	 * 
	 */
	class DrawEdge extends ImplAction {
		private int hDc;
		private float left;
		private float top;
		private float right;
		private float bottom;

		private int flag;

		private DC dc;
		private int resultVal;

		public DrawEdge(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new DrawEdge(StrideThread, MustSyncCall);
		}

		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			left = GdiActionProvider.this.AppMB.getFloat();
			top = GdiActionProvider.this.AppMB.getFloat();
			right = GdiActionProvider.this.AppMB.getFloat();
			bottom = GdiActionProvider.this.AppMB.getFloat();
			flag = GdiActionProvider.this.AppMB.getInt();
			if (hDc != 0)
				dc = (DC) mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else
				dc = null;
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		/**
		 * Ignores the DC's pen and uses a fixed solid color 0xFFC8D0D4 with width mLineDensity.
		 * Each BF flag draws one side. Lines are extended by half the stroke width at both ends so
		 * adjacent sides meet at the corners; a stroke of 2 extends each end by 1. Right and
		 * bottom are pulled in by mLineDensity first.
		 */
		public int DoAction() {
			if (mGdi_Action.lockDc(dc)) {
				DC.Pen pen = dc.new Pen(0xFFC8D0D4, DC.PS_SOLID, mGdi_Action.mLineDensity);
				if (pen.apply()) {
					float offset = dc.mPaint.getStrokeWidth() / 2.0f;

					right -= mGdi_Action.mLineDensity;
					bottom -= mGdi_Action.mLineDensity;

					if ((flag & GDI.BF_LEFT) > 0)
						dc.mCanvas.drawLine(left, top - offset, left, bottom
								+ offset, dc.mPaint);
					if ((flag & GDI.BF_TOP) > 0)
						dc.mCanvas.drawLine(left - offset, top, right + offset,
								top, dc.mPaint);
					if ((flag & GDI.BF_RIGHT) > 0)
						dc.mCanvas.drawLine(right, top - offset, right, bottom
								+ offset, dc.mPaint);
					if ((flag & GDI.BF_BOTTOM) > 0)
						dc.mCanvas.drawLine(left - offset, bottom,
								right + offset, bottom, dc.mPaint);
				}
			}
			if (mGdi_Action.unLockDc(dc)) {
				resultVal = 1;
				return 1;
			} else {
				resultVal = 0;
				return 0;
			}
		}

		public void Return() {
		}
	}

	/**
	 * Draws a dotted outline in the fixed color 0xFFB9B9B9 with width mLineDensity, independent of
	 * the DC's current pen and brush.
	 */
	class DrawFocusRect extends ImplAction {
		private int hDc;
		private float left;
		private float top;
		private float right;
		private float bottom;

		private DC dc;
		private int resultVal;

		public DrawFocusRect(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new DrawFocusRect(StrideThread, MustSyncCall);
		}

		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			left = GdiActionProvider.this.AppMB.getFloat();
			top = GdiActionProvider.this.AppMB.getFloat();
			right = GdiActionProvider.this.AppMB.getFloat();
			bottom = GdiActionProvider.this.AppMB.getFloat();
			if (hDc != 0)
				dc = (DC) mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else
				dc = null;
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		public int DoAction() {
			if (mGdi_Action.lockDc(dc)) {
				DC.Pen pen = dc.new Pen(0xFFB9B9B9, DC.PS_DOT, mGdi_Action.mLineDensity);
				if (pen.apply()) {
					dc.drawRectLines(left, top, right - mGdi_Action.mLineDensity, bottom - mGdi_Action.mLineDensity);
				}
			}
			if (mGdi_Action.unLockDc(dc)) {
				resultVal = 1;
				return 1;
			} else {
				resultVal = 0;
				return 0;
			}

		}

		public void Return() {
		}
	}

	/**
	 * * 绘制FrameRect
	 */
	class FrameRect extends ImplAction {
		private int hDc;
		private float left;
		private float top;
		private float right;
		private float bottom;

		private int Color;
		private int style;
		private int hatchstyle;

		private DC dc;
		private int resultVal;

		public FrameRect(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new FrameRect(StrideThread, MustSyncCall);
		}

		/**
		 * Argument order is the DC handle, four edge floats, then color, style and hatch style as
		 * ints.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			left = GdiActionProvider.this.AppMB.getFloat();
			top = GdiActionProvider.this.AppMB.getFloat();
			right = GdiActionProvider.this.AppMB.getFloat();
			bottom = GdiActionProvider.this.AppMB.getFloat();
			Color = GdiActionProvider.this.AppMB.getInt();
			style = GdiActionProvider.this.AppMB.getInt();
			hatchstyle = GdiActionProvider.this.AppMB.getInt();
			if (hDc != 0)
				dc = (DC) mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else
				dc = null;
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		/**
		 * A temporary brush is built from the given color, style and hatch style, so the DC's own
		 * brush is unchanged. It is applied with mLineDensity as its width argument, where
		 * FillRect passes 0. Right and bottom are pulled in by the same mLineDensity.
		 */
		public int DoAction() {
			if (mGdi_Action.lockDc(dc)) {
				DC.Brush brush = dc.new Brush(Color, style,
						hatchstyle, true);

				if (brush.apply(mGdi_Action.mLineDensity)) {
					dc.mCanvas.drawRect(left, top,
							right - mGdi_Action.mLineDensity, bottom - 
							mGdi_Action.mLineDensity, dc.mPaint);
				}
			}
			if (mGdi_Action.unLockDc(dc)) {
				resultVal = 1;
				return 1;
			} else {
				resultVal = 0;
				return 0;
			}

		}

		public void Return() {
		}
	}

	/**
	 * * 绘制FillRect
	 */
	class FillRect extends ImplAction {
		private int hDc;
		private float left;
		private float top;
		private float right;
		private float bottom;

		private int Color;
		private int style;
		private int hatchstyle;

		private DC dc;
		private int resultVal;

		public FillRect(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new FillRect(StrideThread, MustSyncCall);
		}

		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			left = GdiActionProvider.this.AppMB.getFloat();
			top = GdiActionProvider.this.AppMB.getFloat();
			right = GdiActionProvider.this.AppMB.getFloat();
			bottom = GdiActionProvider.this.AppMB.getFloat();
			Color = GdiActionProvider.this.AppMB.getInt();
			style = GdiActionProvider.this.AppMB.getInt();
			hatchstyle = GdiActionProvider.this.AppMB.getInt();
			if (hDc != 0)
				dc = (DC) mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else
				dc = null;
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		/**
		 * Uses the same temporary brush construction as FrameRect, applied with width 0. The given
		 * rectangle is drawn without pulling in its edges.
		 */
		public int DoAction() {
			if (mGdi_Action.lockDc(dc)) {
				DC.Brush brush = dc.new Brush(Color, style,
						hatchstyle, true);
				if (brush.apply(0.0f)) {
					if (dc.mCanvas != null)
						dc.mCanvas.drawRect(left, top, right, bottom, dc.mPaint);
				}
			}
			if (mGdi_Action.unLockDc(dc)) {
				resultVal = 1;
				return 1;
			} else {
				resultVal = 0;
				return 0;
			}

		}

		public void Return() {
		}
	}

	/**
	 * * 绘制Rectangle
	 */
	class Rectangle extends ImplAction {
		private int hDc;
		private float left;
		private float top;
		private float right;
		private float bottom;
		private DC dc;
		private int resultVal;

		public Rectangle(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new Rectangle(StrideThread, MustSyncCall);
		}

		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			left = GdiActionProvider.this.AppMB.getFloat();
			top = GdiActionProvider.this.AppMB.getFloat();
			right = GdiActionProvider.this.AppMB.getFloat();
			bottom = GdiActionProvider.this.AppMB.getFloat();
			if (hDc != 0)
				dc = (DC) mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else
				dc = null;
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		/**
		 * Right and bottom are pulled in by mLineDensity before both passes. The DC's brush fills
		 * the rectangle, then the DC's pen outlines it through drawRectLines.
		 */
		public int DoAction() {
			if (mGdi_Action.lockDc(dc)) {
				right -= mGdi_Action.mLineDensity;
				bottom -= mGdi_Action.mLineDensity;
				if (dc.mBrush.apply(0.0f)) {
					if (dc.mCanvas != null)
						dc.mCanvas.drawRect(left, top, right, bottom, dc.mPaint);
				}
				if (dc.mPen.apply()) {
					dc.drawRectLines(left, top, right, bottom);
				}
			}
			if (mGdi_Action.unLockDc(dc)) {
				resultVal = 1;
				return 1;
			} else {
				resultVal = 0;
				return 0;
			}

		}

		public void Return() {
		}
	}

	/**
	 * * 绘制PtVisible
	 * 
	 */
	class PtVisible extends ImplAction {
		private int hDc;
		private int X;
		private int Y;

		private DC dc;
		private int resultVal;

		public PtVisible(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new PtVisible(StrideThread, MustSyncCall);
		}

		/**
		 * Without a clip region, the result is 1 when the DC exists and the point lies inside
		 * the bitmap. With a clip region (mHRgnTmp other than -1), the region alone decides.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			X = GdiActionProvider.this.AppMB.getInt();
			Y = GdiActionProvider.this.AppMB.getInt();
			dc = (DC) mGdi_Action.getObject(hDc);
			// Example with a 100x80 bitmap and no clip region: (99,79) gives 1 and (100,0) gives
			// 0. mHRgnTmp is set by SetDcRgn during its Prepare, so a new clip handle is seen here
			// right after that call, even before the queued SetDcRgn DoAction has run.
			resultVal = 1;
			if (dc == null || X < 0 || Y < 0 || dc.mBmp.getWidth() <= X || dc.mBmp.getHeight() <= Y)
				resultVal = 0;

			if (dc != null && -1 != dc.mHRgnTmp)
				resultVal = mGdi_Action.PtInRegion(dc.mHRgnTmp, X, Y) ? 1 : 0;

			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(resultVal);

			return true;
		}

		public int DoAction() {
			return 1;
		}

		public void Return() {
		}
	}

	/**
	 * * 绘制RectInRegion
	 */
	class RectInRegion extends ImplAction {
		private int hRgn;
		private int left;
		private int top;
		private int right;
		private int bottom;

		private RegionEx r;
		private int resultVal;

		public RectInRegion(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new RectInRegion(StrideThread, MustSyncCall);
		}

		/**
		 * Runs inline and replies 1 only when the region exists and contains the whole integer
		 * rectangle. A missing region gives 0.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hRgn = GdiActionProvider.this.AppMB.getInt();
			left = GdiActionProvider.this.AppMB.getInt();
			top = GdiActionProvider.this.AppMB.getInt();
			right = GdiActionProvider.this.AppMB.getInt();
			bottom = GdiActionProvider.this.AppMB.getInt();
			r = (RegionEx) mGdi_Action.getObject(hRgn);

			resultVal = 0;
			if (r != null)
				resultVal = r.contains(new Rect(left, top, right, bottom)) ? 1
						: 0;

			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(resultVal);
			return true;
		}

		public int DoAction() {
			return 1;
		}

		public void Return() {
		}
	}

	/**
	 * * 绘制PtInRegion
	 */
	class PtInRegion extends ImplAction {
		private int hRgn;
		private int X;
		private int Y;

		private RegionEx r;
		private int resultVal;

		public PtInRegion(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new PtInRegion(StrideThread, MustSyncCall);
		}

		/**
		 * Runs inline and replies 1 only when the region exists and contains the point. A missing
		 * region gives 0.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hRgn = GdiActionProvider.this.AppMB.getInt();
			X = GdiActionProvider.this.AppMB.getInt();
			Y = GdiActionProvider.this.AppMB.getInt();
			r = (RegionEx) mGdi_Action.getObject(hRgn);

			resultVal = 0;
			if (r != null)
				resultVal = r.contains(X, Y) ? 1 : 0;

			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(resultVal);
			return true;
		}

		public int DoAction() {
			return 1;
		}

		public void Return() {
		}
	}

	/**
	 * * 绘制OffsetRgn
	 */
	class OffsetRgn extends ImplAction {
		private int hRgn;
		private int nXOffset;
		private int nYOffset;

		private RegionEx r;
		private int resultVal;

		public OffsetRgn(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new OffsetRgn(StrideThread, MustSyncCall);
		}

		/**
		 * Replies 1 before the region is moved. The value r.offset returns, or 0 for a missing
		 * region, is only DoAction's return value.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hRgn = GdiActionProvider.this.AppMB.getInt();
			nXOffset = GdiActionProvider.this.AppMB.getInt();
			nYOffset = GdiActionProvider.this.AppMB.getInt();
			r = (RegionEx) mGdi_Action.getObject(hRgn);

			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		public int DoAction() {
			if (r != null) {
				resultVal = r.offset(nXOffset, nYOffset);
				return resultVal;
			} else
				resultVal = 0;
			return 0;
		}

		public void Return() {
		}
	}

	/**
	 * * 绘制GetRgnBox
	 */
	class GetRgnBox extends ImplAction {
		private int hRgn;
		private float[] rect;

		private RegionEx r;
		private int resultVal;

		public GetRgnBox(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new GetRgnBox(StrideThread, MustSyncCall);
		}

		/**
		 * Runs inline. The reply is the region's bounding box as four floats followed by the int
		 * that r.getBox returns. A missing region gives four zeros and 0.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hRgn = GdiActionProvider.this.AppMB.getInt();
			rect = new float[4];
			r = (RegionEx) mGdi_Action.getObject(hRgn);
			resultVal = 0;
			if (r != null)
				resultVal = r.getBox(rect);
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putFloat(rect[0]);
			GdiActionProvider.this.AppMB.putFloat(rect[1]);
			GdiActionProvider.this.AppMB.putFloat(rect[2]);
			GdiActionProvider.this.AppMB.putFloat(rect[3]);
			GdiActionProvider.this.AppMB.putInt(resultVal);
			return true;
		}

		public int DoAction() {
			return 1;
		}

		public void Return() {
		}
	}

	/**
	 * * 绘制DrawRgn
	 */
	class DrawRgn extends ImplAction {
		private int hDc;
		private int hRgn;
		private float ForFrameWidth;
		private int Color;
		private int style;
		private int hatchstyle;

		private DC dc;
		private RegionEx r;
		private int resultVal;

		public DrawRgn(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new DrawRgn(StrideThread, MustSyncCall);
		}

		/**
		 * Argument order is the DC and region handles, the frame width float, then color, style
		 * and hatch style as ints.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			hRgn = GdiActionProvider.this.AppMB.getInt();
			ForFrameWidth = GdiActionProvider.this.AppMB.getFloat();
			
			Color = GdiActionProvider.this.AppMB.getInt();
			style = GdiActionProvider.this.AppMB.getInt();
			hatchstyle = GdiActionProvider.this.AppMB.getInt();
			if (hDc != 0)
				dc = (DC) mGdi_Action.mDcObjs.get(hDc & GDI.HANDLE_INDEX_MASK);
			else
				dc = null;
			r = (RegionEx) mGdi_Action.getObject(hRgn);

			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		/**
		 * A temporary brush is built per call, so the DC's own brush is unchanged. The frame width
		 * is passed to its apply call, and the region's path from getPath(true) is drawn. A
		 * missing region draws nothing, but the result still follows unLockDc.
		 */
		public int DoAction() {
			if (mGdi_Action.lockDc(dc)) {
				DC.Brush brush = dc.new Brush(Color, style, hatchstyle, false);
				if (brush.apply(ForFrameWidth) && r != null) {
					Path path = r.getPath(true);
					dc.mCanvas.drawPath(path, dc.mPaint);
				}
			}
			if (mGdi_Action.unLockDc(dc))
				resultVal = 1;
			else
				resultVal = 0;
			return resultVal;
		}

		public void Return() {
		}
	}

	/**
	 * * 绘制CombineRgn
	 */
	class CombineRgn extends ImplAction {
		private int hrgnDest;
		private int hrgnSrc1;
		private int hrgnSrc2;
		private int fnCombineMode;

		private RegionEx s1, s2, d;
		private int resultVal;

		public CombineRgn(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new CombineRgn(StrideThread, MustSyncCall);
		}

		/**
		 * Argument order is the destination, first source and second source region handles, then
		 * the combine mode. The reply 1 is written before the regions are combined.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hrgnDest = GdiActionProvider.this.AppMB.getInt();
			hrgnSrc1 = GdiActionProvider.this.AppMB.getInt();
			hrgnSrc2 = GdiActionProvider.this.AppMB.getInt();
			fnCombineMode = GdiActionProvider.this.AppMB.getInt();
			d = (RegionEx) mGdi_Action.getObject(hrgnDest);
			s1 = (RegionEx) mGdi_Action.getObject(hrgnSrc1);
			s2 = (RegionEx) mGdi_Action.getObject(hrgnSrc2);
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		/**
		 * RGN_COPY copies the first source into the destination and does not need the second
		 * source. Every other mode combines both sources into the destination through op. The
		 * result is the returned region type, or 0 when a required region is missing.
		 */
		public int DoAction() {
			if (s1 != null && d != null) {		
				if (fnCombineMode == RegionEx.RGN_COPY) {
					d.clone(s1);
					resultVal = d.getType();
					return resultVal;
				}
				if (s2 != null) {
					resultVal = d.op(s1, s2, fnCombineMode);
					return resultVal;
				}
			}
			resultVal = 0;
			return 0;
		}

		public void Return() {
		}
	}

	/**
	 * * 绘制CreateRoundRectRgn
	 */
	class CreateRoundRectRgn extends ImplAction {
		private int hRgn;
		private float left;
		private float top;
		private float right;
		private float bottom;
		private float widthEllipse;
		private float heightEllipse;

		public CreateRoundRectRgn(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new CreateRoundRectRgn(StrideThread,
					MustSyncCall);
		}

		/**
		 * Runs inline. Argument order is the region handle, four edge floats, then the ellipse
		 * width and height. The new region replaces the handle's old object, which is posted for
		 * release. No reply is written.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hRgn = GdiActionProvider.this.AppMB.getInt();
			left = GdiActionProvider.this.AppMB.getFloat();
			top = GdiActionProvider.this.AppMB.getFloat();
			right = GdiActionProvider.this.AppMB.getFloat();
			bottom = GdiActionProvider.this.AppMB.getFloat();
			widthEllipse = GdiActionProvider.this.AppMB.getFloat();
			heightEllipse = GdiActionProvider.this.AppMB.getFloat();

			RegionEx r = new RegionEx();
			
			r.createRoundRect(left, top, right, bottom, widthEllipse,
					heightEllipse);
			Object oldObj = mGdi_Action.setObject(hRgn, r);
			if (oldObj != null)
				mHandler.post(new DelayReleaseObject(oldObj));
			return true;
		}

		public int DoAction() {
			return 1;
		}

		public void Return() {
		}
	}

	/**
	 * * 绘制CreateRectRgn
	 */
	class CreateRectRgn extends ImplAction {
		private int hRgn;
		private int left;
		private int top;
		private int right;
		private int bottom;

		public CreateRectRgn(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new CreateRectRgn(StrideThread, MustSyncCall);
		}

		/**
		 * Runs inline with integer edges. The new rectangular region replaces the handle's old
		 * object, which is posted to the GDI thread for release.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hRgn = GdiActionProvider.this.AppMB.getInt();
			left = GdiActionProvider.this.AppMB.getInt();
			top = GdiActionProvider.this.AppMB.getInt();
			right = GdiActionProvider.this.AppMB.getInt();
			bottom = GdiActionProvider.this.AppMB.getInt();
			RegionEx r = new RegionEx();
			r.createRect(left, top, right, bottom);
			Object oldObj = mGdi_Action.setObject(hRgn, r);
			if (oldObj != null)
				mHandler.post(new DelayReleaseObject(oldObj));
			return true;
		}

		public int DoAction() {
			return 1;
		}

		public void Return() {
		}
	}

	/**
	 * * 绘制CreatePolygonRgn
	 */
	class CreatePolygonRgn extends ImplAction {
		private int hRgn;
		private float[] Pts;
		private int fnPolyFillMode;

		public CreatePolygonRgn(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new CreatePolygonRgn(StrideThread, MustSyncCall);
		}

		/**
		 * Argument order is the region handle, the point count n, 2n floats, then the fill mode.
		 * createPolygon receives true only when the mode equals DC.ALTERNATE.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hRgn = GdiActionProvider.this.AppMB.getInt();
			int nCount = GdiActionProvider.this.AppMB.getInt();
			Pts = new float[nCount * 2];
			for (int i = 0; i < nCount * 2; ++i)
			{
				Pts[i] = GdiActionProvider.this.AppMB.getFloat();
			}
			fnPolyFillMode = GdiActionProvider.this.AppMB.getInt();
			RegionEx r = new RegionEx();
			r.createPolygon(Pts, fnPolyFillMode == DC.ALTERNATE);
			Object oldObj = mGdi_Action.setObject(hRgn, r);
			if (oldObj != null)
				mHandler.post(new DelayReleaseObject(oldObj));

			return true;
		}

		public int DoAction() {
			return 1;
		}

		public void Return() {

		}
	}

	/**
	 * * 绘制CreateEllipticRgn
	 */
	class CreateEllipticRgn extends ImplAction {
		private int hRgn;
		private float left;
		private float top;
		private float right;
		private float bottom;

		public CreateEllipticRgn(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new CreateEllipticRgn(StrideThread,
					MustSyncCall);
		}

		/**
		 * Runs inline. The elliptic region built from the four edge floats replaces the handle's
		 * old object, which is posted for release.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hRgn = GdiActionProvider.this.AppMB.getInt();
			left = GdiActionProvider.this.AppMB.getFloat();
			top = GdiActionProvider.this.AppMB.getFloat();
			right = GdiActionProvider.this.AppMB.getFloat();
			bottom = GdiActionProvider.this.AppMB.getFloat();
			RegionEx r = new RegionEx();
			r.createElliptic(left, top, right, bottom);
			Object oldObj = mGdi_Action.setObject(hRgn, r);
			if (oldObj != null)
				mHandler.post(new DelayReleaseObject(oldObj));
			return true;
		}

		public int DoAction() {
			return 1;
		}

		public void Return() {
		}
	}

	/**
	 * * 设置DC的边颜色和边宽度
	 */
	class SetDcEdgeProp extends ImplAction {
		private int hDc;
		private int edgeColor;
		private float edgeWidth;

		private DC dc;
		private int resultVal;

		public SetDcEdgeProp(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new SetDcEdgeProp(StrideThread, MustSyncCall);
		}

		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			edgeColor = GdiActionProvider.this.AppMB.getInt();
			edgeWidth = GdiActionProvider.this.AppMB.getFloat();
			dc = (DC) mGdi_Action.getObject(hDc);
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		/**
		 * Stores the edge color and width on the DC for later use. Returns 1, or 0 when the handle
		 * is not a DC.
		 */
		public int DoAction() {
			if (dc != null) {
				dc.mEdgeColor = edgeColor;
				dc.mEdgeWidth = edgeWidth;
				resultVal = 1;
				return 1;
			}
			resultVal = 0;
			return 0;
		}

		public void Return() {
		}
	}

	/**
	 * * 设定DC上的一些属性
	 * 
	 */
	class SetDcParameter extends ImplAction {
		private int hDc;
		private int bkColor;
		private int textColor;
		private int bkMode;
		private int alignMode;
		private int polyfillMode;

		private DC dc;
		private int resultVal;

		public SetDcParameter(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new SetDcParameter(StrideThread, MustSyncCall);
		}

		/**
		 * Argument order is the DC handle, then background color, text color, background mode,
		 * text alignment and polygon fill mode as ints. The reply 1 is written before the values
		 * are stored.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			bkColor = GdiActionProvider.this.AppMB.getInt();
			textColor = GdiActionProvider.this.AppMB.getInt();
			bkMode = GdiActionProvider.this.AppMB.getInt();
			alignMode = GdiActionProvider.this.AppMB.getInt();
			polyfillMode = GdiActionProvider.this.AppMB.getInt();
			dc = (DC) mGdi_Action.getObject(hDc);
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		/**
		 * mTextAlign set here is the value that TextOut tests for centering, right alignment and
		 * vertical placement.
		 */
		public int DoAction() {
			if (dc != null) {
				dc.mBkColor = bkColor;
				dc.mTextColor = textColor;
				dc.mBkMode = bkMode;
				dc.mTextAlign = alignMode;
				dc.mPolyfillMode = polyfillMode;
				resultVal = 1;
				return 1;
			}
			resultVal = 0;
			return 0;
		}

		public void Return() {
		}
	}

	/**
	 * * 设定DcRgn
	 * 
	 */
	class SetDcRgn extends ImplAction {
		private int hDc;
		private int hRgn;
		private boolean bNeedClip;

		private DC dc;
		private RegionEx r;
		private int resultVal;

		public SetDcRgn(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new SetDcRgn(StrideThread, MustSyncCall);
		}

		/**
		 * mHRgnTmp is set already here, on the calling thread, while mClipRgn and clip(true)
		 * follow in DoAction. A zero or unknown region handle resolves to a null region.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			hRgn = GdiActionProvider.this.AppMB.getInt();
			dc = (DC) mGdi_Action.getObject(hDc);
			r = (RegionEx) mGdi_Action.getObject(hRgn);
			if (dc != null)
				dc.mHRgnTmp = hRgn;
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		/**
		 * The result is the region type, SIMPLEREGION for a null region, or 0 for a missing DC.
		 * Return then writes it over the 1 that Prepare stored.
		 */
		public int DoAction() {
			if (dc == null) {
				android.util.Log.i("GdiActionProvider","SetDcRgn-DoAction--,dc=null,dc=null,dc=null,dc=null,dc=null--curTime"+String.format("[%d]",System.currentTimeMillis()));
				resultVal = 0;
			} else {
				dc.mClipRgn = r;

				dc.clip(true);
				if (r != null) {
					resultVal = r.getType();
					return resultVal;
				} else {
					// A null region clears the clip, and SIMPLEREGION is returned as the region type.
					resultVal = RegionEx.SIMPLEREGION;
					return resultVal;
				}
			}
			return 0;
		}

		public void Return() {
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(resultVal);
		}
	}

	/**
	 * * 设定DC上的笔
	 * 
	 */
	class SetDcPen extends ImplAction {
		private int hDc;
		private int Color;
		private int style;
		private float width;

		private DC dc;
		private int resultVal;

		public SetDcPen(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new SetDcPen(StrideThread, MustSyncCall);
		}

		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			Color = GdiActionProvider.this.AppMB.getInt();
			style = GdiActionProvider.this.AppMB.getInt();
			width = GdiActionProvider.this.AppMB.getFloat();
			dc = (DC) mGdi_Action.getObject(hDc);
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		/**
		 * An existing pen is updated in place. Otherwise a new one is created for the DC. Returns
		 * 0 only when the handle is not a DC.
		 */
		public int DoAction() {
			if (dc != null) {
				if (dc.mPen != null)
					dc.mPen.update(Color, style, width);
				else
					dc.mPen = dc.new Pen(Color, style, width);
				resultVal = 1;
				return 1;
			}
			resultVal = 0;
			return 0;
		}

		public void Return() {
		}
	}

	/**
	 * * 设定DC上的笔刷
	 * 
	 */
	class SetDcBrush extends ImplAction {
		private int hDc;
		private int Color;
		private int style;
		private int hatchstyle;

		private DC dc;
		private int resultVal;

		public SetDcBrush(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new SetDcBrush(StrideThread, MustSyncCall);
		}

		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			Color = GdiActionProvider.this.AppMB.getInt();
			style = GdiActionProvider.this.AppMB.getInt();
			hatchstyle = GdiActionProvider.this.AppMB.getInt();
			dc = (DC) mGdi_Action.getObject(hDc);
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		/**
		 * Same pattern as SetDcPen. The last Brush argument is false here, whereas FrameRect,
		 * FillRect and the window background brush pass true.
		 */
		public int DoAction() {
			if (dc != null) {
				if (dc.mBrush != null)
					dc.mBrush.update(Color, style, hatchstyle, false);
				else
					dc.mBrush = dc.new Brush(Color, style, hatchstyle, false);
				resultVal = 1;
				return 1;
			}
			resultVal = 0;
			return 0;
		}

		public void Return() {
		}
	}

	/**
	 * * 为DC设定使用的位图
	 * 
	 */
	class SetDcBitmap extends ImplAction {
		private int hDc;
		private int hBitmap;

		private DC dc;
		private MemBitmap b;

		private int resultVal;

		public SetDcBitmap(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new SetDcBitmap(StrideThread, MustSyncCall);
		}

		/**
		 * Argument order is the DC handle, then the bitmap handle. The bitmap is cast to
		 * MemBitmap, the type that CreateBitmap stores.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			hBitmap = GdiActionProvider.this.AppMB.getInt();
			dc = (DC) mGdi_Action.getObject(hDc);
			b = (MemBitmap) mGdi_Action.getObject(hBitmap);
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		/**
		 * Replaces the DC's bitmap and calls innerRestore(false). Both handles must resolve,
		 * otherwise nothing changes and 0 is returned.
		 */
		public int DoAction() {
			if (dc != null && b != null) {
				dc.mBmp = b;
				dc.innerRestore(false);
				resultVal = 1;
				return 1;
			}
			resultVal = 0;
			return 0;
		}

		public void Return() {
		}
	}

	/**
	 * * 为DC设定字体
	 * 
	 */
	class SetDcFont extends ImplAction {
		private int hDc;
		private int hfont;
		private boolean bUnderLine;
		private float iFontSize;
		
		private boolean bStikeOut;
		private int nEscapement;

		private DC dc;
		private Typeface tf;

		private int resultVal;

		public SetDcFont(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new SetDcFont(StrideThread, MustSyncCall);
		}

		/**
		 * Argument order is the DC handle, the font handle, the underline and strike-out flags as
		 * ints, the size float and the escapement int. The saved font fields are written on the
		 * calling thread ahead of the queued applyFont. GetTextMetrics, GetTextExtentPoint32 and
		 * CalcAndDrawText read these saved values, so they see this font at once. A missing DC
		 * replies 0 and the request is not dispatched further.
		 */
		public boolean Prepare() {			
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			hfont = GdiActionProvider.this.AppMB.getInt();
			bUnderLine = GdiActionProvider.this.AppMB.getInt() != 0;
			bStikeOut = GdiActionProvider.this.AppMB.getInt() != 0;
			iFontSize = GdiActionProvider.this.AppMB.getFloat();
			
			nEscapement = GdiActionProvider.this.AppMB.getInt();

			dc = (DC) mGdi_Action.getObject(hDc);

			if (dc == null) {
				GdiActionProvider.this.AppMB.Reset();
				GdiActionProvider.this.AppMB.putInt(0);
				return false;
			}
			tf = (Typeface) mGdi_Action.getObject(hfont);

						
			dc.tfSaved = tf;
			dc.isUnderlineTextSaved = bUnderLine;
			dc.isStrikeThruTextSaved = bStikeOut;
			dc.fTextSizeSaved = iFontSize;
			dc.mFontEscapementSaved = nEscapement;
			
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(1);
			return true;
		}

		/**
		 * applyFont runs even when the font handle resolved to null. The result is 1 only when a
		 * typeface was found.
		 */
		public int DoAction() {
			if (dc != null) {
				dc.applyFont(tf, bUnderLine, bStikeOut, iFontSize, nEscapement);
				resultVal = ((tf != null) ? 1 : 0);
				return resultVal;
			}
			resultVal = 0;
			return 0;
		}

		public void Return() {
		}
	}

	/**
	 * * 用于复制对象
	 * 
	 */
	class CloneObject extends ImplAction {
		private int hDst;
		private int hSrc;

		private int resultVal;

		public CloneObject(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new CloneObject(StrideThread, MustSyncCall);
		}

		/**
		 * Runs inline. The source handle is split into its type, the bits above
		 * GDI.HANDLE_TYPE_RSHIFT, which selects a Vector in mObjs, and its index bits. Only fonts
		 * and regions can be copied; any other type throws RuntimeException. An empty source slot
		 * stores null under the destination. The reply is 1 whenever both handles are nonzero.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDst = GdiActionProvider.this.AppMB.getInt();
			hSrc = GdiActionProvider.this.AppMB.getInt();
			resultVal = 0;
			if (hDst != 0 && hSrc != 0) {
				int type = hSrc >>> GDI.HANDLE_TYPE_RSHIFT;
				int index = hSrc & GDI.HANDLE_INDEX_MASK;
				Object oldObj = null, oSrc = ((Vector) mGdi_Action.mObjs[type]).get(index);
				if (oSrc != null)
					switch (type) {
					case GDI.EN_AMP_GDI_OBJECT_TYPE_FONT: // 字体
						oldObj = Typeface.create((Typeface) oSrc,
								((Typeface) oSrc).getStyle());
						break;
					case GDI.EN_AMP_GDI_OBJECT_TYPE_REGION: // 区域
						oldObj = new RegionEx((RegionEx) oSrc);
						break;
					default:
						throw new RuntimeException("invalid CloneObject type: "
								+ mGdi_Action.i2a(type));
					}
				// oldObj first held the new copy. After setObject it holds the object displaced
				// from the destination handle, which is posted for release.
				oldObj = mGdi_Action.setObject(hDst, oldObj);
				if (oldObj != null)
					mHandler.post(new DelayReleaseObject(oldObj));
				resultVal = 1;
			}
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(resultVal);
			return true;
		}

		public int DoAction() {
			return 1;
		}

		public void Return() {
		}
	}

	/**
	 * * 创建Android字体
	 * 
	 */
	class CreateFont extends ImplAction {
		private int handle;
		private String familyName;
		private boolean bBold;
		private boolean bItalic;

		public CreateFont(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new CreateFont(StrideThread, MustSyncCall);
		}

		/**
		 * Runs inline. Argument order is the handle, the bold and italic flags as ints, then the
		 * family name. The style combines the flags, so bold plus italic gives Typeface.BOLD |
		 * Typeface.ITALIC, which equals BOLD_ITALIC. The new Typeface replaces the handle's old
		 * object. No reply is written.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			handle = GdiActionProvider.this.AppMB.getInt();
			bBold = GdiActionProvider.this.AppMB.getInt() != 0;
			bItalic = GdiActionProvider.this.AppMB.getInt() != 0;
			familyName = GdiActionProvider.this.AppMB.getString();
			int iStyle = bBold ? Typeface.BOLD : Typeface.NORMAL, flag = bItalic ? Typeface.ITALIC
					| iStyle
					: iStyle;
			Typeface tf = Typeface.create(familyName, flag);
			Object oldObj = mGdi_Action.setObject(handle, tf);
			if (oldObj != null)
				mHandler.post(new DelayReleaseObject(oldObj));
			return true;
		}

		public int DoAction() {
			return 1;
		}

		public void Return() {
		}
	}

	/**
	 * * 创建Bitmap以及DIB等
	 * 
	 */
	class CreateBitmap extends ImplAction {
		private int width;
		private int height;
		private int handle;
		private int hDc;
		private int resultVal;

		public CreateBitmap(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new CreateBitmap(StrideThread, MustSyncCall);
		}

		/**
		 * Runs inline. Argument order is the DC handle, the new bitmap handle, then width and
		 * height. A nonzero DC handle starts the bitmap opaque black (0xFF000000); zero starts it
		 * fully transparent. The reply is width * height * 4, so 100x50 gives 20000.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			handle = GdiActionProvider.this.AppMB.getInt();
			width = GdiActionProvider.this.AppMB.getInt();
			height = GdiActionProvider.this.AppMB.getInt();
			int color = hDc != 0 ? 0xFF000000 : 0x00000000;
			MemBitmap mb = new MemBitmap(width, height, color);
			Object oldObj = mGdi_Action.setObject(handle, mb);
			if (oldObj != null)
				mHandler.post(new DelayReleaseObject(oldObj));
			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(width * height * 4);
			return true;
		}

		public int DoAction() {
			return 1;
		}

		public void Return() {
		}
	}

	/**
	 * * 取得Bitmap的数据
	 * 
	 */
	class GetBitmap extends ImplAction {
		private int Handle;

		private Object obj = null;

		public GetBitmap(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new GetBitmap(StrideThread, MustSyncCall);
		}

		/**
		 * Runs inline. A DC is resolved to its bitmap, and a BitmapEx to its Android Bitmap
		 * through getBitmap(mGdi_Action, true). Whatever results, possibly null or an object of
		 * another type, is passed to JavaPutString at offset 0.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			Handle = GdiActionProvider.this.AppMB.getInt();
			obj = mGdi_Action.getObject(Handle);

			if (obj instanceof DC)
				obj = ((DC) obj).mBmp;
			if (obj instanceof BitmapEx)
				obj = ((BitmapEx) obj).getBitmap(mGdi_Action,true);

			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.JavaPutString(0, obj);
			return true;
		}

		public int DoAction() {
			return 1;
		}

		public void Return() {

		}
	}

	class ReleaseObject extends ImplAction {
		private int hObj;

		public ReleaseObject(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new ReleaseObject(StrideThread, MustSyncCall);
		}

		/**
		 * Runs inline and clears the slot immediately. The old object is posted to the GDI thread,
		 * so requests queued before it can still use it. DelayReleaseObject recycles only BitmapEx
		 * and DC objects; other types are only dropped from the table.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hObj = GdiActionProvider.this.AppMB.getInt();
			Object oldObj = mGdi_Action.setObject(hObj, null);
			if (oldObj != null)
				mHandler.post(new DelayReleaseObject(oldObj));
			return true;
		}

		public int DoAction() {
			return 1;
		}

		public void Return() {

		}
	}

	class ReleaseDC extends ImplAction {
		private int hDc;
		private DC dc;
		private boolean isPrepare;
		private boolean bIsEndPaint;
		private AMWindow wnd;

		public ReleaseDC(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new ReleaseDC(StrideThread, MustSyncCall);
		}

		/**
		 * Argument order is the DC handle, then an int end-paint flag. A missing DC, or one with
		 * no window (mWnd 0), makes Prepare return false, so nothing is queued and that DC is left
		 * as it is.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hDc = GdiActionProvider.this.AppMB.getInt();
			bIsEndPaint = GdiActionProvider.this.AppMB.getInt() != 0;
			isPrepare = true;
			dc = (DC) mGdi_Action.getObject(hDc);
			if (dc == null || dc.mWnd == 0)
				return false;
			wnd = mGdi_Action.mARS.GetWindow(dc.mWnd);
			return true;
		}

		/**
		 * When the window or its view is gone, or prepareToCanvas rejects the DC, the DC is
		 * recycled with true. Otherwise the view paints from it. prepareToCanvas receives the
		 * screen-to-logical density ratio. A NullPointerException from PaintView is printed and
		 * the action still returns 1.
		 */
		public int DoAction() {
			if (dc == null || dc.mWnd == 0)
				return 1;
			// 不能绘制到窗口时直接回收DC
			if (wnd == null || wnd.view == null
					|| !dc.prepareToCanvas(bIsEndPaint, mGdi_Action.mScreenDensity/mGdi_Action.mDensity)){
				dc.recycle(true);		
				return 1;
			}
			try {
				wnd.view.PaintView(dc);	
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
				
			return 1;
		}

		public void Return() {

		}
	}

	class CreateDC extends ImplAction {
		private int hWnd;
		private int hDc;
		private int hBitmap;
		private int hWndRgn;
		private int hbrBkStyle;
		private int hbrBkHatchStyle;
		private int hbrBkColor;
		private int resultVal;

		public CreateDC(boolean mustStrideThread, boolean mustSyncCall) {
			super(mustStrideThread, mustSyncCall);
		}

		/**
		 * Runs inline. A window DC gets a new transparent MemBitmap sized as the window times
		 * mDensity / mScreenDensity, rounded to the nearest pixel: a width of 301 with densities 2
		 * and 3 gives 200.67 + 0.5, truncated to 201. A zero size only logs and leaves the handle
		 * null. With no window, the bitmap stored at hBitmap is used. With neither, a
		 * RuntimeException is thrown.
		 */
		public boolean Prepare() {
			GdiActionProvider.this.AppMB.Reset();
			hWnd = GdiActionProvider.this.AppMB.getInt();
			hDc = GdiActionProvider.this.AppMB.getInt();
			hBitmap = GdiActionProvider.this.AppMB.getInt();
			hWndRgn = GdiActionProvider.this.AppMB.getInt();
			hbrBkStyle = GdiActionProvider.this.AppMB.getInt();
			hbrBkHatchStyle = GdiActionProvider.this.AppMB.getInt();
			hbrBkColor = GdiActionProvider.this.AppMB.getInt();

			DC dc = null;
			MemBitmap bEx = null;
			if (hWnd != 0) {
				AMWindow wnd = mGdi_Action.mARS.GetWindow(hWnd);
				if (wnd == null)
					throw new RuntimeException("invalid Window:" + mGdi_Action.i2h(hWnd));
				
				int w = (int) (wnd.width * mGdi_Action.mDensity/mGdi_Action.mScreenDensity + .5f);
				int h = (int) (wnd.height * mGdi_Action.mDensity/mGdi_Action.mScreenDensity + .5f);
				
				if (w > 0 && h > 0)
					bEx = new MemBitmap(w, h, 0x0);
				else
					Log.e("JavaGDIAction", "GdiActionProvider::CreateDC->Window:" + mGdi_Action.i2h(hWnd) + ": " + wnd.toString() + "  old size: " + mGdi_Action.i2a(w) + " x " + mGdi_Action.i2a(h) + " calced size: " + mGdi_Action.i2a(wnd.width) + " x " + mGdi_Action.i2a(wnd.height));
			} else if (hBitmap != 0) {
				bEx = (MemBitmap) mGdi_Action.getObject(hBitmap);
				if (bEx == null)
					Log.e("JavaGDIAction", "invalid MemBitmap: " + mGdi_Action.i2h(hBitmap));
			} else
				throw new RuntimeException("CreateDc: invalid parameter!");

			if (bEx != null) {
				dc = new DC(mGdi_Action, bEx, hWnd, mGdi_Action.mLineDensity);
				if (hWndRgn != 0)
					dc.mWndRgn = (RegionEx) mGdi_Action.getObject(hWndRgn);
				// A background style of -1 or below means no window background brush. Any other
				// value builds one from the given color, style and hatch style.
				if (hbrBkStyle > -1)
					dc.mWndBkBrush = dc.new Brush(hbrBkColor, hbrBkStyle,
							hbrBkHatchStyle, true);
			}

			Object oldObj = mGdi_Action.setObject(hDc, dc);
			if (oldObj != null)
				mHandler.post(new DelayReleaseObject(oldObj));

			// The reply is 1 when a DC was stored under the handle, and 0 when null was stored
			// instead.
			resultVal = dc != null ? 1 : 0;

			GdiActionProvider.this.AppMB.Reset();
			GdiActionProvider.this.AppMB.putInt(resultVal);

			return true;
		}

		public ImplAction clone() {
			return new CreateDC(StrideThread, MustSyncCall);
		}

		public int DoAction() {
			return 1;
		}

		public void Return() {

		}
	}

	/** * 延迟释放资源，作为Runnable丢入Handler执行 */
	class DelayReleaseObject implements Runnable {
		private Object DelayRelObj = null;

		public DelayReleaseObject(Object obj) {
			DelayRelObj = obj;
		}

		/**
		 * Runs on the GDI thread when posted through mHandler. BitmapEx objects are recycled, and
		 * DC objects are recycled with false, whereas ReleaseDC passes true. Any other type is
		 * left to the garbage collector.
		 */
		@Override
		public void run() {
			if (DelayRelObj == null)
				return;
			if (DelayRelObj instanceof BitmapEx) {
				((BitmapEx) DelayRelObj).recycle();
			} else if (DelayRelObj instanceof DC)
				((DC) DelayRelObj).recycle(false);
		}
	}

	class ReleaseGDI extends ImplAction {
		public ReleaseGDI(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new ReleaseGDI(StrideThread, MustSyncCall);
		}

		/**
		 * Runs inline. All object tables and the runtime service are cleared on the calling
		 * thread. Then the handler's looper is told to quit, so later thread-bound requests are
		 * not run; Looper.quit also discards queued messages, including pending DelayReleaseObject
		 * posts. System.gc only requests a collection.
		 */
		public boolean Prepare() {
			mGdi_Action.mDefaultObjs.clear();
			mGdi_Action.mImgObjs.clear();
			mGdi_Action.mBmpsObjs.clear();
			mGdi_Action.mFontsObjs.clear();
			mGdi_Action.mRegionObjs.clear();
			mGdi_Action.mDcObjs.clear();
			mGdi_Action.mARS = null;
			mHandler.getLooper().quit();
			System.gc();
			return true;
		}

		@Override
		public int DoAction() {
			return 1;
		}

		@Override
		public void Return() {

		}
	}

}
