package com.telsano.playtour;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class ActivityRepairList extends ActivityChildBase {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_repare_list);

        Toolbar mToolBar = (Toolbar) findViewById(R.id.id_tool_bar);
        mToolBar.setTitle("洗车铺列表");
        setupToolbar(mToolBar);


        viewPager = (ViewPager) findViewById(R.id.viewpager);

        //tab等设置
        initTabs();

        loadShops();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        if (item.getItemId() == android.R.id.home) {
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        List<String> titles = new ArrayList<String>();
        titles.add("列表");
        titles.add("地图");
        // Tab order follows the titles list the adapter also uses: index 0 is the list page and 1
        // the map page.
        tabLayout.a(tabLayout.newTab().a(titles.get(0)));
        tabLayout.a(tabLayout.newTab().a(titles.get(1)));

        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new FragmentRepairList());
        fragments.add(new FragmentMap());

        // fragments and titles are matched by index. getCount follows fragments, so titles must be
        // at least as long or getPageTitle throws.
        FragmentAdapter mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(mFragmentAdapter);

        tabLayout.setupWithViewPager(viewPager);//将TabLayout和ViewPager关联起来
        tabLayout.setTabsFromPagerAdapter(mFragmentAdapter);//给Tabs设置适配器
    }

    /**
     * Filled by loadShops; sortShops never changes this list.
     */
    public List<Shop> shops = new ArrayList<Shop>();

    /**
     * sortFlag is a bit mask: 1 sorts by distance ascending, 2 by waitTime ascending, 4 by rating
     * descending. The passes run on a copy in that order, and the swap sort is not stable. With
     * several bits set the last pass decides the order, and ties keep no guaranteed order from an
     * earlier key. A flag of 0 returns the shops in load order, and an empty list returns empty.
     */
    public List<Shop> sortShops(int sortFlag) {
        List<Shop> result = new ArrayList<Shop>();
        result.addAll(this.shops);
        //开始排序
        if ((sortFlag & 1) != 0) {
            //距离排序
            for(int ia=0; ia<result.size(); ia++)
            {
                Shop shopa = result.get(ia);
                for(int ib=ia+1; ib<result.size(); ib++)
                {
                    Shop shopb = result.get(ib);
                    if(shopa.distance>shopb.distance)
                    {
                        result.set(ia,shopb);
                        result.set(ib,shopa);
                        // Keeps shopa equal to the element now at ia, so later comparisons use the
                        // current smallest. With distances 5000, 8732, 3200, the 3200 swaps into
                        // slot 0, giving 3200, 8732, 5000.
                        shopa=shopb;
                    }
                }
            }
        }
        if ((sortFlag & 2) != 0) {
            //等待时间排序
            for(int ia=0; ia<result.size(); ia++)
            {
                Shop shopa = result.get(ia);
                for(int ib=ia+1; ib<result.size(); ib++)
                {
                    Shop shopb = result.get(ib);
                    if(shopa.waitTime >shopb.waitTime)
                    {
                        result.set(ia,shopb);
                        result.set(ib,shopa);
                        shopa=shopb;
                    }
                }
            }
        }
        if ((sortFlag & 4) != 0) {
            //评价排序
            for(int ia=0; ia<result.size(); ia++)
            {
                Shop shopa = result.get(ia);
                for(int ib=ia+1; ib<result.size(); ib++)
                {
                    Shop shopb = result.get(ib);
                    // The reversed comparison puts the highest rating first.
                    if(shopa.rating < shopb.rating)
                    {
                        result.set(ia,shopb);
                        result.set(ib,shopa);
                        shopa=shopb;
                    }
                }
            }
        }
        return result;
    }


    /**
     * Appends rather than replaces, so each call adds ten more entries, duplicates included.
     */
    void loadShops() {
        //模拟数据
        Shop shop1 = new Shop("乐宇洗车", 5000, "学院路静淑苑路8号附近", 30, 5, 87);
        Shop shop2 = new Shop("新联雅轩洗车装饰有限公司", 8732, "科学园南里西街", 50, 4, 76);
        Shop shop3 = new Shop("万龙世纪洗车房", 5632, "海淀区北四环中路229号院内", 50, 5, 328);
        Shop shop4 = new Shop("宽途汽车", 5000, "北土城西路1" + "05号", 28, 3, 32);
        Shop shop5 = new Shop("喜刷刷洗车行", 32000, "西客站太平桥街" + "附近附近", 40, 5, 376);
        Shop shop6 = new Shop("洁美洗车", 3200, "朝阳区宏昌路" + "6号", 50, 2, 23);
        Shop shop7 = new Shop("靓车一族洗车行", 43032, "大兴区亦庄荣华桥" + "东马路向西300米", 20, 2, 23);
        Shop shop8 = new Shop("怡乐洗车行", 83232, "北京市大兴区三东路", 10, 1, 234);
        Shop shop9 = new Shop("北京紫行汽车修理厂", 3200, "新源西里中街" + "9附近", 30, 5, 64);
        Shop shop10 = new Shop("胜达汽车修理厂", 7643, "西城区西城区红" + "居南街1号(农机大厦南侧)", 30, 5, 55);

        this.shops.add(shop1);
        this.shops.add(shop2);
        this.shops.add(shop3);
        this.shops.add(shop4);
        this.shops.add(shop5);
        this.shops.add(shop6);
        this.shops.add(shop7);
        this.shops.add(shop8);
        this.shops.add(shop9);
        this.shops.add(shop10);
    }

    public static class Shop {
        public String name;
        public int distance;//距离
        public String address;
        public int waitTime;//等待时间
        public int rating;//评价等级
        public int reviewCount;//评价人数

        Shop(String name,int distance,String address,int waitTime,int rating,int reviewCount)
        {
            this.name = name;
            this.distance = distance;
            this.address = address;
            this.waitTime = waitTime;
            this.rating = rating;
            this.reviewCount = reviewCount;
        }
    }

    /**
     * Holds the caller's lists as given, and getItem returns the same fragment instances every
     * time.
     */
    public class FragmentAdapter extends FragmentStatePagerAdapter {
        private List<String> titles;
        private List<Fragment> fragments;

        public FragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
