/*
 * A non-interactive overlay that draws a cursor bitmap, scaled by screen density, inside a parent
 * ContainerView. SetInit attaches it and sizes it from a bundled background image. SetBitmap
 * stores a new image and marks the layout stale; UpdateLayout, called from ShowView, applies that
 * size before the view is shown. MoveWindow places it from screen coordinates, and onDraw centres
 * or stretches the bitmap within its bounds.
 */
package com.jaltatra.mobile.amp.wnd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

import com.jaltatra.mobile.amp.runtime.ContainerView;

import java.io.InputStream;

@SuppressLint("DrawAllocation")
public class AMCursorView extends ContainerView 	
{		
	/**
	 * Shared by all instances and read once, from the display of the first view constructed; later
	 * views reuse it.
	 */
	private static float   m_fDensity = 0;
	
	private Bitmap 		   m_hBitmap		= null;
	private Bitmap 		   m_hBitmapBack	= null;
	
	private boolean		   m_bInit = false;
	private boolean 	   m_bNeedUpdateLayout = false;
	
	private Paint	       drawPaint = null;
	
	private Activity	   mActivity = null;
	
	public AMCursorView(Context context)
	{
		super(context);

		// The context must be an Activity, or this cast throws.
		mActivity = (Activity)context;
		if( m_fDensity == 0 )
		{
			DisplayMetrics outMetrics = new DisplayMetrics( ); 
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
			m_fDensity = outMetrics.density;
		}
				
		setFocusable(false);
		setLongClickable(false);
		setClickable(false);
		setEnabled(false);
		
		setAlpha(1.0f);
	}
	
	public boolean IsInit( )
	{ 
		return m_bInit; 
	}
	
	public void SetInit( boolean bInit, ContainerView vParent )
	{
		if( bInit )
		{
			// Index 0 puts the view beneath the parent's other children until ShowView brings it
			// to the front.
			if( vParent != null ) vParent.addView( this, 0 );
			
			try( InputStream is = mActivity.getAssets().open("images/waitcursorbk.png") )
			{
				m_hBitmapBack = BitmapFactory.decodeStream(is);
				
				LayoutParams lp = (LayoutParams)getLayoutParams(); 

				if( m_hBitmapBack != null )
				{
					// Layout size is the asset size times density, e.g. a 48x48 image at density 2
					// gives 96x96; without the image it falls back to 100 times density.
					lp.width = (int)(m_hBitmapBack.getWidth( )*m_fDensity);
					lp.height = (int)(m_hBitmapBack.getHeight( )*m_fDensity);
				}
				else
				{
					lp.width  = (int)(100*m_fDensity);
					lp.height = (int)(100*m_fDensity);
				}
				
				if( m_fDensity > 1.0 && m_hBitmapBack != null )
				{
					Matrix matrix = new Matrix(); 
					matrix.postScale( m_fDensity, m_fDensity );
					m_hBitmapBack = Bitmap.createBitmap( m_hBitmapBack, 0, 0, m_hBitmapBack.getWidth( ), m_hBitmapBack.getHeight( ), matrix, true );
				}		
				
				this.setLayoutParams(lp);
			}
			catch( Exception e )
			{				
			}
		}
		// Set even when loading the asset failed, because the exception above is swallowed.
		m_bInit = bInit;
	}
	
	public void SetBitmap( Bitmap image )
	{
		if( image != null )
		{
			setBackgroundColor( Color.TRANSPARENT );
			
			if( m_fDensity > 1.0F )
			{
				Matrix matrix = new Matrix(); 
				matrix.postScale( m_fDensity, m_fDensity );
				
				m_hBitmap = Bitmap.createBitmap( image, 0, 0, image.getWidth( ), image.getHeight( ), matrix, true );
			}
			else
			{
				m_hBitmap = image;
			}
			
			// The new size takes effect only at the next UpdateLayout, which ShowView calls.
			m_bNeedUpdateLayout = true;
		}
	}
	
	public void UpdateLayout( )
	{
		if( m_bNeedUpdateLayout )
		{
			if( m_hBitmap != null )
			{
				LayoutParams lp = (LayoutParams)getLayoutParams( );	
				
				if( lp != null )
				{
					lp.width = m_hBitmap.getWidth( );
					lp.height = m_hBitmap.getHeight( );
					this.setLayoutParams( lp );
				}
				
				m_bNeedUpdateLayout = false;
			}
		}
	}
	
	public void onDraw( Canvas canvas ) 
	{
		if( m_hBitmap != null )
		{
			  if( drawPaint == null )
			  {
				  drawPaint = new Paint( Paint.ANTI_ALIAS_FLAG );				  
			  }

			  RectF rc = new RectF( );
			  
			  rc.left = 0;
			  rc.top  = 0;
			  
			  // A bitmap that fits is centred, e.g. 60x40 in a 100x100 view lands at
			  // (20,30)-(80,70); on an axis where it overflows, it spans 0 to the view size, so
			  // the whole bitmap is squeezed along that axis.
			  if( m_hBitmap.getWidth( ) <= this.getWidth( ) && m_hBitmap.getHeight( ) <= this.getHeight( ) )
			  {
					rc.left = ( this.getWidth( )-m_hBitmap.getWidth( ) )/2;
					rc.right = m_hBitmap.getWidth( )+rc.left;
					rc.top = ( this.getHeight( )-m_hBitmap.getHeight( ) )/2;
					rc.bottom = m_hBitmap.getHeight( )+rc.top;
			  }
			  else
			  {
				  if( m_hBitmap.getWidth( ) > this.getWidth( ) )
				  {
					  rc.right = this.getWidth( );
				  }
				  else
				  {
					  rc.left = ( this.getWidth( )-m_hBitmap.getWidth( ) )/2;
					  rc.right = m_hBitmap.getWidth( )+rc.left;
				  }
					  
				  if( m_hBitmap.getHeight( ) > this.getHeight( ) )
				  {
					  rc.bottom = this.getHeight( );
				  }
				  else
				  {
					  rc.top = ( this.getHeight( )-m_hBitmap.getHeight( ) )/2;
					  rc.bottom = m_hBitmap.getHeight( )+rc.top;
				  }
			  }

			  canvas.drawBitmap( m_hBitmap, null, rc, drawPaint );	
		 }
	}
	
	public void ShowView( boolean bShow )
	{
		UpdateLayout( );
		
		if( bShow )
		{
			setVisibility( VISIBLE );
			bringToFront( );
		}
		else
		{
			setVisibility( INVISIBLE );
		}
	}
	
	public void MoveWindow( int x, int y )
	{ 	
		try 
		{
			// Subtracts the parent's on-screen origin to turn screen coordinates into parent-local
			// ones, e.g. screen (200,300) with the parent at (0,63) gives (200,237);
			// getLocationOnScreen overwrites the initial loc values.
			View vParent = (View)AMCursorView.this.getParent( );			
			int ViewX = (int)vParent.getX( );
			int ViewY = (int)vParent.getY( );
		    int[] loc = new int[]{ViewX, ViewY};  
		    vParent.getLocationOnScreen(loc);  
		    x -= loc[0]; 
		    y -= loc[1]; 
		    
		    LayoutParams lp = (LayoutParams)getLayoutParams( );
		 	lp.x = x;
		 	lp.y = y;			
			// Calling layout directly moves the view at once, without waiting for a layout pass;
			// any failure, such as having no parent, is ignored.
			layout( x, y, getWidth( )+x, getHeight( )+y );
		} 
		catch (Exception e)
		{	
		}
	} 
}
