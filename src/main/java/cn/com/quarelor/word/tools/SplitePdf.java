/*
 * Keeps an ordered list of MuPDF documents and gives them one shared page numbering, where each
 * model's start page is the previous model's start page plus its page count (or mStart for the
 * first). findCore maps a global page number back to its document, and countPage sums all page
 * counts. Seal stamps parsed from JSON are stored per global page, and showStamp later hands them
 * to a ShapesHistory. Most list changes and reads run under spinLock.
 */
package cn.com.quarelor.word.tools;

import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.StampShape;

import com.artifex.mupdfdemo.MuPDFCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplitePdf {

	/**
	 * Ordered by start page; appendPdf relies on the last entry being the highest range.
	 */
	private List<PdfModel> pdfList = new ArrayList<PdfModel>();
	private SpinLock spinLock = new SpinLock();
	private int mStart;
	/**
	 * Keys are global page numbers as decimal strings, e.g. "5", so every lookup must build its
	 * key the same way.
	 */
	private Map<String, List<StampShape>> stampMap = new HashMap<String, List<StampShape>>();

	public void showStamp(ShapesHistory shapesHistory, int mPageNumber) {
		List<StampShape> list = stampMap.get(mPageNumber + "");
		if (list != null && list.size() > 0) {
			for (StampShape stampShape : list) {
				shapesHistory.addShape(stampShape);
			}
		}
	}

	public int getStartPage() {
		return mStart;
	}

	public void setmStart(int mStart) {
		this.mStart = mStart;
	}

	public void bindData(JSONArray list) {

	}

	/**
	 * 添加pdfcore到列表
	 * 
	 * @param pm
	 */
	public void addCore(PdfModel pm) {
		try {
			spinLock.lock();
			pdfList.add(pm);
		} finally {
			spinLock.unlock();
		}
	}

	public void appendPdf(MuPDFCore core, String typeName, String type) {
		try {
			spinLock.lock();
			int startPage = mStart;
			if (pdfList.size() > 0) {
				// Example: with mStart 0 and a last model starting at 0 with 3 pages, the new
				// model starts at 3.
				startPage = pdfList.get(pdfList.size() - 1).startPage
						+ pdfList.get(pdfList.size() - 1).core.countPages();
			}
			PdfModel model = new PdfModel();
			model.startPage = startPage;
			model.core = core;
			model.typeName = typeName;
			model.type = type;
			pdfList.add(model);
		} finally {
			spinLock.unlock();
		}
	}

	public void appendCopyPdf(MuPDFCore core, int formStart) {
		try {
			spinLock.lock();
			PdfModel model = new PdfModel();
			model.startPage = formStart;
			model.core = core;
			// formStart serves as both the list index and the start page, so it must not exceed
			// the list size. Every later model and stamp is moved down by one page.
			pdfList.add(formStart, model);
			if (formStart + 1 < pdfList.size()) {
				int shiftFrom = pdfList.get(formStart + 1).startPage;
				// The map is rebuilt instead of edited in place because keys change while it is
				// being iterated. Example: if the next model starts at 4, a stamp on "4" moves to
				// "5" and one on "2" stays.
				Map<String, List<StampShape>> shifted = new HashMap<String, List<StampShape>>();
				for (Map.Entry<String, List<StampShape>> entry : stampMap.entrySet()) {
					int key = Integer.parseInt(entry.getKey());
					shifted.put((key >= shiftFrom ? key + 1 : key) + "", entry.getValue());
				}
				stampMap = shifted;
			}
			for (int i = formStart + 1; i < pdfList.size(); i++) {
				PdfModel oldModel = pdfList.get(i);
				oldModel.startPage = oldModel.startPage + 1;
			}

		} finally {
			spinLock.unlock();
		}
	}

	public void appendPdf(MuPDFCore core, JSONObject jsonObject, String typeName, String type) {
		try {
			spinLock.lock();
			int startPage = mStart;
			if (pdfList.size() > 0) {
				startPage = pdfList.get(pdfList.size() - 1).startPage
						+ pdfList.get(pdfList.size() - 1).core.countPages();
			}
			PdfModel model = new PdfModel();
			model.startPage = startPage;
			model.core = core;
			model.typeName = typeName;
			model.type = type;
			pdfList.add(model);

			// 如果文件中有图片需要添加到stampMap
			try {
				// Expects msg.seal as [{page, datas:[{version, x, y}]}] and a top-level seals
				// array of {version, size, seal}.
				JSONArray array = jsonObject.getJSONObject("msg").getJSONArray("seal");
				JSONArray sealArray = jsonObject.getJSONArray("seals");
				Map<Integer, JSONObject> seals = getSealMap(sealArray);

				for (int i = 0; i < array.length(); i++) {
					JSONObject jobj = array.getJSONObject(i);
					int page = jobj.getInt("page");
					JSONArray items = jobj.getJSONArray("datas");
					List<StampShape> ss = new ArrayList<StampShape>();
					for (int j = 0; j < items.length(); j++) {
						JSONObject subItem = items.getJSONObject(j);
						JSONObject sealItem = seals.get(subItem.getInt("version"));
						// size holds "width,height". An unknown version leaves sealItem null. That
						// error, like any parse error, is caught below, so the model stays added
						// and only pages read before it are stored.
						String size = sealItem.getString("size");
						String img = sealItem.getString("seal");
						int x = subItem.getInt("x");
						int y = subItem.getInt("y");
						StampShape shape = new StampShape();
						shape.setData(Integer.parseInt(size.split(",")[0]), Integer.parseInt(size.split(",")[1]), x, y,
								img);
						ss.add(shape);
					}

					// page is relative to this document, so it is offset by startPage. Any earlier
					// list under the same key is replaced.
					stampMap.put(startPage + page + "", ss);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			spinLock.unlock();
		}
	}

	/**
	 * Indexes seals by version so each placement can look up its image; a duplicate version keeps
	 * the last entry.
	 */
	private Map<Integer, JSONObject> getSealMap(JSONArray sealArray) throws JSONException {
		Map<Integer, JSONObject> map = new HashMap<Integer, JSONObject>();
		for (int i = 0; i < sealArray.length(); i++) {
			JSONObject obj = sealArray.getJSONObject(i);
			map.put(obj.getInt("version"), obj);
		}
		return map;
	}

	public void clear() {
		try {
			spinLock.lock();
			for (int i = 0; i < pdfList.size(); i++) {
				PdfModel model = pdfList.get(i);
				if (model.core != null) {
					// Each core is destroyed before the list is emptied; stampMap is left
					// unchanged.
					model.core.onDestroy();
					model.core = null;
				}
			}
			pdfList.clear();
		} finally {
			spinLock.unlock();
		}
		spinLock.clear();
	}

	public PdfModel findCore(int number) {
		try {
			spinLock.lock();
			for (int i = 0; i < pdfList.size(); i++) {
				PdfModel model = pdfList.get(i);
				// Half-open range: start 3 with 4 pages matches 3 to 6.
				if (model.startPage <= number && number < (model.startPage + model.core.countPages())) {
					return model;
				}
			}
			return null;
		} finally {
			spinLock.unlock();
		}
	}

	public int countPage() {
		try {
			spinLock.lock();
			int pageNum = 0;
			for (int i = 0; i < pdfList.size(); i++) {
				PdfModel model = pdfList.get(i);
				pageNum += model.core.countPages();
			}
			return pageNum;
		} finally {
			spinLock.unlock();
		}
	}

	public PdfModel findByIndex(int position) {
		// Reads without the lock; a negative position throws.
		return position < pdfList.size() ? pdfList.get(position) : null;

	}

	/**
	 * One document's slot in the shared numbering.
	 */
	public static class PdfModel {
		public MuPDFCore core;
		public int startPage;
		public String typeName;
		public int fileType;
		public String pdfPath;
		public String type;
	}
}
