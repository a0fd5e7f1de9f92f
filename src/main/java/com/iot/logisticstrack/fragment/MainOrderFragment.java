/*
 * Builds the order screen the same way as the message screen: a title, a tab strip and a pager
 * whose pages come from the OrderTabItem constants. The send tab lists orders keyed by the user's
 * id as sender, and the receive tab lists orders keyed by the user's phone as receiver. Each page
 * is an OrderFragment subclass that loads its own list.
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
 *    我的订单
 */
public class MainOrderFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager orderViewPager;
    private OrderPagerAdapter orderAdapter;

    public static MainOrderFragment newInstance() {
        MainOrderFragment orderFragment = new MainOrderFragment();
        return orderFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_order, container, false);

        TextView pageTitleView = rootView.findViewById(R.id.page_title_tv);
        pageTitleView.setText("订单");

        orderViewPager = rootView.findViewById(R.id.view_pager);
        tabLayout = rootView.findViewById(R.id.tab_layout);

        // Tab order follows enum declaration order: send at position 0, receive at position 1.
        orderAdapter = new OrderPagerAdapter(OrderTabItem.values());
        orderViewPager.setAdapter(orderAdapter);
        tabLayout.setupWithViewPager(orderViewPager, true);

        return rootView;
    }

    private class OrderPagerAdapter extends FragmentStatePagerAdapter {
        private final OrderTabItem[] orderTabItems;
        private final Fragment[] fragments;

        OrderPagerAdapter(OrderTabItem... orderTabItems) {
            // Pages live in the child fragment manager, so they are destroyed and restored
            // together with this fragment.
            super(MainOrderFragment.this.getChildFragmentManager());
            this.orderTabItems = orderTabItems;
            fragments = new Fragment[orderTabItems.length];
        }

        @Override
        public int getCount() {
            return orderTabItems.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the string resource held by each constant, resolved through the
            // enclosing fragment's getString.
            return getString(orderTabItems[position].nameId);
        }

        @Override
        public Fragment getItem(int position) {
            // Instances are cached per position, so repeated getItem calls return the same
            // fragment. A class that cannot be instantiated reflectively falls back to an empty
            // Fragment, leaving a blank page.
            if (fragments[position] == null) {
                try {
                    fragments[position] = orderTabItems[position].clazz.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                    fragments[position] = new Fragment();
                }
            }
            return fragments[position];
        }

    }

    public enum OrderTabItem {
        /**
         * Each constant pairs a tab title resource with the page class; the class needs a public
         * no-argument constructor for newInstance to succeed.
         */
        send(R.string.tab_order_item_my_send, MineSendFragment.class),
        receive(R.string.tab_order_item_my_receive, MineReceiveFragment.class);

        public int nameId;
        public Class<? extends Fragment> clazz;

        OrderTabItem(@StringRes final int nameId, Class<? extends Fragment> clazz) {
            this.nameId = nameId;
            this.clazz = clazz;
        }
    }

}
