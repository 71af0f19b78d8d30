/*
 * Store screen that loads a list of channels through BookStoreChannelsPresenter and shows each one
 * as a tab backed by a GuGuBrowserFragment. The presenter drives the view through the
 * IBookStoreChannelsView callbacks. showProgress and hideProgress toggle a SwipeRefreshLayout used
 * as a spinner, showError shows the base error panel, and showChannels installs the pager adapter
 * and links the tabs. Because this fragment registers itself as the reload listener, a click on
 * the error panel calls loadChannels again. Page changes are reported to BookPageHelper by tab
 * position.
 */
package com.iflytek.ggread.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.business.bi.BookPageHelper;
import com.iflytek.ggread.mvp.presenter.BookStoreChannelsPresenter;
import com.iflytek.ggread.mvp.view.IBookStoreChannelsView;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.view.GuGuOnReloadListener;
import com.mftxtxs.novel.R;

import java.lang.ref.SoftReference;
import java.util.List;

import android.support.v4.app.FragmentPagerAdapter;
import unnamed.MenuNode;

/**
 * 书城页
 */
public class GuGuBookStoreFragment extends GuGuBaseFragment implements IBookStoreChannelsView, GuGuOnReloadListener {

    /**
     * Pager positions mapped to page names in onPageSelected; selecting position 4 or higher
     * reports nothing.
     */
    private static final int CHANNEL_RECOMMEND = 0;
    private static final int CHANNEL_MALE = 1;
    private static final int CHANNEL_FEMALE = 2;
    private static final int CHANNEL_CATEGORY = 3;
    SwipeRefreshLayout swipeRefreshLayout;
    private GuGuTitleView titleView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Created with this fragment as its view, so its callbacks can arrive once loadChannels is
     * called in onViewCreated.
     */
    private BookStoreChannelsPresenter channelsPresenter = new BookStoreChannelsPresenter(this);
    private boolean isAdShow;

    public GuGuBookStoreFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gugu_fragment_book_store, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (GuGuTitleView) view.findViewById(R.id.titleView);
        if (titleView != null) {
            titleView.setTitle(R.string.navigator_tab_text_bookstore);
            titleView.setButtonVisible(1, false);
        }

        tabLayout = (TabLayout) view.findViewById(android.R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(new int[]{getResources().getColor(R.color.progress_color)});
        channelsPresenter.loadChannels();
        // Registered after loadChannels has started; the listener is only read when the error
        // panel is clicked.
        setOnReloadListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case CHANNEL_RECOMMEND:
                        BookPageHelper.onClick("PAGE_BOOK_STORE");
                        break;
                    case CHANNEL_MALE:
                        BookPageHelper.onClick("PAGE_BOOK_MALE");
                        break;
                    case CHANNEL_FEMALE:
                        BookPageHelper.onClick("PAGE_BOOK_FEMALE");
                        break;
                    case CHANNEL_CATEGORY:
                        BookPageHelper.onClick("PAGE_BOOK_SORT");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void hideError() {
        hideErrorView();
    }

    @Override
    public void hideProgress() {
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        // setRefreshing(true) is posted to the view's message queue rather than called directly.
        // It therefore runs after the current UI work, by which time the view has been made
        // visible.
        swipeRefreshLayout.post(new Runnable() {
            @Override public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        hideErrorView();
    }

    @Override
    public void showError(GuGuException error) {
        showErrorView();
    }

    @Override
    public void onClickReload() {
        channelsPresenter.loadChannels();
    }

    @Override
    public void showChannels(List<MenuNode> channels) {
        // Each result gets a new adapter with an empty fragment cache, and setupWithViewPager then
        // builds the tabs from getPageTitle.
        viewPager.setAdapter(new ChannelPagerAdapter(getChildFragmentManager(), channels));
        tabLayout.setupWithViewPager(viewPager);
    }

    private class ChannelPagerAdapter extends FragmentPagerAdapter {
        /**
         * Fragments are cached per position and held softly, and getItem rebuilds a page whose
         * reference has been cleared.
         */
        private SparseArray<SoftReference<Fragment>> mFragments = new SparseArray<>();
        private List<MenuNode> mChannels;

        /**
         * The channel list is kept as given, and its order fixes each tab's position and title.
         */
        ChannelPagerAdapter(FragmentManager supportFragmentManager, List channels) {
            super(supportFragmentManager);
            mChannels = channels;
        }

        // Pages are kept in the soft-reference cache instead of being destroyed
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }


        @Override
        public Fragment getItem(int position) {
            // Example: the first request for position 2 finds no reference, so a browser fragment
            // is made from channel 2's value and cached. Later calls return that fragment until
            // the reference is cleared.
            SoftReference<Fragment> reference = mFragments.get(position);
            Fragment fragment = null;
            if (reference != null) {
                fragment = reference.get();
            }
            if (fragment == null) {
                MenuNode channel = mChannels.get(position);
                fragment = GuGuBrowserFragment.newInstance(channel.getValue());
                mFragments.put(position, new SoftReference<>(fragment));
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // The tab count follows the channel list, so an empty list gives a pager with no
            // pages.
            return mChannels.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mChannels.get(position).getName();
        }
    }

}
