package cn.com.quarelor.ldbook.loader;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.DraftPojo;
import cn.com.quarelor.ldbook.model.PersonModel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory copy of the signed-in account's chat drafts (DraftPojo rows), keyed by chat target.
 * getDraftCache() reloads it from the database; clearDraftCache() empties it on logout.
 */
public class DraftCache {

    private static final DraftCache INSTANCE = new DraftCache();

    private final Map<String, DraftPojo> drafts = new ConcurrentHashMap<String, DraftPojo>();

    private DraftCache() {
    }

    public static DraftCache getInstance() {
        return INSTANCE;
    }

    /** Reloads the drafts of the current account and returns them by chat target. */
    public Map<String, DraftPojo> getDraftCache() {
        drafts.clear();
        PersonModel account = MyApp.getInstance().getAccount();
        if (account != null && account.getUserid() != null) {
            try {
                List<DraftPojo> list = DraftPojo.getAll(account.getUserid());
                if (list != null) {
                    for (DraftPojo draft : list) {
                        if (draft.getTalker() != null && draft.getContent() != null) {
                            drafts.put(draft.getTalker(), draft);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return drafts;
    }

    /** Whether the chat with this target has a draft (as of the last load). */
    public boolean isOfficial(String talker) {
        return talker != null && drafts.containsKey(talker);
    }

    public void clearDraftCache() {
        drafts.clear();
    }
}
