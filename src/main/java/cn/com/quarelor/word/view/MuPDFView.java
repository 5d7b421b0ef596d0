/*
 * Declares what a reader view calls on the page it shows: high-quality patch rendering and
 * removal, background bitmaps and drawing layers, move and scale notifications, and form-edit
 * support. SimplePDFReaderView casts each displayed or settled child to this type, so the page
 * views it hosts have to implement it.
 */
package cn.com.quarelor.word.view;

import android.graphics.Bitmap;

import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.util.C;

/**
 * 公共View接口
 */
public interface MuPDFView {

	/**
	 * 得到自定义绘图层--DistinctView
	 */
	public DistinctView getDrawView();

	/**
	 * 刷新图层上的图形
	 */
	public void refershShapes();

	public void refershView(boolean showFlag, boolean bgNeedFlag);

	/**
	 * The reader view passes true as the first argument when settling a page in Viewing or
	 * FORM_EDIT mode. It passes false after a pinch ends and in the other settle modes.
	 */
	public void addHq(boolean update, boolean drawFlag);

	public Bitmap[] backgroundBitmap();

	/**
	 * Called by the reader view when a page is unsettled.
	 */
	public void removeHq();

	public int getTotalHeight();

	public int getMTop();

	public void releaseResources();

	/**
	 * 获取当前页面显示的图形数据信息
	 */
	public ShapesHistory currentShapes();

	// ---------------------------------------移动View配置参数------------

	public boolean setMoveTop(int moveTop);

	public void readyMove();

	public void cleanDraw();

	public void endMove();

	// ---------------------------------------表单控件提供方法------------
	public void showFormEdit(boolean show, C.Mode mode);

	public void removeMedia(SignDrawShape shape, TrueFormShape.EditRect rect);

	public TrueFormShape getTrueFomrShape();

	public void refreshItem(NativeComponent component);

	public void endMove(boolean fromFormRemoval);

	public TrueFormShape.EditRect findEditForm();

	public void readyEditMove();

	public void endEditMove();

	public TrueFormShape.EditRect findEditForm(float pdfx, float pdfy,
			String signId, boolean edit);

	public void refreshAll();

	public void resetFormBg();

	public MovingDistinctView getMovingDrawView();

	public void touchUp();

	public void touchDown();

	/**
	 * Called at the start of a pinch, before the zoom changes.
	 */
	public void onScale();

	public float getScale();

	public HistoryDistinctView getHistoryView();

	/**
	 * 取出指定区域的一张Bitmap
	 */
	public Bitmap getBigerBitmap(float left, float top, float scale, int width,
			int height);

}
