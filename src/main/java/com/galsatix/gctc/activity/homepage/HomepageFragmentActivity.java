/*
 * Builds the home screen's bottom tab bar and keeps one fragment per tab. All fragments go into
 * the same container at start and are then shown or hidden rather than replaced. mFragments and
 * the tab positions line up by index because addTab appends to both in the same order. The
 * selection listener is attached only after the first transaction commits, so selecting the first
 * tab during setup triggers no show or hide.
 */
package com.galsatix.gctc.activity.homepage;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.galsatix.gctc.R;
import com.galsatix.gctc.activity.userinfo.UserPageFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页：底部标签切换各个 Fragment（首页、我的），切换时告知 Fragment 是否可见（setUserVisibleHint）。
 */
public class HomepageFragmentActivity extends FragmentActivity implements TabLayout.OnTabSelectedListener {

    /**
     * Index i holds the fragment for tab position i; onTabSelected and onTabUnselected rely on
     * that.
     */
    private final List<Fragment> mFragments = new ArrayList<>();

    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 不恢复旧的 Fragment，标签页每次重新建立
        super.onCreate(null);
        setContentView(R.layout.activity_homepage_fragment);
        mTabLayout = findViewById(R.id.tab_homepage);
        addTab(new HomepageFragment(), R.string.gctc_tab_home);
        addTab(new UserPageFragment(), R.string.gctc_tab_my);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            transaction.add(R.id.fl_homepage_content, mFragments.get(i));
            // Each fragment after the first starts hidden, matching the single tab selected by
            // addTab.
            if (i > 0) {
                transaction.hide(mFragments.get(i));
            }
        }
        // commitNow applies the adds synchronously, so the fragments exist before any tab event
        // shows or hides them.
        transaction.commitNow();
        mTabLayout.addOnTabSelectedListener(this);
    }

    private void addTab(Fragment fragment, int titleResId) {
        mFragments.add(fragment);
        // Only the first tab added is selected, because the list size is 1 right after its insert.
        mTabLayout.addTab(mTabLayout.newTab().setText(titleResId), mFragments.size() == 1);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Fragment selected = mFragments.get(tab.getPosition());
        getSupportFragmentManager().beginTransaction().show(selected).commitNow();
        // The hint tells the fragment it is on screen, because hide and show keep every fragment
        // attached.
        selected.setUserVisibleHint(true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        Fragment unselected = mFragments.get(tab.getPosition());
        getSupportFragmentManager().beginTransaction().hide(unselected).commitNow();
        unselected.setUserVisibleHint(false);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
