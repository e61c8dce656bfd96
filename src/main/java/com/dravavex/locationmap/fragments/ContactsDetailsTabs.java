/*
 * Shows two pages for one contact in a ViewPager under a fixed, fill-width TabLayout: page 0 is
 * ContactDetailsFragment and page 1 is CallHistoryFragment. Both pages get the ContactModel read
 * from this fragment's "ContactInfo" argument. Tab taps move the pager, and page swipes select the
 * matching tab. This fragment also handles the Up item.
 */
package com.dravavex.locationmap.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dravavex.locationmap.R;
import com.dravavex.locationmap.model.ContactModel;

/**
 * This Fragment implements a tab layout and a view pager which loads two fragments
 * into the view pager
 * <p/>
 * <p/>
 * two tabs are
 * <ul>
 * <li>Contact Info</li>
 * <li>History</li>
 * </ul>
 */
public class ContactsDetailsTabs extends Fragment {

  public ContactsDetailsTabs() {
    // Required empty public constructor
  }

  private ContactModel model;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View tabsView = inflater.inflate(R.layout.fragment_contact_details_tabs, container, false);
    // Up is handled here, whichever page is current.
    setHasOptionsMenu(true);
    // Final because the tab listener below captures it.
    final ViewPager viewPager = (ViewPager) tabsView.findViewById(R.id.viewpager);
    // Must be set before the adapter's getItem runs, since every page is given this model.
    model = (ContactModel) getArguments().getSerializable("ContactInfo");
    TabLayout tabLayout = (TabLayout) tabsView.findViewById(R.id.tab_layout);

    // The tabs are added by hand rather than taken from the adapter, so these labels are set apart
    // from tabTitles.
    tabLayout.addTab(tabLayout.newTab().setText("Contact Info"));
    tabLayout.addTab(tabLayout.newTab().setText("History"));
    tabLayout.setTabMode(TabLayout.MODE_FIXED);
    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    // The adapter is given the child fragment manager, so the pages go away with this fragment.
    SampleFragmentPagerAdapter pagerAdapter =
            new SampleFragmentPagerAdapter(getChildFragmentManager(), getActivity());

    viewPager.setAdapter(pagerAdapter);
    // Swiping to a page selects its tab.
    viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    tabLayout.setOnTabSelectedListener(
            new TabLayout.OnTabSelectedListener() {
              @Override
              public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
              }

              @Override
              public void onTabUnselected(TabLayout.Tab tab) {
              }

              @Override
              public void onTabReselected(TabLayout.Tab tab) {
              }
            }
    );
    return tabsView;
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      getActivity().onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * getCount returns this, so getItem and getPageTitle are asked only for positions 0 and 1.
     */
    final int PAGE_COUNT = 2;
    private String tabTitles[] = new String[]{"Contact Info", "History", "Brands", "Retailers"};
    private Context context;

    public SampleFragmentPagerAdapter(FragmentManager fm, Context context) {
      super(fm);
      this.context = context;
    }

    @Override
    public int getCount() {
      return PAGE_COUNT;
    }

    /**
     * FragmentPagerAdapter calls this only when a page's fragment does not exist yet; each page
     * gets its own Bundle holding the same model.
     */
    @Override
    public Fragment getItem(int position) {
      Bundle args = new Bundle();
      args.putSerializable("ContactInfo", model);
      Fragment frag = null;
      switch (position) {
        case 0:
          frag = new ContactDetailsFragment();
          frag.setArguments(args);
          break;

        case 1:
          frag = new CallHistoryFragment();
          frag.setArguments(args);
          break;

      }
      return frag;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return tabTitles[position];
    }

  }


}
