package sk.ixrenex.android.groupin.core.ui.main;

import android.support.v4.app.Fragment;

import com.joanzapata.iconify.Icon;

/**
 * One page of the main screen's pager: its fragment, tab title and tab icon.
 */
public class TabsPagerTabData {

    private final Fragment fragment;
    private final String title;
    private final Icon icon;

    public TabsPagerTabData(Fragment fragment, String title, Icon icon) {
        this.fragment = fragment;
        this.title = title;
        this.icon = icon;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }

    public Icon getIcon() {
        return icon;
    }
}
