/*
 * A ViewGroup that places each child at the x and y of its ContainerView.LayoutParams. It paints
 * itself from a DC handed over through PaintView, from a plain background color, or as a scaled
 * edge path. In fill-only mode it draws the DC or the background color, plus an optional gray
 * border. Otherwise it draws the DC and the edge region; when it has neither, it posts message 15
 * to the thread whose ID sits in the Tag_ThreadID tag, using its own hashCode as the window
 * handle. Visibility changes resume or pause map containers nested through ContainerViews, and
 * enabling reaches direct AMWebView children when m_bContainWebView is set.
 */
package com.jaltatra.mobile.amp.runtime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jaltatra.mobile.amp.gdi.DC;
import com.jaltatra.mobile.amp.gdi.RegionEx;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.wnd.AMMapViewContainer;
import com.jaltatra.mobile.amp.wnd.AMWebView;
import com.jaltatra.mobile.amp.wnd.WindowActionProvider;

import de.sf.komvor.R;

public class ContainerView extends ViewGroup {
	private String strText = "";
	public boolean IsDesktop;
	/**
	 * Resource IDs serve as tag keys because View.setTag(int, Object) accepts only keys that are
	 * resource IDs.
	 */
	public static final int Tag_WindowObj=R.string.use_backup;
	public static final int Tag_ThreadID=R.string.cancel;
	private WindowActionProvider.TouchMessager touchMsger;
	private int ContainerViewBackgroundColor; //背景色
	private boolean FillColorOnly;//只需要填充背景色
	private DC mDc = null;
	private boolean DrawBorder;
	private RegionEx mEdgeRgn = null;
	private Paint mEdgePaint = null;
	/**
	 * onDraw posts its thread message only while this is negative and sets it to 1 after posting;
	 * SetEdgeProp overwrites it with the edge scale.
	 */
	private  float mEdgeScale = -1;
	public boolean m_bContainWebView;
    
	public void Release() {
		if (mDc != null) {
			mDc.recycle(true);
			mDc = null;
		}
	}
	
	public void SetFillColorOnly(boolean NoDraw)
	{
		FillColorOnly=NoDraw;
		if(FillColorOnly)
		{
			if(mDc!=null)
			{
			}
		}
	}
	
	public void SetDrawBorder(boolean drawBorder) {
		DrawBorder = drawBorder;
	}
	
	public void SetContainerViewBackgroundColor(int gbColor)
	{
		ContainerViewBackgroundColor=gbColor;
	}
	
	/**
	 * Updates only when a different region object arrives, compared by reference, so a new color
	 * or width for the same region is ignored. The stroke is twice w: w of 1.5 gives 3, before
	 * onDraw scales the canvas by scale.
	 */
	public void SetEdgeProp(RegionEx r, int Color, float w, float scale) {
		if (r != mEdgeRgn) {
			if (mEdgePaint == null) {
				mEdgePaint = new Paint();
				mEdgePaint.setStyle(Paint.Style.STROKE);
			}
			mEdgePaint.setColor(Color);
			mEdgePaint.setStrokeWidth(2 * w);
			mEdgeRgn = r;
			mEdgeScale = scale;
			postInvalidate();
		}
	}

	public void SetWindowText(String str) {
		strText = str;
	}

	public String GetWindowText() {
		return strText;
	}

	public ContainerView(Context context) {
		super(context);
		// 让onDraw被调用
		setWillNotDraw(false);
	}

	public ContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 让onDraw被调用
		setWillNotDraw(false);
		m_bContainWebView = false;
	}

	public ContainerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 让onDraw被调用
		setWillNotDraw(false);
	}

	/**
	 * The view takes ownership of dc. The previous DC is no longer drawn; it is recycled on the UI
	 * thread, so never while onDraw is drawing it.
	 */
	public void PaintView(DC dc) {
		final DC old = mDc;
		mDc = dc;	
		
		if(mDc!=null)
		{
			if (mDc.trackDebug)
				mDc.trackDebug = true;
		}
		
		
		// 调用postInvalidate()让onDraw()能够执行
		postInvalidate();
		if (old != null)
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					old.recycle(true);
				}
			});
		if (mDc != null && mDc.trackDebug)
			mDc.trackDebug = true;
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		if (mDc != null && mDc.trackDebug) {
			mDc.trackDebug = true;
		}
		// Fill-only mode never draws the edge region.
		if(FillColorOnly)
		{
			if(mDc!=null)
				mDc.draw(canvas);
			else
				canvas.drawColor(ContainerViewBackgroundColor);//显示容器控件背景色
			
			if(DrawBorder)//画边框线
			{
				// For a 100 by 50 view, the top line runs along y 0 up to x 99, the left along x
				// 0, the bottom along y 49 and the right along x 99, all in mid gray.
				int height=this.getHeight();
				int width =this.getWidth();
		        Paint paint = new Paint();  
		        paint.setARGB(255, 128, 128, 128);
		        canvas.drawLine(0,0, width-1,0, paint);   
		        canvas.drawLine(0,0,0,height, paint);  
		        paint.setARGB(255, 128, 128, 128);
		        canvas.drawLine(width,height-1, 1,height-1, paint);
		        canvas.drawLine(width-1,height, width-1,0, paint);
			}
		}
		else
		{
			if (mDc != null || mEdgeRgn != null) {
				if (mDc != null) {
					mDc.draw(canvas);
				}
				if (mEdgeRgn != null) {
					canvas.save();
					canvas.scale(mEdgeScale, mEdgeScale);
					canvas.drawPath(mEdgeRgn.getPath(true), mEdgePaint);
					canvas.restore();
				}
			} else {
				// If the thread ID tag is not set yet, nothing is posted and mEdgeScale stays
				// negative, so the check runs again on the next draw.
				if (mEdgeScale < 0) {
        			Object t = getTag(ContainerView.Tag_ThreadID);
        			if(t!=null){
        				// Parsing through toString accepts whatever numeric type was stored in the
        				// tag.
        				long ThreadId=Long.valueOf(t.toString());
	                 	NDKAppFunction.JavaPostThreadMessage(ThreadId, ContainerView.this.hashCode(), 15, 0, 0, 0, 0);//向窗口所在线程发送消息
	                 	mEdgeScale = 1;
        			}
				}
			}
		}
	}

	public void SetDesktopFlag() {
		IsDesktop = true;
	}

	public void setTouchMsger(WindowActionProvider.TouchMessager obj) {
		touchMsger = obj;
		setOnTouchListener(touchMsger);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is taken from this view's own layout params, and children are measured first.
		// MATCH_PARENT and WRAP_CONTENT (negative) take the size the parent's spec offers.
		ViewGroup.LayoutParams lp = getLayoutParams();
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// For example, WRAP_CONTENT (-2) under a parent offering 720 gives exactly 720, while a
		// width of 300 gives 300 whatever the parent offers.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width < 0 ? MeasureSpec.getSize(widthMeasureSpec) : lp.width,MeasureSpec.EXACTLY);
		heightMeasureSpec=MeasureSpec.makeMeasureSpec(lp.height < 0 ? MeasureSpec.getSize(heightMeasureSpec) : lp.height,MeasureSpec.EXACTLY);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			// Children carry this class's LayoutParams because checkLayoutParams and
			// generateLayoutParams convert any other kind when a child is added; converted params
			// have x and y of 0.
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			// The child's own padding shifts its position: x 10 with left padding 4 puts its left
			// edge at 14. Its size is its measured size.
			int childleft = params.x + child.getPaddingLeft();
			int childtop = params.y + child.getPaddingTop();
			child.layout(childleft, childtop,childleft + child.getMeasuredWidth(),childtop + child.getMeasuredHeight());
		}		
	}
	
	/**
	 * Recursion descends only into ContainerView children; map containers inside other ViewGroup
	 * types are not reached.
	 */
	public void CheckContainMap(ViewGroup view,int visibility)
	{
		 int count = view.getChildCount();
         for (int i = 0; i < count; i++) {
             final View child = view.getChildAt(i);
             if(child instanceof AMMapViewContainer)
             {
            	 if(visibility==VISIBLE)
            		 ((AMMapViewContainer) child).ResumeMap();
            	 else
            		 ((AMMapViewContainer) child).PauseMap();
            		 
             }
             else if(child instanceof ContainerView)
            	 CheckContainMap((ViewGroup)child,visibility);
         }
	}
	
	@Override 
	 public void  setVisibility(int visibility)
	 {
	     super.setVisibility(visibility);
	     CheckContainMap(this, visibility);
	 }

	@Override 
	public void  setEnabled(boolean bEnable)
	{
		// Only direct children are checked, and only when m_bContainWebView has been set.
		super.setEnabled(bEnable);
		//若当前容器中包含AMWebView，则对AMWebView同样设置Enable
		if (m_bContainWebView)
		{
			final int count = getChildCount();
			for (int i = 0; i < count; i++) {
				final View child = getChildAt(i);
				if (child instanceof AMWebView)
				{
					child.setEnabled(bEnable);
				}
			}	
		}
	}

	/**
	 * x and y give the child's offset inside the container; w and h copy the requested width and
	 * height.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams{
		public int x;
		public int y;
		public int w;
		public int h;
		public LayoutParams(int width, int height, int x, int y) {
			super(width,height);
			this.x=x;
			this.y=y;
			w=width;
			h=height;
		}
		/**
		 * Used by generateLayoutParams; keeps the source width and height but leaves x, y, w and h
		 * at 0.
		 */
		private LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(
			ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 0, 0);
	}
	
	//使其中的可点击View能够在按下后立刻获取pressed属性为true。
	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}
}
