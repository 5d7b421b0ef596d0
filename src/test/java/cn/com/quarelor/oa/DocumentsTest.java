/*
 * Drives the office document pad through Robolectric with native graphics, so rendered pages and
 * drawn ink have real pixels to inspect. Tasks are launched as the to-do list does, through
 * WordTool and the CallActivity router, into the PDF pad, the view-only reader, the signing pad,
 * the scribble pad or the scrolling reader, and results are checked in the Host's fake backend:
 * its documents, its list of request paths, broadcasts, toasts and saved files. Helpers build task
 * rows from seeded documents, reach private fields such as readerView by reflection, and
 * synthesise touch events for strokes, taps and pinches. Page rendering and uploads run off the
 * main thread, so most checks wait through host.waitFor. Several tests change Constant switches or
 * the ToolBox singleton and restore them in finally blocks, since that state outlives a single
 * test.
 */
package cn.com.quarelor.oa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import cn.com.quarelor.Host;
import cn.com.quarelor.oa.activity.FragmentHostActivity;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.write.activity.CallActivity;
import cn.com.quarelor.oa.write.activity.DrawActivity;
import cn.com.quarelor.oa.write.activity.PdfViewActivity;
import cn.com.quarelor.oa.write.activity.SelectPersonActivity;
import cn.com.quarelor.oa.write.activity.TrueActivity;
import cn.com.quarelor.oa.write.activity.SimplePdfActivity;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.view.MuPDFReaderView;
import cn.com.quarelor.word.view.MuPDFView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The document pad: opening, routing, reading, signing and submitting workflow documents. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    /**
     * A fresh Host per test, holding the application and the fake backend whose data store and
     * request list the assertions read.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        // A new process has no executor yet; the previous test's app shut its static one down.
        Field pool = cn.com.quarelor.oa.activity.MyOAApp.class.getDeclaredField("executorService");
        pool.setAccessible(true);
        // A null target is allowed because the field is static; the app then sets up a new
        // executor instead of using one already shut down.
        pool.set(null, null);
        host = new Host();
        host.logIn("zhangsan", "abc12345");
        // Login may start activities of its own; clearing them makes the next started intent
        // belong to the test.
        host.clearStarted();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed or not, so each test's Host is stopped before the next is
        // made.
        host.stop();
    }

    /** Copies the two-page test PDF (200x300 and 300x200 points, a blue square on each) to the path. */
    private File pdf(File into) throws Exception {
        // The parent folders are created first because some targets, such as cache/view or the
        // external storage folder, may not exist yet.
        into.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/two-pages.pdf")) {
            // REPLACE_EXISTING matters: several tests overwrite this copy with junk to test
            // refusal, and a later call must restore the real PDF.
            Files.copy(in, into.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return into;
    }

    /** Opens the word pad with the bundle and runs CallActivity; returns the screen it started. */
    private Intent callPad(Bundle bundle) {
        // switchToWordPad starts the router on the application; the router is then run by hand and
        // whatever it started is returned.
        WordTool.switchToWordPad(host.app, bundle);
        Intent call = shadowOf(host.app).getNextStartedActivity();
        CallActivity router = Robolectric.buildActivity(CallActivity.class, call).setup().get();
        // The router always finishes after routing, whether or not it found a screen to open.
        assertTrue(router.isFinishing());
        // Returns null when the router started nothing, which the mode 3 case relies on.
        return shadowOf(router).getNextStartedActivity();
    }

    /**
     * getDeclaredField sees only a class's own fields, so the search climbs the superclasses; the
     * first class declaring the name wins, and a NoSuchFieldException is thrown once Object has
     * been passed.
     */
    private static Object field(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * A to-do row of type 1 is routed to the PDF pad with a FileObject in mode 4 named after the
     * process id, and its ids are kept in a handler map that MyApplication holds under the
     * intent's hashId.
     */
    @Test
    public void aTaskOpensInTheWordPadWithItsIdsKeptUnderTheRoutersHash() throws Exception {
        TaskModel task = new TaskModel();
        task.setType(1);
        task.setTitle("关于年度预算的请示");
        task.setId("t-1");
        task.setProcessId("p-1");
        task.setInstanceId("i-1");
        task.setWorkFlowId("wf-1");
        task.setNodeId("n-2");
        task.setFormId("f-1");
        // A plain activity launches the task, standing where the to-do list would call
        // WordTool.callHand.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        WordTool.callHand(list, "", task, false);
        Intent call = shadowOf(list).getNextStartedActivity();
        CallActivity router = Robolectric.buildActivity(CallActivity.class, call).setup().get();
        Intent pad = shadowOf(router).getNextStartedActivity();

        // The router finishes itself as soon as it has started the pad.
        assertTrue(router.isFinishing());
        assertEquals(SimplePdfActivity.class.getName(), pad.getComponent().getClassName());
        FileObject file = (FileObject) pad.getSerializableExtra("fileobj");
        // Mode 4 is the handling mode the router chooses for this row; the temp file name ends in
        // the process id plus ".pdf".
        assertEquals(4, file.getMode());
        assertEquals("p-1", file.getFolderId());
        assertTrue(file.getTempFile().endsWith("p-1.pdf"));
        // The map is read back by the hashId extra, so the pad and the router share it through
        // MyApplication rather than through the intent.
        Map<String, String> handler = MyApplication.getCurrentHandler(pad.getStringExtra("hashId"));
        assertEquals("u1001", handler.get("userid"));
        assertEquals("p-1", handler.get("processesid"));
        assertEquals("i-1", handler.get("instanceId"));
        // Flags in the handler map are strings, so the check compares with "true" rather than a
        // boolean.
        assertEquals("true", handler.get("needLoadData"));
        assertEquals(task.getTitle(), ((TaskModel) pad.getSerializableExtra("model")).getTitle());

        Bundle other = new Bundle();
        // Mode 3 given directly to the word pad leads the router to start no screen at all.
        other.putInt("mode", 3);
        assertEquals(null, callPad(other));
    }

    /**
     * Mode 8 opens the view-only reader with its action bar hidden and both pages rendered; the
     * same intent over a file that is not a PDF closes with a read-failure toast.
     */
    @Test
    public void aViewOnlyPdfShowsItsPagesRenderedAndAnUnreadableOneClosesWithANotice() throws Exception {
        File file = pdf(new File(host.app.getCacheDir(), "view/two-pages.pdf"));
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 8);
        // The path is passed as the "url" even though it is a local file; the reader opens it
        // directly.
        bundle.putString("url", file.getPath());
        Intent open = callPad(bundle);
        assertEquals(PdfViewActivity.class.getName(), open.getComponent().getClassName());
        PdfViewActivity viewer = Robolectric.buildActivity(PdfViewActivity.class, open).setup().visible().get();
        MuPDFReaderView reader = reader(viewer);
        // The reader gets its adapter only after the document is opened in the background, so the
        // page count is read after this wait.
        host.waitFor("the pages", () -> reader.getAdapter() != null);
        assertEquals(2, reader.getAdapter().getCount());
        assertEquals(View.GONE, viewer.findViewById(R.id.actionBar).getVisibility());
        // The test PDF has a blue square on each page, so a blue pixel in the reader's background
        // bitmaps shows the page was really drawn.
        host.waitFor("the first page drawn", () -> hasBlue(reader));

        // The same path now holds plain text, and reusing the intent opens the broken file with no
        // other change.
        Files.write(file.toPath(), "not a pdf".getBytes());
        PdfViewActivity broken = Robolectric.buildActivity(PdfViewActivity.class, open).setup().get();
        host.waitFor("the failure", broken::isFinishing);
        assertEquals(broken.getString(R.string.oa_read_true_fail), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the seeded document from a task list row of the given type, through CallActivity. */
    private SimplePdfActivity openTask(String processId) throws Exception {
        // Type 0 is the ordinary to-do row used by most tests.
        return openTask(processId, 0);
    }

    private SimplePdfActivity openTask(String processId, int type) throws Exception {
        // Builds the pad through the whole lifecycle and makes it visible, so layout and page
        // rendering can begin.
        return task(processId, type).setup().visible().get();
    }

    /** The document's screen as the to-do list's tap starts it, not yet created. */
    private org.robolectric.android.controller.ActivityController<SimplePdfActivity> task(String processId, int type) throws Exception {
        // The row is filled like a to-do list row; its id is "row-" plus the process id.
        TaskModel task = new TaskModel();
        task.setType(type);
        task.setTitle("待办");
        task.setId("row-" + processId);
        task.setProcessId(processId);
        synchronized (host.backend.data) {
            // Ids are copied from the seeded document when it exists; for an unknown process id
            // such as p-404 they stay unset and the row carries only its process id.
            com.google.gson.JsonObject doc = host.backend.data.find("documents", "processId", processId);
            if (doc != null) {
                task.setInstanceId(doc.get("instanceId").getAsString());
                task.setWorkFlowId(doc.get("workflowId").getAsString());
                task.setNodeId(doc.get("nodeId").getAsString());
                task.setFormId(doc.get("formId").getAsString());
                task.setItemId(doc.get("itemId").getAsString());
            }
        }
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        WordTool.callHand(list, "", task, false);
        Intent call = shadowOf(list).getNextStartedActivity();
        CallActivity router = Robolectric.buildActivity(CallActivity.class, call).setup().get();
        // The pad controller is returned uncreated so a caller can also pause, stop and destroy
        // it.
        return Robolectric.buildActivity(SimplePdfActivity.class, shadowOf(router).getNextStartedActivity());
    }

    /** Whether the reader shows its page, drawn and ready for ink. */
    private static boolean drawn(Activity pad) {
        MuPDFReaderView reader = reader(pad);
        // Ready means an adapter, a shown page view, and a rendered background bitmap in the first
        // slot; ink drawn earlier would have no page to land on.
        return reader.getAdapter() != null && reader.getDisplayedView() != null
                && reader.currentBackgroundBitmap()[0] != null;
    }

    private static MuPDFReaderView reader(Activity pad) {
        // Reflection failures become AssertionError so this can be used inside waitFor lambdas,
        // which cannot throw checked exceptions.
        try {
            return (MuPDFReaderView) field(pad, "readerView");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The handler's row downloads p-1.pdf and loads its comments; another user's row shows its
     * document read-only; a row with no document behind it closes.
     */
    @Test
    public void theHandlerGetsTheDocumentDownloadedAndEditableOthersOnlyReadItAndAMissingOneCloses() throws Exception {
        SimplePdfActivity pad = openTask("p-1");
        MuPDFReaderView reader = reader(pad);
        host.waitFor("the pages", () -> reader.getAdapter() != null);
        assertEquals(2, reader.getAdapter().getCount());
        // The download lands in the app's base folder under the process id, and a non-empty file
        // shows it was written.
        assertTrue(new File(cn.com.quarelor.oa.tools.FileUtil.getBasePath(), "p-1.pdf").length() > 0);
        assertEquals(View.VISIBLE, pad.findViewById(R.id.actionBar).getVisibility());
        // The backend's request list records each path called, so this shows the pad asked for the
        // document's stored marks.
        assertTrue(host.backend.requests.contains("workflow/table_getAllTrueJson.do"));
        // The comments list is set only after its request returns, so the field is polled until it
        // is no longer null.
        host.waitFor("the personal comments", () -> {
            try {
                return field(pad, "commentsList") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The list's first entry carries the seeded comment value from the backend.
        assertEquals("同意", ((java.util.List<cn.com.quarelor.oa.models.CommentModel>) field(pad, "commentsList")).get(0).getValue());

        SimplePdfActivity other = openTask("p-2");
        host.waitFor("the other's pages", () -> reader(other).getAdapter() != null);
        // The other document has one page, and the hidden action bar is what makes it read-only
        // for this user.
        assertEquals(1, reader(other).getAdapter().getCount());
        assertEquals(View.GONE, other.findViewById(R.id.actionBar).getVisibility());

        SimplePdfActivity missing = openTask("p-404");
        // No seeded document exists for p-404, so the pad shows a read error and finishes.
        host.waitFor("the read error", missing::isFinishing);
    }

    /** Draws a stroke across the middle of the view with one finger. */
    private static void stroke(View view) {
        // One finger goes down at x 60 halfway down the view, makes ten moves of 20 px right and 5
        // px down, 16 ms apart, and lifts at x 260, 50 px lower; the last move and the lift are at
        // the same point.
        long time = android.os.SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, 60, y, 0));
        // Ten intermediate points give the pen more than a tap, so the stroke is recorded as one
        // line shape.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + i * 16,
                    android.view.MotionEvent.ACTION_MOVE, 60 + i * 20, y + i * 5, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 200, android.view.MotionEvent.ACTION_UP, 260, y + 50, 0));
    }

    /**
     * In pen mode a stroke adds one shape, paints black pixels on the shown page, and undo removes
     * it while making redo possible.
     */
    @Test
    public void aHandWrittenStrokeLandsOnTheShownPageAndUndoTakesItBack() throws Exception {
        SimplePdfActivity pad = openTask("p-1");
        MuPDFReaderView reader = reader(pad);
        host.waitFor("the pages", () -> drawn(pad));
        // normal_edit switches the reader into pen mode; without it the stroke would scroll the
        // page rather than draw.
        pad.findViewById(R.id.normal_edit).performClick();
        stroke(reader);
        // The stroke's end is handled through the main thread, so the host is pumped before the
        // shapes are counted.
        host.pump();
        assertEquals(1, reader.getCurrentShapes().getShapes().size());
        Bitmap page = shot(reader.getDisplayedView());
        boolean inked = false;
        // Pixel i is read at (i % width, i / width); for a 400-pixel-wide shot, i = 805 is (5, 2).
        // The loop stops at the first pure black pixel.
        for (int i = 0; i < page.getWidth() * page.getHeight() && !inked; i++) {
            inked = page.getPixel(i % page.getWidth(), i / page.getWidth()) == android.graphics.Color.BLACK;
        }
        assertTrue(inked);
        assertTrue(reader.getCurrentShapes().canUndo());
        // Undo empties the shape list, and redo becomes possible because the shape was moved to
        // the redo side.
        pad.findViewById(R.id.undo).performClick();
        assertEquals(0, reader.getCurrentShapes().getShapes().size());
        assertTrue(reader.getCurrentShapes().canRedo());
    }

    /**
     * Submitting a signed document needs a chosen next step; sending to the first step moves it to
     * that step's fixed handler with the stroke in its opinion, closes the pad, refreshes the
     * list, and a second send only gets a notice.
     */
    @Test
    public void theSignedDocumentGoesToTheChosenStepsFixedPersonOnceAndAResendIsARepeat() throws Exception {
        SimplePdfActivity pad = openTask("p-1");
        MuPDFReaderView reader = reader(pad);
        host.waitFor("the pages", () -> drawn(pad));
        pad.findViewById(R.id.normal_edit).performClick();
        stroke(reader);
        // button2 submits; the pad opens the person and step picker rather than sending directly.
        pad.findViewById(R.id.button2).performClick();
        Intent next = shadowOf(pad).getNextStartedActivity();
        assertEquals(SelectPersonActivity.class.getName(), next.getComponent().getClassName());
        SelectPersonActivity select = Robolectric.buildActivity(SelectPersonActivity.class, next).setup().visible().get();
        // Pressing send with no step chosen is refused with a toast asking for a step.
        select.findViewById(R.id.upload_page_info).performClick();
        assertEquals(select.getString(R.string.oa_select_node), ShadowToast.getTextOfLatestToast());

        // The steps are offered as radio buttons in the last child of node_layout.
        android.widget.RadioGroup nodes = (android.widget.RadioGroup) ((android.view.ViewGroup) select.findViewById(R.id.node_layout))
                .getChildAt(((android.view.ViewGroup) select.findViewById(R.id.node_layout)).getChildCount() - 1);
        assertEquals("领导批示", ((android.widget.RadioButton) nodes.getChildAt(0)).getText().toString());
        // The second option is the finish-file choice, taken from the app's strings.
        assertEquals(select.getString(R.string.word_finish_file), ((android.widget.RadioButton) nodes.getChildAt(1)).getText().toString());
        nodes.getChildAt(0).performClick();
        select.findViewById(R.id.upload_page_info).performClick();
        host.waitFor("the send", () -> select.getString(R.string.oa_send_success).equals(ShadowToast.getTextOfLatestToast()));
        // The pad closes by a broadcast sent after the upload, not by the picker, so its close is
        // awaited separately.
        host.waitFor("the pad closed by the exit broadcast", pad::isFinishing);
        synchronized (host.backend.data) {
            com.google.gson.JsonObject doc = host.backend.data.find("documents", "processId", "p-1");
            // The document now sits at step n-2 with that step's fixed handler u1002 as its
            // handler.
            assertEquals("n-2", doc.get("nodeId").getAsString());
            assertEquals("u1002", doc.get("handler").getAsString());
            // The first opinion's truepaper carries the drawn page; one entry in datas is the
            // single stroke.
            com.google.gson.JsonObject paper = doc.getAsJsonArray("opinions").get(0).getAsJsonObject().getAsJsonObject("truepaper");
            assertEquals(1, paper.getAsJsonArray("pages").get(0).getAsJsonObject().getAsJsonArray("datas").size());
        }
        // The list refresh broadcast is sent so an open to-do list reloads after the document left
        // it.
        assertTrue(shadowOf(host.app).getBroadcastIntents().stream()
                .anyMatch(i -> "cn.com.quarelor.pro.ui.REFRESH_LISTVIEW".equals(i.getAction())));

        // Sending a second time from the same picker is answered with the notice to refresh the
        // handling list rather than a second send.
        select.findViewById(R.id.upload_page_info).performClick();
        host.waitFor("the repeat notice", () -> select.getString(R.string.oa_refersh_handle_list).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A circulated reader, row type 11, opens the opinion window from the comment button; cancel
     * closes it and sends nothing, OK sends the trimmed text once.
     */
    @Test
    public void aCirculatedReadersOpinionIsTypedInTheOpinionWindowAndSentOnlyOnOk() throws Exception {
        SimplePdfActivity pad = openTask("p-3", 11);
        host.waitFor("the pages", () -> reader(pad).getAdapter() != null);
        pad.findViewById(R.id.comment).performClick();
        android.widget.PopupWindow window = shadowOf(host.app).getLatestPopupWindow();
        assertTrue(window.isShowing());
        // button2 is the cancel button of the opinion window.
        window.getContentView().findViewById(R.id.button2).performClick();
        assertTrue(!window.isShowing());

        pad.findViewById(R.id.comment).performClick();
        android.widget.PopupWindow again = shadowOf(host.app).getLatestPopupWindow();
        ((android.widget.EditText) again.getContentView().findViewById(R.id.custom_bar)).setText("  已阅，按此执行  ");
        again.getContentView().findViewById(R.id.button1).performClick();
        host.waitFor("the sent notice", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // Counting requests shows the cancelled window sent nothing and OK sent exactly once.
        assertEquals(1, java.util.Collections.frequency(host.backend.requests, "workflow/business_saveComment.do"));
        synchronized (host.backend.data) {
            com.google.gson.JsonObject comment = host.backend.data.find("documents", "processId", "p-3")
                    .getAsJsonArray("comments").get(0).getAsJsonObject();
            assertEquals("u1001", comment.get("userId").getAsString());
            assertEquals("已阅，按此执行", comment.get("comment").getAsString());
        }
    }

    /**
     * Only the drafter sees the void button; cancelling its confirmation sends nothing, and
     * confirming voids the document, closes the pad and refreshes the list.
     */
    @Test
    public void theDrafterVoidsARunningDocumentAfterConfirmingAndOthersGetNoVoidButton() throws Exception {
        SimplePdfActivity other = openTask("p-2");
        host.waitFor("the other's pages", () -> reader(other).getAdapter() != null);
        // The user did not draft p-2, so the void button is gone from that pad.
        assertEquals(View.GONE, other.findViewById(R.id.straight).getVisibility());

        SimplePdfActivity pad = openTask("p-1");
        host.waitFor("the pages", () -> reader(pad).getAdapter() != null);
        android.widget.Button straight = pad.findViewById(R.id.straight);
        assertEquals("作废", straight.getText().toString());
        straight.performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The negative button is cancel; the invalidation request must not appear after it.
        confirm.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        host.pump();
        assertTrue(!host.backend.requests.contains("workflow/table_invalidOfMoblie.do"));
        straight.performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The pad closes after the invalidation request returns.
        host.waitFor("the pad to close", pad::isFinishing);
        synchronized (host.backend.data) {
            assertTrue(host.backend.data.find("documents", "processId", "p-1").get("voided").getAsBoolean());
        }
        assertTrue(shadowOf(host.app).getBroadcastIntents().stream()
                .anyMatch(i -> "cn.com.quarelor.pro.ui.REFRESH_LISTVIEW".equals(i.getAction())));
    }

    /**
     * The handling-result button opens the signing pad in type 5 on a one-page file; a stroke
     * there and save return result code 1 with a zip path holding p-2.pdf and a page JSON with the
     * stroke.
     */
    @Test
    public void theHandlingResultOpensSignedAndIsSavedAsATrueFileWithTheStroke() throws Exception {
        SimplePdfActivity pad = openTask("p-1");
        host.waitFor("the pages", () -> reader(pad).getAdapter() != null);
        pad.findViewById(R.id.bljg_pdfurl).performClick();
        Intent open = shadowOf(pad).getNextStartedActivity();
        assertEquals(5, open.getIntExtra("type", 0));
        TrueActivity result = Robolectric.buildActivity(TrueActivity.class, open).setup().visible().get();
        MuPDFReaderView reader = reader(result);
        host.waitFor("the result's pages", () -> drawn(result));
        assertEquals(1, reader.getAdapter().getCount());
        result.findViewById(R.id.normal_edit).performClick();
        stroke(reader);
        result.findViewById(R.id.button2).performClick();
        host.waitFor("the saved file", result::isFinishing);
        // Result code 1 is the code the signing pad returns for a saved file.
        assertEquals(1, shadowOf(result).getResultCode());
        java.util.Map<String, String> entries = new java.util.HashMap<>();
        // The result file is a zip; every entry is read as UTF-8 text into a map from entry name
        // to content.
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(shadowOf(result).getResultIntent().getStringExtra("path"))) {
            for (java.util.zip.ZipEntry e : java.util.Collections.list(zip.entries())) {
                entries.put(e.getName(), new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
            }
        }
        assertTrue(entries.containsKey("p-2.pdf"));
        // A page entry starts with the datas array holding at least one mark, the stroke just
        // drawn.
        assertTrue(entries.values().stream().anyMatch(text -> text.startsWith("{\"datas\":[{")));
    }

    /** The scribble pad as the chat screen's draw button opens it. */
    private DrawActivity scribblePad(File img) throws InterruptedException {
        // Mode 3 with an image path is how the chat screen opens the scribble pad; the saved
        // picture is written back to that path.
        FileObject file = new FileObject();
        file.setMode(3);
        file.setFileTitle("手写涂鸦");
        Intent open = new Intent(host.app, DrawActivity.class).putExtra("img", img.getPath()).putExtra("fileobj", file);
        DrawActivity pad = Robolectric.buildActivity(DrawActivity.class, open).setup().visible().get();
        // Advancing the main looper by a second lets delayed posts from setup run before waiting
        // for the blank page.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        host.waitFor("the blank page", () -> drawn(pad));
        return pad;
    }

    @Test
    public void aScribbleIsSavedAsTheChatsPictureAndAnEmptyPadJustCloses() throws Exception {
        // a form document opened and closed before leaves nothing of its form to the pad
        org.robolectric.android.controller.ActivityController<SimplePdfActivity> form = task("p-5", 0).setup().visible();
        host.waitFor("the form", () -> drawn(form.get()));
        form.pause().stop().destroy();
        File img = new File(host.app.getCacheDir(), "image/scribble");
        img.getParentFile().mkdirs();
        DrawActivity empty = scribblePad(img);
        // The number of dialogs shown so far is kept so the count after back can show no new
        // dialog appeared.
        int shown = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
        // A pad with nothing drawn closes on back without asking.
        empty.onBack();
        assertTrue(empty.isFinishing());
        assertEquals(shown, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());

        DrawActivity pad = scribblePad(img);
        stroke(reader(pad));
        pad.onBack();
        android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The neutral button keeps the pad open with its drawing.
        ask.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        host.pump();
        assertTrue(!pad.isFinishing());
        pad.onBack();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        assertTrue(pad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        Intent result = shadowOf(pad).getResultIntent();
        // The result's data is the image path, given as plain text rather than a file URI.
        assertEquals(img.getPath(), result.getData().toString());
        // drawFlag tells the chat screen something was drawn, as opposed to a pad closed
        // untouched.
        assertTrue(result.getBooleanExtra("drawFlag", false));
        byte[] png = Files.readAllBytes(img.toPath());
        Bitmap saved = android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length);
        assertNotNull(saved);
        boolean inked = false;
        // Every second pixel in each direction is checked for any visible non-white colour, which
        // the stroke leaves on the saved PNG.
        for (int x = 0; x < saved.getWidth() && !inked; x += 2) {
            for (int y = 0; y < saved.getHeight() && !inked; y += 2) {
                inked = android.graphics.Color.alpha(saved.getPixel(x, y)) > 0 && saved.getPixel(x, y) != android.graphics.Color.WHITE;
            }
        }
        assertTrue(inked);
    }

    /** Taps the picker's row that names the file or folder. */
    private static void tap(android.widget.ListView list, String name) {
        // populateItems makes the list build its rows, so the adapter's rows can be matched and
        // clicked.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The picker's rows are expected to be TextViews; a row matches when its text contains
            // the name.
            if (((android.widget.TextView) row).getText().toString().contains(name)) {
                list.performItemClick(row, i, i);
                // Idling the main looper runs what the click posted, such as opening the folder or
                // finishing.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when no row carries the name, rather than clicking nothing.
        throw new AssertionError("no row " + name);
    }

    /**
     * The file picker opens folders, refuses an apk with a toast and stays open, and returns the
     * chosen PDF's absolute path with result code 1.
     */
    @Test
    public void theFilePickerWalksFoldersRefusesOtherKindsAndReturnsTheChosenPath() throws Exception {
        // External storage must read as mounted, or the picker would have no root to list.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        File root = android.os.Environment.getExternalStorageDirectory();
        File folder = new File(root, "公文");
        File pdf = pdf(new File(folder, "批复.pdf"));
        Files.write(new File(folder, "安装包.apk").toPath(), new byte[] {1, 2, 3});
        Activity web = Robolectric.buildActivity(Activity.class).setup().get();
        // The picker is started for a result from a plain activity, as the web screen starts it,
        // with request code 3025.
        web.startActivityForResult(new Intent(web, cn.com.quarelor.oa.write.activity.ChooseFileActivity.class), 3025);
        Activity picker = Robolectric.buildActivity(cn.com.quarelor.oa.write.activity.ChooseFileActivity.class,
                shadowOf(web).getNextStartedActivity()).setup().get();
        android.widget.ListView list = picker.findViewById(android.R.id.list);
        tap(list, "公文");
        tap(list, "安装包.apk");
        assertEquals("文件格式不支持上传", ShadowToast.getTextOfLatestToast());
        assertTrue(!picker.isFinishing());
        tap(list, "批复.pdf");
        assertTrue(picker.isFinishing());
        // Result code 1 is the picker's success code; the path comes back under "path".
        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals(pdf.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("path"));
    }

    /**
     * The screen-off broadcast saves the marks as a draft on the backend without moving the
     * document, closes the pad, and the next opening shows the saved stroke.
     */
    @Test
    public void turningTheScreenOffSavesTheMarksForTheNextOpeningAndClosesThePad() throws Exception {
        SimplePdfActivity pad = openTask("p-1");
        host.waitFor("the pages", () -> drawn(pad));
        pad.findViewById(R.id.normal_edit).performClick();
        stroke(reader(pad));
        // Sent to the application, the broadcast reaches the pad's receiver just as the system's
        // screen-off would.
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.waitFor("the pad to close", pad::isFinishing);
        host.waitFor("the temporary save", () -> {
            synchronized (host.backend.data) {
                return host.backend.data.find("documents", "processId", "p-1").has("draft");
            }
        });
        synchronized (host.backend.data) {
            // The document stays at step n-1, so a draft is saved without submitting.
            assertEquals("n-1", host.backend.data.find("documents", "processId", "p-1").get("nodeId").getAsString());
        }
        // Dropping the in-memory shapes under the pad's hashId makes the next opening load the
        // stroke from the saved draft.
        cn.com.quarelor.word.tools.ToolBox.getInstance().getShapeCache(pad.getHashId()).destory();

        SimplePdfActivity again = openTask("p-1");
        // The reopened pad shows exactly one shape, the stroke saved before the screen went off.
        host.waitFor("the saved stroke", () -> drawn(again) && reader(again).getCurrentShapes().getShapes().size() == 1);
    }

    /**
     * The follow button follows the document on the backend and changes to unfollow; a second
     * press removes the follower and restores the label.
     */
    @Test
    public void theHandlerFollowsADocumentAndStopsFollowingItFromTheSameButton() throws Exception {
        SimplePdfActivity pad = openTask("p-1");
        host.waitFor("the pages", () -> reader(pad).getAdapter() != null);
        android.widget.TextView follow = pad.findViewById(R.id.commonBtn);
        assertEquals("关注提醒", follow.getText().toString());
        follow.performClick();
        // The label is read only after the toast, which appears once the request returns.
        host.waitFor("the follow", () -> "已关注".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (host.backend.data) {
            assertEquals("u1001", host.backend.data.find("documents", "processId", "p-1")
                    .getAsJsonArray("followers").get(0).getAsString());
        }
        assertEquals("取消关注", follow.getText().toString());
        follow.performClick();
        host.waitFor("the unfollow", () -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (host.backend.data) {
            assertEquals(0, host.backend.data.find("documents", "processId", "p-1").getAsJsonArray("followers").size());
        }
        assertEquals("关注提醒", follow.getText().toString());
    }

    /**
     * Samples every fourth pixel both ways and looks for exact opaque blue; a 200x300 bitmap gives
     * 50 by 75 = 3750 samples. A null bitmap makes the loop condition false and the result false.
     */
    private static boolean hasBlue(Bitmap bitmap) {
        for (int y = 0; bitmap != null && y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                if (bitmap.getPixel(x, y) == 0xff0000ff) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The scrolling reader opens test.pdf, draws a portrait and a landscape page, and takes ink on
     * the drawing layer above each page.
     */
    @Test
    public void theScrollingReaderDrawsPortraitAndLandscapePagesAndTakesInkOnTheirLayer() throws Exception {
        // The scrolling reader's fragment opens test.pdf from the app's base folder, so the test
        // PDF is copied there first.
        pdf(new File(cn.com.quarelor.oa.tools.FileUtil.getBasePath(), "test.pdf"));
        cn.com.quarelor.oa.tools.FragmentUtil.navigateToInNewActivity(host.app, cn.com.quarelor.oa.fragment.SinglePdfFragment.class, new Bundle());
        Activity screen = Robolectric.buildActivity(cn.com.quarelor.oa.activity.FragmentHostActivity.class,
                shadowOf(host.app).getNextStartedActivity()).setup().visible().get();
        android.support.v7.widget.RecyclerView list = screen.findViewById(R.id.list);
        host.waitFor("the pages", () -> list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0);
        // Each row is a group holding the page view at child 0 and the drawing layer at child 1.
        android.view.ViewGroup first = (android.view.ViewGroup) list.getChildAt(0);
        host.waitFor("the portrait page drawn", () -> hasBlue(bitmapOf(first.getChildAt(0))));
        // The stroke goes to the drawing layer, not the page, so the layer's own shape history
        // records it.
        stroke(first.getChildAt(1));
        assertEquals(1, ((cn.com.quarelor.word.view.DrawView) first.getChildAt(1)).getShapesHistory().getShapes().size());

        // Only the first row is laid out at first; scrolling makes the second row's view holder
        // exist.
        list.scrollToPosition(1);
        host.waitFor("the second row", () -> list.findViewHolderForAdapterPosition(1) != null);
        View second = ((android.view.ViewGroup) list.findViewHolderForAdapterPosition(1).itemView).getChildAt(0);
        // The second page is the landscape one, 300 by 200 points, and its blue square shows it
        // was rendered.
        host.waitFor("the landscape page drawn", () -> hasBlue(bitmapOf(second)));
    }

    /**
     * A PDF from another app viewed first must not stop the scrolling reader from taking ink
     * afterwards.
     */
    @Test
    public void theScrollingReaderTakesInkAfterAPdfFromAnotherAppWasViewed() throws Exception {
        // The PDF is placed under target by an absolute path and opened by a file URI, as another
        // app's ACTION_VIEW would send it.
        File file = pdf(new File("target/documents-test/来文.pdf").getAbsoluteFile());
        Intent view = new Intent(Intent.ACTION_VIEW).setClassName(host.app, "cn.com.quarelor.oa.activity.PdfActivity")
                .setDataAndType(android.net.Uri.parse("file://" + file.getPath()), "application/pdf");
        Robolectric.buildActivity(cn.com.quarelor.oa.activity.PdfActivity.class, view).setup().get();
        ViewGroup first = scrollingReaderFirstRow();
        try {
            stroke(first.getChildAt(1));
            assertEquals(1, ((cn.com.quarelor.word.view.DrawView) first.getChildAt(1)).getShapesHistory().getShapes().size());
        } finally {
            // The shape cache is cleared even on failure so this test's ink does not reach a later
            // test.
            ToolBox.getInstance().removeShapeCache(null);
        }
    }

    /**
     * The eraser dragged over a page without ink leaves the page empty rather than adding a shape.
     */
    @Test
    public void theScrollingReadersEraserOnAPageWithNoInkLeavesItEmpty() throws Exception {
        ViewGroup first = scrollingReaderFirstRow();
        // The tool is set on the ToolBox singleton, so the finally block puts back the line tool
        // for later tests.
        ToolBox.getInstance().changeTool(ToolBox.ToolName.ERASER);
        try {
            stroke(first.getChildAt(1));
        } finally {
            ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
        }
        assertEquals(0, ((cn.com.quarelor.word.view.DrawView) first.getChildAt(1)).getShapesHistory().getShapes().size());
    }

    /** Opens the scrolling reader on test.pdf with no ink kept from before; returns its first row (the page, then its drawing layer). */
    private ViewGroup scrollingReaderFirstRow() throws Exception {
        // Clearing every shape cache first means no ink kept from an earlier test appears on these
        // pages.
        ToolBox.getInstance().removeShapeCache(null);
        pdf(new File(cn.com.quarelor.oa.tools.FileUtil.getBasePath(), "test.pdf"));
        cn.com.quarelor.oa.tools.FragmentUtil.navigateToInNewActivity(host.app, cn.com.quarelor.oa.fragment.SinglePdfFragment.class, new Bundle());
        Activity screen = Robolectric.buildActivity(FragmentHostActivity.class,
                shadowOf(host.app).getNextStartedActivity()).setup().visible().get();
        android.support.v7.widget.RecyclerView list = screen.findViewById(R.id.list);
        // The adapter must report both pages and at least one row must be laid out before the
        // first row is returned.
        host.waitFor("the pages", () -> list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0);
        return (ViewGroup) list.getChildAt(0);
    }

    private static Bitmap bitmapOf(View page) {
        try {
            // The page view's private mBitmap is read, which holds its rendered page.
            return (Bitmap) field(page, "mBitmap");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** What the view shows, drawn into a bitmap. */
    private static Bitmap shot(View view) {
        // At least one pixel each way, because createBitmap throws on a zero size and a view not
        // yet laid out has zero width and height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    /**
     * A PDF sent from another app opens in the simple reader with both pages and a drawn first
     * page; a file that is not a readable PDF closes with a notice.
     */
    @Test
    public void aPdfSentFromAnotherAppIsShownAndAnUnreadableOneIsRefused() throws Exception {
        File file = pdf(new File("target/documents-test/来文.pdf").getAbsoluteFile());
        Intent view = new Intent(Intent.ACTION_VIEW).setClassName(host.app, "cn.com.quarelor.oa.activity.PdfActivity")
                .setDataAndType(android.net.Uri.parse("file://" + file.getPath()), "application/pdf");
        Activity viewer = Robolectric.buildActivity(cn.com.quarelor.oa.activity.PdfActivity.class, view).setup().visible().get();
        // The reader is the frame's first child and is checked to be the simple reader view.
        View reader = ((android.view.ViewGroup) viewer.findViewById(R.id.frame)).getChildAt(0);
        assertTrue(reader instanceof cn.com.quarelor.word.view.SimplePDFReaderView);
        assertEquals(2, ((android.widget.AdapterView<?>) reader).getAdapter().getCount());
        host.waitFor("the first page shown", () -> hasBlue(shot(reader)));

        // The file still starts with the PDF header but is not readable as one.
        Files.write(file.toPath(), "%PDF-broken".getBytes());
        Activity refused = Robolectric.buildActivity(cn.com.quarelor.oa.activity.PdfActivity.class, view).setup().get();
        // The refusal happens during setup, so the activity is already finishing without waiting.
        assertTrue(refused.isFinishing());
        assertEquals(refused.getString(R.string.oa_can_not_open), ShadowToast.getTextOfLatestToast());
    }

    /**
     * With the action menu switched on, a circulated reader can open the circulation detail,
     * circulate the document on, and mark it read, which closes the pad.
     */
    @Test
    public void theReadersActionMenuShowsTheCirculationCirculatesOnAndMarksTheDocumentRead() throws Exception {
        // Constant values are process-wide, so the switch is reset to "0" in finally.
        Constant.putValue("ACTION_MENU", "1");
        try {
            SimplePdfActivity pad = openTask("p-3", 11);
            host.waitFor("the pages", () -> reader(pad).getAdapter() != null);
            pad.findViewById(R.id.upload_read_detail).performClick();
            Intent detail = shadowOf(pad).getNextStartedActivity();
            assertEquals(cn.com.quarelor.oa.fragment.UploadReadDetailFragment.class.getName(),
                    detail.getStringExtra(FragmentHostActivity.EXTRA_FRAGMENT));
            // The detail fragment is given the document's instance id from the seeded row.
            assertEquals("i-3", detail.getBundleExtra(FragmentHostActivity.EXTRA_ARGS).getString("instanceId"));

            pad.findViewById(R.id.upload_read).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(pad).getNextStartedActivityForResult();
            // 3208 is the request code of the circulation picker.
            assertEquals(3208, pick.requestCode);
            // The picker's answer puts ids before '|', names after it, and a flag after '#'; here
            // one id, one name and flag 0.
            shadowOf(pad).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", "u1003|王五#0"));
            host.waitFor("the circulation", () -> pad.getString(R.string.oa_send_success).equals(ShadowToast.getTextOfLatestToast()));
            synchronized (host.backend.data) {
                assertTrue(host.backend.data.find("documents", "processId", "p-3").getAsJsonArray("readers")
                        .contains(new com.google.gson.JsonPrimitive("u1003")));
            }
            // Circulating on leaves the pad open; only marking read closes it.
            assertTrue(!pad.isFinishing());

            // button3 marks the document read, which the backend stores as a comment by this user.
            pad.findViewById(R.id.button3).performClick();
            host.waitFor("the read mark", pad::isFinishing);
            synchronized (host.backend.data) {
                JsonObject comment = host.backend.data.find("documents", "processId", "p-3")
                        .getAsJsonArray("comments").get(0).getAsJsonObject();
                assertEquals("u1001", comment.get("userId").getAsString());
                assertEquals("阅", comment.get("comment").getAsString());
            }
        } finally {
            Constant.putValue("ACTION_MENU", "0");
        }
    }

    /** Submits the pad to the first step offered and waits for the send. */
    private void sendToTheFirstStep(SimplePdfActivity pad) throws Exception {
        // button2 opens the step picker, which is built from the intent the pad started.
        pad.findViewById(R.id.button2).performClick();
        SelectPersonActivity select = Robolectric.buildActivity(SelectPersonActivity.class,
                shadowOf(pad).getNextStartedActivity()).setup().visible().get();
        ViewGroup nodes = select.findViewById(R.id.node_layout);
        ((ViewGroup) nodes.getChildAt(nodes.getChildCount() - 1)).getChildAt(0).performClick();
        select.findViewById(R.id.upload_page_info).performClick();
        // The send finishes off the main thread, so its success toast is awaited.
        host.waitFor("the send", () -> select.getString(R.string.oa_send_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * In text mode a stroke marks out a box and asks for its text; OK puts the typed text into a
     * text shape.
     */
    @Test
    public void aTextBoxDrawnOnThePageTakesTheTypedText() throws Exception {
        SimplePdfActivity pad = openTask("p-1");
        host.waitFor("the pages", () -> drawn(pad));
        // input_edit switches the pen to text boxes, so the stroke below marks a box rather than
        // drawing a line.
        pad.findViewById(R.id.input_edit).performClick();
        stroke(reader(pad));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) shadowOf(ask).getView()).setText("请财政局阅处");
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        cn.com.quarelor.word.shapes.Shape text = reader(pad).getCurrentShapes().getShapes().get(0);
        assertEquals("请财政局阅处", ((cn.com.quarelor.word.shapes.MoveText) text).getText());
    }

    /**
     * Tapping a form field in form-edit mode opens a popup with an edit field; dismissing it keeps
     * the typed value, which is sent as the form's first value.
     */
    @Test
    public void aFormFieldOnThePageIsFilledInAndItsValueGoesWithTheSentDocument() throws Exception {
        SimplePdfActivity pad = openTask("p-4");
        MuPDFReaderView reader = reader(pad);
        host.waitFor("the pages", () -> drawn(pad));
        cn.com.quarelor.word.shapes.NativeComponent field = reader.getCurrentShapes().getComponentShapes().get(0);
        pad.findViewById(R.id.form_edit).performClick();
        // The field's drawing scale, read from its private mScale, turns page units into screen
        // pixels.
        float scale = (Float) field(field, "mScale");
        float[] box = field.getRect();
        // The box is x, y, width, height, so its centre is x + width/2 and y + height/2; a box of
        // (100, 200, 80, 40) at scale 2 is tapped at (280, 440).
        tapPage(reader, (box[0] + box[2] / 2) * scale, (box[1] + box[3] / 2) * scale);
        android.widget.PopupWindow window = shadowOf(host.app).getLatestPopupWindow();
        assertTrue(window.isShowing());
        // The edit field sits as the first child of the popup content's second child.
        ViewGroup content = (ViewGroup) ((ViewGroup) window.getContentView()).getChildAt(1);
        ((android.widget.EditText) content.getChildAt(0)).setText("十二万元");
        // Dismissing the popup is what stores the typed text into the field.
        window.dismiss();
        assertEquals("十二万元", field.getValue());

        // Sending carries the form values along, so the edited value is read back from the
        // document's form array.
        sendToTheFirstStep(pad);
        synchronized (host.backend.data) {
            assertEquals("十二万元", host.backend.data.find("documents", "processId", "p-4").getAsJsonArray("form")
                    .get(0).getAsJsonObject().get("value").getAsString());
        }
    }

    /**
     * A stored value made of an id, a star and the text shows only the text; unedited it is
     * written back whole, while after editing both JSON writers give just the new text.
     */
    @Test
    public void anEditedFormFieldWhoseValueCarriesAnIdPrefixWritesTheEditedValue() throws Exception {
        synchronized (host.backend.data) {
            // The value is changed in the backend before the pad opens, so the pad loads it from
            // there.
            doc("p-4").getAsJsonArray("form").get(0).getAsJsonObject()
                    .addProperty("value", "3f2b8c1e-7a4d-4e9b-9c2f-5d6e7f8a9b0c*五万元");
        }
        SimplePdfActivity pad = openTask("p-4");
        MuPDFReaderView reader = reader(pad);
        host.waitFor("the pages", () -> drawn(pad));
        cn.com.quarelor.word.shapes.NativeComponent field = reader.getCurrentShapes().getComponentShapes().get(0);
        assertEquals("五万元", field.getValue());
        // Before editing, obj2Json gives the stored value with its id prefix kept.
        assertEquals("3f2b8c1e-7a4d-4e9b-9c2f-5d6e7f8a9b0c*五万元", field.obj2Json().getString("value"));
        pad.findViewById(R.id.form_edit).performClick();
        float scale = (Float) field(field, "mScale");
        float[] box = field.getRect();
        tapPage(reader, (box[0] + box[2] / 2) * scale, (box[1] + box[3] / 2) * scale);
        android.widget.PopupWindow window = shadowOf(host.app).getLatestPopupWindow();
        ViewGroup content = (ViewGroup) ((ViewGroup) window.getContentView()).getChildAt(1);
        ((android.widget.EditText) content.getChildAt(0)).setText("十二万元");
        window.dismiss();

        // After editing, the prefix no longer appears in the map built by obj2Json.
        assertEquals("十二万元", field.obj2Json().getString("value"));
        java.io.StringWriter out = new java.io.StringWriter();
        // The streaming Jackson generator is checked too, since obj2Json also writes through one,
        // and its output must agree with the map.
        org.codehaus.jackson.JsonGenerator g = new org.codehaus.jackson.JsonFactory().createJsonGenerator(out);
        field.obj2Json(g);
        g.close();
        assertEquals("十二万元", new org.json.JSONObject(out.toString()).getString("value"));
    }

    /**
     * A field of type "true" must be hit where it is drawn after the page has been zoomed.
     */
    @Test
    public void aTrueFieldIsHitWhereItIsDrawnOnAZoomedPage() throws Exception {
        synchronized (host.backend.data) {
            doc("p-4").getAsJsonArray("form").get(0).getAsJsonObject().addProperty("type", "true");
        }
        SimplePdfActivity pad = openTask("p-4");
        MuPDFReaderView reader = reader(pad);
        host.waitFor("the pages", () -> drawn(pad));
        cn.com.quarelor.word.shapes.NativeComponent field = reader.getCurrentShapes().getComponentShapes().get(0);
        pad.findViewById(R.id.form_edit).performClick();
        // Spreading two fingers zooms the reader; the looper is then advanced so the zoom settles.
        pinch(reader);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Drawing the shown page makes it lay out at the new scale before the field is checked.
        shot(reader.getDisplayedView());
        float scale = reader.getScale();
        assertTrue(scale > 1);
        float[] box = field.getRect();
        // The bottom-right corner of the box, scaled and moved in by one pixel, must still fall
        // inside the field.
        assertTrue(field.contains((box[0] + box[2]) * scale - 1, (box[1] + box[3]) * scale - 1));
    }

    /**
     * Fields linked to another page whose stored values end in a star are drawn empty: every pixel
     * of their boxes stays white.
     */
    @Test
    public void linkedFieldsWhoseValuesEndInAStarAreDrawnEmpty() throws Exception {
        synchronized (host.backend.data) {
            // The first field gets an action URL, a value ending in '*', and a y of 500; a copy of
            // it becomes a text area at y 700.
            JsonObject amount = doc("p-4").getAsJsonArray("form").get(0).getAsJsonObject();
            amount.addProperty("actionurl", Constant.FUNCTION_URL() + "amount.html");
            amount.addProperty("value", "k-1*");
            amount.addProperty("y", 500);
            JsonObject note = amount.deepCopy();
            note.addProperty("id", "note");
            note.addProperty("type", "textarea");
            note.addProperty("y", 700);
            // The copy is added as a second form entry, so both linked fields are drawn on the
            // page.
            doc("p-4").getAsJsonArray("form").add(note);
        }
        SimplePdfActivity pad = openTask("p-4");
        MuPDFReaderView reader = reader(pad);
        host.waitFor("the pages", () -> drawn(pad));
        Bitmap page = shot(reader.getDisplayedView());
        for (cn.com.quarelor.word.shapes.NativeComponent field : reader.getCurrentShapes().getComponentShapes()) {
            float[] box = field.getRect();
            // Each box is read in the shot's own pixels, and any non-white pixel fails the check
            // with the field's id as message.
            for (int x = (int) box[0]; x < box[0] + box[2]; x++) {
                for (int y = (int) box[1]; y < box[1] + box[3]; y++) {
                    assertEquals(field.getId(), android.graphics.Color.WHITE, page.getPixel(x, y));
                }
            }
        }
    }

    /**
     * With options "a" and "ab" and the value "ab", opening and closing the checkbox must leave
     * the value "ab", so the option whose value is part of the chosen one is not ticked along with
     * it.
     */
    @Test
    public void aCheckboxOptionWhoseValueIsPartOfTheChosenOneIsNotTickedWithIt() throws Exception {
        synchronized (host.backend.data) {
            JsonObject choice = doc("p-4").getAsJsonArray("form").get(0).getAsJsonObject();
            choice.addProperty("type", "checkbox");
            // The options are stored as key and value pairs; the second value contains the first.
            choice.add("values", com.google.gson.JsonParser.parseString("[{\"key\":\"甲\",\"val\":\"a\"},{\"key\":\"甲乙\",\"val\":\"ab\"}]"));
            choice.addProperty("value", "ab");
        }
        SimplePdfActivity pad = openTask("p-4");
        MuPDFReaderView reader = reader(pad);
        host.waitFor("the pages", () -> drawn(pad));
        cn.com.quarelor.word.shapes.NativeComponent field = reader.getCurrentShapes().getComponentShapes().get(0);
        pad.findViewById(R.id.form_edit).performClick();
        float scale = (Float) field(field, "mScale");
        float[] box = field.getRect();
        tapPage(reader, (box[0] + box[2] / 2) * scale, (box[1] + box[3] / 2) * scale);
        android.widget.PopupWindow window = shadowOf(host.app).getLatestPopupWindow();
        assertTrue(window.isShowing());
        window.dismiss();
        // The value survives the popup unchanged, so no option was added to it or taken from it.
        assertEquals("ab", field.getValue());
    }

    /** Spreads two fingers apart across the middle of the view. */
    private static void pinch(View view) {
        long time = SystemClock.uptimeMillis();
        // Two fingers start 180 px apart on the view's centre line; each of ten moves spreads them
        // 6 px more on each side, ending 300 px apart at cx - 150 and cx + 150.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        MotionEvent.PointerProperties[] who = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second pointer needs its own id; the first keeps the default id 0.
        who[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].y = at[1].y = cy;
        at[0].x = cx - 90;
        at[1].x = cx + 90;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, who, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // ACTION_POINTER_DOWN with index 1 shifted into the action tells the view the second
        // finger went down.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, who, at, 0, 0, 1, 1, 0, 0, 0, 0));
        for (int i = 1; i <= 10; i++) {
            at[0].x = cx - 90 - i * 6;
            at[1].x = cx + 90 + i * 6;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 + i * 16, MotionEvent.ACTION_MOVE, 2, who, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The second finger lifts first, then the first finger's ACTION_UP ends the gesture with
        // one pointer counted.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, who, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // The arrays still hold both pointers, but the count of 1 makes only the first one be
        // read.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 210, MotionEvent.ACTION_UP, 1, who, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Goes into form editing and taps the first form cell of the shown page; returns that cell. */
    private static cn.com.quarelor.word.shapes.TrueFormShape.EditRect tapFormCell(Activity pad) {
        MuPDFReaderView reader = reader(pad);
        // Calling findEditForm with -1 coordinates and true is how the first form cell of the page
        // is fetched.
        cn.com.quarelor.word.shapes.TrueFormShape.EditRect cell = ((MuPDFView) reader.getDisplayedView())
                .findEditForm(-1, -1, null, true);
        pad.findViewById(R.id.form_edit).performClick();
        // The cell's own scale is multiplied by the reader's zoom to turn the cell's rectangle
        // into screen pixels.
        float scale = cell.getScale() * reader.getScale();
        tapPage(reader, cell.getRect().exactCenterX() * scale, cell.getRect().exactCenterY() * scale);
        return cell;
    }

    /** Taps the reader at a point of the shown page (screen pixels from the page's corner). */
    private static void tapPage(MuPDFReaderView reader, float x, float y) {
        View page = reader.getDisplayedView();
        // The tap point is moved from page coordinates to the reader's own by adding the page's
        // left edge and its top offset.
        x += page.getLeft();
        y += reader.getMTop((MuPDFView) page);
        long time = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at one point count as a tap, not a drag.
        reader.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A second of looper time lets delayed tap handling run before the caller looks for the
        // dialog or popup.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /**
     * A recording chosen for a form cell is added as an audio sub-form, opens the sound file from
     * read mode, and goes with the form as an attachment of the instance.
     */
    @Test
    public void aRecordingGoesIntoAFormCellOpensFromThereAndIsSentWithTheForm() throws Exception {
        SimplePdfActivity pad = openTask("p-5");
        MuPDFReaderView reader = reader(pad);
        host.waitFor("the form", () -> drawn(pad));
        cn.com.quarelor.word.shapes.TrueFormShape.EditRect cell = tapFormCell(pad);
        float scale = cell.getScale() * reader.getScale();
        // Item 1 of the cell's dialog is the sound recorder.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(pad).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.Audio.Media.RECORD_SOUND_ACTION, pick.intent.getAction());
        File sound = new File(host.app.getCacheDir(), "opinion.amr");
        // A few bytes starting with the AMR header are written; the file only needs to exist and
        // carry the right name.
        Files.write(sound.toPath(), "#!AMR\n".getBytes());
        shadowOf(pad).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(sound)));
        // The newest sub-form of the cell is the recording just added.
        SignDrawShape recording = (SignDrawShape) cell.getSubForms().get(cell.getSubForms().size() - 1);
        assertEquals("audio", recording.getType());

        // read switches to read mode, where tapping the recording offers to open it rather than
        // edit the cell.
        pad.findViewById(R.id.read).performClick();
        android.graphics.RectF at = (android.graphics.RectF) field(recording, "rect");
        // The recording's rectangle is scaled by the same cell and reader scale as the cell
        // itself.
        tapPage(reader, at.centerX() * scale, at.centerY() * scale);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent view = shadowOf(pad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(sound.getPath(), view.getData().getPath());

        sendToTheFirstStep(pad);
        synchronized (host.backend.data) {
            // The attachment record is found by the recording's id and belongs to instance i-5.
            JsonObject media = host.backend.data.find("oaAttachments", "id", recording.getId());
            assertEquals("i-5", media.get("instanceId").getAsString());
            JsonObject paper = host.backend.data.find("documents", "processId", "p-5").getAsJsonArray("opinions")
                    .get(0).getAsJsonObject().getAsJsonObject("truepaper");
            // The sent page's formdata mentions the recording by its id.
            assertTrue(paper.getAsJsonArray("pages").get(0).getAsJsonObject().get("formdata").toString()
                    .contains("\"" + recording.getId() + "\""));
        }
    }

    /** The speech page of the web app, as it opens a speech to sign. */
    private WebActivity speechPage() {
        // Opens the web screen on the speech page with its title and URL, as the web app opens a
        // speech to sign.
        return Robolectric.buildActivity(WebActivity.class, new Intent(host.app, WebActivity.class)
                .putExtra("title", "讲话签批").putExtra("urladdress", Constant.FUNCTION_URL() + "speak.html")).setup().get();
    }

    private com.google.gson.JsonArray signs() {
        // Reads the seeded speech's signs; callers hold the lock on the backend data.
        return host.backend.data.find("speaks", "speakId", "s-1").getAsJsonArray("signs");
    }

    private boolean refreshedTheWebPage() {
        // The web screen is refreshed by a broadcast whose action is its class name with the
        // "refersh" extra set true.
        return shadowOf(host.app).getBroadcastIntents().stream().anyMatch(i ->
                "cn.com.quarelor.oa.activity.WebActivity".equals(i.getAction()) && i.getBooleanExtra("refersh", false));
    }

    /**
     * A speech opened to sign shows a submit button; a stroke and submit hand in a sign by this
     * user with the stroke, close the pad and refresh the web page.
     */
    @Test
    public void aSpeechSignedOnItsPdfIsHandedInWithTheStroke() throws Exception {
        WebActivity web = speechPage();
        // No sign URL is given, so the pad opens the speech PDF itself to be signed.
        web.openTrueFile("", Constant.WORKFLOW_URL() + "speak/s-1.pdf", "a-1", "1", "s-1");
        TrueActivity pad = Robolectric.buildActivity(TrueActivity.class, shadowOf(web).getNextStartedActivity()).setup().visible().get();
        host.waitFor("the speech", () -> drawn(pad));
        assertEquals("提交", ((TextView) pad.findViewById(R.id.button2)).getText().toString());
        pad.findViewById(R.id.normal_edit).performClick();
        stroke(reader(pad));
        pad.findViewById(R.id.button2).performClick();
        host.waitFor("the sign handed in", pad::isFinishing);
        synchronized (host.backend.data) {
            // The speech already holds one sign, so the handed-in one is the second entry.
            JsonObject sign = signs().get(1).getAsJsonObject();
            assertEquals("u1001", sign.get("userId").getAsString());
            assertEquals(1, sign.getAsJsonArray("pages").get(0).getAsJsonObject().getAsJsonArray("datas").size());
        }
        assertTrue(refreshedTheWebPage());
    }

    /**
     * A handed-in sign opens read-only with its stroke, and its button returns the sign, which
     * empties the speech's signs.
     */
    @Test
    public void aHandedInSignOpensWithItsStrokesOnlyToBeReturned() throws Exception {
        WebActivity web = speechPage();
        String sign = Constant.WORKFLOW_URL() + "speak/sign/g-1.json";
        // The page's script reaches the bridge on a thread of its own.
        Thread script = new Thread(() -> web.openTrueFile(sign, Constant.WORKFLOW_URL() + "speak/s-1.pdf", "a-1", "2", "s-1"));
        // The thread is joined, then the started intent is awaited, because the sign's file is
        // fetched in the background before the pad starts.
        script.start();
        script.join();
        host.waitFor("the sign's file", () -> shadowOf(web).peekNextStartedActivity() != null);
        TrueActivity pad = Robolectric.buildActivity(TrueActivity.class, shadowOf(web).getNextStartedActivity()).setup().visible().get();
        host.waitFor("the signed speech", () -> drawn(pad) && reader(pad).getCurrentShapes().getShapes().size() == 1);
        // The pen button is hidden, so a returned sign can only be read.
        assertEquals(View.GONE, pad.findViewById(R.id.normal_edit).getVisibility());
        TextView button = pad.findViewById(R.id.button2);
        assertEquals("退回", button.getText().toString());
        button.performClick();
        host.waitFor("the return", pad::isFinishing);
        synchronized (host.backend.data) {
            // The speech's only sign was the one returned, so the list is now empty.
            assertEquals(0, signs().size());
        }
        assertTrue(refreshedTheWebPage());
    }

    /**
     * A note kept in its own folder opens with its one stroke and is saved back on back with the
     * new stroke; without content.json it closes with a read-error notice.
     */
    @Test
    public void aStoredNoteOpensWithItsStrokesIsSavedOnBackAndAnUnreadableOneClosesOnTheExitBroadcast() throws Exception {
        File folder = new File(cn.com.quarelor.oa.tools.FileUtil.getTurePath(), "note-1");
        folder.mkdirs();
        // content.json lists the pages by id and pg-1.json holds that page's marks, here one line
        // of two points.
        Files.write(new File(folder, "content.json").toPath(), "{\"mode\":9,\"pages\":[{\"id\":\"pg-1\"}]}".getBytes());
        Files.write(new File(folder, "pg-1.json").toPath(), ("{\"datas\":[{\"type\":\"line\",\"points\":[{\"x\":10,\"y\":20},"
                + "{\"x\":90,\"y\":80}]}]}").getBytes());
        FileObject note = new FileObject();
        // A FileObject of type 1 with a folder id opens the note kept under that folder.
        note.setType(1);
        note.setFolderId("note-1");
        Intent open = new Intent(host.app, TrueActivity.class).putExtra("fileobj", note);
        TrueActivity pad = Robolectric.buildActivity(TrueActivity.class, open).setup().visible().get();
        host.waitFor("the note", () -> drawn(pad) && reader(pad).getCurrentShapes().getShapes().size() == 1);
        pad.findViewById(R.id.normal_edit).performClick();
        stroke(reader(pad));
        // Back saves the note before closing, so the page file is read only after the pad
        // finishes.
        pad.onBackPressed();
        host.waitFor("the saved note", pad::isFinishing);
        String saved = new String(Files.readAllBytes(new File(folder, "pg-1.json").toPath()), "UTF-8");
        // The saved page holds the old line and the new stroke.
        assertEquals(2, new org.json.JSONObject(saved).getJSONArray("datas").length());

        // Without content.json the pad cannot learn the note's pages.
        new File(folder, "content.json").delete();
        TrueActivity broken = Robolectric.buildActivity(TrueActivity.class, open).setup().get();
        host.waitFor("the pad closed", broken::isFinishing);
        assertEquals(broken.getString(R.string.oa_read_file_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * An inline base64 picture in a note is loaded as one shape and written back with the same
     * data when the note is saved.
     */
    @Test
    public void aStoredNotesInlinePictureIsKeptWhenTheNoteIsSavedAgain() throws Exception {
        File folder = new File(cn.com.quarelor.oa.tools.FileUtil.getTurePath(), "note-2");
        folder.mkdirs();
        Bitmap red = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(android.graphics.Color.RED);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The 20x10 red PNG is base64-encoded and kept, so the saved data can be compared with it
        // character for character.
        String data = java.util.Base64.getEncoder().encodeToString(png.toByteArray());
        Files.write(new File(folder, "content.json").toPath(), "{\"mode\":9,\"pages\":[{\"id\":\"pg-1\"}]}".getBytes());
        Files.write(new File(folder, "pg-1.json").toPath(), ("{\"datas\":[{\"type\":\"image\",\"data\":\"" + data
                + "\",\"x\":10,\"y\":20,\"width\":200,\"height\":100}]}").getBytes());
        FileObject note = new FileObject();
        note.setType(1);
        note.setFolderId("note-2");
        TrueActivity pad = Robolectric.buildActivity(TrueActivity.class, new Intent(host.app, TrueActivity.class)
                .putExtra("fileobj", note)).setup().visible().get();
        host.waitFor("the note", () -> drawn(pad) && reader(pad).getCurrentShapes().getShapes().size() == 1);
        pad.onBackPressed();
        host.waitFor("the saved note", pad::isFinishing);
        String saved = new String(Files.readAllBytes(new File(folder, "pg-1.json").toPath()), "UTF-8");
        // The image's data string must come back unchanged, not re-encoded.
        assertEquals(data, new org.json.JSONObject(saved).getJSONArray("datas").getJSONObject(0).optString("data"));
    }

    /**
     * Saving a .true file shown from its first page keeps the marks of the two pages that were
     * never opened.
     */
    @Test
    public void aTrueFileSavedAgainKeepsTheMarksOfThePagesNotOpened() throws Exception {
        File file = new File(host.app.getCacheDir(), "批注.true");
        String marks = "{\"datas\":[{\"type\":\"line\",\"points\":[{\"x\":10,\"y\":20},{\"x\":90,\"y\":80}]}],\"attachs\":[]}";
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(file))) {
            // Each of the three pages holds the same single line mark.
            String[][] entries = {{"content.json", "{\"mode\":9,\"pages\":[{\"id\":\"pg-1\"},{\"id\":\"pg-2\"},{\"id\":\"pg-3\"}]}"},
                    {"pg-1.json", marks}, {"pg-2.json", marks}, {"pg-3.json", marks}};
            for (String[] entry : entries) {
                zip.putNextEntry(new java.util.zip.ZipEntry(entry[0]));
                zip.write(entry[1].getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        Intent open = new Intent(host.app, TrueActivity.class).putExtra("type", 1).putExtra("url", file.getPath());
        TrueActivity pad = Robolectric.buildActivity(TrueActivity.class, open).setup().visible().get();
        host.waitFor("the first page", () -> drawn(pad) && reader(pad).getCurrentShapes().getShapes().size() == 1);
        // button2 saves the file and returns its path in the result intent.
        pad.findViewById(R.id.button2).performClick();
        host.waitFor("the saved file", pad::isFinishing);
        java.util.Map<String, String> entries = new java.util.HashMap<>();
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(shadowOf(pad).getResultIntent().getStringExtra("path"))) {
            for (java.util.zip.ZipEntry e : java.util.Collections.list(zip.entries())) {
                entries.put(e.getName(), new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
            }
        }
        for (String page : new String[] {"pg-1.json", "pg-2.json", "pg-3.json"}) {
            assertTrue(page, entries.containsKey(page));
            // Each page entry must still exist and still hold its one mark; the page name is the
            // message on failure.
            assertEquals(page, 1, new org.json.JSONObject(entries.get(page)).getJSONArray("datas").length());
        }
    }

    /**
     * A form-only document is shown again with its single page after the pad handles a turned
     * screen.
     */
    @Test
    public void aFormOnlyDocumentIsShownAgainAfterTheScreenTurns() throws Exception {
        SimplePdfActivity pad = openTask("p-5");
        host.waitFor("the form", () -> drawn(pad));
        // the pad handles turning itself: its pages are laid out again for the new configuration
        pad.onConfigurationChanged(pad.getResources().getConfiguration());
        host.waitFor("the form again", () -> drawn(pad));
        assertEquals(1, reader(pad).getAdapter().getCount());
    }

    /**
     * A picked file named .jpg that holds text, not an image, leaves the form cell's sub-forms as
     * they were.
     */
    @Test
    public void aPickedFileThatIsNoPictureLeavesTheFormCellAsItWas() throws Exception {
        SimplePdfActivity pad = openTask("p-5");
        host.waitFor("the form", () -> drawn(pad));
        cn.com.quarelor.word.shapes.TrueFormShape.EditRect cell = tapFormCell(pad);
        // Item 0 of the cell's dialog is the picture picker.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(pad).getNextStartedActivityForResult();
        File notes = new File(host.app.getCacheDir(), "notes.jpg");
        // The bytes are text, so decoding them as a picture fails even though the name ends in
        // .jpg.
        Files.write(notes.toPath(), "会议纪要".getBytes("UTF-8"));
        int before = cell.getSubForms().size();
        shadowOf(pad).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(notes)));
        assertEquals(before, cell.getSubForms().size());
    }

    /**
     * A picture kept in a .true file by its entry name is loaded, drawn red at its place, and
     * written back into the zip when saved.
     */
    @Test
    public void aPictureStoredByNameInATrueFileIsDrawnAndKeptWhenSavedAgain() throws Exception {
        Bitmap red = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(android.graphics.Color.RED);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = new File(host.app.getCacheDir(), "配图.true");
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(file))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("content.json"));
            zip.write("{\"mode\":9,\"pages\":[{\"id\":\"pg-1\"}]}".getBytes("UTF-8"));
            zip.putNextEntry(new java.util.zip.ZipEntry("pg-1.json"));
            // The image mark names the zip entry red.png rather than carrying the data inline.
            zip.write("{\"datas\":[{\"type\":\"image\",\"path\":\"red.png\",\"x\":10,\"y\":20,\"width\":200,\"height\":100}]}"
                    .getBytes("UTF-8"));
            zip.putNextEntry(new java.util.zip.ZipEntry("red.png"));
            zip.write(png.toByteArray());
        }
        TrueActivity pad = Robolectric.buildActivity(TrueActivity.class, new Intent(host.app, TrueActivity.class)
                .putExtra("type", 1).putExtra("url", file.getPath())).setup().visible().get();
        host.waitFor("the page", () -> drawn(pad) && reader(pad).getCurrentShapes().getShapes().size() == 1);
        cn.com.quarelor.word.shapes.Shape picture = reader(pad).getCurrentShapes().getShapes().get(0);
        Bitmap page = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        // The picture is drawn at scale 1 on a large canvas, so its current rectangle maps
        // straight to canvas pixels.
        picture.draw(new android.graphics.Canvas(page), 1);
        android.graphics.RectF at = picture.getCurrentRect();
        assertEquals(0xffff0000, page.getPixel((int) at.centerX(), (int) at.centerY()));

        pad.findViewById(R.id.button2).performClick();
        host.waitFor("the saved file", pad::isFinishing);
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(shadowOf(pad).getResultIntent().getStringExtra("path"))) {
            assertNotNull(zip.getEntry("red.png"));
        }
    }

    /**
     * After a sideways move the magnifier's limit rectangle follows the page: a rectangle from x
     * 10 to 200 moved by -40 spans -30 to 160, with its top and bottom kept.
     */
    @Test
    public void theMagnifierFrameFollowsThePageThatCameToRestAfterMovingSideways() throws Exception {
        SimplePdfActivity pad = openTask("p-5");
        host.waitFor("the form", () -> drawn(pad));
        cn.com.quarelor.word.view.BigerView frame = ((cn.com.quarelor.word.view.MagnifiterViewGroup)
                field(pad, "magnifiterViewGroup")).getBigerView();
        frame.setLimitRect(new android.graphics.Rect(10, 100, 200, 150), 0);
        // endMove is called directly with 0 and -40, without a touch gesture.
        pad.endMove(0, -40);
        assertEquals(new android.graphics.Rect(-30, 100, 160, 150), frame.getLimitRect());
    }

    /**
     * A note whose picture mark points at a missing file keeps its line mark when saved again, and
     * the broken mark is left out.
     */
    @Test
    public void aStoredNoteWithABrokenMarkKeepsItsOtherMarksWhenSavedAgain() throws Exception {
        File folder = new File(cn.com.quarelor.oa.tools.FileUtil.getTurePath(), "note-3");
        folder.mkdirs();
        Files.write(new File(folder, "content.json").toPath(), "{\"mode\":9,\"pages\":[{\"id\":\"pg-1\"}]}".getBytes());
        // The image mark names gone.png, which is never written into the folder.
        Files.write(new File(folder, "pg-1.json").toPath(), ("{\"datas\":[{\"type\":\"image\",\"path\":\"gone.png\"},"
                + "{\"type\":\"line\",\"points\":[{\"x\":10,\"y\":20},{\"x\":90,\"y\":80}]}]}").getBytes());
        FileObject note = new FileObject();
        note.setType(1);
        note.setFolderId("note-3");
        TrueActivity pad = Robolectric.buildActivity(TrueActivity.class, new Intent(host.app, TrueActivity.class)
                .putExtra("fileobj", note)).setup().visible().get();
        host.waitFor("the note", () -> drawn(pad));
        pad.onBackPressed();
        host.waitFor("the saved note", pad::isFinishing);
        String saved = new String(Files.readAllBytes(new File(folder, "pg-1.json").toPath()), "UTF-8");
        org.json.JSONArray marks = new org.json.JSONObject(saved).getJSONArray("datas");
        // Only the line is written back.
        assertEquals(1, marks.length());
        assertEquals("line", marks.getJSONObject(0).getString("type"));
    }

    private static boolean hasBlue(MuPDFReaderView reader) {
        // The reader keeps two background bitmaps; either one showing blue counts.
        Bitmap[] shown = reader.currentBackgroundBitmap();
        return shown != null && (hasBlue(shown[0]) || hasBlue(shown[1]));
    }

    /** A task-list row of the type for the seeded document, with the row's id. */
    private TaskModel row(String id, String processId, int type) {
        // Unlike task(), this one requires the seeded document to exist, since its instance id is
        // read unguarded; the other ids become empty strings when the document lacks them.
        TaskModel task = new TaskModel();
        task.setType(type);
        task.setTitle("待办");
        task.setId(id);
        task.setProcessId(processId);
        synchronized (host.backend.data) {
            JsonObject doc = host.backend.data.find("documents", "processId", processId);
            task.setInstanceId(doc.get("instanceId").getAsString());
            task.setWorkFlowId(doc.has("workflowId") ? doc.get("workflowId").getAsString() : "");
            task.setNodeId(doc.has("nodeId") ? doc.get("nodeId").getAsString() : "");
            task.setFormId(doc.has("formId") ? doc.get("formId").getAsString() : "");
            task.setItemId(doc.has("itemId") ? doc.get("itemId").getAsString() : "");
        }
        return task;
    }

    /** Opens the row in the pad as the task list does and waits for its pages. */
    private SimplePdfActivity openRow(TaskModel task) throws Exception {
        // A plain activity launches the row through WordTool.callHand, and the router then starts
        // the pad, as from the to-do list.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        WordTool.callHand(list, "", task, false);
        CallActivity router = Robolectric.buildActivity(CallActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        SimplePdfActivity pad = Robolectric.buildActivity(SimplePdfActivity.class, shadowOf(router).getNextStartedActivity())
                .setup().visible().get();
        // The pad is returned once its adapter is set, so its pages are open.
        host.waitFor("the pages", () -> reader(pad).getAdapter() != null);
        return pad;
    }

    private JsonObject doc(String processId) {
        // Callers hold the lock on the backend data around this lookup.
        return host.backend.data.find("documents", "processId", processId);
    }

    /** Types the text into the latest opinion window and presses its OK. */
    private void typeOpinion(String text) {
        // The opinion window is the latest popup; custom_bar is its text field and button1 its OK.
        android.widget.PopupWindow window = shadowOf(host.app).getLatestPopupWindow();
        ((android.widget.EditText) window.getContentView().findViewById(R.id.custom_bar)).setText(text);
        window.getContentView().findViewById(R.id.button1).performClick();
    }

    /**
     * A lower unit's report, row type 2, can be received once; a second receipt is refused.
     * Received, type 10, it becomes a to-do only for an item the backend accepts, and then opens
     * as a to-do at step n-1.
     */
    @Test
    public void aLowerUnitsReportIsReceivedOnceThenTurnedIntoATodoOfThePickedItem() throws Exception {
        SimplePdfActivity pad = openRow(row("L-1", "p-6", 2));
        TextView receive = pad.findViewById(R.id.button2);
        assertEquals("收取", receive.getText().toString());
        receive.performClick();
        // The pad closes after a successful receipt.
        host.waitFor("the receipt", pad::isFinishing);
        assertEquals("收取成功!", ShadowToast.getTextOfLatestToast());
        SimplePdfActivity again = openRow(row("L-1", "p-6", 2));
        again.findViewById(R.id.button2).performClick();
        host.waitFor("the refusal", () -> "收取失败!".equals(ShadowToast.getTextOfLatestToast()));
        // A refused receipt leaves the pad open.
        assertTrue(!again.isFinishing());

        TaskModel received = row("L-1", "p-6", 10);
        received.setJrdb("0");
        received.setFormId("f-1");
        // The first item is refused by the backend and the second accepted, so the dialog's item
        // order decides the outcome below.
        received.setItemList(new org.json.JSONArray("[{id:'it-x',vc_sxmc:'会议纪要',vc_xxlx:2},{id:'it-1',vc_sxmc:'收文办理',vc_xxlx:1}]"));
        SimplePdfActivity turn = openRow(received);
        TextView toTodo = turn.findViewById(R.id.button2);
        assertEquals("转办", toTodo.getText().toString());
        toTodo.performClick();
        // Picking item 0 leads to the refusal toast, and the pad stays open for another try.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        host.waitFor("the refusal", () -> "转待办失败!".equals(ShadowToast.getTextOfLatestToast()));
        toTodo.performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        host.waitFor("the todo", turn::isFinishing);
        assertEquals("转待办成功!", ShadowToast.getTextOfLatestToast());
        // The to-do row's id is the process id itself; its pad shows the full action bar.
        SimplePdfActivity todo = openRow(row("p-6", "p-6", 0));
        assertEquals(View.VISIBLE, todo.findViewById(R.id.actionBar).getVisibility());
        synchronized (host.backend.data) {
            assertEquals("n-1", doc("p-6").get("nodeId").getAsString());
        }
    }

    /**
     * With RDZW on, a received document, row type 25, must have a type chosen before it can be
     * sent; the first OK only stores the type, the next sends it, and afterwards no next-step
     * button is offered.
     */
    @Test
    public void aReceivedDocumentIsTypedFirstThenSentOnWithItsTypeAndOffersNoNextStepAfter() throws Exception {
        Constant.putValue("RDZW", "1");
        try {
            SimplePdfActivity pad = openRow(row("L-2", "p-7", 25));
            TextView next = pad.findViewById(R.id.button3);
            assertEquals("下一步", next.getText().toString());
            next.performClick();
            android.app.Dialog choose = ShadowDialog.getLatestDialog();
            TextView type = choose.findViewById(R.id.comment);
            assertEquals("请选择类型", type.getText().toString());
            // OK with no type chosen fails with the send-failure toast.
            choose.findViewById(R.id.button1).performClick();
            host.waitFor("the refusal", () -> pad.getString(R.string.oa_send_fail).equals(ShadowToast.getTextOfLatestToast()));
            type.performClick();
            // Item 1 of the type list is stored as recType "2".
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
            choose.findViewById(R.id.button1).performClick();
            host.waitFor("the type set", pad::isFinishing);
            synchronized (host.backend.data) {
                assertEquals("2", doc("p-7").get("recType").getAsString());
                // The first OK only records the type; the document is not yet marked sent.
                assertTrue(!doc("p-7").has("sent"));
            }

            SimplePdfActivity typed = openRow(row("L-2", "p-7", 25));
            typed.findViewById(R.id.button3).performClick();
            android.app.Dialog send = ShadowDialog.getLatestDialog();
            // The reopened pad's dialog already shows the stored type.
            assertEquals("通知", ((TextView) send.findViewById(R.id.comment)).getText().toString());
            send.findViewById(R.id.button1).performClick();
            host.waitFor("the send", typed::isFinishing);
            synchronized (host.backend.data) {
                assertTrue(doc("p-7").get("sent").getAsBoolean());
            }
            // Once sent, the next-step button is hidden from a third opening.
            assertEquals(View.GONE, openRow(row("L-2", "p-7", 25)).findViewById(R.id.button3).getVisibility());
        } finally {
            Constant.putValue("RDZW", "0");
        }
    }

    /**
     * Only the drafter's pad shows the finish button; finishing asks for a reason and stores it,
     * marks the document finished, and records the user's opinion.
     */
    @Test
    public void theDrafterFinishesARunningDocumentWithAReasonAndOthersGetNoFinishButton() throws Exception {
        TextView other = openRow(row("p-2", "p-2", 1)).findViewById(R.id.msg_center);
        // On another's document the middle button is either hidden or labelled differently, so no
        // finish is offered.
        assertTrue(other.getVisibility() != View.VISIBLE || !"办结".equals(other.getText().toString()));

        SimplePdfActivity pad = openRow(row("p-8", "p-8", 1));
        TextView finish = pad.findViewById(R.id.msg_center);
        assertEquals(View.VISIBLE, finish.getVisibility());
        assertEquals("办结", finish.getText().toString());
        finish.performClick();
        // The reason is typed into the opinion window and sent with OK.
        typeOpinion("工作组已成立，不再流转");
        host.waitFor("the finish", pad::isFinishing);
        synchronized (host.backend.data) {
            JsonObject doc = doc("p-8");
            assertTrue(doc.get("finished").getAsBoolean());
            assertEquals("工作组已成立，不再流转", doc.getAsJsonObject("finishReason").get("reason").getAsString());
            assertEquals("u1001", doc.getAsJsonArray("opinions").get(0).getAsJsonObject().get("userId").getAsString());
        }
    }

    /**
     * A handled task with status "0", back flag "3" and step index "2" can be recalled to the
     * to-do list, unless the next step has already read it.
     */
    @Test
    public void aHandledTaskIsRecalledToTheTodoListUnlessTheNextStepHasReadIt() throws Exception {
        TaskModel handled = row("I-4", "P-4", 1);
        handled.setStatus("0");
        handled.setIsBack("3");
        handled.setStepIndex("2");
        SimplePdfActivity pad = openRow(handled);
        TextView recall = pad.findViewById(R.id.todo_back);
        assertEquals("撤回", recall.getText().toString());
        recall.performClick();
        host.waitFor("the recall", pad::isFinishing);
        assertEquals("撤回成功", ShadowToast.getTextOfLatestToast());
        synchronized (host.backend.data) {
            // The recalled task's type returns to 0, making it a to-do again.
            assertEquals(0, host.backend.data.find("oaTasks", "instanceId", "I-4").get("type").getAsInt());
        }

        // The second instance's next step has already read the document, so the same recall is
        // refused.
        TaskModel read = row("I-5", "P-5", 1);
        read.setStatus("0");
        read.setIsBack("3");
        read.setStepIndex("2");
        SimplePdfActivity late = openRow(read);
        late.findViewById(R.id.todo_back).performClick();
        host.waitFor("the refusal", () -> "无法撤回".equals(ShadowToast.getTextOfLatestToast()));
        // A refused recall leaves the pad open.
        assertTrue(!late.isFinishing());
    }

    /**
     * A to-do with back flag "1" offers sending back; an empty opinion is refused before any
     * request, while a reason returns the document to the sender's step n-1.
     */
    @Test
    public void aTodoIsSentBackToItsSenderOnlyWithAReturnOpinion() throws Exception {
        TaskModel todo = row("p-9", "p-9", 0);
        todo.setIsBack("1");
        SimplePdfActivity pad = openRow(todo);
        TextView back = pad.findViewById(R.id.todo_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        typeOpinion("");
        assertEquals("请填写退回意见！", ShadowToast.getTextOfLatestToast());
        // The check on the request list shows the empty opinion never reached the backend.
        assertTrue(!host.backend.requests.contains("workflow/table_saveSendback.do"));
        back.performClick();
        typeOpinion("请补充预算依据");
        host.waitFor("the return", pad::isFinishing);
        assertEquals("退回成功", ShadowToast.getTextOfLatestToast());
        synchronized (host.backend.data) {
            JsonObject doc = doc("p-9");
            assertEquals("u1002", doc.get("handler").getAsString());
            assertEquals("n-1", doc.get("nodeId").getAsString());
            // The reason is stored in the document's list of send-backs.
            assertEquals("请补充预算依据", doc.getAsJsonArray("backs").get(0).getAsJsonObject().get("comment").getAsString());
        }
    }

    /**
     * A picture put into a form cell is added as an image sub-form, decoded red in the cell, and
     * sent as an attachment of the instance.
     */
    @Test
    public void aPicturePutIntoAFormCellIsDrawnThereAndSentWithTheForm() throws Exception {
        SimplePdfActivity pad = openTask("p-5");
        host.waitFor("the form", () -> drawn(pad));
        cn.com.quarelor.word.shapes.TrueFormShape.EditRect cell = tapFormCell(pad);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(pad).getNextStartedActivityForResult();
        // The picture choice asks the system for content with ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File photo = new File(host.app.getCacheDir(), "photo.png");
        Bitmap red = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        red.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(pad).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        SignDrawShape picture = (SignDrawShape) cell.getSubForms().get(cell.getSubForms().size() - 1);
        assertEquals("img", picture.getType());
        Bitmap drawn = (Bitmap) field(picture, "imgBitmap");
        // The cell's private imgBitmap is the decoded picture; its centre pixel is opaque red.
        assertEquals(0xffff0000, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));

        sendToTheFirstStep(pad);
        synchronized (host.backend.data) {
            assertEquals("i-5", host.backend.data.find("oaAttachments", "id", picture.getId()).get("instanceId").getAsString());
        }
    }

    /**
     * A form whose text field's action URL names the opinion cell can still enter form editing.
     */
    @Test
    public void aFormWhoseTextFieldsAddressNamesTheOpinionCellGoesIntoFormEditing() throws Exception {
        synchronized (host.backend.data) {
            JsonObject doc = host.backend.data.find("documents", "processId", "p-5");
            // A row holding one text field is added to the form page, and the field's data is
            // added to formdata with the same id "dd".
            doc.getAsJsonObject("formPage").getAsJsonArray("page").add(com.google.gson.JsonParser.parseString(
                    "{\"type\":\"p\",\"p\":{\"height\":60,\"values\":[{\"type\":\"text\",\"id\":\"dd\",\"width\":400,\"height\":40}]}}"));
            doc.getAsJsonArray("formdata").add(com.google.gson.JsonParser.parseString("{\"type\":\"text\",\"id\":\"dd\",\"value\":\"\","
                    + "\"isWrite\":1,\"actionurl\":\"" + Constant.FUNCTION_URL() + "opinion.html?yj={{yj::::sign}}\",\"isbt\":\"0\","
                    + "\"name\":\"意见查看\",\"urlHeight\":\"0\",\"urlWidth\":\"0\"}"));
        }
        SimplePdfActivity pad = openTask("p-5");
        host.waitFor("the form", () -> drawn(pad));
        pad.findViewById(R.id.form_edit).performClick();
        // The mode is kept in MyApplication, so it is read from there after the button press.
        assertEquals(cn.com.quarelor.word.util.C.Mode.FORM_EDIT, MyApplication.getmMode());
    }

    /**
     * Copying the form page inserts the copy right after it, so the marks of the pages after it
     * move on one place with their page.
     */
    @Test
    public void theFormPageIsCopiedInAfterItselfAndTheMarksOfTheFilesAfterItMoveOnWithTheirPage() throws Exception {
        SimplePdfActivity pad = openTask("p-16");
        MuPDFReaderView reader = reader(pad);
        // The document opens with two pages, the form and one more file.
        host.waitFor("the form and the agenda", () -> drawn(pad) && reader.getAdapter().getCount() == 2);
        pad.findViewById(R.id.normal_edit).performClick();
        stroke(reader);
        TextView copy = pad.findViewById(R.id.msg_center);
        assertEquals("复制", copy.getText().toString());
        copy.performClick();
        // The copy makes three pages: the form, its copy, then the other file's page.
        host.waitFor("the copied form", () -> reader.getAdapter().getCount() == 3);
        cn.com.quarelor.word.util.ShapeCache cache = cn.com.quarelor.word.tools.ToolBox.getInstance().getShapeCache(pad.getHashId());
        assertEquals(1, cache.get(0).getShapes().size());
        assertEquals(0, cache.get(1).getShapes().size());
        // The copy at index 1 is blank, and the other page's stroke moved with it from index 1 to
        // 2.
        assertEquals(1, cache.get(2).getShapes().size());
    }

    /**
     * With attachments shown, a zip attachment is fetched into the mail folder, unzipped under its
     * id and opened, while another attachment is saved under its id and opened as it is.
     */
    @Test
    public void aZipAttachmentIsFetchedIntoTheMailFolderUnzippedAndOpenedAndAnotherFileIsOpenedAsItIs() throws Exception {
        Constant.putValue("SHOW_ACCESSORY", "1");
        try {
            SimplePdfActivity pad = openTask("p-17");
            host.waitFor("the pages", () -> reader(pad).getAdapter() != null);
            pad.findViewById(R.id.accessory).performClick();
            android.widget.ListView rows = shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
            // The attachment popup lists two rows, the zip and the plain file.
            assertEquals(2, rows.getAdapter().getCount());
            rows.performItemClick(null, 0, 0);
            host.waitFor("the unzipped file opened", () -> shadowOf(pad).peekNextStartedActivity() != null);
            assertEquals(Intent.ACTION_VIEW, shadowOf(pad).getNextStartedActivity().getAction());
            File mail = cn.com.quarelor.oa.tools.FileUtil.getMailFolder();
            // The zip's contents land in a folder named after the attachment id.
            assertEquals("请于周五前报送。", new String(Files.readAllBytes(new File(mail, "fj-1/报送说明.txt").toPath()), "UTF-8"));

            rows.performItemClick(null, 1, 1);
            host.waitFor("the other file opened", () -> shadowOf(pad).peekNextStartedActivity() != null);
            assertEquals(Intent.ACTION_VIEW, shadowOf(pad).getNextStartedActivity().getAction());
            // The plain attachment is saved as its id plus its own extension.
            assertEquals("办公室 张三", new String(Files.readAllBytes(new File(mail, "fj-2.txt").toPath()), "UTF-8"));
        } finally {
            Constant.putValue("SHOW_ACCESSORY", "0");
        }
    }

    /**
     * The sign button writes the user's name into qm and the time into sj of the signers' order,
     * and both travel with the sent form.
     */
    @Test
    public void theSignButtonPutsTheTimeInTheUsersOwnPlaceOfTheSignersOrderAndItIsSentWithTheForm() throws Exception {
        SimplePdfActivity pad = openTask("p-18");
        host.waitFor("the form", () -> drawn(pad));
        TextView sign = pad.findViewById(R.id.msg_center);
        assertEquals("签名", sign.getText().toString());
        sign.performClick();
        sendToTheFirstStep(pad);
        synchronized (host.backend.data) {
            String form = host.backend.data.find("documents", "processId", "p-18").getAsJsonArray("formdata").toString();
            // [^}]* keeps the id and value inside the same JSON object, so the name must belong to
            // the qm entry itself.
            assertTrue(form, form.matches(".*\\{[^}]*\"id\":\"qm\"[^}]*\"value\":\"张三\".*"));
            // The time must read as year-month-day hour:minute:second, for example 2020-01-02
            // 03:04:05.
            assertTrue(form, form.matches(".*\\{[^}]*\"id\":\"sj\"[^}]*\"value\":\"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\".*"));
        }
    }

    /**
     * A file picked with the gallery request is sent as an attachment of the first opinion, with
     * its name, its extension as type and its exact bytes in base64.
     */
    @Test
    public void aFilePickedOnThePageIsSentWithTheDocumentAndItsBytesAreKept() throws Exception {
        SimplePdfActivity pad = openTask("p-1");
        host.waitFor("the pages", () -> drawn(pad));
        File scan = new File(host.app.getCacheDir(), "scan.png");
        // The bytes start like a PNG but the rest is arbitrary; they are compared byte for byte
        // after decoding.
        Files.write(scan.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        int gallery = 3103;
        // The result is delivered straight to onActivityResult with request code 3103, with no
        // picker started first.
        shadowOf(pad).callOnActivityResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(scan)));
        sendToTheFirstStep(pad);
        synchronized (host.backend.data) {
            JsonObject attach = host.backend.data.find("documents", "processId", "p-1").getAsJsonArray("opinions")
                    .get(0).getAsJsonObject().getAsJsonArray("attachs").get(0).getAsJsonObject();
            assertEquals("scan.png", attach.get("filename").getAsString());
            // The file type is the name's extension without the dot.
            assertEquals("png", attach.get("filetype").getAsString());
            assertTrue(java.util.Arrays.equals(Files.readAllBytes(scan.toPath()),
                    java.util.Base64.getDecoder().decode(attach.get("content").getAsString())));
        }
    }

    /**
     * A step that depends on the form is asked for with the filled-in form, and the picker then
     * offers only the step that matches.
     */
    @Test
    public void aStepThatDependsOnTheFormIsAskedForWithTheFilledInFormAndOnlyTheMatchingStepIsOffered() throws Exception {
        SimplePdfActivity pad = openTask("p-19");
        host.waitFor("the pages", () -> drawn(pad));
        pad.findViewById(R.id.button2).performClick();
        host.waitFor("the eligible steps", () -> shadowOf(pad).peekNextStartedActivity() != null);
        assertTrue(host.backend.requests.contains("workflow/table_getEligibleNode.do.do"));
        SelectPersonActivity select = Robolectric.buildActivity(SelectPersonActivity.class,
                shadowOf(pad).getNextStartedActivity()).setup().visible().get();
        ViewGroup nodes = select.findViewById(R.id.node_layout);
        ViewGroup steps = (ViewGroup) nodes.getChildAt(nodes.getChildCount() - 1);
        // Only one option is offered in the step group.
        assertEquals(1, steps.getChildCount());
        assertEquals("部门审核", ((android.widget.RadioButton) steps.getChildAt(0)).getText().toString());
        host.waitFor("the send", () -> select.getString(R.string.oa_send_success).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (host.backend.data) {
            assertEquals("u1003", host.backend.data.find("documents", "processId", "p-19").get("handler").getAsString());
        }
    }

    /**
     * The title of the received document R-1; the forwarded copy and the shared file are named
     * after it.
     */
    private static final String RECEIVED = "关于做好春节期间安全工作的通知";

    /** Opens the task row in the pad, through CallActivity. */
    private SimplePdfActivity pad(TaskModel task) {
        // Runs the row through the router into the pad, without waiting for pages; callers wait
        // themselves.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        WordTool.callHand(list, "", task, false);
        CallActivity router = Robolectric.buildActivity(CallActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        return Robolectric.buildActivity(SimplePdfActivity.class, shadowOf(router).getNextStartedActivity()).setup().visible().get();
    }

    /** The received document R-1 from a list row of the type. */
    private SimplePdfActivity received(int type) {
        // Only the row type, title and id are set; the document is not looked up in the backend.
        TaskModel task = new TaskModel();
        task.setType(type);
        task.setTitle(RECEIVED);
        task.setId("R-1");
        task.setProcessId("R-1");
        return pad(task);
    }

    /** Whether the user got the file in his chat from u1001, as the chat's file server stored it. */
    private boolean chatFile(String to, File sent) {
        synchronized (host.backend.data) {
            for (com.google.gson.JsonElement e : host.backend.data.list("messages")) {
                JsonObject m = e.getAsJsonObject();
                // A file message's text has three parts split on "||", the stored path first and
                // the file name second; "p/x||a.pdf||9" gives ["p/x", "a.pdf", "9"].
                String[] parts = m.get("text").getAsString().split("\\|\\|");
                // Only a File message from u1001 to the user, naming the sent file, is considered.
                if (to.equals(m.get("to").getAsString()) && "u1001".equals(m.get("from").getAsString())
                        && "File".equals(m.get("type").getAsString()) && parts.length == 3 && sent.getName().equals(parts[1])) {
                    JsonObject stored = host.backend.data.find("files", "path", parts[0]);
                    // The first matching message decides the answer: its stored file must exist
                    // and have the local file's length.
                    return stored != null && stored.get("size").getAsLong() == sent.length();
                }
            }
        }
        return false;
    }

    /**
     * A received document's PDF is copied under its title and sent to a chat picked in the forward
     * screen; with grouped sharing on, a document forwarded to picked contacts arrives in that
     * contact's chat under the task title.
     */
    @Test
    public void theDocumentsPdfGoesToAChatFromTheChatPickerOrTheContactPicker() throws Exception {
        SimplePdfActivity pad = received(10);
        host.waitFor("the pages", () -> reader(pad).getAdapter() != null);
        pad.findViewById(R.id.button3).performClick();
        Intent forward = shadowOf(pad).getNextStartedActivity();
        // The forward screen receives the copy's path under "pdfurl".
        File copy = new File(forward.getStringExtra("pdfurl"));
        assertEquals(RECEIVED + ".pdf", copy.getName());
        // Starting the main tab screen loads the people into the local database, which the forward
        // screen lists.
        Robolectric.buildActivity(cn.com.quarelor.ldbook.MainTabActivity.class).setup();
        host.waitFor("the people", () -> new com.activeandroid.query.Select().from(cn.com.quarelor.ldbook.model.PersonPojo.class)
                .where("pid=?", "u1002").executeSingle() != null);
        Activity picker = Robolectric.buildActivity(cn.com.quarelor.ldbook.ForwardActivity.class, forward).setup().visible().get();
        // The chat list is the third child of the forward screen's root layout.
        android.widget.ListView chats = (android.widget.ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(2);
        int lisi = -1;
        for (int i = 0; i < chats.getAdapter().getCount() && lisi < 0; i++) {
            View row = chats.getAdapter().getView(i, null, chats);
            // The name sits at child 1 of each row; the loop stops once the right row is found.
            lisi = "李四".equals(((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString()) ? i : -1;
        }
        chats.performItemClick(chats.getAdapter().getView(lisi, null, chats), lisi, lisi);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor("the file in the chat", () -> chatFile("u1002", copy));

        Constant.putValue("HANDLE_FORWARD", "1");
        Constant.putValue("SHARE_BY_GROUPING", "1");
        try {
            SimplePdfActivity doc = openTask("p-1");
            host.waitFor("the document", () -> reader(doc).getAdapter() != null);
            doc.findViewById(R.id.forward).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(doc).getNextStartedActivityForResult();
            // 3207 is the request code of the contact picker.
            assertEquals(3207, pick.requestCode);
            shadowOf(doc).receiveResult(pick.intent, Activity.RESULT_OK,
                    new Intent().putExtra("data", "[{\"id\":\"u1003\",\"name\":\"王五\"}]"));
            host.waitFor("the forward", () -> doc.getString(R.string.word_forward_success).equals(ShadowToast.getTextOfLatestToast()));
            // The forwarded copy is named after the task title and has the downloaded PDF's
            // length.
            File sent = new File(cn.com.quarelor.word.util.FileUtil.getTempDir(), "待办.pdf");
            assertEquals(new File(cn.com.quarelor.oa.tools.FileUtil.getBasePath(), "p-1.pdf").length(), sent.length());
            host.waitFor("the file in the chat", () -> chatFile("u1003", sent));
        } finally {
            Constant.putValue("HANDLE_FORWARD", "0");
            Constant.putValue("SHARE_BY_GROUPING", "0");
        }
    }

    /** The file the system's share chooser was asked to send. */
    private File shared(Activity pad) {
        // The share goes through the system chooser wrapping an ACTION_SEND intent whose stream
        // names the file.
        Intent chooser = shadowOf(pad).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    private static int pages(File pdf) throws Exception {
        // ISO-8859-1 maps every byte to one character, so binary parts of the PDF survive as text.
        String text = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        // Counts uncompressed page objects written with this exact spacing; split with -1 keeps
        // trailing empty pieces, so text "a X b X" splits into three pieces and gives 2.
        return text.split("/Type /Page /Parent", -1).length - 1;
    }

    /**
     * With outside sharing on, a received document is shared as a one-page file named exactly
     * after its title, and a document's attachment is fetched and shared as its own two-page PDF.
     */
    @Test
    public void aReceivedDocumentOrOneOfADocumentsFilesIsSharedOutside() throws Exception {
        Constant.putValue("SHARE_OUTER", "1");
        Constant.putValue("HANDLE_FORWARD", "1");
        Constant.putValue("SHARE_MOD", "1");
        try {
            SimplePdfActivity pad = received(21);
            host.waitFor("the pages", () -> reader(pad).getAdapter() != null);
            TextView share = pad.findViewById(R.id.button2);
            assertEquals("分享", share.getText().toString());
            share.performClick();
            File file = shared(pad);
            // The name carries no .pdf extension.
            assertEquals(RECEIVED, file.getName());
            assertEquals(1, pages(file));

            SimplePdfActivity doc = openTask("p-26");
            host.waitFor("the document", () -> reader(doc).getAdapter() != null);
            doc.findViewById(R.id.forward).performClick();
            // The first choice picks the share action and the second picks the attachment in the
            // list that follows.
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
            host.waitFor("the file fetched", () -> shadowOf(doc).peekNextStartedActivity() != null);
            File attachment = shared(doc);
            assertEquals("附件一 任务分工.pdf", attachment.getName());
            assertEquals(2, pages(attachment));
        } finally {
            Constant.putValue("SHARE_OUTER", "0");
            Constant.putValue("HANDLE_FORWARD", "0");
            Constant.putValue("SHARE_MOD", "0");
        }
    }

    /**
     * With mail forwarding on, picking nobody sends nothing and shows a toast, while picking one
     * person sends a single mail from this user with the document's title as subject.
     */
    @Test
    public void aReaderMailsTheDocumentToThePersonsPickedAndNobodyPickedSendsNothing() throws Exception {
        Constant.putValue("MAIL_FORWARD", "1");
        try {
            SimplePdfActivity pad = openTask("p-3", 11);
            host.waitFor("the pages", () -> reader(pad).getAdapter() != null);
            TextView mail = pad.findViewById(R.id.commonBtn);
            assertEquals("转发", mail.getText().toString());
            mail.performClick();
            ShadowActivity.IntentForResult pick = shadowOf(pad).getNextStartedActivityForResult();
            assertEquals(3207, pick.requestCode);
            // An empty JSON array is the picker's answer when nobody was chosen.
            shadowOf(pad).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", "[]"));
            assertEquals("请选择人员！", ShadowToast.getTextOfLatestToast());
            mail.performClick();
            shadowOf(pad).receiveResult(shadowOf(pad).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("data", "[{\"id\":\"u1003\",\"name\":\"王五\"}]"));
            host.waitFor("the mail", () -> pad.getString(R.string.word_forward_success).equals(ShadowToast.getTextOfLatestToast()));
            synchronized (host.backend.data) {
                // Exactly one mail exists, so the empty pick sent nothing.
                assertEquals(1, host.backend.data.list("mails").size());
                JsonObject sent = host.backend.data.list("mails").get(0).getAsJsonObject();
                assertEquals("u1003", sent.get("to").getAsString());
                assertEquals("u1001", sent.get("from").getAsString());
                assertEquals("关于节假日值班安排的通知", sent.get("subject").getAsString());
            }
        } finally {
            Constant.putValue("MAIL_FORWARD", "0");
        }
    }

    /**
     * The sender of a handled task can reissue the current step to another person once; the picker
     * asks for step n-2 with this user, and a second reissue is refused.
     */
    @Test
    public void theSenderReissuesTheCurrentStepToAnotherPersonOnlyOnce() throws Exception {
        TaskModel done = new TaskModel();
        done.setType(1);
        done.setTitle("关于召开防汛工作会议的通知");
        done.setId("done-7");
        done.setProcessId("p-27");
        // The task also carries its current process id, which the reissue works from.
        done.setNowProcessId("p-27");
        done.setInstanceId("i-27");
        done.setWorkFlowId("wf-1");
        done.setNodeId("n-1");
        done.setFormId("f-1");
        done.setItemId("it-1");
        SimplePdfActivity pad = pad(done);
        host.waitFor("the pages", () -> reader(pad).getAdapter() != null);
        TextView reissue = pad.findViewById(R.id.commonBtn);
        assertEquals("补发", reissue.getText().toString());
        String chosen = "[{\"id\":\"u1003\",\"name\":\"王五\"}]";
        reissue.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(pad).getNextStartedActivityForResult();
        assertEquals(3207, pick.requestCode);
        // The picker's URL names the next step, the route type and this user.
        assertTrue(pick.intent.getStringExtra("url").contains("nodeId=n-2&routType=1&userId=u1001"));
        shadowOf(pad).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", chosen));
        host.waitFor("the reissue", () -> "补发成功！".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (host.backend.data) {
            // The backend records the one person the step was reissued to.
            assertEquals("[\"u1003\"]", host.backend.data.find("documents", "processId", "p-27").get("reissuedTo").toString());
        }
        reissue.performClick();
        shadowOf(pad).receiveResult(shadowOf(pad).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", chosen));
        host.waitFor("the refusal", () -> "补发失败！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The outgoing document's send button picks recipients with request 3011 and stores each with
     * its name and the SMS flag taken from after '#'.
     */
    @Test
    public void theHandlerSendsAnOutgoingDocumentToThePersonsPicked() throws Exception {
        SimplePdfActivity pad = openTask("p-26");
        host.waitFor("the pages", () -> reader(pad).getAdapter() != null);
        android.widget.Button send = pad.findViewById(R.id.shape);
        assertEquals("发送", send.getText().toString());
        send.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(pad).getNextStartedActivityForResult();
        assertEquals(3011, pick.requestCode);
        assertTrue(pick.intent.getStringExtra("url").contains("fprocessid=p-26&userid=u1001"));
        // Ids before '|' and names after it are each split on ';', and "#1" sets the SMS flag on
        // every recipient.
        shadowOf(pad).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", "u1002;u1003|李四;王五#1"));
        host.waitFor("the send", () -> pad.getString(R.string.oa_send_success).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (host.backend.data) {
            com.google.gson.JsonArray to = host.backend.data.find("documents", "processId", "p-26").getAsJsonArray("recipients");
            assertEquals(2, to.size());
            // The second recipient keeps its order from the picker's answer.
            assertEquals("王五", to.get(1).getAsJsonObject().get("userName").getAsString());
            assertEquals("1", to.get(1).getAsJsonObject().get("sms").getAsString());
        }
    }

    /**
     * A start item on the office home tab creates a new document handled by this user, opens it in
     * the pad, and sends it on to the first step's handler.
     */
    @Test
    public void aStartItemOfTheOaHomeStartsANewDocumentOpenedInThePadAndSentOn() throws Exception {
        cn.com.quarelor.ldbook.MainTabActivity main = Robolectric.buildActivity(cn.com.quarelor.ldbook.MainTabActivity.class)
                .setup().visible().get();
        // Tab 3 is the office home; its start items are in the grid level_3.
        main.select(3);
        android.widget.GridView begin = main.getTabFragment(3).getView().findViewById(R.id.level_3);
        // The start items load from the backend, so the adapter is awaited with both items.
        host.waitFor("the start items", () -> begin.getAdapter() != null && begin.getAdapter().getCount() == 2);
        begin.performItemClick(null, 0, 0);
        host.waitFor("the new document", () -> shadowOf(host.app).peekNextStartedActivity() != null);
        Intent call = shadowOf(host.app).getNextStartedActivity();
        CallActivity router = Robolectric.buildActivity(CallActivity.class, call).setup().get();
        SimplePdfActivity pad = Robolectric.buildActivity(SimplePdfActivity.class, shadowOf(router).getNextStartedActivity())
                .setup().visible().get();
        host.waitFor("the first form", () -> drawn(pad));
        // The new document's process id is read from the FileObject's folder id.
        String processId = ((FileObject) pad.getIntent().getSerializableExtra("fileobj")).getFolderId();
        synchronized (host.backend.data) {
            JsonObject doc = host.backend.data.find("documents", "processId", processId);
            assertEquals("ITEM-FW", doc.get("itemId").getAsString());
            assertEquals("u1001", doc.get("handler").getAsString());
        }
        pad.findViewById(R.id.normal_edit).performClick();
        stroke(reader(pad));
        sendToTheFirstStep(pad);
        synchronized (host.backend.data) {
            JsonObject doc = host.backend.data.find("documents", "processId", processId);
            assertEquals("n-fw-2", doc.get("nodeId").getAsString());
            assertEquals("u1002", doc.get("handler").getAsString());
            JsonObject paper = doc.getAsJsonArray("opinions").get(0).getAsJsonObject().getAsJsonObject("truepaper");
            // The sent opinion carries the page with the one stroke drawn before sending.
            assertEquals(1, paper.getAsJsonArray("pages").get(0).getAsJsonObject().getAsJsonArray("datas").size());
        }
    }

    /**
     * A handed-in sign is forwarded with its stroke to a chat picked in the forward screen, which
     * closes both screens, records the forward on the speech, and refreshes the web page.
     */
    @Test
    public void aHandedInSignIsForwardedWithItsStrokesToTheChatPicked() throws Exception {
        // Starting the main tab screen loads the people whom the forward screen lists.
        Robolectric.buildActivity(cn.com.quarelor.ldbook.MainTabActivity.class).setup();
        host.waitFor("the people", () -> new com.activeandroid.query.Select().from(cn.com.quarelor.ldbook.model.PersonPojo.class)
                .where("pid=?", "u1003").executeSingle() != null);
        WebActivity web = speechPage();
        web.openTrueFile(Constant.WORKFLOW_URL() + "speak/sign/g-1.json", Constant.WORKFLOW_URL() + "speak/s-1.pdf", "a-1", "2", "s-1");
        host.waitFor("the sign's file", () -> shadowOf(web).peekNextStartedActivity() != null);
        TrueActivity pad = Robolectric.buildActivity(TrueActivity.class, shadowOf(web).getNextStartedActivity()).setup().visible().get();
        host.waitFor("the signed speech", () -> drawn(pad) && reader(pad).getCurrentShapes().getShapes().size() == 1);
        TextView forward = pad.findViewById(R.id.commonBtn);
        assertEquals("转发", forward.getText().toString());
        forward.performClick();
        Intent pick = shadowOf(pad).getNextStartedActivity();
        // The forward screen is told the file comes from the office side.
        assertEquals("OA", pick.getStringExtra("sendType"));
        Activity picker = Robolectric.buildActivity(cn.com.quarelor.ldbook.ForwardActivity.class, pick).setup().get();
        android.widget.ListView people = listIn(picker.getWindow().getDecorView());
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            ViewGroup line = (ViewGroup) people.getAdapter().getView(i, null, people);
            if ("王五".equals(((TextView) line.getChildAt(1)).getText().toString())) {
                // Every row with the wanted name is clicked; the loop does not stop at the first.
                people.performItemClick(line, i, i);
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor("the picker closed", picker::isFinishing);
        host.waitFor("the sign forwarded", pad::isFinishing);
        synchronized (host.backend.data) {
            JsonObject sent = host.backend.data.find("speaks", "speakId", "s-1").getAsJsonArray("forwards").get(0).getAsJsonObject();
            assertEquals("u1001", sent.get("from").getAsString());
            assertEquals("[\"u1003\"]", sent.get("to").toString());
            // The forward carries the page with the sign's single stroke.
            assertEquals(1, sent.getAsJsonArray("pages").get(0).getAsJsonObject().getAsJsonArray("datas").size());
        }
        assertTrue(refreshedTheWebPage());
    }

    private static android.widget.ListView listIn(View view) {
        // Depth-first: the view itself if it is a ListView, else the first ListView found among
        // its children in order, or null.
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        // The instanceof test in the loop condition ends the loop at once for a leaf view.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A step that starts a child workflow opens the child's first form from the step picker,
     * closes the parent, records the child on it, and the child is sent on through the child send
     * call.
     */
    @Test
    public void aStepStartingAChildWorkflowOpensTheChildsFirstFormWhichIsSentOnAsAChild() throws Exception {
        SimplePdfActivity pad = openTask("p-30");
        host.waitFor("the pages", () -> drawn(pad));
        pad.findViewById(R.id.button2).performClick();
        SelectPersonActivity select = Robolectric.buildActivity(SelectPersonActivity.class,
                shadowOf(pad).getNextStartedActivity()).setup().visible().get();
        // Child workflows are offered as radio buttons in the last child of child_node_layout.
        ViewGroup children = select.findViewById(R.id.child_node_layout);
        android.widget.RadioButton child = (android.widget.RadioButton) ((ViewGroup) children
                .getChildAt(children.getChildCount() - 1)).getChildAt(0);
        assertEquals("督办反馈", child.getText().toString());
        child.performClick();
        host.waitFor("the child's first form", () -> shadowOf(select).peekNextStartedActivity() != null);
        host.waitFor("the parent closed", pad::isFinishing);
        CallActivity router = Robolectric.buildActivity(CallActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        SimplePdfActivity childPad = Robolectric.buildActivity(SimplePdfActivity.class, shadowOf(router).getNextStartedActivity())
                .setup().visible().get();
        host.waitFor("the child's form", () -> drawn(childPad));
        // The stored marks were fetched only once, for the parent, so opening the child's form
        // does not ask again.
        assertEquals(1, java.util.Collections.frequency(host.backend.requests, "workflow/table_getAllTrueJson.do"));
        String childId = ((FileObject) childPad.getIntent().getSerializableExtra("fileobj")).getFolderId();
        synchronized (host.backend.data) {
            assertEquals("[\"" + childId + "\"]", doc("p-30").get("children").toString());
            // The child starts at its first step n-fk-1.
            assertEquals("n-fk-1", doc(childId).get("nodeId").getAsString());
        }
        // Clearing the toasts makes the send wait match only the child's success toast, not one
        // shown earlier.
        ShadowToast.reset();
        sendToTheFirstStep(childPad);
        // The child is sent through the child send request, not the normal one.
        assertTrue(host.backend.requests.contains("workflow/table_saveForChildMoblie.do"));
        synchronized (host.backend.data) {
            assertEquals("n-fk-2", doc(childId).get("nodeId").getAsString());
            assertEquals("u1002", doc(childId).get("handler").getAsString());
        }
    }

    /**
     * When a step's only way on is a child workflow, the picker starts the child by itself, and
     * only once.
     */
    @Test
    public void aStepWhoseOnlyWayOnIsAChildWorkflowStartsTheChildOnce() throws Exception {
        synchronized (host.backend.data) {
            // An empty next list on the first node leaves the child workflow as the only way on.
            host.backend.data.find("workflows", "workflowId", "wf-4").getAsJsonArray("nodes").get(0).getAsJsonObject()
                    .add("next", new com.google.gson.JsonArray());
        }
        SimplePdfActivity pad = openTask("p-30");
        host.waitFor("the pages", () -> drawn(pad));
        pad.findViewById(R.id.button2).performClick();
        SelectPersonActivity select = Robolectric.buildActivity(SelectPersonActivity.class,
                shadowOf(pad).getNextStartedActivity()).setup().visible().get();
        host.waitFor("the child's first form", () -> shadowOf(select).peekNextStartedActivity() != null);
        // AsyncTask's shared pool runs the uploads; waiting for it to be idle means no second
        // start could still be under way.
        java.util.concurrent.ThreadPoolExecutor uploads = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        host.waitFor("the uploads ended", () -> uploads.getActiveCount() == 0 && uploads.getQueue().isEmpty());
        host.pump();
        // One request for the child's first form proves the child was started once.
        assertEquals(1, java.util.Collections.frequency(host.backend.requests, "workflow/table_getChildFirstOfMoblie.do"));
        synchronized (host.backend.data) {
            assertEquals(1, doc("p-30").getAsJsonArray("children").size());
        }
    }

    /**
     * A name element placed away from the form's corner draws the name on its own row, left of the
     * picture.
     */
    @Test
    public void aNameElementAwayFromTheFormsCornerDrawsTheNameOnItsOwnRowLeftOfThePicture() throws Exception {
        String commentSign = ToolBox.getInstance().getCommentSign();
        // The comment-sign setting on the ToolBox singleton is saved and put back in finally.
        ToolBox.getInstance().setCommentSign("1");
        try {
            SignDrawShape name = new SignDrawShape(new org.json.JSONObject(
                    "{\"type\": \"name\", \"width\": 80, \"height\": 60, \"username\": \"张三\"}"), 1);
            name.x = 300;
            name.y = 200;
            Bitmap page = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
            // The element is drawn at scale 1 on a blank transparent page.
            name.draw(new android.graphics.Canvas(page), 1);
            int nameWidth = ((android.text.StaticLayout) field(name, "nameLayout")).getWidth();
            // The picture starts at x + width - 20 - nameWidth; the name ends 10 px before it.
            int inked = 0;
            // With a name width of 24 the picture starts at 380 - 20 - 24 = 336, so the strip
            // scanned runs from 302 to 326, ending 10 px before it.
            for (int x = 300 + 80 - 30 - 2 * nameWidth; x < 300 + 80 - 30 - nameWidth; x++) {
                // Rows 200 to 259 cover the element's full height of 60.
                for (int y = 200; y < 260; y++) {
                    if (android.graphics.Color.alpha(page.getPixel(x, y)) > 0) {
                        inked++;
                    }
                }
            }
            assertTrue(inked > 0);
        } finally {
            ToolBox.getInstance().setCommentSign(commentSign);
        }
    }

    /**
     * A high-quality patch still rendering when the page is blanked must not be shown over the
     * blank page: once it ends, the patch view holds no bitmap.
     */
    @Test
    public void aPatchStillRenderingWhenThePageIsBlankedIsNotShownOverIt() throws Exception {
        File file = pdf(new File(host.app.getCacheDir(), "view/two-pages.pdf"));
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        cn.com.quarelor.word.view.SinglePDFPageView page = new cn.com.quarelor.word.view.SinglePDFPageView(screen,
                new com.artifex.mupdfdemo.MuPDFCore(screen, file.getPath()), new android.graphics.Point(400, 600));
        // The page is laid out at 800 by 1200, twice its 400 by 600 size, so a high-quality patch
        // is needed and starts rendering.
        page.setPage(0, new android.graphics.PointF(400, 600));
        page.layout(0, 0, 800, 1200);
        page.addHq(false, false);
        // The running patch render is taken from the page's private mDrawPatch before blanking.
        android.os.AsyncTask<?, ?, ?> render = (android.os.AsyncTask<?, ?, ?>) field(page, "mDrawPatch");
        // The page is blanked while that render is still running.
        page.blank(1);
        host.waitFor("the patch render ended", () -> render.getStatus() == android.os.AsyncTask.Status.FINISHED);
        android.widget.ImageView patch = (android.widget.ImageView) field(page, "mPatch");
        // The patch view's drawable has a null bitmap, so the finished render was not put on
        // screen.
        assertEquals(null, ((android.graphics.drawable.BitmapDrawable) patch.getDrawable()).getBitmap());
    }
}
