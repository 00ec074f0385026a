/*
 * Shows a list of items passed in by the calling screen and returns the chosen position or
 * positions as the activity result. Settings come from Intent extras on a fresh launch, or from
 * the saved Bundle after recreation; both use the keys that onSaveInstanceState writes. In
 * single-select mode, tapping a row finishes at once with "ReturnIdxKey". In multi-select mode,
 * taps toggle selectedFlags and the OK button returns "ReturnIdxKeys". When support flags are
 * requested, unsupported rows are shown gray and ignore taps.
 */
package com.telsano.playtour;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrozo.obd_logic_frame.OLMgrCtrl;

public class VMActivityMonitorItemSel extends ActivityChildBase {

    private ListView menuList = null;
    private Button okButton = null;

    /**
     * menuItems sets the row titles and the row count. menuDisplays, supportFlags and
     * selectedFlags are read by the same position, so each must be at least as long as menuItems
     * whenever it is used.
     */
    private String[] menuItems = null;          // 显示项
    private String[] menuDisplays = null;
    private boolean needSupport = false;        // 是否需要显示支持情况
    private boolean[] supportFlags = null;      // 支持情况

    private boolean multiSelect = false;        // 是否多选
    private boolean[] selectedFlags = null;     // 多选是否选中标志

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_item_sel);
        menuList = (ListView) findViewById(R.id.menu_list);
        okButton = (Button) findViewById(R.id.btn_ok);

        // Only the configuration is saved, not the selection. After recreation, selectedFlags is
        // rebuilt and every row starts unselected.
        if (savedInstanceState == null) {
            Intent it = getIntent();
            menuItems = it.getStringArrayExtra("MenuItemKey");
            menuDisplays = it.getStringArrayExtra("MenuItemDisplayKey");
            needSupport = it.getBooleanExtra("MenuItemIsNeedSupport", false);
            if (needSupport) supportFlags = it.getBooleanArrayExtra("MenuItemSupportKey");
            multiSelect = it.getBooleanExtra("ReqMenuItemMulSel", false);
        } else {
            menuItems = savedInstanceState.getStringArray("MenuItemKey");
            menuDisplays = savedInstanceState.getStringArray("MenuItemDisplayKey");
            needSupport = savedInstanceState.getBoolean("MenuItemIsNeedSupport", false);
            if (needSupport) supportFlags = savedInstanceState.getBooleanArray("MenuItemSupportKey");
            multiSelect = savedInstanceState.getBoolean("ReqMenuItemMulSel", false);
        }

        // selectedFlags exists only in multi-select mode. In single-select mode the OK button is
        // hidden, so its listener never reads the null array.
        if(multiSelect){
            selectedFlags = new boolean[menuItems.length];
            for(int i=0;i<menuItems.length;i++) selectedFlags[i] = false;
        }

        if(multiSelect) okButton.setVisibility(View.VISIBLE);
        else okButton.setVisibility(View.GONE);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The first pass counts rows that are both selected and supported, so the array
                // can be sized exactly. The second pass fills in their positions in ascending
                // order. Example: selectedFlags {true,false,true} with supportFlags
                // {true,true,false} gives a count of 1 and args {0}. With nothing selected, an
                // empty array is still returned with RESULT_OK.
                int si = 0;
                for (int i = 0; i < selectedFlags.length; i++) {
                    if(needSupport){
                        if(!supportFlags[i]) continue;
                    }
                    if (selectedFlags[i]) si += 1;
                }
                int[] args = new int[si];
                si = 0;
                for (int i = 0; i < selectedFlags.length; i++) {
                    if(needSupport){
                        if(!supportFlags[i]) continue;
                    }
                    if (selectedFlags[i]) {
                        args[si] = i;
                        si += 1;
                    }
                }
                Intent it = new Intent();
                it.putExtra("ReturnIdxKeys", args);
                setResult(RESULT_OK, it);
                finish();
            }
        });

        MenuItemAdapter adapter = new MenuItemAdapter(this);
        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // In single-select mode, a tap on a supported row returns its position as an int
                // and closes the screen. A tap on an unsupported row does nothing, and the screen
                // stays open.
                if (!multiSelect) {
                    if(needSupport){
                        if(!supportFlags[arg2]){
                            return;
                        }
                    }
                    Intent it = new Intent();
                    it.putExtra("ReturnIdxKey", arg2);
                    setResult(RESULT_OK, it);
                    finish();
                    return;
                }
                // In multi-select mode, unsupported rows cannot be toggled, so the OK result can
                // never contain them.
                if(needSupport){
                    if(!supportFlags[arg2]){
                        return;
                    }
                }

                // The clicked row's check image is updated directly instead of refreshing the
                // adapter. getView applies the same visibility from selectedFlags whenever the row
                // is drawn again.
                selectedFlags[arg2] = !selectedFlags[arg2];
                ViewHolder holder = (ViewHolder) arg1.getTag();
                if (holder == null) return;
                if (selectedFlags[arg2]) {
                    holder.arrowView.setVisibility(View.VISIBLE);
                } else {
                    holder.arrowView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is kept on only while this activity is resumed, and only if the setting is
        // enabled. onPause always clears the flag.
        if (OLMgrCtrl.GetCtrl().SettingIsScreenLongLight()) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        menuList = null;
        okButton = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("MenuItemDisplayKey",menuDisplays);
        outState.putStringArray("MenuItemKey", menuItems);
        outState.putBoolean("MenuItemIsNeedSupport",needSupport);
        // supportFlags is written only when needSupport is set, matching the condition onCreate
        // uses to read it back.
        if (needSupport) outState.putBooleanArray("MenuItemSupportKey",supportFlags);
        outState.putBoolean("ReqMenuItemMulSel", multiSelect);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that the list and the button do not consume reach here and close the screen
        // without setting a result.
        finish();
        return true;
    }


    /**
     * Holds one row's child views so they are looked up once per inflation. displayColors keeps
     * the layout's original text colors, so a recycled row that was colored green or red can be
     * reset.
     */
    public static final class ViewHolder {
        public TextView titleView;      // 功能标题视图
        public TextView displayView;    // 扩展显示
        public TextView descView;       // 功能描述视图
        public ImageView arrowView;     // 向右箭头视图 多选时显示复选按钮
        public ColorStateList displayColors;
    }

    public class MenuItemAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public MenuItemAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * There is a single view type, so a recycled convertView may come from any position and
         * must be fully rebound.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getCount() {
            return menuItems != null ? menuItems.length : 0;
        }

        @Override
        public Object getItem(int position) {
            // getItem returns null. Rows read the activity's arrays by position directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.list_item_info2, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.displayView = (TextView) convertView.findViewById(R.id.tv_display);
                holder.displayColors = holder.displayView.getTextColors();
                holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_list_arrow);

                // Mode-specific setup runs only at inflation. This works because multiSelect and
                // needSupport do not change after onCreate. In single-select mode the arrow stays
                // GONE for good.
                if (multiSelect) {
                    convertView.setBackgroundColor(getResources().getColor(R.color.white));
                    holder.arrowView.setImageResource(R.drawable.checkbox_ok);
                } else {
                    convertView.setBackgroundColor(getResources().getColor(R.color.transparent));
                    holder.arrowView.setVisibility(View.GONE);
                }

                // The description line carries the support text, so it is hidden when no support
                // flags are given.
                if(needSupport==false) holder.descView.setVisibility(View.GONE);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleView.setTextSize(14);
            holder.titleView.setText(menuItems[position]);

            // If menuDisplays is null or empty, displayView keeps the layout's default visibility.
            // If it is non-empty, it must cover every position. Text equal to the support string
            // turns green, text equal to the no-support string turns red, and any other text gets
            // its original colors back.
            if(menuDisplays!=null && menuDisplays.length>0){
                if(menuDisplays[position]!=null && !menuDisplays[position].isEmpty()){
                    holder.displayView.setVisibility(View.VISIBLE);
                    holder.displayView.setText(menuDisplays[position]);
                    if(menuDisplays[position].equals(getResources().getString(R.string.VMMonitorItemIsSupport))){
                        holder.displayView.setTextColor(getResources().getColor(R.color.green));
                    }
                    else if(menuDisplays[position].equals(getResources().getString(R.string.VMMonitorItemIsNoSupport))){
                        holder.displayView.setTextColor(getResources().getColor(R.color.red));
                    }
                    else {
                        holder.displayView.setTextColor(holder.displayColors);
                    }
                }
                else {
                    holder.displayView.setVisibility(View.GONE);
                }
            }


            // This overrides the background set at inflation. Supported rows are white and
            // unsupported rows are gray. Because it is reapplied on every bind, a recycled row
            // never keeps the previous row's shade.
            if(needSupport){
                if(supportFlags[position]){
                    holder.descView.setText(R.string.VMMonitorItemSupport);
                    convertView.setBackgroundColor(getResources().getColor(R.color.white));
                }
                else {
                    holder.descView.setText(R.string.VMMonitorItemNoSupport);
                    convertView.setBackgroundColor(getResources().getColor(R.color.gray));
                }
            }

            // The check image is reset from selectedFlags on every bind, so recycling never
            // carries a tick from one position to another.
            if (multiSelect) {
                if (selectedFlags[position]) {
                    holder.arrowView.setVisibility(View.VISIBLE);
                } else {
                    holder.arrowView.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }

    }
}
