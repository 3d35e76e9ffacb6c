package com.belderex.smartwifitoggler;

import android.content.Context;
import android.support.v4.app.Fragment;

public class IntroPagerAdapter extends android.support.v4.app.ad
{
    Context context=null;

    public IntroPagerAdapter(Context context, android.support.v4.app.v fm)
    {
        super(fm);
        this.context=context;
    }

    //number of intro pages
    @Override
    public int b()
    {
        return 6;
    }

    //fragment for the page at the given position
    @Override
    public Fragment a(int position) {
        return IntroFragment.newInstance(context, position);
    }
}
