package cn.com.quarelor.ldbook.tools;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * An AsyncTask run on a shared pool (several at once, unlike the serial default executor).
 */
public abstract class ExpandAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private static final Executor POOL = Executors.newFixedThreadPool(4);

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeExpand(Params... params) {
        return executeOnExecutor(POOL, params);
    }
}
