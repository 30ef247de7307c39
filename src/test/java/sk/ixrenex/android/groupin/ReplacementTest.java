package sk.ixrenex.android.groupin;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;

import sk.ixrenex.android.groupin.server.ReplacementServer;

/** A test against a fresh replacement server, with what it reads off the screen. */
public abstract class ReplacementTest {

    protected ReplacementServer server;

    @Before
    public void startReplacement() throws Exception {
        server = ReplacementServer.start();
    }

    @After
    public void stopReplacement() {
        server.stop();
    }

    protected static String text(AppHost host, int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    protected static int visibility(AppHost host, int id) {
        return host.current().findViewById(id).getVisibility();
    }

    protected static int rows(AppHost host, int listId) {
        return ((ListView) host.current().findViewById(listId)).getAdapter().getCount();
    }

    /** A person's swipe to a tab of the main screen. */
    protected static AppHost tab(AppHost host, int page) throws Exception {
        ((ViewPager) host.current().findViewById(R.id.pager)).setCurrentItem(page);
        host.settle();
        return host;
    }
}
