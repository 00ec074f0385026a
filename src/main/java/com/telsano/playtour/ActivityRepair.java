/*
 * Builds a menu screen of twelve service tiles: each tile view is wrapped in an ItemHolder, then
 * filled with the title and icon at the same index of the two parallel arrays. Only the first tile
 * reacts to a tap, and it opens ActivityRepairList once its ripple animation has finished. The
 * toolbar's home button closes the screen.
 */
package com.telsano.playtour;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ActivityRepair extends ActivityChildBase {
    /**
     * Size 12 matches the loop bound in onCreate and the length of both itemTitles and itemIcons,
     * so all four must change together.
     */
    ItemHolder[] itemViews = new ItemHolder[12];
    String[] itemTitles = new String[]{"洗车", "抛光打蜡", "内饰清理", "清洗发动机", "清洗空调", "镀晶", "封釉", "镀膜", "保养", "自费钣喷", "维修", "检测"};
    /**
     * Indexed in step with itemTitles; some drawables appear at more than one index, for example
     * index 0 and index 6 use the same icon.
     */
    int[] itemIcons = new int[]{R.drawable.new_xiche, R.drawable.new_zfpq, R.drawable.new_qxnt, R.drawable.find_chexiansuanjia, R.drawable.new_qxkt, R.drawable.find_zifeibanpen, R.drawable.new_xiche, R.drawable.find_zbxwx, R.drawable.new_baoyang, R.drawable.new_zfpq, R.drawable.find_cheliangweixiu, R.drawable.find_zbxwx};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_repair);

        Toolbar mToolBar = (Toolbar) findViewById(R.id.id_tool_bar);
        mToolBar.setTitle("去修车");
        setupToolbar(mToolBar);


        // Every holder must exist before the loop below reads its icon and title, or that loop
        // throws a NullPointerException.
        this.itemViews[0] = new ItemHolder(this.findViewById(R.id.item0));
        this.itemViews[1] = new ItemHolder(this.findViewById(R.id.item1));
        this.itemViews[2] = new ItemHolder(this.findViewById(R.id.item2));
        this.itemViews[3] = new ItemHolder(this.findViewById(R.id.item3));
        this.itemViews[4] = new ItemHolder(this.findViewById(R.id.item4));
        this.itemViews[5] = new ItemHolder(this.findViewById(R.id.item5));
        this.itemViews[6] = new ItemHolder(this.findViewById(R.id.item6));
        this.itemViews[7] = new ItemHolder(this.findViewById(R.id.item7));
        this.itemViews[8] = new ItemHolder(this.findViewById(R.id.item8));
        this.itemViews[9] = new ItemHolder(this.findViewById(R.id.item9));
        this.itemViews[10] = new ItemHolder(this.findViewById(R.id.item10));
        this.itemViews[11] = new ItemHolder(this.findViewById(R.id.item11));
        for (int iView = 0; iView < 12; iView++) {
            this.itemViews[iView].icon.setImageResource(this.itemIcons[iView]);
            this.itemViews[iView].title.setText(this.itemTitles[iView]);
        }
        // Navigation is tied to ripple completion rather than a plain click, so the animation
        // plays out before the next screen opens; tiles 1 to 11 get no listener.
        this.itemViews[0].rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onRippleComplete(RippleView rv) {
                Intent intent = new Intent();
                intent.setClass(ActivityRepair.this, ActivityRepairList.class);
                ActivityRepair.this.startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // android.R.id.home is the toolbar's up arrow; handling it here returns true so the base
        // class does not also act on it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    class ItemHolder {
        RippleView rippleView;
        ImageView icon;
        TextView title;

        ItemHolder(View view) {
            // The tile's root view is cast directly, so each included tile layout must have a
            // RippleView at its root or a ClassCastException is thrown.
            this.rippleView = (RippleView) view;
            this.icon = (ImageView) view.findViewById(R.id.iv_item);
            this.title = (TextView) view.findViewById(R.id.tv_title);
        }
    }
}
