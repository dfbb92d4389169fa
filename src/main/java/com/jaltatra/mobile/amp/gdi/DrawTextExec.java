/*
 * Lays out a string inside a float rectangle on a DC's canvas according to a set of flag bits,
 * either drawing it (execDraw) or only measuring it (execCalc). The caller's rectangle array is
 * held, not copied, and its right and bottom entries are rewritten during layout, so the caller
 * sees the measured extent. Single-line text is measured once, optionally shortened with "...",
 * and placed by flags. Multi-line text is split on '\n', then decodeLines wraps overwide lines in
 * place through tryBreakLineAt and seekBreakPoint and adds ellipses, before drawMultiLines
 * positions each line by the paint's text size.
 */
package com.jaltatra.mobile.amp.gdi;

import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Locale;

public final class DrawTextExec
{
	/**
	 * Set to the paint's text size by each getLineHeight call; decodeLines raises it to the
	 * tallest measured line, but the next getLineHeight call resets it.
	 */
	private float mLineHeight = 0;
	private String mS;
	/**
	 * Four entries in the order left, top, right, bottom; this is the caller's array, and layout
	 * writes back into it.
	 */
	private float[] mRect;
	private int mFlag;
	private DC mDc;
	/**
	 * Width captured once at construction, before any method rewrites the right edge; all wrapping
	 * and ellipsis tests use it, e.g. rect {10, 0, 110, 40} gives 100.
	 */
	private float mInputWidth;
	
	/**
	 * Index constants follow the array order left, top, right, bottom, which is why TOP is 1 and
	 * RIGHT is 2.
	 */
	final static private int RECT_LEFT = 0;
	final static private int RECT_RIGHT = 2;
	final static private int RECT_TOP = 1;
	final static private int RECT_BOTTOM = 3;
    
	/**
	 * Flag bits, each tested by a bitwise AND against mFlag, so several can be combined in one
	 * value.
	 */
	final static private int DT_BOTTOM =  0x00000008;
	final static private int DT_CALCRECT = 0x00000400;
	final static private int DT_CENTER =   0x00000001;
	final static private int DT_EDITCONTROL = 0x00002000;
	final static private int DT_END_ELLIPSIS = 0x00008000;
	final static private int DT_NOCLIP =   0x00000100;
	final static private int DT_RIGHT =   0x00000002;
	final static private int DT_SINGLELINE = 0x00000020;
	final static private int DT_VCENTER =   0x00000004;
	final static private int DT_WORDBREAK = 0x00000010;
	final static private int DT_VCENTER_EX = 0x00080000;
	final static private int DT_WORD_ELLIPSIS = 0x00040000;
	
	DrawTextExec(DC dc, String s, float[] rect, int flag)
	{
		mDc = dc;
		mS = s;
		
		mRect = rect;
		mFlag = flag;
		
		mInputWidth = mRect[RECT_RIGHT] - mRect[RECT_LEFT];
	}
	
	/*
	 * 功能： 判断是计算还是显示. 
	 * 			不显示文字和按照指定最大宽度绘制文字用此函数.
	 *
	 */
	boolean isCalc()
	{
		return (mFlag & DT_CALCRECT) > 0;
	}
	
	/*
	 * 功能： 判断文本是单行还是多行
	 * 			
	 */
	private boolean isSingleLine()
	{
		return (mFlag & (DT_SINGLELINE)) > 0;
	}
	
	
	/*
	 * 功能： 对外接口
	 * 			调用画文字接口.(显示用此函数)
	 *
	 */
	float execDraw()
	{
		float result = 0;
		// An empty string draws nothing and reports one line height for single-line text or the DC
		// density for multi-line text.
		if(mS.length() > 0)
		{
			// Clipping is bracketed by save and restore, so the clip does not stay on the shared
			// canvas for later drawing.
			final boolean needClip = (mFlag & DT_NOCLIP) == 0;
			if(needClip)
			{
				mDc.mCanvas.save();
				mDc.mCanvas.clipRect(mRect[RECT_LEFT], mRect[RECT_TOP], mRect[RECT_RIGHT], mRect[RECT_BOTTOM]);
			}
			result = (isSingleLine())?drawSingleLine():drawMultiLines();
			if(needClip)
				mDc.mCanvas.restore();
		}
		else
			result = (isSingleLine())?getLineHeight():mDc.mDensity;

		return result;
	}
	
	
	/*
	 * 功能： 对外接口
	 * 			调用画文字接口.(计算文字用此函数)
	 *
	 */
	float execCalc()
	{
		float result = 0;
		if(mS.length() > 0)
			result = isSingleLine()?calcSingleLine():calcMultiLines();
		else
		{
			// An empty string collapses the rectangle to zero width; single-line text still gets
			// one line of height, multi-line text gets none.
			mRect[RECT_RIGHT] = mRect[RECT_LEFT]; 
			mRect[RECT_BOTTOM] = mRect[RECT_TOP];
			if(isSingleLine())
			{
				result = getLineHeight();
				mRect[RECT_BOTTOM] += result;
			}else
			{
				result = mDc.mDensity;
			}
				
		}
		
		return result;
	}
	
	
	/*
	 * 功能： 获取文本高度
	 * 			
	 */
	private float getLineHeight()
	{
		mLineHeight = mDc.mPaint.getTextSize();
		return mLineHeight;
	}
	
	
	/*
	 * 功能： 解码单行文本
	 * 			
	 */
	private Rect decodeSingleLine()
	{
		Rect rc = new Rect();
		mDc.mPaint.getTextBounds(mS, 0, mS.length(), rc);
		
		// The ellipsis is applied only when the ink is wider than the input width and either
		// ellipsis flag is set; mS itself is replaced, so drawing uses the shortened text.
		if(mInputWidth < rc.width() && ((mFlag & (DT_END_ELLIPSIS|DT_WORD_ELLIPSIS)) > 0))
		{
			mS = genEndEllipsisString(mS);
			mDc.mPaint.getTextBounds(mS, 0, mS.length(), rc);			
		}
		
		mLineHeight = getLineHeight();
		if((mFlag & DT_VCENTER) > 0)
		{
			mRect[RECT_BOTTOM] = (mRect[RECT_BOTTOM] + mRect[RECT_TOP] + mLineHeight)/2; 
		}
		else if((mFlag & DT_BOTTOM) <= 0)
		{
			mRect[RECT_BOTTOM] = mRect[RECT_TOP] + mLineHeight;
		}		
		return rc;
	}
	
	/*
	 * 功能： 计算单行文本的范围
	 */
	private float calcSingleLine()
	{
		Rect rc = decodeSingleLine();
	
		// Only the right edge is computed here; decodeSingleLine has already set the bottom.
		mRect[RECT_RIGHT] = mRect[RECT_LEFT] + rc.width(); 
		return mRect[RECT_BOTTOM] - mRect[RECT_TOP]; //只返回显示高度
	}
	
	/*
	 * 功能： 绘制单行文本
	 */
	private float drawSingleLine()
	{
		Rect rc = decodeSingleLine();

		float x = getXPos(rc.right);  
		Paint.FontMetricsInt fm = mDc.mPaint.getFontMetricsInt();
		// The baseline sits above the bottom by the font's descent scaled to the text size, e.g.
		// top -20, bottom 5, size 20 gives 5*20/25 = 4.
		float y = mRect[RECT_BOTTOM] - fm.bottom * mDc.mPaint.getTextSize() / (fm.bottom - fm.top);  
		
		mDc.textOut(mS, 0, mS.length(), x, y, rc);

		return mRect[RECT_BOTTOM] - mRect[RECT_TOP];//只返回绘制高度
	}
	
	/*
	 * 功能： 计算多行文本的范围
	 */
	private float calcMultiLines()
	{
		ArrayList<String> lines = breakTextByCR();
		float maxLineWidth = decodeLines(lines, null);
		
		mRect[RECT_RIGHT] = mRect[RECT_LEFT] + maxLineWidth; 
		// Height is one text size per line plus a fifteenth of a line, e.g. 3 lines at 30 give 90
		// + 2 = 92.
		mRect[RECT_BOTTOM] = mRect[RECT_TOP] + (getLineHeight() * lines.size()) + (getLineHeight()/15);
		
		return mRect[RECT_BOTTOM] - mRect[RECT_TOP];
	}
	
	/*
	 * 功能： 绘制多行文本
	 */
	private float drawMultiLines()
	{
		float curLineTop = mRect[RECT_TOP];
			
		// The widths list receives one Rect per line in the same order, including empty lines, so
		// index i matches in both lists even after wrapping inserts lines.
		final ArrayList<String> lines = breakTextByCR();
			
		final ArrayList<Rect> widths = new ArrayList<Rect>(); 
		decodeLines(lines, widths);
			
		int lineCount = lines.size();
		if((mFlag & DT_NOCLIP) == 0) //需要clip出框的
		{
			// An edit control shows only whole lines; otherwise round(0.5 + n) also counts a
			// partly visible line, e.g. 2.2 lines give 3 and so does exactly 2.0.
			final float rectHeightLines = (mRect[RECT_BOTTOM] - mRect[RECT_TOP]) / getLineHeight();
			final int maxLineCount = (mFlag & DT_EDITCONTROL) > 0?
					(int)rectHeightLines: Math.round(0.5f + rectHeightLines);
			if(lineCount > maxLineCount)
				lineCount = maxLineCount;
		}
			
		//如果是垂直居中
		if((mFlag & DT_VCENTER_EX) > 0)
		{
			// The whole block is centred in the rectangle, and the result is clamped at 0, not at
			// the rectangle's top.
			curLineTop = (mRect[RECT_BOTTOM] + mRect[RECT_TOP] - lineCount * getLineHeight())/2;
			curLineTop = (curLineTop < 0)? 0:curLineTop;
		}
		
		final float leading = getLineHeight() * 4/5;//4/5 不要修改这个值，否则文字会有偏差；
		
		for (int i = 0; i < lineCount; ++i) 
		{
			String s = lines.get(i);
			Rect rc = widths.get(i);
			
			// The last-line test uses the capped line count, so the end ellipsis goes on the last
			// line actually drawn.
			if(ellipsisNeeded(rc.width(), (i == lineCount -1)))
			{
				//获取新的字符串和新的占据范围
				s = genEndEllipsisString(s);  
				mDc.mPaint.getTextBounds(s, 0, s.length(), rc);
			}
			
			final float x = getXPos(rc.right);  
			final float y = curLineTop + leading;  
			curLineTop += getLineHeight();
				
			// make the text rect at least one line high
			if(rc.height() < getLineHeight())
				rc.bottom = rc.top + Math.round(getLineHeight());
				
			mDc.textOut(s, 0, s.length(), x, y, rc);
		}
		// Reports the height of the lines drawn, not the rectangle's height.
		return lineCount * getLineHeight();
	}
	
	
	/*
	 * @return
	 * 	文本左边的x坐标（按右对齐、居中或左对齐计算）
	 * 
	 */
	private float getXPos(int right)
	{
		// The right parameter is the ink's right edge, used as its width, e.g. left 0, right 100,
		// width 40 centres at x 30.
		if((mFlag & DT_RIGHT) > 0)
			return mRect[RECT_RIGHT] - right;
		if((mFlag & DT_CENTER) > 0)
			return (mRect[RECT_RIGHT] + mRect[RECT_LEFT] - right) / 2f;
		else
			return mRect[RECT_LEFT];
	}
	
	
	/*
	 * 功能： 把\n作为分行符，将文本切分成多行
	 */
	private ArrayList<String> breakTextByCR()
	{
		ArrayList<String> lines = new ArrayList<String>();

		// For example "a\nb" gives [a, b], and "a\n" gives [a, ""] unless DT_EDITCONTROL drops the
		// trailing empty line.
		int nStart = 0;
		while(true)
		{
			int nLinePos = mS.indexOf('\n', nStart);
			
			if(nLinePos < 0)
			{
				if ((mFlag & DT_EDITCONTROL) == 0
					|| nStart < mS.length())
				{
					lines.add(mS.substring(nStart, mS.length()));
				}
				break;
			}
			
			lines.add(mS.substring(nStart, nLinePos));
			nStart = nLinePos + 1; 
		}
		return lines;
	}
	
	/*
	 * 功能：判断是否需要换行
	 */
	private boolean breakLineNeeded(float width)
	{
		// Wrapping needs both an overwide line and DT_WORDBREAK.
		if(width <= mInputWidth)
			return false;
		
		if((mFlag & DT_WORDBREAK) > 0)
			return true;
		
		return false;
	}
	
	/**
	 * DT_WORD_ELLIPSIS shortens every overwide line, while DT_END_ELLIPSIS shortens only the last
	 * one.
	 */
	private boolean ellipsisNeeded(float width, boolean lastLine)
	{
		if(width <= mInputWidth)
			return false;
		
		if((mFlag & DT_WORD_ELLIPSIS) > 0)
			return true;
		
		if(lastLine && (mFlag & DT_END_ELLIPSIS) > 0)
		{
			return true;
		}
		return false;
	}
	
	
	/*
	 * 功能：判断是否为中文
	 */
	private boolean isZh() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		return language.endsWith("zh");//zh-CN
	}
	
	/*
	 * 功能：断行回溯到最后的挨近可以换行.  根据nBreakPos找到最接近的一个可以换行的位置（可以往回找最近的，也可以往后找最近的）
	 * 
	 * @return 
	 * 注意: 找不到任何位置,只能返回原有的位置。如  Aagfawfasdfdfggagagggx (英文),   从开始到结束都是不可断位置；
	 */
	private int seekBreakPoint(String s, int nBreakPos)
	{
		// Searches backward from nBreakPos inclusive for a space or tab, or under a Chinese locale
		// any char above 128; the caller adds 1, so the break char ends the first part.
		for(int nPos = nBreakPos; nPos >= 0; --nPos)
		{
			char ch = s.charAt(nPos);
            
			boolean bBreak = (ch == ' ' || ch == '\t');
			if(isZh())
			{
				bBreak |= ch > 128;// 中文没有空格
			}
			if(bBreak)
			{
				return nPos;
			}
		}
		
		// an edit control breaks inside the word, keeping at least the first char on the line
		if((mFlag & DT_EDITCONTROL) != 0)
			return Math.max(nBreakPos, 0);
			
		//find break point forward
		for(int nPos = nBreakPos + 1; nPos < s.length(); ++nPos)
		{
			char ch = s.charAt(nPos);

			boolean bBreak = (ch == ' ' || ch == '\t');
			if(!bBreak)
				bBreak = ch > 128;// 中文没有空格
			if(bBreak)
			{
				return nPos;
			}
		}
		
		// No break char anywhere: returning the last index makes the caller's count equal the
		// length, which ends wrapping.
		nBreakPos = s.length() - 1; 
		return nBreakPos;
	}
	
	/*
	 * 功能： 尝试在lineNo行合适的位置进行断行. 断行成功返回新一行行号；
	 * @return 
	 * 	大于lineNo，断行成功, 返回最后一次断行所在行号
	 * 	
	 */
	private int tryBreakLineAt(ArrayList<String> lines, int lineNo)
	{
		String s = lines.get(lineNo);
		int initLen = s.length();
		int initLineNo = lineNo;
		while(true)
		{
			// For example, with "aaa bbb ccc" and 5 chars fitting, the backward search finds the
			// space at 3, so "aaa " is split off and "bbb ccc" is tried again.
			int nBreakCount = mDc.mPaint.breakText(s, true, mInputWidth, null);
			if(nBreakCount < s.length())
				nBreakCount = seekBreakPoint(s, nBreakCount - 1) + 1;
			
			//No break point left, stop
            if (nBreakCount == s.length()) {
                break;
            }
			
			String sub = s.substring(0, nBreakCount);
			// The first piece replaces the original line, and later pieces are inserted after it,
			// so lines after this one shift down.
			if(lineNo == initLineNo)
				lines.set(lineNo, sub);
			else
				lines.add(lineNo, sub);
			lineNo++;
			s = s.substring(nBreakCount, s.length());
		}
		// If nothing was split, the original index comes back, which the caller reads as no wrap;
		// otherwise the remainder is inserted and its index returned.
		if(s.length() == initLen)//没有断行，则不能有新行号;
		{
			return lineNo;
		}
		else
		{
			lines.add(lineNo, s);
		}
		return lineNo;
	}
	
	/*
	 * 功能：获取多行文本绘制框的范围 (如果重画上面的文本，建议不使用这个函数) 
	 * 
	 */
	private float decodeLines(ArrayList<String> lines, ArrayList<Rect> widths)
	{
		float maxLineWidth = 0;
		// Index of the last line produced by wrapping; lines up to it have already been wrapped
		// and are not tried again.
		int breakIdx = -1;
		
		final Rect rc = new Rect();
		for (int i = 0; i < lines.size(); ++i) 
		{
			String s = lines.get(i);
				
			if(s.length() == 0)
			{
				if(widths != null)
					widths.add(new Rect());
			}
			else
			{
				mDc.mPaint.getTextBounds(s, 0, s.length(), rc);
				if(mLineHeight < rc.height())
					mLineHeight = rc.height();
				
				if(breakIdx < i && breakLineNeeded(rc.width())) 
				{
					breakIdx = tryBreakLineAt( lines, i);
					if ( breakIdx != i){
						s = lines.get(i);
						mDc.mPaint.getTextBounds(s, 0, s.length(), rc);
					}
				}
				
				if(ellipsisNeeded(rc.width(), (i == lines.size() -1)))
				{
					//获取新的字符串和新的占据范围
					s = genEndEllipsisString(s);
					lines.set(i, s);
					mDc.mPaint.getTextBounds(s, 0, s.length(), rc);
				}
				
				// Text with no ink, such as only spaces, gets a small nonzero width derived from a
				// third of the line height.
				if(rc.width() == 0 && s.length() > 0)
				{
					rc.top = (int) getLineHeight();
					rc.right = rc.top/3;//最小值
				}
				
				if(maxLineWidth < rc.width())
					maxLineWidth = rc.width();
				
				if(widths != null)
					widths.add(new Rect(rc));
			}
		}
		return maxLineWidth;
	}
	
	/*
	 * 功能：生成以"..."结束的文本
	 */
	private String genEndEllipsisString(String text)
	{
		// If "..." itself does not fit, the result is just "..."; otherwise the text keeps as many
		// chars as fit in the width left after it, e.g. 100 minus 12 gives 88.
		float[] fEllipsisWidth = new float[1];
		String s;
		//"..." itself does not fit
		if (mDc.mPaint.breakText("...", true, mInputWidth, fEllipsisWidth) < 3)
			s = "..."; 
		else
		{
			float fMaxWidth = mInputWidth - fEllipsisWidth[0] ;
			
			//calculate the length of displaying characters
			int nActDisplayCharCount = mDc.mPaint.breakText(text, true, fMaxWidth, null);
			String strWork = text.substring(0, nActDisplayCharCount);
			
			s = strWork + "...";  
		}
		return s;
	}
}
