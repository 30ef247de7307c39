/*
 * Builds the app's main screen: a toolbar plus a swipeable pager of list tabs with a sliding tab
 * strip above it. Resource flags decide which tabs exist. Each enabled tab is added in a fixed
 * order (posts, events, users, premium), so positions shift when a tab is left out. The resulting
 * list feeds one adapter that serves both the pager pages and the strip's icons. A page-change
 * listener reports each selected tab to analytics as a screen view.
 */
package sk.ixrenex.android.groupin.core.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.joanzapata.iconify.fonts.IoniconsIcons;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import roboguice.activity.RoboAppCompatActivity;
import roboguice.inject.InjectView;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.ui.event.EventsListFragment;
import sk.ixrenex.android.groupin.core.ui.post.PostsListFragment;
import sk.ixrenex.android.groupin.core.ui.premium.PremiumListFragment;
import sk.ixrenex.android.groupin.core.ui.user.UsersListFragment;

public class AppMainActivity extends RoboAppCompatActivity {

    @InjectView(R.id.sliding_tabs) private SlidingTabLayout slidingTabLayout;
    @InjectView(R.id.pager) private ViewPager viewPager;
    /**
     * Analytics tracker used only by the page-change listener to record which tab the user
     * switched to.
     */
    @Inject private Tracker tracker;

    /**
     * Distinct request codes in the range 5001 to 5008, so a returned activity result can be
     * matched to the screen that produced it by its code alone.
     */
    public static final int ACTIVITY_REQUEST_CODE_POST_DETAILS = 5001;
    public static final int ACTIVITY_REQUEST_CODE_EVENT_DETAILS = 5002;
    public static final int ACTIVITY_REQUEST_CODE_EVENT_EDIT = 5003;
    public static final int ACTIVITY_REQUEST_CODE_USER_DETAILS = 5004;
    public static final int ACTIVITY_REQUEST_CODE_PREMIUM_POSTS = 5005;
    public static final int ACTIVITY_REQUEST_CODE_PREMIUM_ADD = 5006;
    public static final int ACTIVITY_REQUEST_CODE_PREMIUM_ACCESS = 5007;
    public static final int ACTIVITY_REQUEST_CODE_PAYMENT_ADD = 5008;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Home-as-up is turned off, and the launcher icon is shown in the bar instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Layout setup consists solely of building the pager.
     */
    private void initLayout() {
        buildViewPager();
    }

    private void buildViewPager() {
        // Tab order is the order of the blocks below; a tab whose flag is false is skipped, and
        // the tabs after it move one position left.
        List<TabsPagerTabData> viewPagerData = new ArrayList<>();
        // Each flag is a boolean resource, so the set of tabs can change through resources without
        // touching this code.
        if(getResources().getBoolean(R.bool.tab_posts_enabled)) {
            viewPagerData.add(new TabsPagerTabData(
                    Fragment.instantiate(this, PostsListFragment.class.getName()),
                    getString(R.string.groupin_main_posts_list_tab_title),
                    IoniconsIcons.ion_android_apps));
        }
        if(getResources().getBoolean(R.bool.tab_events_enabled)) {
            viewPagerData.add(new TabsPagerTabData(
                    Fragment.instantiate(this, EventsListFragment.class.getName()),
                    getString(R.string.groupin_main_events_list_tab_title),
                    IoniconsIcons.ion_android_calendar));
        }
        if(getResources().getBoolean(R.bool.tab_users_enabled)) {
            viewPagerData.add(new TabsPagerTabData(
                    Fragment.instantiate(this, UsersListFragment.class.getName()),
                    getString(R.string.groupin_main_users_list_tab_title),
                    IoniconsIcons.ion_android_contacts));
        }
        if(getResources().getBoolean(R.bool.tab_premium_enabled)) {
            viewPagerData.add(new TabsPagerTabData(
                    Fragment.instantiate(this, PremiumListFragment.class.getName()),
                    getString(R.string.groupin_main_premium_list_tab_title),
                    IoniconsIcons.ion_android_star));
        }


        // One adapter acts both as the pager's fragment source and as the tab strip's icon
        // provider, so a tab's title, icon and page always come from the same list entry.
        MainTabsPagerAdapter tabsPagerAdapter = new MainTabsPagerAdapter(getSupportFragmentManager(), viewPagerData);
        viewPager.setAdapter(tabsPagerAdapter);
        slidingTabLayout.setCustomTabIconProvider(tabsPagerAdapter);
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setCustomTabView(R.layout.layout_tab_header, R.id.tv_tab_header);
        // The strip is configured with the even distribution, the custom header layout and the
        // icon provider before it is bound to the pager.
        slidingTabLayout.setViewPager(viewPager);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Default name for positions outside 0..3; for example, position 4 would be
                // reported as "ViewPager#page4".
                String screenName = "ViewPager#page" + position;
                // The name depends only on the position index, not on which fragment was added at
                // that index.
                switch (position) {
                    case 0:
                        screenName = "PostList";
                        break;
                    case 1:
                        screenName = "EventList";
                        break;
                    case 2:
                        screenName = "UserList";
                        break;
                    case 3:
                        screenName = "CourseList";
                        break;
                }
                // Report the selected tab as a screen view
                tracker.setScreenName(screenName);
                // The screen name set just above stays on the tracker, so this hit and any later
                // hits carry it until it is changed.
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        });
    }
}
