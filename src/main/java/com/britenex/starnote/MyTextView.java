/*
 * Extends TextView with the same drawing as MyEditText: a gray rule under each line and an
 * optional bullet bitmap to its left, painted over the normal text. setLineEnabled and setBullet
 * update the flags that onDraw checks and invalidate the view. setBullet also decodes the bullet
 * image and adjusts the left padding to fit it.
 */
package com.britenex.starnote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.britenex.starnote.data.Theme3;

public class MyTextView extends TextView {    
	private static final String TAG = "MyTextView";
	private Rect mRect;
	private Paint mPaint;
	private boolean mLineEnabled = false;
	private int mBulletType = 0;
	private Bitmap mBitmap; 
	private int mBitmapH;
	private int mBitmapW;
	private static final int LINE_COLOR = 0xff808080; 

    public MyTextView(Context context, AttributeSet attrs) { 
        super(context, attrs); 
        mRect = new Rect(); 
        mPaint = new Paint(); 
    } 
    
    
    @Override 
    protected void onDraw(Canvas canvas) { 
    	super.onDraw(canvas);
    	
    	// With no rule and no bullet, the view draws exactly like a plain TextView.
    	if (mLineEnabled == false && mBulletType == 0)
    		return;
    	
        int count = getLineCount(); 
        int lineHeight = getLineHeight();
        
        
        for (int i=0; i < count; ++i) {             
            // The returned value is the line's baseline y, and mRect receives that line's bounds.
            int baseline = getLineBounds(i, mRect); 
        	
            if (mLineEnabled == true) {
	            mPaint.setStrokeWidth(1.0f);      
	            mPaint.setColor(LINE_COLOR);
	            canvas.drawLine(mRect.left, baseline + 1, mRect.right, baseline + 1, mPaint); 
            }
            
            if (mBulletType > 0) {
                // The bullet is drawn 5 pixels from the left edge and raised by a third of the
                // line height plus a third of the bitmap height. For example, a 24-pixel line and
                // a 9-pixel bitmap give a top of baseline - 11.
                canvas.drawBitmap(
                		mBitmap, 
                		5, 
                		baseline - (lineHeight/3.0f + mBitmapH/3.0f), 
                		mPaint);        	
            }
        }     
    } 
    
    
    public void setLineEnabled(boolean tf) {
    	mLineEnabled = tf;
        invalidate();
    }
    
    
    public void setBullet(int type) {
    	mBulletType = type;
    	// A positive type selects the entry in Theme3.BULLET_DRAWABLES.
    	if (mBulletType > 0) {
    		mBitmap = BitmapFactory.decodeResource(
    				getResources(),
    				Theme3.BULLET_DRAWABLES[type]);
    		mBitmapH = mBitmap.getHeight();
    		mBitmapW = mBitmap.getWidth() + 8;
    	} else {
    		mBitmap = null;
    		mBitmapH = 0;
    		mBitmapW = 0;
    	}
    	
		// The left padding equals the bitmap width plus 10, or just 2 when there is no bullet.
		setPadding(mBitmapW + 2, 2, 2, 2);
    	
        invalidate();
    }
    
}
