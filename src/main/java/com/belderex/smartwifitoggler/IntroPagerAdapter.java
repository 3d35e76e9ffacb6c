/*
 * Supplies the intro pages to a ViewPager, building each one with IntroFragment.newInstance from
 * the stored context and a position from 0 to 5.
 */
package com.belderex.smartwifitoggler;

import android.content.Context;
import android.support.v4.app.Fragment;

public class IntroPagerAdapter extends android.support.v4.app.FragmentPagerAdapter
{
    Context context=null;

    public IntroPagerAdapter(Context context, android.support.v4.app.FragmentManager fm)
    {
        super(fm);
        this.context=context;
    }

    //number of intro pages
    @Override
    public int getCount()
    {
        // IntroPageListener treats position 5 as the last page, so it must change along with this
        // count.
        return 6;
    }

    //fragment for the page at the given position
    @Override
    public Fragment getItem(int position) {
        return IntroFragment.newInstance(context, position);
    }
}
