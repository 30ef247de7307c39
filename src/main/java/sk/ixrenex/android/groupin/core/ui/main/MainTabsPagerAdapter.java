/*
 * Serves a list of prepared tab entries to a pager and to the sliding tab strip. For each position
 * it hands out that entry's fragment, title and icon, and the page count is the list size.
 */
package sk.ixrenex.android.groupin.core.ui.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.joanzapata.iconify.Icon;

import java.util.List;

import roboguice.util.Ln;

public class MainTabsPagerAdapter extends FragmentPagerAdapter implements SlidingTabLayout.TabIconProvider {

    private final List<TabsPagerTabData> tabData;

    public MainTabsPagerAdapter(FragmentManager fm, List<TabsPagerTabData> tabData) {
        super(fm);
        // The list is stored by reference, not copied, so the caller's list is the adapter's data.
        this.tabData = tabData;
        Ln.i("Created MainTabsPagerAdapter with %d fragments", tabData.size());
    }

    @Override
    public Fragment getItem(int position) {
        Ln.i("Trying to get fragment at position %d", position);
        // Hands back the fragment built up front; FragmentPagerAdapter calls this only when the
        // fragment manager holds no fragment yet for that position.
        return tabData.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return tabData.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabData.get(position).getTitle();
    }

    @Override
    public Icon getTabIcon(int position) {
        return tabData.get(position).getIcon();
    }
}
