/*
 * Moves .true documents between zip archives, unpacked folders and the in-memory open document.
 * unZipTrueFile unpacks an archive into a folder, readContentFile fills ToolBox's FileObject from
 * that folder's content.json, and readPageFile then loads pages by index through the page ids set
 * there. Saving runs the other way: writeFolder takes the pages held in the ShapeCache of a
 * hashId, copies the existing page files for pages not in the cache, and copies the PDF and media
 * alongside. saveTrueFile keeps the result as a folder, while zipTrueFile writes it to a staging
 * folder and packs it.
 */
package cn.com.quarelor.word.util;

import android.text.TextUtils;

import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.MoveAttach;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.tools.ToolBox;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The .true document: a zip of a folder holding content.json {mode (9 blank pages, 10 pages over
 * a PDF), title, pdf (file name, mode 10), pages:[{id}]}, one &lt;pageId&gt;.json per page
 * {datas:[shape], attachs:[attachment]}, and the PDF and media files. Notes are kept unzipped as
 * such a folder under the .true path.
 */
public class TrueZipUtil {

    /**
     * The name of the index file; whether it exists after unpacking decides if an archive counts
     * as a .true document.
     */
    private static final String CONTENT = "content.json";

    /** Unpacks a .true file into the .true path under folderName and returns that folder. */
    public static File unZipTrueFile(File file, String folderName) throws Exception {
        // An existing folder is reused, so files from an earlier unpack that are not in this
        // archive stay, and files with the same name are overwritten.
        File folder = new File(FileUtil.getTurePath(), folderName);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new Exception("Cannot create " + folder);
        }
        String root = folder.getCanonicalPath();
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                // Entries whose resolved path is not below the folder, such as names containing
                // "../", are skipped rather than written. The trailing separator stops a sibling
                // folder such as folderName2 from passing the prefix test.
                if (!target.getCanonicalPath().startsWith(root + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                try {
                    // copyStream reads only the current entry, because ZipInputStream reports end
                    // of stream at each entry boundary. zin stays open for the next entry.
                    FileUtil.copyStream(zin, out);
                } finally {
                    out.close();
                }
            }
        } finally {
            zin.close();
        }
        // Checked after extracting, so an archive without content.json throws but leaves its
        // extracted files in the folder.
        if (!new File(folder, CONTENT).exists()) {
            throw new Exception("Not a .true file: " + file);
        }
        return folder;
    }

    /** Reads content.json of the folder into the open document (ToolBox's FileObject). */
    public static void readContentFile(File folder) throws Exception {
        // Requires ToolBox to already hold a FileObject; this method fills it in rather than
        // creating one.
        JSONObject content = new JSONObject(FileUtil.readStringFromFile(new File(folder, CONTENT).getAbsolutePath()));
        FileObject fileObject = ToolBox.getInstance().getFileObject();
        fileObject.setFile(folder);
        // A missing mode means 9, the blank-page mode.
        fileObject.setMode(content.optInt("mode", 9));
        if (!TextUtils.isEmpty(content.optString("title"))) {
            fileObject.setFileTitle(content.optString("title"));
        }
        String pdf = content.optString("pdf", "");
        if (!TextUtils.isEmpty(pdf)) {
            // The pdf name is resolved inside the folder and set only when present, so a
            // blank-page document keeps whatever temp file the FileObject already had.
            fileObject.setTempFile(new File(folder, pdf).getAbsolutePath());
        }
        List<FileObject.ContentPage> pages = new ArrayList<FileObject.ContentPage>();
        JSONArray array = content.optJSONArray("pages");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Each page entry must have an id, or getString throws and the whole read fails.
                pages.add(new FileObject.ContentPage(array.getJSONObject(i).getString("id")));
            }
        }
        // A document with no pages gets one, with an id taken from the MD5 of the current time in
        // milliseconds, so page 0 always exists after reading.
        if (pages.isEmpty()) {
            pages.add(new FileObject.ContentPage(TrueManager.Md5String(String.valueOf(System.currentTimeMillis()))));
        }
        fileObject.setPages(pages);
    }

    /** The shapes and attachments of one page of the open document; empty for a new page. */
    public static ShapesHistory readPageFile(int page, String hashId) {
        ShapesHistory history = new ShapesHistory();
        FileObject fileObject = ToolBox.getInstance().getFileObject();
        File folder = fileObject.getFile();
        List<FileObject.ContentPage> pages = fileObject.getPages();
        // page is an index into the content page list. An out-of-range index, a missing folder or
        // list, and a page with no file yet all return an empty history that is not marked loaded.
        if (folder == null || pages == null || page < 0 || page >= pages.size()) {
            return history;
        }
        File pageFile = new File(folder, pages.get(page).getId() + ".json");
        if (!pageFile.exists()) {
            return history;
        }
        try {
            JSONObject json = new JSONObject(FileUtil.readStringFromFile(pageFile.getAbsolutePath()));
            float scale = TrueManager.screenScale();
            JSONArray datas = json.optJSONArray("datas");
            if (datas != null) {
                for (int i = 0; i < datas.length(); i++) {
                    try {
                        // Shapes use the same parser and scale as the annotation JSON, and each
                        // bad entry is logged and skipped.
                        history.addShape(TrueManager.parseShape(datas.getJSONObject(i), scale, page, hashId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            JSONArray attachs = json.optJSONArray("attachs");
            if (attachs != null) {
                for (int i = 0; i < attachs.length(); i++) {
                    try {
                        // Attachments become MoveAttach shapes on the same history as the drawn
                        // shapes.
                        history.addShape(new MoveAttach(attachs.getJSONObject(i)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        history.markLoaded();
        return history;
    }

    /**
     * Writes content.json, one page file per page, and the referenced PDF and media into folder.
     * It also updates the FileObject's page list as it goes.
     */
    private static void writeFolder(String hashId, File folder) throws Exception {
        FileObject fileObject = ToolBox.getInstance().getFileObject();
        ShapeCache cache = ToolBox.getInstance().getShapeCache(hashId);
        List<FileObject.ContentPage> pages = fileObject.getPages();
        if (pages == null) {
            pages = new ArrayList<FileObject.ContentPage>();
        }
        // The page count is the larger of the known pages and the highest numeric cache key plus
        // one. Example: with 3 pages and cache keys "0" and "5", count is 6, and three new pages
        // are created.
        int count = pages.size();
        for (String key : cache.findAll().keySet()) {
            try {
                count = Math.max(count, Integer.parseInt(key) + 1);
            } catch (NumberFormatException e) {
            }
        }
        while (pages.size() < count) {
            // New ids hash the time together with the list position, so pages created in the same
            // millisecond still get different ids.
            pages.add(new FileObject.ContentPage(TrueManager.Md5String(System.currentTimeMillis() + "_" + pages.size())));
        }
        // The extended list is stored back, so the FileObject's page ids match the files written
        // here.
        fileObject.setPages(pages);
        JSONObject content = new JSONObject();
        String pdf = fileObject.getTempFile();
        // Mode 10 needs a temp file that ends in .pdf, in any letter case, and that exists.
        // Otherwise the mode is 9 and no pdf key is written.
        boolean withPdf = !TextUtils.isEmpty(pdf) && pdf.toLowerCase().endsWith(".pdf") && new File(pdf).exists();
        content.put("mode", withPdf ? 10 : 9);
        content.put("title", fileObject.getFileTitle() == null ? "" : fileObject.getFileTitle());
        if (withPdf) {
            File source = new File(pdf);
            File target = new File(folder, source.getName());
            // Comparing canonical paths avoids copying a file onto itself when the target folder
            // is the one the PDF already lives in.
            if (!source.getCanonicalPath().equals(target.getCanonicalPath())) {
                FileUtil.copyFile(source, target);
            }
            content.put("pdf", source.getName());
        }
        JSONArray pageArray = new JSONArray();
        for (int i = 0; i < pages.size(); i++) {
            FileObject.ContentPage page = pages.get(i);
            JSONObject item = new JSONObject();
            item.put("id", page.getId());
            pageArray.put(item);
            ShapesHistory history = cache.get(i);
            // A page with no cache entry keeps its existing page file, copied from the document's
            // folder. With neither a cache entry nor a file, no page file is written, and
            // readPageFile later gives an empty page.
            if (history == null) {
                File source = fileObject.getFile() == null ? null : new File(fileObject.getFile(), page.getId() + ".json");
                File copy = new File(folder, page.getId() + ".json");
                if (source != null && source.exists() && !source.getCanonicalPath().equals(copy.getCanonicalPath())) {
                    FileUtil.copyFile(source, copy);
                }
                continue;
            }
            JSONArray datas = new JSONArray();
            for (Shape shape : history.getShapes()) {
                if (!shape.isErased() && !(shape instanceof NativeComponent)) {
                    datas.put(shape.obj2Json());
                    // For an image, the file returned by getNamedFile is copied into the folder
                    // under the name from the shape's getPath. The same-path check skips copying a
                    // file onto itself.
                    File media = shape instanceof MoveImage ? ((MoveImage) shape).getNamedFile() : null;
                    File copy = media == null ? null : new File(folder, ((MoveImage) shape).getPath());
                    if (media != null && media.exists() && !media.getCanonicalPath().equals(copy.getCanonicalPath())) {
                        FileUtil.copyFile(media, copy);
                    }
                }
            }
            JSONArray attachs = new JSONArray();
            for (MoveAttach attach : history.getAttachShapes()) {
                attachs.put(attach.obj2Json());
                // Attachment files are copied into the folder under their own file name.
                // Attachments without a filepath are written to the JSON only.
                if (!TextUtils.isEmpty(attach.getFilepath())) {
                    File media = new File(attach.getFilepath());
                    File target = new File(folder, media.getName());
                    if (media.exists() && !media.getCanonicalPath().equals(target.getCanonicalPath())) {
                        FileUtil.copyFile(media, target);
                    }
                }
            }
            JSONObject pageJson = new JSONObject();
            pageJson.put("datas", datas);
            pageJson.put("attachs", attachs);
            FileUtil.writeStringToFile(new File(folder, page.getId() + ".json"), pageJson.toString());
        }
        content.put("pages", pageArray);
        // content.json is written after all page files, once the page list is complete.
        FileUtil.writeStringToFile(new File(folder, CONTENT), content.toString());
    }

    /** Saves a note into its folder under the .true path; returns the folder's path. */
    public static String saveTrueFile(String hashId, String folderId) throws Exception {
        File folder = new File(FileUtil.getTurePath(), folderId);
        // Returns an empty string rather than throwing when the folder cannot be created. Errors
        // while writing still throw.
        if (!folder.exists() && !folder.mkdirs()) {
            return "";
        }
        writeFolder(hashId, folder);
        return folder.getAbsolutePath();
    }

    /** Packs the open document with its annotations into a new .true file; returns its path. */
    public static String zipTrueFile(String hashId) throws Exception {
        // The time in milliseconds names both the staging folder in the temp dir and the resulting
        // .true file.
        String name = String.valueOf(System.currentTimeMillis());
        File folder = new File(FileUtil.getTempDir(), name);
        if (!folder.exists() && !folder.mkdirs()) {
            return "";
        }
        writeFolder(hashId, folder);
        File zip = new File(FileUtil.getTurePath(), name + ".true");
        ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zip)));
        try {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Only plain files at the top of the staging folder are packed, as flat
                    // entries named by file name. This is the layout that unZipTrueFile and
                    // readContentFile read back.
                    if (!file.isFile()) {
                        continue;
                    }
                    zout.putNextEntry(new ZipEntry(file.getName()));
                    InputStream in = new BufferedInputStream(new FileInputStream(file));
                    try {
                        FileUtil.copyStream(in, zout);
                    } finally {
                        in.close();
                    }
                    zout.closeEntry();
                }
            }
        } finally {
            zout.close();
        }
        // The staging folder is deleted once the zip is closed, leaving only the .true file.
        FileUtil.deleteFile(folder);
        return zip.getAbsolutePath();
    }
}
