/*
 * Wraps one AMEdit in a container view and forwards most editing, font, focus and listener calls
 * to it. A multiline edit sits inside a ScrollView, while a single-line one is a direct child.
 * Init must run first, since nearly every method dereferences the edit it creates. Any other child
 * added later is registered with the edit as a spin view and refreshed through UpdateSpinView.
 * After SetParentView, a layout listener on the parent detects the soft keyboard and forces left
 * alignment on the focused field while the keyboard is shown, then restores the saved alignment
 * when it hides; Release detaches the children, that listener and the shared-edit registration.
 */
package com.jaltatra.mobile.amp.wnd;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.jaltatra.mobile.amp.gdi.DC;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;

public class AMEditContainer extends ContainerView {
	private AMEdit m_hEdit;  //edit子控件
	private Context Context;
	private ScrollView m_hScrollView;
	private WindowActionProvider Provider;
	/**
	 * Set once by Init; it decides ScrollView wrapping, layout, background and border handling.
	 * setCtrlType changes only the edit's own type, so GetCtrlType may later differ from this
	 * field.
	 */
	private AMWindow.EonCtrlType mCtrlType;
	public boolean m_bShowBorder = false;  //是否显示边框
	public int m_nBorderColor = Color.BLACK;  //边框颜色，默认黑色
	public int m_nBackgroundColor = Color.WHITE;  //背景色，默认白色
	public int m_iBorderWeight;	   //边框粗细
	private int m_iCornerRadius;    //边框圆角弧度
	/**
	 * Shape used for the border, fill and corner radius. showBorder configures it, and it is
	 * attached as this container's background either there or in setBgColor.
	 */
	private GradientDrawable mBgDwable = new GradientDrawable();
	private ContainerView mParenContainerView = null;  //容器控件的父容器
	/**
	 * Kept so that the same listener instance can be removed from the parent's observer in
	 * SetParentView and Release.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = null;
	/**
	 * Keyboard state seen on the last layout pass; alignment is changed only when a new
	 * measurement differs from it.
	 */
	private boolean mbSoftKeyboardShow = false;
	/**
	 * Alignment captured when the keyboard appears, so that it can be reapplied when the keyboard
	 * hides.
	 */
	private AMEdit.EonTextAlign m_eTextAlignOri = AMEdit.EonTextAlign.TEXTLEFT;
	public AMEdit.EonTextVerticalAlign m_vTextVerticalAlignOri = AMEdit.EonTextVerticalAlign.TEXTTOP;
	private static AMEdit[] m_AMEditCache = null;
	
	public static void InitAMEditCache(Context context,WindowActionProvider Provider, int CacheSize)
	{
		if(m_AMEditCache == null)
		{
		}
	}
	/**
	 * 判断是否创建了缓存池
	 */
	public static boolean IsAMEditCacheReady() 
	{
		if(m_AMEditCache == null)
			return false; 
		return true;
	}
	
	private AMEdit GetCacheAMEdit()
	{
		return null;
	}
	
	/**
	 * 回收缓存池中的AMEdit对象，供下次使用
	 * @param mEdit
	 */
	private void PutCacheAMEdit(AMEdit mEdit)
	{
		// Only edits marked as cached are given back, by clearing their in-use flag.
		if(mEdit.m_IsCache)
		{
			mEdit.m_IsUsed = false;
		}
	}
	/**
	 * 设置容器控件（比如Window，DW，Tab等）
	 */
	public void SetParentView(ContainerView view)
	{
		// The listener of an earlier parent is removed, so calling this more than once keeps one.
		if(mParenContainerView != null)
			mParenContainerView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
		mParenContainerView = view;
		// The listener is stored in mLayoutListener at the moment it is registered, which lets the
		// removal above and Release find the same instance.
		mParenContainerView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout() 
			{
				// Only the focused container reacts, so a layout pass caused by another field's
				// keyboard does not change this field's alignment; a container that lost focus
				// while its keyboard was shown still restores its alignment when it hides.
				if(hasFocus() == false && mbSoftKeyboardShow == false)
					return;
				// 可见区域小于父容器高度的80%时认为软键盘已弹出，弹出期间文本左对齐
				Rect rect = new Rect();
				mParenContainerView.getWindowVisibleDisplayFrame(rect);
				int displayH = rect.bottom - rect.top;
				int h = mParenContainerView.getHeight();
				// For example, a parent 1000 px high with a visible frame of 700 px gives 0.7,
				// which counts as keyboard shown. A parent height of 0 with a positive visible
				// height gives Infinity, which counts as hidden.
				boolean bVisible = ((double)displayH / (double)h < 0.8) ? true : false;
				if (bVisible != mbSoftKeyboardShow) 
				{
					mbSoftKeyboardShow = bVisible;
					if (bVisible) 
					{
						// The current alignment is saved before left alignment is forced, so the
						// hide branch can put back whatever was in effect; vertical alignment is
						// passed through unchanged.
						m_eTextAlignOri = m_hEdit.m_eTextAlign;
						m_vTextVerticalAlignOri = m_hEdit.m_vTextVerticalAlign;
						m_hEdit.setTextAlign(AMEdit.EonTextAlign.TEXTLEFT, m_vTextVerticalAlignOri);
					}
					else
					{
						m_hEdit.setTextAlign(m_eTextAlignOri, m_vTextVerticalAlignOri);
					}
				}
			}
		});
	}
	
	@Override
	public void Release()
	{		
		// For a multiline edit the ScrollView is removed and the edit is detached from it. Calling
		// super.removeView skips the spin-view unregistering done by the overridden removeView.
		if(mCtrlType == AMWindow.EonCtrlType.MULTILINEEDIT && m_hScrollView != null)
		{
			super.removeView(m_hScrollView);
			m_hScrollView.removeView(m_hEdit);
		}
		if(m_hEdit != null)
		{
			// For a single-line edit this detaches it from the container; a multiline edit is not
			// a direct child here.
			super.removeView(m_hEdit);
			if(m_hEdit.m_IsCache)
			{
				PutCacheAMEdit(m_hEdit);
			}
			m_hEdit.Release();
		}
		if(mParenContainerView != null)
			mParenContainerView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
		// The fields are cleared after the edit's own Release, so the container must not be used
		// after this call.
		m_hEdit = null;
		m_hScrollView = null;
		mBgDwable = null;
		Provider = null;
		Context = null;
		super.Release();
		MobServiceApp.Instance().removeFromShareEditList(this);
	}
	
	public AMEditContainer(Context context)
	{
		super(context);
	}

	public void Init(Context context,WindowActionProvider Provider,AMWindow.EonCtrlType iEditCtrlType)
	{
		mCtrlType=iEditCtrlType;
		Context=context;
		this.Provider=Provider;
		// The edit is created and stored before addView runs, because the overridden addView
		// compares each child with m_hEdit to tell the edit apart from spin views.
		m_hEdit =  new AMEdit(Context,Provider);
		m_hEdit.Init(Provider);
		
		if(mCtrlType == AMWindow.EonCtrlType.MULTILINEEDIT)
		{
			m_hScrollView = new ScrollView(Context);
			m_hScrollView.addView(m_hEdit);
			// Through the overridden addView, the ScrollView gets a transparent background and is
			// brought to front, but it is not registered as a spin view.
			addView(m_hScrollView, 0); 
		}
		else
		{
			addView(m_hEdit, 0);
		}
		
		m_hEdit.setParentView(this);
	}
	public View GetEditView()
	{
		return m_hEdit;
	}
	@Override
	public void PaintView(DC dc)
	{
		return ;
	}
	@Override
	public void onDraw(Canvas canvas)
	{
		return ;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// ContainerView children are placed at the x and y of their ContainerView.LayoutParams and
		// other children at the origin. Each is offset by its own padding and sized to its
		// measured size.
		final int count = getChildCount();
	    for (int i = 0; i < count; i++) {
	        View child = getChildAt(i);
	        int iXPos =0;
	        int iYPos =0;
	        if (child instanceof ContainerView) 
	        {
	           ContainerView.LayoutParams lp = (ContainerView.LayoutParams) child.getLayoutParams();
			   iXPos = lp.x;
	           iYPos =lp.y;
	           
	        }
	        final int childLeft =iXPos+ child.getPaddingLeft();
	        final int childTop = iYPos+child.getPaddingTop();
	        child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight()); 
	    }
		
		// The edit is then stretched to this container's size, which replaces the position set
		// above for a single-line edit. A multiline edit is stretched only while it is shorter
		// than the container: with a container 300 high and an edit 500 high, the edit keeps its
		// height and the ScrollView scrolls it.
		if(mCtrlType != AMWindow.EonCtrlType.MULTILINEEDIT|| (mCtrlType == AMWindow.EonCtrlType.MULTILINEEDIT &&m_hEdit.getHeight() < b-t))
			m_hEdit.layout(0,0,r-l,b-t);
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams Params)
	{
		super.setLayoutParams(Params);
		// For a multiline edit the ScrollView takes the container's width and height and the edit
		// fills the ScrollView. A single-line edit is given the same params object as the
		// container.
		if(mCtrlType == AMWindow.EonCtrlType.MULTILINEEDIT)
		{
			FrameLayout.LayoutParams lpscroll = new FrameLayout.LayoutParams(Params.width, Params.height);
			m_hScrollView.setLayoutParams(lpscroll);
			m_hScrollView.setPadding(0, 0, 0, 0);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
			m_hEdit.setLayoutParams(lp);
		} else
			m_hEdit.setLayoutParams(Params);
		UpdateSpinView();
	}
	
	@Override
	public void removeView(View view)
	{
		super.removeView(view);
		// Views other than the edit are unregistered as spin views, and the spin layout is then
		// refreshed.
		if(m_hEdit != view)
		{
			m_hEdit.RemoveSpinView(view);
			UpdateSpinView();
		}
	}
	
	@Override
	public void addView(View child,int index)
	{
		super.addView(child,index);
		// The ScrollView gets the transparent background and front position but is kept out of the
		// edit's spin views.
		if(m_hEdit != child)
		{
			child.setBackgroundColor(Color.TRANSPARENT);
			if(!(child instanceof ScrollView))
			{
				m_hEdit.AddSpinView(child);
				UpdateSpinView();
			}
			
			bringChildToFront(child);
		}
	}
	
	@Override
	public void addView(View child)
	{
		// Unlike addView(child, index), this form leaves the child's background as it is and calls
		// bringToFront on the child itself.
		super.addView(child);
		if(m_hEdit != child && !(child instanceof ScrollView))
		{
			m_hEdit.AddSpinView(child);
			UpdateSpinView();
			child.bringToFront();
		}
	}
	
	@Override
	public void setAlpha(float alpha)
	{
		super.setAlpha(alpha);
		m_hEdit.setAlpha(alpha);
	}
	
	@Override
	public void setBackgroundColor(int color)
	{
		// A multiline edit stays transparent and the container's background is not set here; its
		// fill comes from mBgDwable through setBgColor and showBorder.
		if(mCtrlType == AMWindow.EonCtrlType.MULTILINEEDIT)
		{		
			m_hEdit.setBackgroundColor(Color.TRANSPARENT);
		}else{
			super.setBackgroundColor(color);
			m_hEdit.setBackgroundColor(color);
		}
	}
	
	 @Override
     public void setVisibility(int visibility) 
	 {
			// Focus checking in the edit is suspended while both visibilities change and is
			// restored afterwards.
			m_hEdit.setCanCheckFocus(false);
		 	super.setVisibility(visibility);
	        m_hEdit.setVisibility(visibility);
	        m_hEdit.revertCanCheckStatus();
	 }
	 
	 public void setFocusChangedListener(View.OnFocusChangeListener l)
	 {
		 setOnFocusChangeListener(l);
		 m_hEdit.setOnFocusChangeListener(l);
	 }
	 
	 public void UpdateSpinView()
	 {
		 m_hEdit.UpdateSpinView();
	 }
	 
	 public void setOnKeyEventListener(AMEdit.OnKeyEventListener l)
	 {
		 m_hEdit.setOnKeyEventListener(l);
	 }
	 
	 public void setOnMouseEventListener(AMEdit.OnMouseEventListener l)
	 {
		 m_hEdit.setOnMouseEventListener(l);
	 }
	 
	 public void SetSpinButton(View SpinView,AMEdit.EonButtonPos eBtnPos)
	 {
		 m_hEdit.SetSpinButton(SpinView,eBtnPos);
	 }
	 
	 public void setSelectEx(int iStart,int iEnd)
	 {
		 m_hEdit.setSelectEx(iStart,iEnd);
	 }
	 
	 public void setSelectAll()
	 {
		 m_hEdit.setSelectAll();
	 }
	 
	 public void setText(String str)
	 {
		 m_hEdit.setText(str);
	 }
	 
	 public void Copy()
	 {
		 m_hEdit.Copy();
	 }
	 
	 public void Cut()
	 {
		 m_hEdit.Cut();
	 }
	 
	 public void Paste()
	 {
		 m_hEdit.Paste();
	 }

	 public void clearText() 
	 {
		 m_hEdit.clearText();
	 }
	 
	 public void replaceSelection(String str)
	 {
		 m_hEdit.replaceSelection(str);
	 }
	 
	 public void setTextAlign(AMEdit.EonTextAlign eAlign,AMEdit.EonTextVerticalAlign vAlign)
	 {
		 m_hEdit.setTextAlign(eAlign,vAlign);
	 }
	 
	 public void setShowTpe(AMEdit.EonShowType eType)
	 {
		 m_hEdit.setShowTpe(eType);
	 }
	 
	 public void beginChangeViewLevel() 
	 {
		 m_hEdit.beginChangeViewLevel();
	 }
	
	 public void endChangeViewLevel() 
	 {
		 m_hEdit.endChangeViewLevel();
	 }
	 
	 @Override
	 public void setEnabled(boolean enabled) 
	 {		 
		 super.setEnabled(enabled);
		 if(m_hScrollView!=null)
		 {
			 m_hScrollView.setEnabled(enabled);
		 }
		 m_hEdit.setEnabled(enabled);
	 }
	
	 @Override
	 public void setTag(int key,Object tag)
	 {
		 super.setTag(key,tag);
	 }
	 
	 @Override
	 public void setTouchMsger(WindowActionProvider.TouchMessager obj)
	 {
		 super.setTouchMsger(obj);
	 }
	 
	 Editable getText()
	 {
	 	return m_hEdit.getText();
	 }
	 //常用的风格
	 
	 ///只读
	 public void setReadonly(boolean bReadOnly)
	 {
		 m_hEdit.setReadonly(bReadOnly);
	 }
	 //制定是否显示滚动条
	 public void setScrollEnable(boolean bEnable)
	 {
		 m_hEdit.setScrollEnable(bEnable);
	 }
	 
	 public void setBorderWeight(int i)
	 {
		 m_iBorderWeight= i;
		 m_hEdit.setBorderWeight(i);
	 }
	 
	 public void setBorderColor(int iColor)
	 {
		 m_nBorderColor = iColor;
		 m_hEdit.setBorderColor(iColor);
	 }
	 
	 public void setCornerRadius(int iRadius)
	 {
		 m_iCornerRadius = iRadius;
		 m_hEdit.setCornerRadius(iRadius);
	 }
	 
     public void setBgColor(int iColor)
     {
		 m_nBackgroundColor = iColor;
         m_hEdit.setBgColor(iColor,mCtrlType);
		 // In multiline mode the border state is reapplied so that the drawable picks up the new
		 // colour, and the drawable is then attached, which showBorder(false) on its own does not
		 // do.
		 if(mCtrlType == AMWindow.EonCtrlType.MULTILINEEDIT)
		 {
			 showBorder(m_bShowBorder);
			 setBackground(mBgDwable);
		 }
	 }
	 
	 public void setShowVScroll(boolean bShow)
	 {	
		 if(m_hScrollView!=null)
		 {
			 m_hScrollView.setVerticalScrollBarEnabled(bShow);
		 }
	 }
	 
	 public void setShowHScroll(boolean bShow)
	 {
		 if(m_hScrollView!=null)
		 {	 
			 m_hScrollView.setHorizontalScrollBarEnabled(bShow);	
		 }
	 }
	 	 
	 public void showBorder(boolean bShow)
	 {
		m_bShowBorder = bShow;

		// A single-line edit also draws its own border; the container drawable below is still
		// updated in both modes.
		if(mCtrlType != AMWindow.EonCtrlType.MULTILINEEDIT){
			m_hEdit.showBorder(bShow);
		}
		if(m_bShowBorder)
		{
			mBgDwable.setColor(m_nBackgroundColor);
			mBgDwable.setCornerRadius(m_iCornerRadius);
			mBgDwable.setStroke(m_iBorderWeight, m_nBorderColor);
			setBackground(mBgDwable);	
		}
		else
		{
			// With no border the drawable gets a zero-width stroke and square corners, but in this
			// branch it is not attached as the background.
			mBgDwable.setColor(m_nBackgroundColor);
			mBgDwable.setCornerRadius(0.f);
			mBgDwable.setStroke(0, m_nBorderColor);
		}
	 }
		
	 public void setFontSize(float iSize)
	 {
		 m_hEdit.setFontSize(iSize);
	 }
	 
	 public void setFontColor(int iColor)
	 {
		 m_hEdit.setFontColor(iColor);
	 }
	 	 
	 public void setFontName(String strName)
	 {
		 m_hEdit.setFontName(strName);
	 }

	 public void setFontTypeFace(int iTypeface)
	 {
		 m_hEdit.setFontTypeFace(iTypeface);
	 }

	 
	 public void setKeyboardType(int iType)
	 {
		 Log.i("JaltatraMobile", ">>>>>>>> didn't implement!");
		 m_hEdit.setKeyboardType(iType);
	 }
	 
	 public void setMaxLength(int iLen)
	 {
		 m_hEdit.setMaxLength(iLen);
	 }

	 public boolean setFocus()
	 {
		 return m_hEdit.setFocus();
	 }
	 public boolean killFocus()
	 {
		 return m_hEdit.killFocus();
	 }
	 
	 public void setCtrlType(AMWindow.EonCtrlType eType)
	 {
		 m_hEdit.setCtrlType(eType);
	 }
	 
	 public AMWindow.EonCtrlType GetCtrlType()
	 {
		 // Reads the edit's type, not mCtrlType.
		 return m_hEdit.m_eEditCtrlType;
	 }
	 /**
	  * 设置AMEdit的输入字符类型
	  * **/
	 public void setCharType(AMEdit.EonEditInputType eType){
		 m_hEdit.setCharType(eType);
	 }

	public void setCustomKeyboardType(int eType){
		m_hEdit.setCustomKeyboardType(eType);
	 }

	public void setHintText(String hintText) {m_hEdit.setHint(hintText);}

	public int setHintTextColor(int lNewColor)
	{
			ColorStateList colors = m_hEdit.getHintTextColors();
			// The old default colour is read before it is replaced, because it is what the method
			// returns.
			int nOldColor = colors.getDefaultColor();
			m_hEdit.setHintTextColor(lNewColor);
			// The returned colour has red and blue swapped and alpha kept in the top byte:
			// 0xFF112233 becomes 0xFF332211.
			int nRetColor = (Color.alpha(nOldColor) << 24) | (Color.blue(nOldColor) << 16)
			| (Color.green(nOldColor) << 8) | (Color.red(nOldColor));

			return nRetColor;
	}


}
