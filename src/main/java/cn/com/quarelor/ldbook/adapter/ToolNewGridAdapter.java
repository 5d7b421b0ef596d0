/*
 * Backs a draggable tool grid. Drag moves come to onDataModelMove, which reorders the list, and
 * each notifyDataSetChanged writes every position's icon id through DragIconInfo.updateContent.
 * getView sets the title and a background decoded from the icon, and shows a badge on the zwwg_new
 * icon when package cn.com.quarelor.word is not installed. It also starts an AsyncLoadImageTask
 * for the foreground image. A LoadedDrawable put in the ImageView holds a weak reference to its
 * task, so cancelPotentialLoad and onPostExecute can tell which task owns a recycled view, and a
 * stale task's result is dropped. Positions above 28 are hidden.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.DragIconInfo;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.widget.CustomButton;
import cn.com.quarelor.ntrsj.R;

import com.gridview.newapplication.DragAdapter;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：工具界面拖动Adapter
 */

public class ToolNewGridAdapter extends DragAdapter {
	private Context context;

	private final int INVALID_POSIT = -100;
	private int mHidePosition = INVALID_POSIT;

	/**
	 * The constructor replaces this list with the caller's, without copying, so drags reorder the
	 * caller's list too.
	 */
	private List<DragIconInfo> list = new ArrayList<DragIconInfo>();
	private int modifyPosition = INVALID_POSIT;
	private Handler mHandler = new Handler();

	private boolean hasModifyedOrder = false;

	public ToolNewGridAdapter(Context context, List<DragIconInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public void onDataModelMove(int from, int to) {
		// Remove-then-insert: moving from 2 to 5 in [A,B,C,D,E,F] gives [A,B,D,E,F] and then
		// [A,B,D,E,F,C].
		DragIconInfo s = list.remove(from);
		list.add(to, s);
	}

	@Override
	public View copyView(int position, View convertView, ViewGroup parent) {
		return super.copyView(position, convertView, parent);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Runs after the base refresh, so that DragIconInfo records the icon id at each index of
		// the current order.
		for (int i = 0; i < list.size(); i++) {
			DragIconInfo.updateContent(i, list.get(i).getResIconId());
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.tool_new_row, null);
			holder.imgView = (CustomButton) convertView.findViewById(R.id.img);
			holder.wazImg = (ImageView) convertView.findViewById(R.id.wazImg);
			holder.all_tool = (RelativeLayout)convertView.findViewById(R.id.all_tool);
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			// Each icon is a square one third of the screen width minus 60dp. For example, 1080px
			// wide at density 3 gives 360 − 180 = 180px.
			android.widget.RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width/3-Utils.convertDIP2PX(context, 60), width/3-Utils.convertDIP2PX(context, 60));
			params2.leftMargin = Utils.convertDIP2PX(context, 15);
			params2.topMargin = Utils.convertDIP2PX(context, 15);
			holder.imgView.setLayoutParams(params2);
			holder.titleView = (TextView) convertView.findViewById(com.facebook.stetho.R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			holder.titleView.setText(list.get(position).getName());
			// The icon is decoded on the calling thread on every bind and used as the background.
			// The async task below loads the same resource again as the foreground image.
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(), list.get(position).getResIconId());
			BitmapDrawable bd = new BitmapDrawable(context.getResources(), bm);
			holder.imgView.setBackgroundDrawable(bd);
			if (list.get(position).getResIconId()==R.drawable.zwwg_new) {
				if (isAppInstalled("cn.com.quarelor.word")) {
					holder.wazImg.setVisibility(View.GONE);
				} else {
					holder.wazImg.setVisibility(View.VISIBLE);
					holder.wazImg.setImageResource(R.drawable.waz_new);
				}
			}else{
				holder.wazImg.setVisibility(View.GONE);
			}
			// A new task starts only when the view is not already loading this same icon. The
			// LoadedDrawable is set before execute, so the view is marked with its owning task
			// before any result can arrive.
			if(cancelPotentialLoad(list.get(position).getResIconId(),holder.imgView)){
				AsyncLoadImageTask  task = new AsyncLoadImageTask(holder.imgView);
				LoadedDrawable loadedDrawable = new LoadedDrawable(task);
				holder.imgView.setImageDrawable(loadedDrawable);
				task.execute(new Integer[]{position});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Rows above position 28 keep their place in the grid but are drawn invisible.
		if (position > 28) {
			holder.imgView.setVisibility(View.INVISIBLE);
			holder.titleView.setVisibility(View.INVISIBLE);
		} else {
			holder.imgView.setVisibility(View.VISIBLE);
			holder.titleView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private static class ViewHolder {
		RelativeLayout all_tool;
		CustomButton imgView;
		ImageView wazImg;
		TextView titleView;
	}

	/**
	 * 判断参数包名是否安装
	 */
	private boolean isAppInstalled(String packageName) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			// A NameNotFoundException means the package is not installed, so false is returned.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Returns false only when the view's current task has already read this same icon id. A task
	 * whose drawable is still -1, because doInBackground has not set it yet, or whose id differs,
	 * is cancelled and true is returned. True is also returned when the view has no task.
	 */
	private boolean cancelPotentialLoad(int resIconId, ImageView imageView) {
		AsyncLoadImageTask loadImageTask = getAsyncLoadImageTask(imageView);
		if (loadImageTask != null) {
			int bitmapResId = loadImageTask.drawable;
			if (bitmapResId == -1 || bitmapResId != resIconId) {
				loadImageTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns null for a null view, for a drawable that is not a LoadedDrawable (for example,
	 * after onPostExecute set a bitmap), or when the task has been garbage-collected.
	 */
	private AsyncLoadImageTask getAsyncLoadImageTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof LoadedDrawable) {
				LoadedDrawable loadedDrawable = (LoadedDrawable) drawable;
				return loadedDrawable.getLoadImageTask();
			}
		}
		return null;
	}

	private class AsyncLoadImageTask extends AsyncTask<Integer, Void, Bitmap> {
		/**
		 * Stays -1 until doInBackground reads the icon id for its position, which
		 * cancelPotentialLoad relies on.
		 */
		private int drawable = -1;// 资源ID
		private final WeakReference<ImageView> imageViewReference;

		public AsyncLoadImageTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			Bitmap bitmap = null;
			InputStream is = null;
			try {
				// The list is read on the background thread by position, so the icon used is
				// whatever sits at that index when the task runs.
				drawable = list.get(params[0]).getResIconId();
				is = context.getResources().openRawResource(drawable);
				bitmap = BitmapFactory.decodeStream(is);
			} catch (Exception e) {
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap resultBitmap) {
			// A cancelled task delivers null instead of its bitmap.
			if (isCancelled()) {
				resultBitmap = null;
			}
			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				AsyncLoadImageTask loadImageTask = getAsyncLoadImageTask(imageView);
				// The result is applied only if the view still holds this task's LoadedDrawable.
				// If the view was collected, getAsyncLoadImageTask(null) returns null, so the
				// check fails and nothing is touched.
				if (this == loadImageTask) {
					imageView.setImageBitmap(resultBitmap);
					imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
			}
			super.onPostExecute(resultBitmap);
		}
	}

	/**
	 * A transparent placeholder drawable that marks an ImageView as owned by a loading task, and
	 * holds that task only weakly so the task can still be collected.
	 */
	public static class LoadedDrawable extends ColorDrawable {
		private final WeakReference<AsyncLoadImageTask> loadImageTaskReference;
		public LoadedDrawable(AsyncLoadImageTask loadImageTask) {
			super(Color.TRANSPARENT);
			loadImageTaskReference = new WeakReference<AsyncLoadImageTask>(loadImageTask);
		}
		public AsyncLoadImageTask getLoadImageTask() {
			return loadImageTaskReference.get();
		}
	}

}
