/*
 * Holds the state of one window or control: geometry, colours, text and edit options, the
 * ContainerView it maps to, and the id of the thread that created it. Children keeps the stacking
 * order of child handles as integers, with the last entry as the top child.
 */
package com.jaltatra.mobile.amp.wnd;

import android.graphics.Color;
import android.graphics.Path;
import android.view.View;

import com.jaltatra.mobile.amp.runtime.ContainerView;

import de.sf.komvor.R;

import java.util.ArrayList;

public class AMWindow {
	
	public int bModify = 0;
	public boolean IsDesktopView = false;

	/**
	 * Order runs bottom to top. Starting from [A], AddChild(B) gives [B, A], so A stays on top,
	 * NextChild(A) returns B and PrevChild(B) returns A; 0 means none.
	 */
	class ChildrenHandle{
		private ArrayList<Integer> childViews = new ArrayList<Integer>(12);
		
		public ChildrenHandle(){
		}
		
		public void AddChild(int childHandle){
			childViews.add(0, childHandle);
		}
		
		/**
		 * Returns 0 both for the first entry and for a handle not in the list.
		 */
		public int GetChildPosition(int childHandle){
			for(int i = 0; i < childViews.size(); i++){
				if(childViews.get(i) == childHandle)
					return i;
			}
			return 0;
		}
		
		public void AddChild(int childHandle, int position){
			// -1 appends at the end, making the child the topmost.
			if(position == -1){
				position = childViews.size();
			}
			childViews.add(position, childHandle);
		}
		
		public void RemoveChild(int childHandle){
			// Boxing selects remove(Object), so the handle is removed by value; remove(int) would
			// treat it as an index.
			childViews.remove(new Integer(childHandle));
		}
		
		public int GetTopChild(){
			int position = childViews.size();
			if(position <= 0)
				return 0;
			return childViews.get(position - 1);
		}
		
		public int NextChild(int childHandle){
			int index = childViews.lastIndexOf(childHandle);
			if(index <= 0)
				return 0;
			return childViews.get(index - 1);
		}
		
		public int PrevChild(int childHandle){
			int index = childViews.lastIndexOf(childHandle);
			if(index < 0 || index >= childViews.size() - 1)
				return 0;
			return childViews.get(index + 1);
		}
		
		public boolean HasChild(int childHandle){
			return childViews.contains(childHandle);
		}
	}
	
	public enum EonCtrlType{
		WINDOW,
		SINGLELINEEDIT,
		MULTILINEEDIT,
		EDITMASK,
		WEBVIEW
	};
	
	/**
	 * Resource id used only as a unique key for a view tag.
	 */
	public final static int Tag_DesktopWindowObj = R.string.fingerprint_auth_dialog_title;
	
	public EonCtrlType eCtrlType;
	public ContainerView view;
	public int parent;
	public boolean enabled;
	public boolean visible;
	public int x;
	public int y;
	public int width;
	public int height;
	public float alpha;
	public int backgroundColor;
	public String text;
	public String strFontName;
	public float fFontSize;
	public int iFontType;
	public boolean bShowBorder = false;
	public boolean bReadOnly = false;
	public int nTextColor = Color.BLACK;
	public int nBorderColor = Color.BLACK;
	public int nBackgroundColor = Color.WHITE;
	public AMEdit.EonButtonPos eButtonPos = AMEdit.EonButtonPos.NONE;
	public AMEdit.EonTextAlign eTextAlign = AMEdit.EonTextAlign.TEXTLEFT;
	public AMEdit.EonEditInputType eInputType = AMEdit.EonEditInputType.NORMAL;
	public AMEdit.EonShowType eShowType = AMEdit.EonShowType.NORMAL;
	public boolean bIsSpinView ;
	public int iBorderWeight;
	public long nStyle;
	public int iSelStart;
	public int iSelEnd;
	public int iMaxLength;
	public long nExStyle;
	public Path viewRgn;
	
	public long ThreadID;
	public  ChildrenHandle Children;
	
	public AMWindow(){
		Children = new ChildrenHandle();
		ThreadID = Thread.currentThread().getId();		
	}
	
	/**
	 * The view must already have a parent. parent stores that parent's hash code, the same key
	 * AMWebView sends with its messages. Width is right minus left, so 10 and 110 give 100.
	 */
	public AMWindow(ContainerView view, int Color, boolean IsDesktop) {
		this.x = view.getLeft();
		this.y = view.getTop();
		this.width = view.getRight() - view.getLeft();
		this.height = view.getBottom() - view.getTop();
		this.alpha = view.getAlpha();
		this.view = view;
		this.parent = view.getParent().hashCode();
		backgroundColor = Color;
		enabled = view.isEnabled();
		visible = view.getVisibility() == View.VISIBLE;
		IsDesktopView = IsDesktop;
		Children = new ChildrenHandle();
		ThreadID = Thread.currentThread().getId();
		bIsSpinView = false;
	}
}
