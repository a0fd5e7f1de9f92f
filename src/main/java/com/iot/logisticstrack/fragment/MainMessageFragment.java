/*
 * Builds the message screen: it inflates a layout with a title, a tab strip and a pager, then
 * fills the pager with one child fragment per MessageTabItem constant. The tab strip reads its
 * titles from the adapter. Adding an enum constant with a string resource and a fragment class
 * therefore adds a tab with no further wiring. The adapter creates page fragments lazily by
 * reflection and caches them per position.
 */
package com.iot.logisticstrack.fragment;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iot.logisticstrack.R;

/**
 * 消息
 */
public class MainMessageFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager messageViewPager;
    private MessagePagerAdapter messageAdapter;

    public static MainMessageFragment newInstance() {
        MainMessageFragment messageFragment = new MainMessageFragment();
        return messageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_message, container, false);

        TextView pageTitleView = rootView.findViewById(R.id.page_title_tv);
        pageTitleView.setText("消息");

        messageViewPager = rootView.findViewById(R.id.view_pager);
        tabLayout = rootView.findViewById(R.id.tab_layout);

        // values() returns the constants in declaration order, so position 0 is the system tab and
        // position 1 the device tab.
        messageAdapter = new MessagePagerAdapter(MessageTabItem.values());
        messageViewPager.setAdapter(messageAdapter);
        // Tabs are built from the adapter's count and page titles; passing true makes the tab
        // strip rebuild itself whenever the adapter reports a data change.
        tabLayout.setupWithViewPager(messageViewPager, true);

        return rootView;
    }

    private class MessagePagerAdapter extends FragmentStatePagerAdapter {
        private final MessageTabItem[] messageTabItems;
        private final Fragment[] fragments;

        MessagePagerAdapter(MessageTabItem... messageTabItems) {
            // The child fragment manager ties the page fragments to this fragment's lifecycle
            // rather than the activity's.
            super(MainMessageFragment.this.getChildFragmentManager());
            this.messageTabItems = messageTabItems;
            fragments = new Fragment[messageTabItems.length];
        }

        @Override
        public int getCount() {
            return messageTabItems.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(messageTabItems[position].nameId);
        }

        @Override
        public Fragment getItem(int position) {
            // Each position's fragment is created once and reused by later calls. Creation needs a
            // public no-argument constructor on the enum's class; if it throws, a plain empty
            // Fragment is cached, so the page shows nothing instead of crashing.
            if (fragments[position] == null) {
                try {
                    fragments[position] = messageTabItems[position].clazz.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                    fragments[position] = new Fragment();
                }
            }
            return fragments[position];
        }
    }

    public enum MessageTabItem {
        system(R.string.tab_message_item_system, SystemMsgFragment.class),
        device(R.string.tab_message_item_device, DeviceMsgFragment.class);

        public int nameId;
        public Class<? extends Fragment> clazz;

        MessageTabItem(@StringRes final int nameId, Class<? extends Fragment> clazz) {
            this.nameId = nameId;
            this.clazz = clazz;
        }
    }

}
