/*
 * Shows PDF pages in a RecyclerView, with each row a RelativeLayout holding a page view beneath a
 * drawing overlay of the same size. Page data comes from SplitePdf by position. Each page's shapes
 * live in the ToolBox shape cache under hashId and position, so both views share one ShapesHistory
 * and drawings outlive recycled rows. setHashId must be called before rows bind, and rows appear
 * only as append adds documents.
 */
package cn.com.quarelor.word.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.tools.SplitePdf;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.view.DrawView;
import cn.com.quarelor.word.view.PdfSingleView;

import com.artifex.mupdfdemo.MuPDFCore;

public class ScrollPdfAdapter extends RecyclerView.Adapter<ScrollPdfAdapter.ViewHolder> {

    private Context mContext;
    private SplitePdf splitePdf;
    private Handler handler;
    private int totalCount;
    private String hashId;


    public ScrollPdfAdapter(Context context, SplitePdf splitePdf, Handler handler) {
        this.mContext = context;
        this.splitePdf = splitePdf;
        this.handler = handler;

    }

    public void setHashId(String hashId) {
        this.hashId = hashId;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        PdfSingleView singleView;
        DrawView drawView;

        public ViewHolder(View itemView) {
            super(itemView);

            singleView = new PdfSingleView(itemView.getContext(), handler);
            int width = MyApplication.getDispalyMetrics().widthPixels;
            // Height keeps a fixed 1448:1024 ratio to the screen width, so a 1080-pixel width
            // gives 1080 * 1448 / 1024 = 1527 pixels.
            int height = width *  1448 / 1024;

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            singleView.setLayoutParams(lp);
            singleView.setHeight(height);
            singleView.setWidth(width);
            ((RelativeLayout) itemView).addView(singleView);

            drawView = new DrawView(itemView.getContext());
            drawView.setLayoutParams(lp);
            drawView.setHeight(height);
            drawView.setWidth(width);
            ((RelativeLayout) itemView).addView(drawView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(lp);
        return new ViewHolder(relativeLayout);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        SplitePdf.PdfModel pdfModel = splitePdf.findCore(position);
        // A page seen for the first time gets a new history stored in the cache, so later binds of
        // that position reuse it.
        ShapesHistory history = ToolBox.getInstance().getShapeCache(hashId).get(position);
        if (history == null) {
            history = new ShapesHistory();
            ToolBox.getInstance().getShapeCache(hashId).put(position, history);
        }
        holder.singleView.init(pdfModel, position, holder.singleView.width(), holder.singleView.height(), history);
        holder.drawView.init();
        if (position == 0) {
            holder.drawView.setDrawMode(true);
        } else {
            holder.drawView.setDrawMode(true);
        }
        holder.drawView.setShapesHistory(history, holder.singleView.width(), holder.singleView.height());

    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // Releases both views when a row is recycled; onBindViewHolder initialises them again for
        // the next page.
        holder.singleView.release();
        holder.drawView.release();
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

    }

    @Override
    public int getItemViewType(int position) {
        SplitePdf.PdfModel pdfModel = splitePdf.findCore(position);
        return pdfModel.fileType;
    }

    @Override
    public int getItemCount() {
        return totalCount;
    }

    public void append(MuPDFCore core) {
        // Adds the new document's pages to the count before handing the core to splitePdf. Cores
        // of 3 and 5 pages give 8 rows, and notifyDataSetChanged rebinds every row.
        totalCount += core.countPages();
        splitePdf.appendPdf(core, "", "");
        notifyDataSetChanged();
    }

}
