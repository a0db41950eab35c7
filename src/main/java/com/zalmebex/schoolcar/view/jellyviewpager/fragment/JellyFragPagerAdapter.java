/*
 * Feeds a pager with one JellyFragment per car, passing each car and its zero-based index to the
 * fragment through a Bundle. Clicks on any page are relayed to the single adapter listener lis.
 * The list is held by reference, so setCars followed by notifyDataSetChanged changes what getItem
 * and getCount see.
 */
package com.zalmebex.schoolcar.view.jellyviewpager.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.zalmebex.schoolcar.model.Car;

import java.util.List;

public class JellyFragPagerAdapter extends FragmentStatePagerAdapter {
    private List<Car> cars;

    public interface setOnClickLis{void OnClickLis(View view, int position);}

    public setOnClickLis lis;

    public List<Car> getCars() {
        return cars;
    }

    public void setCars(List<Car> cars) {
        this.cars = cars;
    }

    public void setLis(setOnClickLis lis) {
        this.lis = lis;
    }

    public JellyFragPagerAdapter(FragmentManager fm,List<Car> datas) {
        super(fm);
        cars = datas;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("car",cars.get(position));
        bundle.putInt("position", position);
        JellyFragment frag = new JellyFragment();
        // The wrapper reads the adapter's lis only when a click happens, so setLis may come after
        // pages are built, but it must come before the first click.
        frag.setLis(new JellyFragment.setOnClickLis() {
            @Override
            public void OnClickLis(View view, int position) {
                lis.OnClickLis(view,position);
            }
        });
        frag.setArguments(bundle);
        return frag;
    }


    @Override
    public int getCount() {
        return cars.size();
    }

    /**
     * POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so new
     * car data is shown.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }


}
