// Stand-in for the lock-pattern library's task that shows a view while it runs.
package haibison.android.lockpattern.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

@SuppressWarnings("deprecation")
public abstract class LoadingView<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private final View mView;

    public LoadingView(Context context, View loadingView) {
        mView = loadingView;
    }

    private void show(int visibility) {
        if (mView != null) mView.setVisibility(visibility);
    }

    @Override
    protected void onPreExecute() {
        show(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(Result result) {
        show(View.GONE);
    }

    @Override
    protected void onCancelled() {
        show(View.GONE);
    }
}
