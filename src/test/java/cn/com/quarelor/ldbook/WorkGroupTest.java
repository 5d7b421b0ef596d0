/*
 * Drives the work-group feed, the pages behind it, the moment editor, the cover cropper, the push
 * channel and the article publisher through Robolectric, against the Host's fake backend. Each
 * test builds its screens from the intents the app itself starts, so extras and fragment arguments
 * arrive packed as the app packs them. The pages' JavaScript bridge is reached through the WebView
 * shadow and called by reflection, and what the app hands back to the page is read as the last URL
 * the WebView loaded. Results are checked against toasts, dialogs, started intents and the
 * backend's data store, which is always read under a lock on that store.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import cn.com.quarelor.Host;
import cn.com.quarelor.ldbook.ImagesGridActivity;
import cn.com.quarelor.ldbook.adapter.fragment.MineWorkGroupFragment;
import cn.com.quarelor.ldbook.adapter.fragment.WorkGroupDetailFragment;
import cn.com.quarelor.ldbook.adapter.fragment.WorkGroupFragment;
import cn.com.quarelor.ldbook.model.ParagraphModel;
import cn.com.quarelor.ldbook.photoview.workgroupView.ImageCropActivity;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.workgroup.EditWorkGroupActivity;
import cn.com.quarelor.ldbook.workgroup.SkykActivity;
import cn.com.quarelor.ntrsj.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The work-group feed, its pages' bridge, composing a moment, the cover, the push and the article publisher. */
@RunWith(RobolectricTestRunner.class)
public class WorkGroupTest {
    /**
     * A fresh Host for every test, made in setUp; every helper below reaches the application, the
     * fake backend and the pump or wait calls through it.
     */
    private Host host;

    /**
     * Runs before each test, so every test starts logged in with an empty queue of started
     * activities.
     */
    @Before
    public void setUp() throws Exception {
        host = new Host();
        // Later assertions expect this account's user id to be u1001, both in page URLs and in the
        // records the backend stores.
        host.logIn("zhangsan", "abc12345");
        // Logging in may start activities; clearing them here means the first
        // getNextStartedActivity call in a test returns a start made by the test itself.
        host.clearStarted();
    }

    /**
     * JUnit runs this even when the test fails, so the host is always stopped before the next test
     * makes a new one.
     */
    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Builds a controller for the activity the app starts to show a fragment, but moves it through
     * no lifecycle step, so a caller can stop at any stage; the feed-loading test stops after
     * start to see the first URL before resume.
     */
    private ActivityController<ArbitraryFragmentActivity> controller(Class<? extends Fragment> type, Bundle args) {
        // The empty string is passed as FragmentUtil's third argument unchanged; the app packs the
        // fragment class and the bundle into the intent it starts.
        FragmentUtil.navigateToInNewActivity(host.app, type, "", args);
        // getNextStartedActivity removes the intent from the queue, so each navigation can be
        // consumed once; setUp's clearStarted keeps an older start from being picked up here.
        return Robolectric.buildActivity(ArbitraryFragmentActivity.class, shadowOf(host.app).getNextStartedActivity());
    }

    /**
     * Takes the screen through create, start, resume and visible, then pumps the host so work
     * posted during setup has run before the caller asserts.
     */
    private ArbitraryFragmentActivity open(Class<? extends Fragment> type, Bundle args) {
        ArbitraryFragmentActivity screen = controller(type, args).setup().visible().get();
        host.pump();
        return screen;
    }

    private static WebView web(Activity screen) {
        // The hosted fragment's layout is expected to hold the WebView under R.id.webview; a null
        // here means the fragment in the activity has no such view.
        return screen.findViewById(R.id.webview);
    }

    private static String last(Activity screen) {
        // The WebView shadow records the latest URL passed to loadUrl, so it shows both page loads
        // and the javascript: calls the app makes into the page.
        return shadowOf(web(screen)).getLastLoadedUrl();
    }

    /** Calls the page's bridge ("AOS") as the page's script does. */
    private void js(Activity screen, String method, Object... args) throws Exception {
        // The bridge is the object the fragment registered under the name "AOS" with
        // addJavascriptInterface.
        Object bridge = shadowOf(web(screen)).getJavascriptInterface("AOS");
        for (Method m : bridge.getClass().getMethods()) {
            // Matches by name and argument count only; argument types are not checked, and boxed
            // numbers such as the Integer 0 are unboxed by invoke into an int parameter.
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                // getMethods lists public methods, but the bridge's class may itself not be
                // public, and invoke would then throw IllegalAccessException without this.
                m.setAccessible(true);
                m.invoke(bridge, args);
                // The bridge may post its work to the main thread; pumping here lets that work run
                // before the caller's next assertion.
                host.pump();
                return;
            }
        }
        // Failing loudly keeps a renamed or removed bridge method from letting a test pass without
        // calling anything.
        throw new AssertionError("no bridge method " + method);
    }

    /** Runs the call on a thread of its own, as the page's script reaches the bridge. */
    private void script(Runnable call) throws Exception {
        // The page's script calls the bridge off the main thread, so a bridge method that shows a
        // dialog must post that work itself; running the call on a separate thread checks that
        // path.
        Thread thread = new Thread(call);
        thread.start();
        // join waits until the call has returned, so whatever it posted is queued before the pump
        // below runs it.
        thread.join();
        host.pump();
    }

    /** The page the WebView was pointed at, as the server gives it. */
    private String page(String url) throws Exception {
        // Reads the page straight from the backend over HTTP, the same URL the WebView was given,
        // so a test can check what the server put into it.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            // Decoded as UTF-8 because the pages carry Chinese text; readAllBytes reads to the end
            // of the stream.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private Intent next() {
        // Consumes the oldest started intent on the application, so repeated calls walk through
        // the starts in order.
        return shadowOf(host.app).getNextStartedActivity();
    }

    /**
     * Looks up a posted moment by its exact content text and returns null when none matches, so
     * callers that dereference the result fail on a missing post.
     */
    private JsonObject moment(String content) {
        // The backend's server thread writes the same store, so the list is walked only while
        // holding its lock.
        synchronized (host.backend.data) {
            for (JsonElement element : host.backend.data.list("moments")) {
                if (content.equals(element.getAsJsonObject().get("content").getAsString())) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * The feed URL carries the user's id, and the page served there must hold moments this user
     * may see and leave out one meant for someone else.
     */
    @Test
    public void theFeedLoadsTheUsersPageWithTheMomentsTheyMaySee() throws Exception {
        // Only create and start are run, so the last URL is still the page load; the
        // javascript:load() call checked below appears once the fragment is resumed.
        ActivityController<ArbitraryFragmentActivity> feed = controller(WorkGroupFragment.class, null).create().start();
        String url = last(feed.get());
        assertEquals(host.backend.baseUrl() + "trueMoments/moments/toShowMoments/u1001", url);
        String html = page(url);
        assertTrue(html.contains("今天的材料都整理好了"));
        assertFalse(html.contains("只给李四看的动态"));
        // Resuming makes the fragment call the page's load() function, which replaces the page URL
        // as the last one loaded.
        feed.resume().visible();
        assertEquals("javascript:load()", last(feed.get()));
    }

    /**
     * The input bar opens for a comment or reply, refuses to send empty text with a toast, and
     * hands typed text to the page's onload function with the ids it was opened with.
     */
    @Test
    public void aCommentOrReplyTypedInTheBarIsHandedToThePage() throws Exception {
        ArbitraryFragmentActivity feed = open(WorkGroupFragment.class, null);
        // Arguments are the row index, the moment id, the user being answered and an empty name;
        // an empty name makes this a plain comment rather than a reply.
        js(feed, "comment", 0, "mo1", "u1002", "");
        assertEquals(android.view.View.VISIBLE, feed.findViewById(R.id.inputLinear).getVisibility());
        feed.findViewById(R.id.send).performClick();
        assertEquals("请输入内容~", ShadowToast.getTextOfLatestToast());
        ((EditText) feed.findViewById(R.id.msg_box)).setText("收到'好");
        feed.findViewById(R.id.send).performClick();
        // The single quote typed by the user arrives escaped as \' so the string literal inside
        // the javascript: URL stays closed; the last argument 1 marks a comment, while the reply
        // below ends with 2.
        assertEquals("javascript:onload(0,'mo1','u1002','','收到\\'好',1)", last(feed));
        js(feed, "reply", 0, "mo1", "u1003", "王五");
        ((EditText) feed.findViewById(R.id.msg_box)).setText("同意");
        feed.findViewById(R.id.send).performClick();
        assertEquals("javascript:onload(0,'mo1','u1003','王五','同意',2)", last(feed));
    }

    /**
     * showImg takes the tapped index and a JSON array of URLs; the viewer receives the URLs as a
     * string list under "select_result" and the index under "index".
     */
    @Test
    public void aMomentsPhotosOpenInTheViewerAtTheTappedOne() throws Exception {
        ArbitraryFragmentActivity feed = open(WorkGroupFragment.class, null);
        js(feed, "showImg", 1, "[\"http://h/a.jpg\",\"http://h/b.jpg\"]");
        Intent viewer = next();
        assertEquals(cn.com.quarelor.ldbook.workgroup.ShowImageViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Arrays.asList("http://h/a.jpg", "http://h/b.jpg"), viewer.getStringArrayListExtra("select_result"));
        // -1 is only the default for a missing extra, so a viewer started without an index fails
        // this check.
        assertEquals(1, viewer.getIntExtra("index", -1));
    }

    /**
     * A relative linkUrl is resolved against the backend base plus "trueMoments/" and opens a
     * person's moments page; a place link opens the plain web screen with its fixed title.
     */
    @Test
    public void thePagesLinksOpenAPersonsMomentsAndPlaces() throws Exception {
        ArbitraryFragmentActivity feed = open(WorkGroupFragment.class, null);
        js(feed, "linkUrl", "moments/toShowMoments/u1001#/myself/u1002");
        Intent mine = next();
        assertEquals(MineWorkGroupFragment.class.getName(), mine.getStringExtra(ArbitraryFragmentActivity.EXTRAS_FRAGMENT_CLASS_NAME));
        // The fragment receives the full URL in its arguments under "url", including the fragment
        // part after '#'.
        assertEquals(host.backend.baseUrl() + "trueMoments/moments/toShowMoments/u1001#/myself/u1002",
                mine.getBundleExtra(ArbitraryFragmentActivity.EXTRAS_BUNDLE).getString("url"));
        // The bridge method name is used exactly as the app spells it.
        js(feed, "locaction", "http://example.com/map");
        Intent place = next();
        assertEquals(WebViewActivity.class.getName(), place.getComponent().getClassName());
        assertEquals("朋友圈", place.getStringExtra("title"));
    }

    /**
     * A link back to the backend stays in the WebView, while a link to another host is handed to
     * the system as ACTION_VIEW.
     */
    @Test
    public void aLinkInTheFeedToAnotherHostOpensInTheBrowser() throws Exception {
        ArbitraryFragmentActivity feed = open(WorkGroupFragment.class, null);
        WebView web = web(feed);
        // Returning false tells the WebView to load the URL itself; the detail URL lives on the
        // backend's own host.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, host.backend.baseUrl() + "trueMoments/moments/detail?id=mo1"));
        // Returning true means the app took over the URL, and the browser intent is checked next.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.vendor.example/news.html"));
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.vendor.example/news.html", browser.getDataString());
    }

    /**
     * The person's page loads the URL it was given, and a detail link from its page opens the
     * detail fragment on a URL whose page holds the moment's text.
     */
    @Test
    public void aPersonsMomentsPageOpensAMomentsDetail() throws Exception {
        Bundle args = new Bundle();
        args.putString("url", host.backend.baseUrl() + "trueMoments/moments/toShowMoments/u1001#/myself/u1002");
        ArbitraryFragmentActivity mine = open(MineWorkGroupFragment.class, args);
        assertEquals(args.getString("url"), last(mine));
        js(mine, "detaillinkUrl", "moments/detail?id=mo1&userid=u1001");
        Intent detail = next();
        assertEquals(WorkGroupDetailFragment.class.getName(), detail.getStringExtra(ArbitraryFragmentActivity.EXTRAS_FRAGMENT_CLASS_NAME));
        String url = detail.getBundleExtra(ArbitraryFragmentActivity.EXTRAS_BUNDLE).getString("url");
        // The detail URL is fetched directly from the backend to show it resolves to a page about
        // the tapped moment.
        assertTrue(page(url).contains("今天的材料都整理好了"));
    }

    /**
     * Delete asks for confirmation; only after OK does the page get its del() call, and the detail
     * screen then closes.
     */
    @Test
    public void deletingAMomentFromItsDetailAsksAndClosesTheDetail() throws Exception {
        Bundle args = new Bundle();
        args.putString("url", host.backend.baseUrl() + "trueMoments/moments/detail?id=mo1&userid=u1001");
        ArbitraryFragmentActivity detail = open(WorkGroupDetailFragment.class, args);
        // The bridge is cast to the fragment itself, so the fragment serves as its own JavaScript
        // interface.
        script(() -> ((WorkGroupDetailFragment) shadowOf(web(detail)).getJavascriptInterface("AOS")).delMoment("mo1", "0"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();
        assertEquals("javascript:del('mo1','0')", last(detail));
        assertTrue(detail.isFinishing());
    }

    /**
     * In the feed the delete also waits for confirmation: before OK the last URL is still load(),
     * after OK it is del().
     */
    @Test
    public void deletingAMomentInTheFeedAsksFirst() throws Exception {
        ArbitraryFragmentActivity feed = open(WorkGroupFragment.class, null);
        script(() -> ((WorkGroupFragment) shadowOf(web(feed)).getJavascriptInterface("AOS")).delMoment("mo1", "0"));
        // Nothing has gone to the page yet, so the dialog alone stands between the tap and the
        // delete.
        assertEquals("javascript:load()", last(feed));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();
        assertEquals("javascript:del('mo1','0')", last(feed));
    }

    /** Chooses "从相册选择" in the photo dialog. */
    private void album() {
        // Relies on the dialog's layout: the second child of the content's first child is the
        // album option.
        android.view.ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        host.pump();
    }

    /**
     * Writes a 64x48 solid-colour JPEG at quality 90 into the cache; every call overwrites the
     * same pic.jpg, so tests that call it twice share one file.
     */
    private File picture() throws Exception {
        File file = new File(host.app.getCacheDir(), "pic.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Picking, cropping and uploading a cover stores the uploaded URL in the login preferences,
     * and the feed page is then handed that URL through getImg().
     */
    @Test
    public void aNewCoverIsPickedCroppedUploadedAndShownInTheFeed() throws Exception {
        ArbitraryFragmentActivity feed = open(WorkGroupFragment.class, null);
        js(feed, "headImg");
        album();
        Intent pick = next();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(feed).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///" + picture().getPath().substring(1))));
        Intent crop = next();
        assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
        // The cropper is built from the intent the feed started, so it sees the picked image as
        // the feed passed it.
        ImageCropActivity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop).setup().visible().get();
        cropper.findViewById(R.id.button2).performClick();
        // The cropper finishes only after the upload, so waiting for it stands for waiting on the
        // upload itself.
        host.waitFor("the cover upload", cropper::isFinishing);
        String backUrl = host.app.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).getString("backUrl", "");
        // The stored URL must point at the backend's upload area and carry the user's id in the
        // file name.
        assertTrue(backUrl.startsWith(host.backend.baseUrl() + "trueMoments/upload/cover_u1001"));
        // Waited for rather than asserted, because the feed receives the new cover after the
        // cropper's background work completes.
        host.waitFor("the cover in the feed", () -> ("javascript:getImg('" + backUrl + "')").equals(last(feed)));
    }

    /**
     * In a moment's detail the photo choice comes from a popup window rather than a dialog, and
     * the cover URL saved by the cropper still reaches the detail page.
     */
    @Test
    public void aNewCoverChosenInAMomentsDetailIsHandedToItsPage() throws Exception {
        Bundle args = new Bundle();
        args.putString("url", host.backend.baseUrl() + "trueMoments/moments/detail?id=mo1&userid=u1001");
        ArbitraryFragmentActivity detail = open(WorkGroupDetailFragment.class, args);
        js(detail, "headImg");
        // The popup's button2 leads to the image picker checked just below.
        shadowOf(host.app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.button2).performClick();
        Intent pick = next();
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///" + picture().getPath().substring(1))));
        Intent crop = next();
        ImageCropActivity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop).setup().visible().get();
        cropper.findViewById(R.id.button2).performClick();
        host.waitFor("the cover upload", cropper::isFinishing);
        // The detail gets a cancelled result for the crop request, yet the page is still expected
        // to receive the backUrl the cropper stored.
        shadowOf(detail).receiveResult(crop, Activity.RESULT_CANCELED, null);
        String backUrl = host.app.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).getString("backUrl", "");
        assertEquals("javascript:getImg('" + backUrl + "')", last(detail));
    }

    /**
     * An empty editor refuses to send; with a photo and text it posts, finishes with result code
     * 2345, stores the moment for everyone, and another user's feed shows it.
     */
    @Test
    public void aComposedMomentIsPostedWithItsPhotoAndTheFeedReloads() throws Exception {
        ActivityController<EditWorkGroupActivity> controller = Robolectric.buildActivity(EditWorkGroupActivity.class,
                new Intent(host.app, EditWorkGroupActivity.class).putStringArrayListExtra("select_result", new ArrayList<String>()));
        EditWorkGroupActivity edit = controller.setup().visible().get();
        edit.findViewById(R.id.sendBtn).performClick();
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.img1).performClick();
        album();
        Intent select = next();
        // The album returns its choice as a list of file paths under "select_result".
        shadowOf(edit).receiveResult(select, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(picture().getPath()))));
        ((EditText) edit.findViewById(R.id.content)).setText("下午三点开会");
        edit.findViewById(R.id.sendBtn).performClick();
        host.waitFor("the moment's upload", edit::isFinishing);
        assertEquals(2345, shadowOf(edit).getResultCode());
        JsonObject posted = moment("下午三点开会");
        assertEquals("u1001", posted.get("userid").getAsString());
        // shareTo 0 is what the editor sends when no visibility was chosen; the check below on
        // another user's feed shows that such a moment is visible to others.
        assertEquals(0, posted.get("shareTo").getAsInt());
        assertEquals(1, posted.getAsJsonArray("images").size());
        assertTrue(page(host.backend.baseUrl() + "trueMoments/moments/toShowMoments/u1002").contains("下午三点开会"));
    }

    /**
     * The editor must also start with no "select_result" extra at all, and then posts the text
     * with an empty images array.
     */
    @Test
    public void anEditorOpenedWithoutPreselectedPhotosPostsItsText() throws Exception {
        EditWorkGroupActivity edit = Robolectric.buildActivity(EditWorkGroupActivity.class,
                new Intent(host.app, EditWorkGroupActivity.class)).setup().visible().get();
        ((EditText) edit.findViewById(R.id.content)).setText("只有文字的动态");
        edit.findViewById(R.id.sendBtn).performClick();
        host.waitFor("the moment's upload", edit::isFinishing);
        assertEquals(0, moment("只有文字的动态").getAsJsonArray("images").size());
    }

    /**
     * The visibility picker's private row returns result code 2008, the editor shows the chosen
     * label and posts shareTo 1, and that moment stays out of other users' feeds.
     */
    @Test
    public void aPrivateMomentIsChosenInThePickerAndSeenByNobodyElse() throws Exception {
        EditWorkGroupActivity edit = Robolectric.buildActivity(EditWorkGroupActivity.class,
                new Intent(host.app, EditWorkGroupActivity.class).putStringArrayListExtra("select_result", new ArrayList<String>()))
                .setup().visible().get();
        edit.findViewById(R.id.skyk).performClick();
        Intent open = next();
        SkykActivity picker = Robolectric.buildActivity(SkykActivity.class, open).setup().visible().get();
        picker.findViewById(R.id.smRela).performClick();
        picker.findViewById(R.id.sendBtn).performClick();
        assertEquals(2008, shadowOf(picker).getResultCode());
        // The picker and the editor were built separately, so the picker's result is handed to the
        // editor by hand with the same code and intent.
        shadowOf(edit).receiveResult(open, 2008, shadowOf(picker).getResultIntent());
        assertEquals("私密", ((android.widget.TextView) edit.findViewById(R.id.skyk_subtitle)).getText().toString());
        ((EditText) edit.findViewById(R.id.content)).setText("自己的备忘");
        edit.findViewById(R.id.sendBtn).performClick();
        host.waitFor("the moment's upload", edit::isFinishing);
        assertEquals(1, moment("自己的备忘").get("shareTo").getAsInt());
        assertFalse(page(host.backend.baseUrl() + "trueMoments/moments/toShowMoments/u1002").contains("自己的备忘"));
    }

    /**
     * Typing an emoji after plain text is rejected with a toast and the text before it is left as
     * it was.
     */
    @Test
    public void anEmojiTypedAfterTheTextIsRefusedAndTheTextKept() {
        EditWorkGroupActivity edit = Robolectric.buildActivity(EditWorkGroupActivity.class,
                new Intent(host.app, EditWorkGroupActivity.class).putStringArrayListExtra("select_result", new ArrayList<String>()))
                .setup().visible().get();
        EditText content = edit.findViewById(R.id.content);
        content.setText("开会");
        // The escape is a surrogate pair encoding a single character from outside the Basic
        // Multilingual Plane, as emoji are.
        content.append("\uD83D\uDE00");
        assertEquals("不支持输入Emoji表情符号", ShadowToast.getTextOfLatestToast());
        assertEquals("开会", content.getText().toString());
    }

    /**
     * Opened on the partly-visible option, index 2, with one chosen id and name, the picker shows
     * its contacts row last in the list and names the chosen person there.
     */
    @Test
    public void partlyVisibleShowsItsListWithTheContactsRowAndTheChosenPeople() {
        // The ids and names arrive as strings; with one person each string holds a single entry.
        SkykActivity picker = Robolectric.buildActivity(SkykActivity.class, new Intent(host.app, SkykActivity.class)
                .putExtra("indexB", 2).putExtra("skykIdsStr", "u1002").putExtra("skykNamesStr", "李四")).setup().visible().get();
        android.view.ViewGroup list = picker.findViewById(R.id.bfkjLinearContent);
        android.view.View contacts = list.getChildAt(list.getChildCount() - 1);
        assertTrue(contacts.isShown());
        assertEquals("李四", ((android.widget.TextView) contacts.findViewById(R.id.subtitle)).getText().toString());
    }

    /**
     * Text longer than 500 characters is refused before sending; once the backend no longer knows
     * the account, the post fails with a toast and the editor stays open.
     */
    @Test
    public void aMomentTheServerRefusesIsReportedAsFailed() throws Exception {
        EditWorkGroupActivity edit = Robolectric.buildActivity(EditWorkGroupActivity.class,
                new Intent(host.app, EditWorkGroupActivity.class).putStringArrayListExtra("select_result", new ArrayList<String>()))
                .setup().visible().get();
        StringBuilder text = new StringBuilder();
        // 501 characters is one over the limit, so the length check alone is what stops this send.
        for (int i = 0; i < 501; i++) {
            text.append('字');
        }
        ((EditText) edit.findViewById(R.id.content)).setText(text);
        edit.findViewById(R.id.sendBtn).performClick();
        assertEquals("内容不能大于500字", ShadowToast.getTextOfLatestToast());
        synchronized (host.backend.data) {
            // Removing the user's account makes the backend refuse the upload, which is the path
            // to the failure toast checked below.
            host.backend.data.list("accounts").remove(host.backend.data.find("accounts", "uid", "u1001"));
        }
        ((EditText) edit.findViewById(R.id.content)).setText("不会发出的动态");
        edit.findViewById(R.id.sendBtn).performClick();
        host.waitFor("the refusal", () -> "上传数据失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
    }

    /**
     * A moment posted by another user straight to the backend is pushed to the open feed, which
     * then calls the page's getRead() function.
     */
    @Test
    public void anotherPersonsNewMomentIsPushedToTheOpenFeed() throws Exception {
        ArbitraryFragmentActivity feed = open(WorkGroupFragment.class, null);
        HttpURLConnection post = (HttpURLConnection) new URL(host.backend.baseUrl() + "trueMoments/moments/shareMoment").openConnection();
        post.setDoOutput(true);
        // The boundary XX is declared here and used in every part of the body; the final "--XX--"
        // closes the form.
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=XX");
        String body = "--XX\r\nContent-Disposition: form-data; name=\"userid\"\r\n\r\nu1002\r\n"
                + "--XX\r\nContent-Disposition: form-data; name=\"content\"\r\n\r\nhello\r\n"
                + "--XX\r\nContent-Disposition: form-data; name=\"shareTo\"\r\n\r\n0\r\n--XX--\r\n";
        post.getOutputStream().write(body.getBytes("UTF-8"));
        // Reading the response code sends the request and shows the backend accepted the post
        // before the push is awaited.
        assertEquals(200, post.getResponseCode());
        host.waitFor("the push", () -> "javascript:getRead()".equals(last(feed)));
    }

    /**
     * The photo the camera writes must reach the picker's selection even when the picker activity
     * was recreated while the camera was open.
     */
    @Test
    public void aPhotoTakenForAnArticleComesBackWhenThePickerWasRecreatedMeanwhile() throws Exception {
        // The picker is a process-wide singleton, so its mode and camera setting are configured
        // before the grid activity reads them.
        cn.com.quarelor.ldbook.tools.AndroidImagePicker.getInstance().setSelectMode(1);
        cn.com.quarelor.ldbook.tools.AndroidImagePicker.getInstance().setShouldShowCamera(true);
        ActivityController<ImagesGridActivity> picker = Robolectric.buildActivity(ImagesGridActivity.class,
                new Intent(host.app, ImagesGridActivity.class)).setup();
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) picker.get().findViewById(android.R.id.content)).getChildAt(0);
        ((android.widget.GridView) root.getChildAt(1)).performItemClick(null, 0, 0);
        Intent camera = shadowOf(picker.get()).getNextStartedActivity();
        // The capture intent names its output file in EXTRA_OUTPUT; the test writes the photo
        // there itself.
        File photo = new File(((Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        // Recreating before the result arrives means the output path must come through the
        // activity's saved state.
        picker.recreate();
        // The file is written only after recreation, as the camera would write it while the picker
        // was in the background.
        java.nio.file.Files.copy(picture().toPath(), photo.toPath());
        shadowOf(picker.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(photo.getPath(), cn.com.quarelor.ldbook.tools.AndroidImagePicker.getInstance().getSelectedImages().get(0).path);
    }

    /**
     * Publishing an article stores it under the user's id, and opening it again by its id loads
     * its title, with the image button leading back to the file set screen.
     */
    @Test
    public void anArticleIsPublishedAndLoadedBackForEditing() throws Exception {
        File cover = picture();
        ArrayList<ParagraphModel> files = new ArrayList<ParagraphModel>();
        files.add(new ParagraphModel("file0.jpg", cover));
        Intent intent = new Intent(host.app, FileSetActivity.class).putExtra("msgTitle", "春季运动会")
                .putExtra("introduction", "报名通知").putExtra("musicid", "")
                .putExtra("msgContentStr", "@cover@#paragraph#欢迎报名").putExtra("fileMap", files);
        FileSetActivity set = Robolectric.buildActivity(FileSetActivity.class, intent).setup().visible().get();
        set.findViewById(R.id.fileset_over).performClick();
        // The screen finishes only after the upload, so waiting for it also waits for the article
        // to reach the backend.
        host.waitFor("the article's upload", set::isFinishing);
        String id;
        synchronized (host.backend.data) {
            JsonObject article = host.backend.data.find("articles", "msg_title", "春季运动会");
            assertEquals("u1001", article.get("userId").getAsString());
            // The backend's id for the article is read under the lock and used to open it for
            // editing.
            id = article.get("id").getAsString();
        }
        Bundle args = new Bundle();
        args.putString("messageId", id);
        ArbitraryFragmentActivity release = open(cn.com.quarelor.ldbook.adapter.fragment.ReleaseFragment.class, args);
        // The title arrives from the backend after the fragment opens, so it is waited for rather
        // than read at once.
        host.waitFor("the article", () -> "春季运动会".equals(((android.widget.TextView) release.findViewById(R.id.addTitleView)).getText().toString()));
        release.findViewById(R.id.add_img).performClick();
        assertEquals(FileSetActivity.class.getName(), next().getComponent().getClassName());
    }

    /**
     * Switching comments off before publishing stores the article with isallowcomment "2".
     */
    @Test
    public void anArticleWithCommentsSwitchedOffIsPublishedSo() throws Exception {
        ArrayList<ParagraphModel> files = new ArrayList<ParagraphModel>();
        files.add(new ParagraphModel("file0.jpg", picture()));
        Intent intent = new Intent(host.app, FileSetActivity.class).putExtra("msgTitle", "不收评论的通知")
                .putExtra("introduction", "").putExtra("musicid", "")
                .putExtra("msgContentStr", "@cover@#paragraph#正文").putExtra("fileMap", files);
        FileSetActivity set = Robolectric.buildActivity(FileSetActivity.class, intent).setup().visible().get();
        // fileset_shuoshuo is the comment switch; one click turns comments off.
        set.findViewById(R.id.fileset_shuoshuo).performClick();
        set.findViewById(R.id.fileset_over).performClick();
        host.waitFor("the article's upload", set::isFinishing);
        synchronized (host.backend.data) {
            assertEquals("2", host.backend.data.find("articles", "msg_title", "不收评论的通知").get("isallowcomment").getAsString());
        }
    }
}
