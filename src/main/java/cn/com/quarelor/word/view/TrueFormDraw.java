/*
 * Draws a TrueFormShape onto one reusable white bitmap the size of the window, and produces scaled
 * copies, enlarged patches and hit-tests from it. The shape comes from setData, which either takes
 * a ready shape or builds one from page JSON plus a form-data string; every other method does
 * nothing or returns a neutral value while the shape is null. draw and getBigger write the drawing
 * offset into mRect. The separate tmpTop counter only moves through setTop and retTop. When the
 * content is taller than the bitmap, a sample factor of bitmap height over content height shrinks
 * it to fit. close releases the bitmap, and the instance must not be drawn with afterwards.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.util.C;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrueFormDraw {
    private Bitmap formBitmap;

    private TrueFormShape shape;
    private RectF mRect = new RectF();
    private int tmpTop;
    private Canvas canvas;

    public TrueFormDraw(Context mContext, int winWidth, int winHeight) {
        // One ARGB_4444 bitmap and its canvas are made once and reused. draw and getCopyBitmap
        // wipe it to white before each use.
        formBitmap = Bitmap.createBitmap(winWidth, winHeight, Bitmap.Config.ARGB_4444);
        formBitmap.eraseColor(Color.WHITE);
        canvas = new Canvas(formBitmap);
    }

    public void setData(int docId, String version, JSONObject otherJson, String formdata) {
    	try {
			JSONArray otherArray;
			JSONArray pages = null;
			// With a "pages" array, only the first entry whose "page" is 0 builds the shape. An
			// entry whose "page" is missing or not an int also counts as 0. If no entry matches,
			// the method returns and the old shape is kept.
			if (otherJson.has("pages")) {
				try {
					pages = otherJson.getJSONArray("pages");
				} catch (Exception e) {
					pages = new JSONArray();
				}
				// An empty or unreadable pages array gets one synthetic {"page":0} entry, so a
				// shape is still built, with empty form data.
				if (pages.length() == 0) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("page", 0);
					pages.put(jsonObject);
				}
	            for(int i = 0; i < pages.length(); i++) {
	                JSONObject page = pages.getJSONObject(i);
	            	int num = 0;
	            	try {
						num = page.getInt("page");
					} catch (Exception e) {
					}
	                if(num == 0) {
	                    otherArray = page.has("formdata") ? page.getJSONArray("formdata"):new JSONArray();
	                    // A null form-data string, or one that parses to an empty array, is passed
	                    // as null. Text that is not valid JSON throws, is caught below, and leaves
	                    // the shape as it was.
	                    this.shape = new TrueFormShape(new JSONObject(version), otherArray, formdata!=null && new JSONArray(formdata).length()>0 ? new JSONArray(formdata) : null);
	                    return;
	                }
	            }
	            return;
			}else {
				   otherArray = new JSONArray();
                   this.shape = new TrueFormShape(new JSONObject(version), otherArray, formdata!=null && new JSONArray(formdata).length()>0 ? new JSONArray(formdata) : null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
    
    public void draw(int left, int top,float mScale) {
    	formBitmap.eraseColor(Color.WHITE);
    	mRect.left = left;
    	mRect.top = top;
    	if(shape != null)
    		this.shape.draw(canvas, mScale, mRect);
    }  
    
    
    public Bitmap getBitmap() {
    	return formBitmap;
    } 
    
    public boolean isChanged() {
    	return shape==null ? false : shape.getChanged();
    }
    
    /**
     * Returns null when there is no shape. Otherwise it renders from the origin and crops.
     * Example: bitmap 1080x1000, totalHeight 2500, mScale 1 gives sampleSizes 0.4, and the crop is
     * min(1080, 432) by min(1000, 1000), that is 432x1000.
     */
    public Bitmap getCopyBitmap(float mScale) {
    	
        RectF originRect = new RectF();
        originRect.left = 0.f;
        originRect.top = 0.f;
        float sampleSizes = 1.f;
        
        Bitmap fb = null;
		if(shape != null) {
			int totalHeight = shape.getTotalHeight();
	        if(totalHeight > formBitmap.getHeight()) {
	        	sampleSizes = formBitmap.getHeight() / (float)totalHeight;
	        }
			formBitmap.eraseColor(Color.WHITE);
			Canvas mCanvas = new Canvas(formBitmap);
			this.shape.draw(mCanvas, sampleSizes * mScale, originRect);
			fb = Bitmap.createBitmap(formBitmap, 0, 0, Math.min(formBitmap.getWidth(), (int)(formBitmap.getWidth() * mScale * sampleSizes)), Math.min(formBitmap.getHeight(), (int)(totalHeight * mScale * sampleSizes)));
			// The shared bitmap is wiped again after copying, so the next draw starts from white.
			formBitmap.eraseColor(Color.WHITE);
		}
        		
    	return fb;
    }
    
    /**
     * Uses the same fit factor as getCopyBitmap: 1 when the content fits, otherwise bitmap height
     * divided by content height.
     */
    public float getScaleDraw() {
    	float sampleSizes = 1.f;
		if(shape != null) {
			int totalHeight = shape.getTotalHeight();
	        if(totalHeight > formBitmap.getHeight()) {
	        	sampleSizes = formBitmap.getHeight() / (float)totalHeight;
	        } 
	    }
		return sampleSizes;
    }
    
    /**
     * Returns {scaled width, scaled height truncated to int, factor}. With a 1080x1000 bitmap and
     * a 2500-high shape, that is {432, 1000, 0.4}. With no shape, all three values are 10.
     */
    public float[] getScaleWidthHeight() {
    	float swh[] = new float[3];
    	float sampleSizes = 1.f;
		if(shape == null) {
			swh[0] = swh[1] = swh[2] = 10.f;
			return swh;
		}else {
			int totalHeight = shape.getTotalHeight();
	        if(totalHeight > formBitmap.getHeight()) {
	        	sampleSizes = formBitmap.getHeight() / (float)totalHeight;
	        }
	        swh[0] = formBitmap.getWidth() * sampleSizes;
	        swh[1] = (int) (totalHeight * sampleSizes);
	        swh[2] = sampleSizes;
	    }
		return swh;
    }
    
    public int getTotalHeight() {
    	return shape==null ? 0 : shape.getTotalHeight();
    }
    
    public int getRealTotalHeight() {
    	return shape==null ? 0 : shape.getTotalHeight();
    }
    
    public int getContentHeight() {
    	return formBitmap.getHeight();
    }
    
    /**
     * Unlike draw, this renders into a fresh bitmap erased to transparent (colour 0), so the
     * shared bitmap is untouched. It does move mRect, and getLeft then reports this left.
     */
    public Bitmap getBigger(int left, int top, float mScale, int width, int height) {
    	Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
    	Canvas mCanvas = new Canvas(mBitmap);
    	mBitmap.eraseColor(0);
    	mRect.left = left;
    	mRect.top = top;
    	
		if(shape != null) {
			this.shape.draw(mCanvas, mScale, mRect);
		}
    		
    	return mBitmap;
    }
    
    public int getLeft() {
    	return (int)mRect.left;
    }
    
    public int getTop() {
    	return tmpTop;
    }
    
    /**
     * Adds to tmpTop instead of replacing it. retTop sets an absolute value. Neither changes
     * mRect.top, which only draw and getBigger set.
     */
    public void setTop(float top) {
    	tmpTop += top;
    }
    
    public void retTop(float top) {
    	tmpTop = (int)top;
    }
    
    public void setLeft(float left) {
    	mRect.left = left;
    }
    

    public TrueFormShape.EditRect findEditForm(float x, float y, String tmpSignId, boolean isWriteToWord) {
    	return shape != null ? shape.containsEditRect(x, y, tmpSignId, isWriteToWord) : null;
    }
    
    public TrueFormShape.EditRect findSingleEditForm() {
    	return shape != null ? shape.containsSingleEditRect() : null;
    }
    
    public TrueFormShape getShape() {
    	return shape;
    }
    
    public void setEdit(boolean flag, C.Mode editMode) {
    	if(shape != null)
    		shape.setShowEditFlag(flag, editMode);
    }
    
    
    public void setData(TrueFormShape shape) {
    	this.shape = shape;
    }
    
    /**
     * Only the width reaches the shape, and only when it differs from the current one. The height
     * argument is not used.
     */
    public void changeOrientation(int width, int height) {
    	if(shape != null) {
    		if(shape.getScreenWidth() != width) {
    			shape.setScreenWidth(width);
    		}
    	}
    }
    
   
   
    
    public void removeMedia(SignDrawShape s, TrueFormShape.EditRect form) {
    	if(shape != null) {
    		shape.removeMedia(s, form);
    	}
    }
    
    /**
     * After this, formBitmap, mRect and canvas are null, so draw, getBigger and getContentHeight
     * would throw. A second close is harmless because formBitmap is checked.
     */
    public void close() {
    	if(formBitmap != null) {
    		formBitmap.recycle();
    		formBitmap = null;
    	}
    	mRect = null;
    	shape = null;
    	canvas = null;
    }
    
    public void sort(String pageName) {
    	if(this.shape != null) {
    		shape.sort(pageName);
    	}
    }
}
