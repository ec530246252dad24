/*
 * Builds the main menu: a three-page pager of message inbox, active friends and all people with
 * tabs bound to it, a user picture that follows the Firebase user node, and buttons that open the
 * profile and available-people screens over the menu. Both tab changes and back presses ping
 * online status and advance the shared Variables.count_for_add, which shows the activity's
 * interstitial once it passes 10. Back presses reach the visible page through the adapter's
 * registry of live page fragments. The static tabLayout and chatfab are reassigned on every view
 * creation.
 */
package com.dorvovex.SoudiSocial.Main_Menu;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvovex.SoudiSocial.Active.Active_friends_F;
import com.dorvovex.SoudiSocial.Available_People.Available_People_F;
import com.dorvovex.SoudiSocial.Main_Menu.RelateToFragment_OnBack.OnBackPressListener;
import com.dorvovex.SoudiSocial.Main_Menu.RelateToFragment_OnBack.RootFragment;
import com.dorvovex.SoudiSocial.Messages.ChatInbox;
import com.dorvovex.SoudiSocial.Peoples.AllPeople;
import com.dorvovex.SoudiSocial.Profile.Profile;
import com.dorvovex.SoudiSocial.R;
import com.dorvovex.SoudiSocial.StaticFunction;
import com.dorvovex.SoudiSocial.Variables;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

public class MainMenuFragment extends Fragment {
    private ViewPagerAdapter adapter;
    /**
     * Static so the tab listener can toggle chatfab; each onCreateView overwrites both with the
     * new view's widgets.
     */
    public static TabLayout tabLayout;
    public static ImageButton chatfab;
    Context context;
    protected ViewPager pager;
    ImageView user_image;
    View view;
    ValueEventListener picture_listener;
    DatabaseReference userdatabase= FirebaseDatabase.getInstance().getReference().child("Users");

    public MainMenuFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main_menu, container, false);
        context = getContext();
        tabLayout = view.findViewById(R.id.tabs);
        pager = view.findViewById(R.id.viewpager);
        pager.setOffscreenPageLimit(3);// keep all pages alive
        user_image = view.findViewById(R.id.userimage);
        // The image refreshes on every change to the user's Firebase node while the view lives.
        picture_listener = userdatabase.child(Variables.user_id).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A missing "Picture" child leaves the current image as it is. Otherwise the URL
                // loads at 100×100 with the logo as placeholder.
                Object pictureValue=dataSnapshot.child("Picture").getValue();
                if (pictureValue!=null) {
                    String picture=pictureValue.toString();
                    Picasso.with(context).load(picture).placeholder(R.drawable.user_logo).resize(100,100).into(user_image);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        user_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editprofile();
            }
        });

        chatfab=view.findViewById(R.id.chatfab);
        chatfab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Avaiablepeople();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        userdatabase.child(Variables.user_id).removeEventListener(picture_listener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The child fragment manager keeps the pages nested in this fragment. setupWithViewPager
        // creates one tab per page from getPageTitle, so setupTabIcons has to come after it,
        // because it reads tabs 0 and 2.
        this.adapter = new ViewPagerAdapter(getResources(), getChildFragmentManager());
        pager.setAdapter(this.adapter);
        tabLayout.setupWithViewPager(pager);
        setupTabIcons();
    }

    private void setupTabIcons() {
        // Only tabs 0 and 2 get custom views, and tab 1 keeps its plain title. Tab 0 starts black
        // because page 0 is the one selected first.
        View tabOne = LayoutInflater.from(context).inflate(R.layout.tab_first_item, null);
        TextView textview = tabOne.findViewById(R.id.text);
        textview.setTextColor(getResources().getColor(R.color.black));
        tabLayout.getTabAt(0).setCustomView(tabOne);

        View tabThree = LayoutInflater.from(context).inflate(R.layout.tab_third_item, null);
        tabLayout.getTabAt(2).setCustomView(tabThree);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Every tab change counts toward the ad. With the counter at 10, the next change
                // makes it 11, shows the interstitial and resets the counter to 0.
                StaticFunction.Call_Api_For_onlinestatus(context,"1");
                Variables.count_for_add++;
                if (Variables.count_for_add>10)
                {
                    MainMenuActivity.mInterstitialAd.show();
                    Variables.count_for_add=0;
                }
                // The chat button shows on tabs 0 and 1 and hides on 2. Tabs with a custom view
                // turn their label black when selected and dark gray when left; tab 1 has none, so
                // it isn't recolored.
                switch (tab.getPosition()) {
                    case 0:
                        MainMenuFragment.chatfab.setVisibility(View.VISIBLE);
                        View tabOne = tab.getCustomView();
                        TextView textview = tabOne.findViewById(R.id.text);
                        textview.setTextColor(getResources().getColor(R.color.black));
                        tab.setCustomView(tabOne);
                        break;
                    case 1:
                        MainMenuFragment.chatfab.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        MainMenuFragment.chatfab.setVisibility(View.GONE);
                        View tabThree = tab.getCustomView();
                        TextView textviewthree = tabThree.findViewById(R.id.text);
                        textviewthree.setTextColor(getResources().getColor(R.color.black));
                        tab.setCustomView(tabThree);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        View tabOne = tab.getCustomView();
                        TextView textview = tabOne.findViewById(R.id.text);
                        textview.setTextColor(getResources().getColor(R.color.dark_gray));
                        tab.setCustomView(tabOne);
                        break;
                    case 2:
                        View tabThree = tab.getCustomView();
                        TextView textviewthree = tabThree.findViewById(R.id.text);
                        textviewthree.setTextColor(getResources().getColor(R.color.dark_gray));
                        tab.setCustomView(tabThree);
                        break;
                }
            }



            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Keeps each live page in registeredFragments by position so back presses can reach the
     * visible one.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final Resources resources;
        SparseArray<Fragment> registeredFragments = new SparseArray<>();

        public ViewPagerAdapter(Resources resources, FragmentManager fm) {
            super(fm);
            this.resources = resources;
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment exists yet for the position;
         * positions outside 0–2 return null.
         */
        @Override
        public Fragment getItem(int position) {
            RootFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new ChatInbox();
                    break;
                case 1:
                    fragment = new Active_friends_F();
                    break;

                case 2:
                    fragment = new AllPeople();
                    break;

            }

            return fragment;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment the manager restored rather than one from getItem, so
            // registering here covers both cases.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed before the page is destroyed, so the registry never points at a destroyed
            // fragment.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }
        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }
        @Override
        public int getCount() {
            // Must match the cases in getItem and getPageTitle.
            return 3;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Messages";
                case 1:
                    return "Active";
                case 2:
                    return "Friends";
            }
            return null;
        }
    }
    public boolean onBackPressed() {
        // The cast requires every page fragment to implement OnBackPressListener. A back press
        // counts toward the ad the same way a tab change does.
        OnBackPressListener currentFragment = (OnBackPressListener) adapter.getRegisteredFragment(pager.getCurrentItem());
        Variables.count_for_add++;
        StaticFunction.Call_Api_For_onlinestatus(context,"1");
        if (Variables.count_for_add>10)
        {
            MainMenuActivity.mInterstitialAd.show();
            Variables.count_for_add=0;
        }
        // This is null when the current page isn't registered yet. Returning false then lets the
        // activity use its back stack or exit prompt.
        if (currentFragment != null) {
            return currentFragment.onBackPressed();
        }

        // this Activity will handle back presses
        return false;
    }

    /**
     * Uses the activity's fragment manager, not this fragment's, so the screen replaces
     * R.id.mainmenuFragment at activity level and lands on the back stack that the activity checks
     * in onBackPressed.
     */
    public void Avaiablepeople() {
        Available_People_F mp = new Available_People_F();
        FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.setCustomAnimations(R.anim.in_from_bottom,R.anim.out_to_top,R.anim.in_from_top,R.anim.out_from_bottom);
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.replace(R.id.mainmenuFragment, mp).commit();
    }
    public void editprofile()
    {
        // Same transaction as Avaiablepeople but with the profile screen; back returns to the
        // menu.
        Profile Editprofile = new Profile();
        FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.setCustomAnimations(R.anim.in_from_bottom,R.anim.out_to_top,R.anim.in_from_top,R.anim.out_from_bottom);
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.replace(R.id.mainmenuFragment, Editprofile).commit();
    }
}
