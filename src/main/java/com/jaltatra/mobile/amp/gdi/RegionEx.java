/*
 * Wraps an Android Region and/or Path behind GDI-style region calls, with a cached integer
 * bounding rectangle. The create methods build a shape either as a Path (ellipse, polygon, round
 * rect, hint bubble) or directly as a Region (createRect). getRegion and getPath convert between
 * the two only when asked, and mClipRect is the clip used when a path becomes a region. op
 * combines two regions into this one and drops the path. Most queries read mClipRect without
 * checking it, so a create method, clone or op must run first.
 */
package com.jaltatra.mobile.amp.gdi;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

final public class RegionEx {
	/**
	 * Type codes returned by getType, and so also by offset, getBox and op.
	 */
	static final int ERROR=0;
	static final int NULLREGION=1;
	static final int SIMPLEREGION=2;
	static final int COMPLEXREGION=3;

	/**
	 * Combine modes accepted by op.
	 */
	static final int RGN_AND=1;
	static final int RGN_OR=2;
	static final int RGN_XOR=3;
	static final int RGN_DIFF=4;
	static final int RGN_COPY=5;
	
	
	/**
	 * mRgn and mPath can both be set at once; whichever is missing is built lazily from the other.
	 */
	private Region mRgn=null;
	private Path mPath=null;
	private Rect mClipRect=null;
	RegionEx(){
		
	}
	RegionEx(RegionEx from){
		clone(from);
	}
	int getWidth(){
		return mClipRect.width();
	}
	
	int getHeight(){
		return mClipRect.height();
	}
	/**
	 * Deep-copies all three fields, so later edits to src do not show here; a null src or src ==
	 * this leaves the object unchanged.
	 */
	void clone(RegionEx src){
		if (src==null ||src==this) return ;
		if (src.mRgn!=null)
			mRgn=new Region(src.mRgn);
		else 
			mRgn=null;
		if (src.mPath!=null)
			mPath=new Path(src.mPath);
		else 
			mPath=null;
		
		if (src.mClipRect!=null)
			mClipRect=new Rect(src.mClipRect);
		else
			mClipRect=null;
			
	}
	private void updateClipRect(float l,float t,float r,float b){
		// Left and top are truncated but right and bottom are rounded: (1.7, 2.2, 10.4, 10.6)
		// becomes (1, 2, 10, 11).
		mClipRect=new Rect((int)l,(int)t,Math.round(r),Math.round(b));
		
	}
	/**
	 * The region is checked before the path, and a path alone never reports SIMPLEREGION, even
	 * when it outlines a rectangle.
	 */
	int getType(){
		if (mRgn!=null){
			if (mRgn.isEmpty()) return NULLREGION;
			if (mRgn.isRect()) return SIMPLEREGION;
			return COMPLEXREGION;
		}else if (mPath!=null){
			if (mPath.isEmpty()) return NULLREGION;
			return COMPLEXREGION;
		}
		return ERROR;
	}
	void createElliptic(float left,float top,float right,float bottom){
		mPath=new Path();
		RectF rc=new RectF(left,top,right,bottom);
		mPath.addOval(rc,Path.Direction.CW);
		updateClipRect(left,top,right,bottom);
	}
	/**
	 * Pts holds x,y pairs and needs at least one pair; bounds are grown per vertex, so {0,0, 10,5,
	 * 4,8} gives L=0, T=0, R=10, B=8.
	 */
	void createPolygon(float Pts[],boolean bIsAlternate){
		mPath=new Path();
		float R=Pts[0];
		float L=R;
		float B=Pts[1];
		float T=B;
		mPath.setFillType((bIsAlternate?Path.FillType.EVEN_ODD:Path.FillType.WINDING));
		mPath.moveTo(L, T);
		for (int i=2;i<Pts.length;i+=2){
			float x=Pts[i];
			float y=Pts[i+1];
			mPath.lineTo(x, y);
			if (L>x) L=x;
			if (R<x) R=x;
			if (T>y) T=y;
			if (B<y) B=y;
		}
		mPath.close();
		updateClipRect(L, T, R, B);
	}
	/**
	 * Builds the region and bounds directly, with no path.
	 */
	void createRect(int Left,int Top,int Right,int bottom){
		mClipRect=new Rect(Left,Top,Right,bottom);
		mRgn=new Region(Left,Top,Right,bottom);
	}
	void createRoundRect(float Left,float Top,float Right,float bottom, float widthEllipse,float heightEllipse){
		mPath=new Path();
		RectF rc=new RectF(Left,Top,Right,bottom);
		mPath.addRoundRect(rc,widthEllipse, heightEllipse, Path.Direction.CW);
		updateClipRect(Left,Top,Right,bottom);
	}
	/**
	 * Builds a rounded w×h bubble with a triangular tip of depth tiph and base tipw, using quarter
	 * arcs of a dim×dim oval at the corners; iDirect 0 puts the tip at the bottom centre, 1 at the
	 * top, 2 at the right and 3 at the left. The bounds always cover the full w×h, tip included.
	 */
	void createTrackHint(float w,float h,int iDirect,float tiph,float tipw,float dim){
		RectF rc=new RectF(0,0,dim,dim);
		mPath=new Path();
		switch (iDirect){
		case 0:
			//上且下尖
			mPath.moveTo((w+tipw)/2, h-tiph);
			mPath.lineTo(w/2, h);
			mPath.lineTo((w-tipw)/2, h-tiph);
			
			// arcTo draws a line from the current point to the arc's start, so the tip edges, the
			// straight sides and each quarter corner join into one outline that close() finishes.
			rc.offsetTo(0, h-dim-tiph);
			mPath.arcTo(rc, 90, 90);
			rc.offsetTo(0, 0);
			mPath.arcTo(rc, 180, 90);
			rc.offsetTo(w-dim, 0);
			mPath.arcTo(rc, 270, 90);
			rc.offsetTo(w-dim, h-dim-tiph);
			mPath.arcTo(rc, 0, 90);
			break;
		case 1:
			//下且上尖
			mPath.moveTo((w-tipw)/2, tiph);
			mPath.lineTo(w/2, 0);
			mPath.lineTo((w+tipw)/2, tiph);
			
			rc.offsetTo(w-dim,tiph);
			mPath.arcTo(rc, 270, 90);
			rc.offsetTo(w-dim, h-dim);
			mPath.arcTo(rc, 0, 90);
			rc.offsetTo(0, h-dim);
			mPath.arcTo(rc, 90, 90);
			rc.offsetTo(0,tiph);
			mPath.arcTo(rc, 180, 90);
			break;
		case 2:
			//左右尖
			mPath.moveTo(w-tiph, (h-tipw)/2);
			mPath.lineTo(w,h/2);
			mPath.lineTo(w-tiph, (h+tipw)/2);
			rc.offsetTo(w-dim-tiph,h-dim);
			mPath.arcTo(rc, 0, 90);
			rc.offsetTo(0, h-dim);
			mPath.arcTo(rc, 90, 90);
			rc.offsetTo(0, 0);
			mPath.arcTo(rc, 180, 90);
			rc.offsetTo(w-dim-tiph, 0);
			mPath.arcTo(rc, 270, 90);
			break;
		case 3:
			//右且左尖
			mPath.moveTo(tiph,(h+tipw)/2);
			mPath.lineTo(0,h/2);
			mPath.lineTo(tiph, (h-tipw)/2);
			
			rc.offsetTo(tiph,0);
			mPath.arcTo(rc, 180, 90);
			rc.offsetTo(w-dim, 0);
			mPath.arcTo(rc, 270, 90);
			rc.offsetTo(w-dim, h-dim);
			mPath.arcTo(rc, 0, 90);
			rc.offsetTo(tiph, h-dim);
			mPath.arcTo(rc, 90, 90);
			break;
		}
		mPath.close();
		updateClipRect(0,0,w, h);
	}
	void createHalfRoundRect(float w,float h,float topCorner,float bottomCorner){
		mPath=new Path();
		RectF rc=new RectF(0,0,w,h);
		// The radii go in x,y pairs per corner in Path order (top-left, top-right, bottom-right,
		// bottom-left), so the first two corners get topCorner and the last two get bottomCorner.
		float r[]=new float[8];
		r[0]=topCorner;
		r[1]=topCorner;
		r[2]=topCorner;
		r[3]=topCorner;
		r[4]=bottomCorner;
		r[5]=bottomCorner;
		r[6]=bottomCorner;
		r[7]=bottomCorner;
		mPath.addRoundRect(rc,r, Path.Direction.CW);
		updateClipRect(0,0,w, h);
		
	}
	public Path getPath(boolean bCreate) {
		// Only a region can be turned into a path; with bCreate false, or with neither
		// representation set, this may return null.
		if (mPath==null && bCreate && mRgn!=null){
			mPath=new Path();
			mPath.setFillType(Path.FillType.WINDING);
			mRgn.getBoundaryPath(mPath);
		}
		return mPath;
	}
	public Region getRegion(boolean bCreate) {
		if (mRgn==null && bCreate && mPath!=null){
			mRgn=new Region();
			// The path is clipped to mClipRect, so any part lying outside the rounded bounds is
			// lost from the region.
			mRgn.setPath(mPath, new Region(mClipRect));
		}
		return mRgn;
	}
	boolean contains(int X,int Y){
		// The bounding rectangle rejects points cheaply before the exact region is built and
		// tested.
		if (mClipRect.contains(X, Y))
			return getRegion(true).contains(X, Y);
		return false;
	}

	boolean contains(Rect r){
		if (mClipRect.contains(r))
			return getRegion(true).quickContains(r);
		return false;
	}

	/**
	 * Moves every representation that exists, so the region, the path and the bounds stay in step.
	 */
	int offset(int offsetX,int offsetY){
		if (mRgn!=null)
			mRgn.translate(offsetX, offsetY);
		if (mPath!=null)
			mPath.offset(offsetX, offsetY);
		if (mClipRect!=null)
			mClipRect.offset(offsetX, offsetY);
		return getType();
	}
	/**
	 * rect must hold at least four entries; a missing mClipRect is filled from the region's
	 * bounds.
	 */
	int getBox(float rect[]){
		if (mClipRect==null){
			mClipRect=mRgn.getBounds();
		}
		rect[0]=mClipRect.left;
		rect[1]=mClipRect.top;
		rect[2]=mClipRect.right;
		rect[3]=mClipRect.bottom;
		return getType();
	}
	void clipCanvas(Canvas canvas){
		if (mPath!=null)
			canvas.clipPath(mPath);
		else if (mRgn!=null){
			// A region-only object is clipped through its boundary path, which is built here and
			// cached in mPath.
			getPath(true);
			canvas.clipPath(mPath);
		}
	}
	int op(RegionEx s1, RegionEx s2, int combineMode){
		s1.getRegion(true); s2.getRegion(true); // the destination may be a source: build both before its path goes
		if (mRgn==null) mRgn=new Region();
		// The result exists only as a region; a later getPath(true) rebuilds its outline.
		mPath=null;
		switch (combineMode){
		case RGN_AND:
			mRgn.op(s1.getRegion(true),s2.getRegion(true), Region.Op.INTERSECT);
			break;
		case RGN_OR:
			mRgn.op(s1.getRegion(true),s2.getRegion(true), Region.Op.UNION);
			break;
		case RGN_XOR:
			mRgn.op(s1.getRegion(true),s2.getRegion(true), Region.Op.XOR);
			break;
		case RGN_DIFF:
			mRgn.op(s1.getRegion(true),s2.getRegion(true), Region.Op.DIFFERENCE);
			break;
		case RGN_COPY:
			// COPY uses only s1, although s2 was still converted to a region above.
			mRgn.set(s1.getRegion(true));
			break;
		default:
			// An unknown mode returns ERROR after the path has already been cleared.
			return ERROR;
		}
		// Bounds are taken from the combined region, because neither source's rectangle describes
		// the result.
		mClipRect=mRgn.getBounds();
		return getType();
	}
}
