/*
 * Shows a single blank page as a drawing board built on DrawBaseActivity. After a one-second delay
 * it switches the reader view to drawing mode with the line tool. Back and drawFinish both go
 * through onBack. If no shapes are recorded, onBack just closes. Otherwise it asks whether to
 * save, and saving writes the page's background bitmap to the "img" path and returns that path
 * with RESULT_OK. The edit, paste, form and media callbacks do nothing here.
 */
package cn.com.quarelor.oa.write.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.adapter.PageAdapter;
import cn.com.quarelor.word.model.FileObject.ContentPage;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:涂鸦画板
 * 
 *
 */
public class DrawActivity extends DrawBaseActivity
{
	private PageAdapter adapter;
	private Handler handler;
	private Dialog generatorDialog;
	private String imagePath;
	

	@Override
	public void prepare()
	{
		handler = new Handler();
		// This path is both where the drawing is written and the Uri returned to the caller.
		imagePath = getIntent().getStringExtra("img");
		List<ContentPage> contentPages = new ArrayList<ContentPage>();
		contentPages.add(new ContentPage());
		adapter = new PageAdapter(this, contentPages);
		// The page list holds exactly one ContentPage, so total is 1 and the shape cache uses page
		// key "0".
		total = adapter.getCount();
		readerView.setAdapter(adapter);
		// Mode and tool are set after 1000 ms, and only if readerView still exists by then.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (readerView != null)
				{
					readerView.changeViewModel(C.Mode.Drawing);
					ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
				}
			}
		}, 1000);
	}

	@Override
	public void showEditForm(TrueFormShape.EditRect editRect)
	{
		
	}

	@Override
	public void showEditWindow(float x, float y,
			RectF selectedContentRect)
	{
		
	}

	@Override
	public void dismissEditWindow()
	{

	}

	@Override
	public void showPasteWindow(float left, float top, float right, float bottom)
	{

	}

	@Override
	public void dismissPasteWindow()
	{

	}

	@Override
	public void removeCheck(int x)
	{

	}

	@Override
	protected void drawFinish()
	{
		onBack();
	}
	

	/**
	 * Back is consumed here and routed to onBack; other keys keep the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			onBack();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onBack()
	{
		// The shape cache is keyed by this activity's hash id. When page "0" holds no shapes the
		// screen closes without asking. When there is no cache at all, the dialog is shown.
		if (ToolBox.getInstance().getShapeCache(super.getHashId()) != null)
		{
			ShapesHistory shapes = ToolBox.getInstance()
					.getShapeCache(super.getHashId()).findAll().get("0");
			if (shapes.getShapes().size() == 0)
			{
				finish();
				return;
			}
		}

		generatorDialog = new TwDialogBuilder(this)
				.setTitle(R.string.word_reminder)
				.setMessage(R.string.word_draw_has_finished)
				.setPositiveButton(R.string.word_draw_finish,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// When the first background bitmap is null nothing is saved and
								// the activity stays open.
								Bitmap[] bitmaps = readerView.currentBackgroundBitmap();
								if (bitmaps[0] != null)
								{
									DisplayUtil.saveBitmap2Img(bitmaps[0], imagePath);
									Intent intent = new Intent();
									// drawFlag marks the result as coming from this board; the Uri
									// carries the path that was written.
									intent.setData(Uri.parse(imagePath));
									intent.putExtra("drawFlag", true);
									setResult(RESULT_OK, intent);
									finish();
								}
							}
						})
				.setNeutralButton(R.string.word_draw_continue, null)
				.setNegativeButton(R.string.oa_cancel,
						new DialogInterface.OnClickListener()
						{
							// Cancel closes without saving and without setting a result.
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								finish();
							}
						}).create();
		generatorDialog.show();
	}

	@Override
	public void hideEditForm()
	{
		
	}

	@Override
	public Handler getHandler()
	{
		return handler;
	}

	@Override
	public void showMediaForm(SignDrawShape signDrawShape, TrueFormShape.EditRect editRect)
	{
		
	}

	@Override
	public String getFormDataString()
	{
		// This screen has no form, so there is no form data and the task type is 0.
		return null;
	}

	@Override
	public void viewClick(float x, float y)
	{
		
	}

	@Override
	public void showEditDialog(NativeComponent component)
	{
		
	}

	@Override
	public int getTaskType()
	{
		return 0;
	}

}
