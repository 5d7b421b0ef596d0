/*
 * Keeps the paged data for an emoji picker and turns slash-prefixed text codes into inline images.
 * Class initialization does three things: it fills the code-to-drawable map, builds one paged
 * group of built-in emojis, and hands the query for the current user's saved favorites to a
 * background executor, which appends a second group. updateImojiList rebuilds both groups
 * synchronously. The picker reads pages through the synchronized getters, which share the class
 * lock with those builders. toSpannable matches codes in text against a cached copy of the map,
 * and delEditText uses the same map to remove a trailing code as one unit.
 */
package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.ldbook.model.EmojiFavPojo;
import cn.com.quarelor.ldbook.model.EmojiGroup;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.widget.TextViewEx;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.word.activity.MyApplication;

import com.activeandroid.query.Select;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifDrawable;

public abstract class Smilies {


    /**
     * Code-to-drawable map behind text rendering (through the copy made in tempSmiliesMap) and
     * behind delEditText; it holds 40 distinct codes.
     */
    private static final HashMap<String, Integer> mappings_nor = new HashMap<String, Integer>();

    /**
     * Copy of mappings_nor made only on the first tempSmiliesMap call and then handed out as is,
     * so caller changes to it persist.
     */
    private static HashMap<String, Integer> mappings_temp;

    /**
     * Groups of picker pages in display order: the built-in group at position 0, then the
     * favorites group once it is added. Outside class initialization, it is read and replaced only
     * under the class lock.
     */
    private static List<EmojiGroup> emojiList = new ArrayList<EmojiGroup>();

    static {
        // /流汗 and /冷汗 both map to f_27; text matching is literal, so each key must be exactly the
        // string that appears in messages.
        mappings_nor.put("/龇牙", R.drawable.f_1);
        mappings_nor.put("/微笑", R.drawable.f_2);
        mappings_nor.put("/流汗", R.drawable.f_27);
        mappings_nor.put("/偷笑", R.drawable.f_3);
        mappings_nor.put("/拜拜", R.drawable.f_4);
        mappings_nor.put("/敲打", R.drawable.f_5);
        mappings_nor.put("/擦汗", R.drawable.f_6);
        mappings_nor.put("/猪头", R.drawable.f_7);
        mappings_nor.put("/大哭", R.drawable.f_9);
        mappings_nor.put("/快哭", R.drawable.f_10);
        mappings_nor.put("/嘘嘘", R.drawable.f_11);
        mappings_nor.put("/酷酷", R.drawable.f_12);
        mappings_nor.put("/抓狂", R.drawable.f_13);
        mappings_nor.put("/委屈", R.drawable.f_14);
        mappings_nor.put("/便便", R.drawable.f_15);
        mappings_nor.put("/可爱", R.drawable.f_18);
        mappings_nor.put("/色色", R.drawable.f_19);
        mappings_nor.put("/害羞", R.drawable.f_20);
        mappings_nor.put("/吐吐", R.drawable.f_22);
        mappings_nor.put("/发怒", R.drawable.f_24);
        mappings_nor.put("/尴尬", R.drawable.f_25);
        mappings_nor.put("/冷汗", R.drawable.f_27);
        mappings_nor.put("/白眼", R.drawable.f_30);
        mappings_nor.put("/傲慢", R.drawable.f_31);
        mappings_nor.put("/难过", R.drawable.f_32);
        mappings_nor.put("/惊讶", R.drawable.f_33);
        mappings_nor.put("/疑问", R.drawable.f_34);
        mappings_nor.put("/亲亲", R.drawable.f_36);
        mappings_nor.put("/憨笑", R.drawable.f_37);
        mappings_nor.put("/奋斗", R.drawable.f_42);
        mappings_nor.put("/流鼻", R.drawable.f_43);
        mappings_nor.put("/拥抱", R.drawable.f_45);
        mappings_nor.put("/调皮", R.drawable.f_90);
        mappings_nor.put("/可怜", R.drawable.f_51);
        mappings_nor.put("/晕晕", R.drawable.f_49);
        mappings_nor.put("/鄙视", R.drawable.f_48);
        mappings_nor.put("/大兵", R.drawable.f_50);
        mappings_nor.put("/困困", R.drawable.f_82);
        mappings_nor.put("/鼓掌", R.drawable.f_86);
        mappings_nor.put("/打瞌", R.drawable.f_89);
        
        // Same codes mapped to static images, used only to lay out the built-in picker pages.
        // HashMap iteration order is unspecified, so the order on the pages follows hashing, not
        // the order of these puts.
        HashMap<String, Integer> mappings_nor1 = new HashMap<String, Integer>();
        mappings_nor1.put("/微笑", R.drawable.f_static_023);
        mappings_nor1.put("/龇牙", R.drawable.f_static_000);
        mappings_nor1.put("/流汗", R.drawable.f_static_002);
        mappings_nor1.put("/偷笑", R.drawable.f_static_003);
        mappings_nor1.put("/拜拜", R.drawable.f_static_004);
        mappings_nor1.put("/敲打", R.drawable.f_static_005);
        mappings_nor1.put("/擦汗", R.drawable.f_static_006);
        mappings_nor1.put("/猪头", R.drawable.f_static_007);
        mappings_nor1.put("/大哭", R.drawable.f_static_009);
        mappings_nor1.put("/快哭", R.drawable.f_static_010);
        mappings_nor1.put("/嘘嘘", R.drawable.f_static_011);
        mappings_nor1.put("/酷酷", R.drawable.f_static_012);
        mappings_nor1.put("/抓狂", R.drawable.f_static_013);
        mappings_nor1.put("/委屈", R.drawable.f_static_014);
        mappings_nor1.put("/便便", R.drawable.f_static_015);
        mappings_nor1.put("/可爱", R.drawable.f_static_018);
        mappings_nor1.put("/色色", R.drawable.f_static_019);
        mappings_nor1.put("/害羞", R.drawable.f_static_020);
        mappings_nor1.put("/吐吐", R.drawable.f_static_022);
        mappings_nor1.put("/发怒", R.drawable.f_static_024);
        mappings_nor1.put("/尴尬", R.drawable.f_static_025);
        mappings_nor1.put("/冷汗", R.drawable.f_static_027);
        mappings_nor1.put("/白眼", R.drawable.f_static_030);
        mappings_nor1.put("/傲慢", R.drawable.f_static_031);
        mappings_nor1.put("/难过", R.drawable.f_static_032);
        mappings_nor1.put("/惊讶", R.drawable.f_static_033);
        mappings_nor1.put("/疑问", R.drawable.f_static_034);
        mappings_nor1.put("/亲亲", R.drawable.f_static_036);
        mappings_nor1.put("/憨笑", R.drawable.f_static_037);
        mappings_nor1.put("/奋斗", R.drawable.f_static_042);
        mappings_nor1.put("/流鼻", R.drawable.f_static_043);
        mappings_nor1.put("/拥抱", R.drawable.f_static_045);
        mappings_nor1.put("/调皮", R.drawable.f_static_001);
        mappings_nor1.put("/可怜", R.drawable.f_static_051);
        mappings_nor1.put("/晕晕", R.drawable.f_static_049);
        mappings_nor1.put("/鄙视", R.drawable.f_static_048);
        mappings_nor1.put("/大兵", R.drawable.f_static_050);
        mappings_nor1.put("/困困", R.drawable.f_static_082);
        mappings_nor1.put("/鼓掌", R.drawable.f_static_086);
        mappings_nor1.put("/打瞌", R.drawable.f_static_089);
        

        List<Emoji> mList = new ArrayList<Emoji>();
        EmojiGroup eGroup = new EmojiGroup();
        // Columns per row: screen width divided by the pixel value convertDIP2PX returns for 45,
        // rounded with Math.rint. For example, a 1080px width and a value of 135 give 8 columns,
        // so 24 cells per page after the next line.
        int groupCount = (int) Math.rint((float) MyApplication.getDispalyMetrics().widthPixels / DisplayUtil.convertDIP2PX(45));
        groupCount *= 3; // 总的表情数，增加删除按钮
        // size starts at 1, so a page closes after groupCount-1 emojis and the delete cell makes
        // it exactly groupCount cells. With 24 cells, the 24th entry first closes a page of 23
        // emojis plus delete.
        int size = 1;
        Emoji emoji = null;
        for (Map.Entry<String, Integer> m : mappings_nor1.entrySet()) {
            if (size == groupCount) {
                mList.add(new Emoji(true));
                eGroup.addEmojiList(mList);
                mList = new ArrayList<Emoji>();
                size = 1;
            }
            emoji = new Emoji();
            emoji.key = m.getKey();
            emoji.value = m.getValue();
            mList.add(emoji);
            size++;
        }
        // Pads only when at least one full page was already closed. With 40 codes and 24 cells, 17
        // remain, so 24-17-1 = 6 blanks plus the delete cell fill the page. If every code fits on
        // one page, that page gets neither padding nor a delete cell.
        if (eGroup.getTotal() > 0) {
            int total = groupCount - mList.size();
            for (int i = 0; i < total - 1; i++) {
                mList.add(new Emoji());
            }
            mList.add(new Emoji(true));
        }
        // The last, possibly partial, list is always added.
        eGroup.addEmojiList(mList);
        eGroup.setPosition(0);
        emojiList.add(eGroup);

        final int lastTotal = eGroup.getTotal();
        final int mlastTotal = lastTotal;
        final int eTotal = eGroup.getTotal();
        // Remembers which list this group went into, so the background task can tell whether
        // updateImojiList has since replaced emojiList.
        final List<EmojiGroup> firstList = emojiList;

        // The favorites query and file checks run on the app executor, so class initialization
        // does not wait on the database. Until the task finishes, emojiList holds only the
        // built-in group and getEmojisPages counts only its pages.
        MyApp.getInstance().getExcutorService().execute(new Runnable() {

            @Override
            public void run() {
                // 云收藏表情
                List<EmojiFavPojo> emojiDatas = new Select().from(EmojiFavPojo.class)
                        .where("userid=?", MyApp.getInstance().getAccount().getUserid()).execute();
                // Favorites pages are numbered after the built-in ones, starting at the built-in
                // group's page count.
                int lastTotal = eTotal;
                EmojiGroup eGroup = new EmojiGroup();
                int size = 0;
                List<Emoji> mList = new ArrayList<Emoji>();
                // The favorites group starts with one Emoji(false) cell ahead of the saved
                // entries; this group has no delete cell and no padding.
                mList.add(new Emoji(false));
                size++;
                for (EmojiFavPojo ef : emojiDatas) {
                    // Pages hold 10 cells, so the first page has the leading cell plus 9
                    // favorites. The check runs before the file test, so a page can close even
                    // when the next record is then skipped.
                    if (mList.size() == 10) {
                        eGroup.addEmojiList(mList);
                        mList = new ArrayList<Emoji>();
                    }
                    //如果文件不存在，则清空
                    File file = new File(ef.getPath());
                    // A favorite whose file is gone is deleted from the database and left out, so
                    // it is also absent from later builds.
                    if (!file.exists()) {
                        if (ef != null) {
                            ef.delete();
                        }
                        continue;
                    }
                    Emoji emoji = new Emoji();
                    emoji.key = ef.getKey();
                    // value is 2 here instead of a drawable id; the image comes from the file path
                    // in value2, with the thumbnail size and path stored alongside.
                    emoji.value = 2;
                    emoji.value2 = ef.getPath();
                    emoji.w = ef.getThumbwidth();
                    emoji.h = ef.getThumbheight();
                    emoji.thumbPath = ef.getThumbPath();
                    emoji.oneid = ef.getOneid();
                    emoji.isGif = ef.isGif();

                    mList.add(emoji);
                }
                // The last list is added even if it holds only the leading cell, so the group
                // exists when there are no favorites.
                eGroup.addEmojiList(mList);
                eGroup.setPosition(lastTotal);
                // Uses the same monitor as the static synchronized methods, so readers never see
                // the list in the middle of an append.
                synchronized (Smilies.class) {
                    // a rebuild already added its own favorites group to a new list
                    if (emojiList == firstList) {
                        emojiList.add(eGroup);
                    }
                }
            }
        });


    }

    /**
     * Rebuilds both groups into a fresh list on the calling thread, including the database query
     * and file checks, while holding the class lock, so the getters block until it returns.
     * Swapping in a new list makes a still-pending initial task discard its favorites group. Puts
     * into mappings_nor made after the temp copy exists do not reach toSpannable.
     */
    public static synchronized void updateImojiList(){
        emojiList = new ArrayList<EmojiGroup>();

        mappings_nor.put("/龇牙", R.drawable.f_1);
        mappings_nor.put("/微笑", R.drawable.f_2);
        mappings_nor.put("/流汗", R.drawable.f_27);
        mappings_nor.put("/偷笑", R.drawable.f_3);
        mappings_nor.put("/拜拜", R.drawable.f_4);
        mappings_nor.put("/敲打", R.drawable.f_5);
        mappings_nor.put("/擦汗", R.drawable.f_6);
        mappings_nor.put("/猪头", R.drawable.f_7);
        mappings_nor.put("/大哭", R.drawable.f_9);
        mappings_nor.put("/快哭", R.drawable.f_10);
        mappings_nor.put("/嘘嘘", R.drawable.f_11);
        mappings_nor.put("/酷酷", R.drawable.f_12);
        mappings_nor.put("/抓狂", R.drawable.f_13);
        mappings_nor.put("/委屈", R.drawable.f_14);
        mappings_nor.put("/便便", R.drawable.f_15);
        mappings_nor.put("/可爱", R.drawable.f_18);
        mappings_nor.put("/色色", R.drawable.f_19);
        mappings_nor.put("/害羞", R.drawable.f_20);
        mappings_nor.put("/吐吐", R.drawable.f_22);
        mappings_nor.put("/发怒", R.drawable.f_24);
        mappings_nor.put("/尴尬", R.drawable.f_25);
        mappings_nor.put("/冷汗", R.drawable.f_27);
        mappings_nor.put("/白眼", R.drawable.f_30);
        mappings_nor.put("/傲慢", R.drawable.f_31);
        mappings_nor.put("/难过", R.drawable.f_32);
        mappings_nor.put("/惊讶", R.drawable.f_33);
        mappings_nor.put("/疑问", R.drawable.f_34);
        mappings_nor.put("/亲亲", R.drawable.f_36);
        mappings_nor.put("/憨笑", R.drawable.f_37);
        mappings_nor.put("/奋斗", R.drawable.f_42);
        mappings_nor.put("/流鼻", R.drawable.f_43);
        mappings_nor.put("/拥抱", R.drawable.f_45);
        mappings_nor.put("/调皮", R.drawable.f_90);
        mappings_nor.put("/可怜", R.drawable.f_51);
        mappings_nor.put("/晕晕", R.drawable.f_49);
        mappings_nor.put("/鄙视", R.drawable.f_48);
        mappings_nor.put("/大兵", R.drawable.f_50);
        mappings_nor.put("/困困", R.drawable.f_82);
        mappings_nor.put("/鼓掌", R.drawable.f_86);
        mappings_nor.put("/打瞌", R.drawable.f_89);

        HashMap<String, Integer> mappings_nor1 = new HashMap<String, Integer>();
        mappings_nor1.put("/微笑", R.drawable.f_static_023);
        mappings_nor1.put("/龇牙", R.drawable.f_static_000);
        mappings_nor1.put("/流汗", R.drawable.f_static_002);
        mappings_nor1.put("/偷笑", R.drawable.f_static_003);
        mappings_nor1.put("/拜拜", R.drawable.f_static_004);
        mappings_nor1.put("/敲打", R.drawable.f_static_005);
        mappings_nor1.put("/擦汗", R.drawable.f_static_006);
        mappings_nor1.put("/猪头", R.drawable.f_static_007);
        mappings_nor1.put("/大哭", R.drawable.f_static_009);
        mappings_nor1.put("/快哭", R.drawable.f_static_010);
        mappings_nor1.put("/嘘嘘", R.drawable.f_static_011);
        mappings_nor1.put("/酷酷", R.drawable.f_static_012);
        mappings_nor1.put("/抓狂", R.drawable.f_static_013);
        mappings_nor1.put("/委屈", R.drawable.f_static_014);
        mappings_nor1.put("/便便", R.drawable.f_static_015);
        mappings_nor1.put("/可爱", R.drawable.f_static_018);
        mappings_nor1.put("/色色", R.drawable.f_static_019);
        mappings_nor1.put("/害羞", R.drawable.f_static_020);
        mappings_nor1.put("/吐吐", R.drawable.f_static_022);
        mappings_nor1.put("/发怒", R.drawable.f_static_024);
        mappings_nor1.put("/尴尬", R.drawable.f_static_025);
        mappings_nor1.put("/冷汗", R.drawable.f_static_027);
        mappings_nor1.put("/白眼", R.drawable.f_static_030);
        mappings_nor1.put("/傲慢", R.drawable.f_static_031);
        mappings_nor1.put("/难过", R.drawable.f_static_032);
        mappings_nor1.put("/惊讶", R.drawable.f_static_033);
        mappings_nor1.put("/疑问", R.drawable.f_static_034);
        mappings_nor1.put("/亲亲", R.drawable.f_static_036);
        mappings_nor1.put("/憨笑", R.drawable.f_static_037);
        mappings_nor1.put("/奋斗", R.drawable.f_static_042);
        mappings_nor1.put("/流鼻", R.drawable.f_static_043);
        mappings_nor1.put("/拥抱", R.drawable.f_static_045);
        mappings_nor1.put("/调皮", R.drawable.f_static_001);
        mappings_nor1.put("/可怜", R.drawable.f_static_051);
        mappings_nor1.put("/晕晕", R.drawable.f_static_049);
        mappings_nor1.put("/鄙视", R.drawable.f_static_048);
        mappings_nor1.put("/大兵", R.drawable.f_static_050);
        mappings_nor1.put("/困困", R.drawable.f_static_082);
        mappings_nor1.put("/鼓掌", R.drawable.f_static_086);
        mappings_nor1.put("/打瞌", R.drawable.f_static_089);


        List<Emoji> mList = new ArrayList<Emoji>();
        EmojiGroup eGroup = new EmojiGroup();
        int groupCount = (int) Math.rint((float) MyApplication.getDispalyMetrics().widthPixels / DisplayUtil.convertDIP2PX(45));
        groupCount *= 3; // 总的表情数，增加删除按钮
        int size = 1;
        Emoji emoji = null;
        for (Map.Entry<String, Integer> m : mappings_nor1.entrySet()) {
            if (size == groupCount) {
                mList.add(new Emoji(true));
                eGroup.addEmojiList(mList);
                mList = new ArrayList<Emoji>();
                size = 1;
            }
            emoji = new Emoji();
            emoji.key = m.getKey();
            emoji.value = m.getValue();
            mList.add(emoji);
            size++;
        }
        if (eGroup.getTotal() > 0) {
            int total = groupCount - mList.size();
            for (int i = 0; i < total - 1; i++) {
                mList.add(new Emoji());
            }
            mList.add(new Emoji(true));
        }
        eGroup.addEmojiList(mList);
        eGroup.setPosition(0);
        emojiList.add(eGroup);

        // 云收藏表情
        int eTotal = eGroup.getTotal();
        // Favorites for the current account, read synchronously here unlike in the initial build;
        // records whose file is missing are deleted below in the same way.
        List<EmojiFavPojo> emojiDatas = new Select().from(EmojiFavPojo.class)
                .where("userid=?", MyApp.getInstance().getAccount().getUserid()).execute();
        int lastTotal = eGroup.getTotal();
        eGroup = new EmojiGroup();
        size = 0;
        mList = new ArrayList<Emoji>();
        mList.add(new Emoji(false));
        size++;
        for (int j = 0; j < emojiDatas.size(); j++) {
            EmojiFavPojo ef = emojiDatas.get(j);
            if (mList.size() == 10) {
                eGroup.addEmojiList(mList);
                mList = new ArrayList<Emoji>();
            }
            //如果文件不存在，则清空
            File file = new File(ef.getPath());
            if (!file.exists()) {
                if (ef != null) {
                    ef.delete();
                }
                continue;
            }
            Emoji favEmoji = new Emoji();
            favEmoji.key = ef.getKey();
            favEmoji.value = 2;
            favEmoji.value2 = ef.getPath();
            favEmoji.w = ef.getThumbwidth();
            favEmoji.h = ef.getThumbheight();
            favEmoji.thumbPath = ef.getThumbPath();
            favEmoji.oneid = ef.getOneid();
            favEmoji.isGif = ef.isGif();

            mList.add(favEmoji);
        }
        eGroup.addEmojiList(mList);
        eGroup.setPosition(lastTotal);
        // Added directly, since this thread already holds the class lock and owns the new list.
        emojiList.add(eGroup);
    }

    /**
     * page indexes groups, not picker pages: 0 is the built-in group and 1 the favorites group.
     * ArrayList.get throws for 1 before that group has been added.
     */
    public static synchronized EmojiGroup getEmojiGroup(int page) {
        return emojiList.get(page);
    }

    /**
     * Maps a picker page number across all groups to its emojis, using the first group whose isIn
     * accepts the page, with page minus that group's position as the local index. For example,
     * with 2 built-in pages, page 3 is favorites page 1. Returns null when no group matches.
     */
    public static synchronized List<Emoji> getEmojis(int page) {
        List<Emoji> emojis = null;
        for (EmojiGroup group : emojiList) {
            if (group.isIn(page)) {
                emojis = group.getEmojis(page - group.getPosition());
                break;
            }
        }
        return emojis;
    }

    /**
     * Total pages, as the sum of each group's getTotal; the total grows once the favorites group
     * is added.
     */
    public static synchronized int getEmojisPages() {
        int size = 0;
        for (EmojiGroup group : emojiList) {
            size += group.getTotal();
        }
        return size;
    }

    /**
     * Not synchronized. The copy is taken once, so later puts into mappings_nor are not seen here.
     * The map itself is returned, so entries a caller adds are matched by later toSpannable calls.
     */
    public static HashMap<String, Integer> tempSmiliesMap() {
        if (mappings_temp == null) {
            mappings_temp = new HashMap<String, Integer>();
            mappings_temp.putAll(mappings_nor);
        }
        return mappings_temp;
    }

    /**
     * Sets an ImageSpan over each code found in text and returns that same object. Codes starting
     * with $ load as a plain drawable; all others, including every built-in slash code, load as a
     * GIF from the resource id.
     */
    public static SpannableString toSpannable(TextViewEx gifTextView, SpannableString text, Context context,
                                              int size) {
        // 自定义表情
        HashMap<String, Integer> mappings_temp = tempSmiliesMap();


        StringBuilder regex = new StringBuilder();
        regex.append("(");
        // The pattern is rebuilt on every call from the current keys. Alternatives are tried in
        // key-set order, so if one code were a prefix of another, the match would depend on that
        // order.
        String[] smilies = mappings_temp.keySet().toArray(
                new String[mappings_temp.size()]);
        // with no codes registered, the alternation would be empty and leave an unmatched ')'
        if (smilies.length == 0) {
            return text;
        }
        for (int i = 0; i < smilies.length; i++) {
            // Pattern.quote keeps characters in codes, such as $, from acting as regex syntax.
            regex.append(Pattern.quote(smilies[i])).append("|");
        }
        regex.deleteCharAt(regex.length() - 1);//deletes last '|'
        regex.append(")");
        Pattern smiliematcher = Pattern.compile(regex
                .toString());

        Matcher m = smiliematcher.matcher(text);
        // group(1) is always one of the keys the pattern was built from, so the map lookup finds
        // an id.
        while (m.find()) {
            if(m.group(1).startsWith("$")) {
                Drawable smilie = context.getResources().getDrawable(mappings_temp.get(m.group(1)));
                smilie.setBounds(0, 0, smilie.getIntrinsicWidth(), smilie.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(smilie, ImageSpan.ALIGN_BOTTOM);
                // EXCLUSIVE_EXCLUSIVE keeps text inserted right before or after a code out of its
                // span.
                text.setSpan(span, m.start(), m.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                // A resource that fails to load as a GIF is logged and skipped, leaving that code
                // as plain text; other matches still get spans.
                try {
                    GifDrawable smilie = new GifDrawable( context.getResources(), mappings_temp.get(m.group(1)));
                    smilie.setBounds(0, 0, smilie.getIntrinsicWidth(), smilie.getIntrinsicHeight());
                    ImageSpan span = new ImageSpan(smilie, ImageSpan.ALIGN_BOTTOM);
                    text.setSpan(span, m.start(), m.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(e.getMessage());
                }

            }

        }

        return text;
    }

    /**
     * Wraps text in a new SpannableString for the main overload, which sets spans on that same
     * object and returns it.
     */
    public static SpannableString toSpannable(String text, Context context, TextViewEx gifTextView) {
        SpannableString spannableString = new SpannableString(text);
        return toSpannable(gifTextView, spannableString, context, 2);
    }

    public static SpannableString toSmallSpannable(String text, Context context, TextViewEx gifTextView) {
        SpannableString spannableString = new SpannableString(text);
        return toSpannable(gifTextView, spannableString, context, 1);
    }

    /**
     * Removes the trailing unit from msg: a whole built-in code if the text from the last slash to
     * the end is exactly one, otherwise one code point. For example, "hi/微笑" gives "hi", "hi/微笑x"
     * gives "hi/微笑", and "a/b" gives "a/". Null or empty input is returned unchanged.
     */
    public static String delEditText(String msg) {

        if (!TextUtils.isEmpty(msg)) {
            int start = msg.lastIndexOf("/");
            if (start >= 0) {
                String emojiMsg = msg.substring(start, msg.length());
                // Checks mappings_nor, not the temp copy, so codes added only through
                // tempSmiliesMap are removed one code point at a time.
                if (Smilies.mappings_nor.containsKey(emojiMsg)) {
                    msg = msg.substring(0, start);
                } else {
                    // offsetByCodePoints steps back one code point, so a surrogate-pair character
                    // is removed whole rather than split.
                    msg = msg.substring(0, msg.offsetByCodePoints(msg.length(), -1));
                }
            } else {
                msg = msg.substring(0, msg.offsetByCodePoints(msg.length(), -1));
            }
        }
        return msg;
    }
}
