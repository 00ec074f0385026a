/*
 * Lets the user pick a vehicle type in two steps and hands the chosen typeID back to the caller as
 * the "vehicleType" extra with RESULT_OK. Brands from OLMgrCtrl are sorted by a lowercase pinyin
 * key built in ListItem.toPinyin, and A–Z header rows are then inserted before the first brand of
 * each letter; BrandAdapter shows that list while viewMode is 0. Tapping a brand sets
 * selectedBrandId, and showTypes fills types with each group row followed by that group's sorted
 * types and swaps in TypeAdapter (viewMode 1). Back from the type list restores the brand list,
 * and back from the brand list cancels. isNetworkLayout chooses between a letter slide bar and a
 * floating letter that follows scrolling.
 */
package com.telsano.playtour;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLVehicleType;
import com.syrozo.obd_logic_frame.StaticUtil;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ActivityVehicleType extends ActivityChildBase {
    private LayoutInflater inflater;
    private ListView listView;
    BrandAdapter brandAdapter;
    TypeAdapter typeAdapter;
    /**
     * Last state reported by the scroll listener; the delayed hide task reads it again, so the
     * letter stays up if scrolling resumed during the 2 s wait.
     */
    private int scrollState;
    private TextView floatLetter;
    private SlideBar slideBar;
    /**
     * 0 shows brands through brandAdapter and 1 shows the types of selectedBrandId through
     * typeAdapter; handleBack and showTypes are the only places that assign it, and
     * onSaveInstanceState keeps it across recreation.
     */
    private int viewMode = 0;
    private int selectedBrandId = 0;
    private List<Integer> pendingIds = new ArrayList<Integer>();
    private Button btnReturn;
    /**
     * Sorted brand rows with letter headers between them; BrandAdapter positions index straight
     * into this list, so the click and scroll handlers read it by position.
     */
    private ArrayList<ListItem> brands = new ArrayList<ListItem>();
    /**
     * Group rows, each followed by that group's types; loadTypes rebuilds it for every brand
     * selection.
     */
    private ArrayList<ListItem> types = new ArrayList<ListItem>();
    /**
     * Header letters in order; insertLetterHeaders walks them from A to Z and matches sort keys
     * without regard to case.
     */
    public static String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y",
            "Z"};
    private ImageView ivReturn;
    private Button btnGoBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested once the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_vehicle_type);

        inflater = LayoutInflater.from(this);
        listView = (ListView) this.findViewById(R.id.list_vehicle_type);
        floatLetter = (TextView) this.findViewById(R.id.float_letter);
        slideBar = (SlideBar) this.findViewById(R.id.slideBar);

        // loadBrands clears and sorts the list, and insertLetterHeaders relies on that order to
        // place each header right before the first brand of its letter, so the two must run in
        // this order.
        loadBrands();
        insertLetterHeaders();
        brandAdapter = new BrandAdapter();
        typeAdapter = new TypeAdapter();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (viewMode == 0) {
                    // BrandAdapter rows map one to one onto brands, so the position indexes the
                    // list directly; header rows fail the kind check and do nothing.
                    ListItem item = brands.get(position);
                    if (item.kind == item.KIND_BRAND) {
                        selectedBrandId = item.vehicle.typeID;
                        showTypes();
                    }
                } else {
                    // View type 0 marks group rows, which ignore taps; only type rows (1) end the
                    // activity.
                    int type = typeAdapter.getItemViewType(position);
                    switch (type) {
                        case 0:
                            // group
                            break;
                        case 1:
                            // type
                        {
                            Intent intent = new Intent();
                            // The tapped type's typeID goes back to the caller under
                            // "vehicleType".
                            intent.putExtra("vehicleType", types.get(position).vehicle.typeID);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        break;
                    }
                }
            }
        });

        // A saved type list is brought back by onRestoreInstanceState, which Android calls after
        // onCreate when there is saved state.
        if (viewMode == 1)
            showTypes();
        else
            listView.setAdapter(brandAdapter);

        if (!isNetworkLayout()) {
            // 点击返回
            btnReturn = (Button) this.findViewById(R.id.btn_return);
            // The return button takes the same path as the hardware back key.
            btnReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBack();
                }
            });

            // In this layout a letter slide bar drives the list: the letter is shown while the
            // finger is down or moving, and it is hidden 100 ms after any other action.
            slideBar.setVisibility(View.VISIBLE);
            slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListener() {
                @Override
                public void onTouchLetterChanged(MotionEvent event, String letter) {

                    floatLetter.setText(letter);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            floatLetter.setVisibility(View.VISIBLE);
                            break;
                        default:
                            floatLetter.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    floatLetter.setVisibility(View.GONE);
                                }
                            }, 100);
                            break;
                    }
                    // findLetterPosition returns 1000 when no brand starts with the letter, so the
                    // count check skips the jump; with 300 rows, for example, a letter without
                    // brands leaves the list where it is.
                    int position = findLetterPosition(letter);
                    if (position < listView.getCount())
                        listView.setSelection(position);
                }
            });
        } else {
            // 点击返回按钮
            ivReturn = (ImageView) this.findViewById(R.id.btn_return);
            ivReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBack();
                }
            });

            // 点击GoBack
            btnGoBack = (Button) this.findViewById(R.id.Go_back);
            // GoBack cancels from either list, unlike the return icon, which first steps back from
            // the type list.
            btnGoBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED, null);
                    finish();
                }
            });


            // This layout has no slide bar; instead the floating letter follows scrolling and is
            // hidden 2 s after the list comes to rest.
            slideBar.setVisibility(View.GONE);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    ActivityVehicleType.this.scrollState = scrollState;
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        floatLetter.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // Checked again after the delay because scrolling may have started
                                // meanwhile, in which case the letter must stay visible.
                                if (ActivityVehicleType.this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                    floatLetter.setVisibility(View.GONE);
                                }
                            }

                        }, 2000);
                    } else {
                        floatLetter.setVisibility(View.VISIBLE);
                    }
                }


                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                    // 显示首个可见项的字母
                    int num = listView.getFirstVisiblePosition();
                    // Type rows have no letter to show, so only the brand list updates the text.
                    if (viewMode != 0 || num >= brands.size())
                        return;
                    // A header row carries its letter as sortKey, and a brand key starts with its
                    // lowercase pinyin initial, so either kind yields the right letter once it is
                    // uppercased.
                    String text = brands.get(num).sortKey.substring(0, 1);
                    floatLetter.setText(text.toUpperCase());
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // Home finishes without setting a result, while GoBack and handleBack set
            // RESULT_CANCELED explicitly.
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Returns the index of the first row whose sortKey starts with letter, ignoring case. That row
     * is the header, because insertLetterHeaders places it ahead of its brands, and 1000 means no
     * match. An empty brand list is reloaded and given headers before the search.
     */
    public int findLetterPosition(String letter) {
        if (brands.size() == 0) {
            loadBrands();
            insertLetterHeaders();
        }
        int result = 1000;
        for (int i = 0; i < brands.size(); i++) {
            String text = brands.get(i).sortKey.substring(0, 1);
            if (text.equalsIgnoreCase(letter)) {
                result = i;
                break;
            }

        }
        return result;
    }
    

    @Override
    protected void onResume() {
        super.onResume();

        // Keep-screen-on follows the setting on every resume and is cleared in onPause, so the
        // flag holds only while the activity is in front.
        if (OLMgrCtrl.GetCtrl().SettingIsScreenLongLight()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles each cached icon before the rows are dropped, which releases the bitmap pixel
        // data now instead of waiting for the rows to be collected.
        for (int i = 0; i < brands.size(); i++) {
            brands.get(i).releaseIcon();
        }
        brands.clear();

        System.gc();

    }

    /**
     * Row view lookups shared by both adapters; TypeAdapter fills only titleView.
     */
    final class ViewHolder {

        public TextView titleView;
        public ImageView brandIcon;
        public ImageView arrowView;
    }


    /**
     * One list row, which is a brand, a letter header, a group or a type; kind and, for groups,
     * the vehicle's typeID tell them apart. Ordering uses sortKey alone.
     */
    final class ListItem implements Comparable {
        /**
         * The kind constants are instance fields, so callers compare against item.KIND_BRAND on
         * the item itself; every new ListItem starts as a brand.
         */
        private int KIND_BRAND = 0;
        private int KIND_LETTER = 1;
        /**
         * Starts as an empty OLVehicleType, so header rows, which never call bind, still hold a
         * vehicle object.
         */
        private OLVehicleType vehicle = new OLVehicleType();
        String sortKey;
        Bitmap icon = null;
        int kind = KIND_BRAND;
        String title = "";

        public ListItem() {

        }

        @Override
        public int compareTo(Object o) {
            return this.compareSortKey((ListItem) o);
        }

        /**
         * Group vehicles get no sortKey, which leaves it null; other names get their pinyin key. A
         * name that converts to nothing, such as "&", falls back to "a", so sorting and
         * first-letter lookups still have a character.
         */
        public void bind(OLVehicleType v) {
            this.vehicle = v;
            if (!StaticUtil.VehicleTypeIsGroup(v.typeID)) {
                this.sortKey = toPinyin(v.name);
                if (this.sortKey.isEmpty()) {
                    this.sortKey = "a";
                }
            }
        }

        /**
         * Loads the bitmap from picFilePath on first use and caches it; after releaseIcon the next
         * call loads it again.
         */
        Bitmap loadIcon() {
            if (this.icon == null) {
                this.icon = ToastUtil.loadBitmapFromFile(this.vehicle.picFilePath);
            }
            return this.icon;
        }

        void releaseIcon() {
            if (this.icon != null) {
                this.icon.recycle();
                this.icon = null;
            }
        }

        /**
         * Plain String.compareTo, so ordering is by UTF-16 code units and is case-sensitive; the
         * keys from toPinyin are lowercase, which keeps brand and type order alphabetical.
         */
        public int compareSortKey(ListItem other) {
            return this.sortKey.compareTo(other.sortKey);
        }

        /**
         * Builds a lowercase, toneless pinyin sort key. Text from the first full-width opening
         * parenthesis onward is dropped, digits become their spoken syllables and the listed
         * punctuation is removed before conversion. For example, "K9-2" becomes "K9-er", then
         * "Kjiu-er", then "Kjiuer", and finally "kjiuer".
         */
        public String toPinyin(String chinese) {
            StringBuffer pinYin = new StringBuffer();


            try {
                int limitPos = chinese.indexOf("（");
                if (limitPos >= 0) {
                    chinese = chinese.substring(0, limitPos);
                }

                // Digits turn into syllables so that numbered names sort by how they are read,
                // instead of landing ahead of every letter as ASCII digits would.
                chinese = chinese.replaceAll("0", "ling");
                chinese = chinese.replaceAll("1", "yi");
                chinese = chinese.replaceAll("2", "er");
                chinese = chinese.replaceAll("3", "san");
                chinese = chinese.replaceAll("4", "si");
                chinese = chinese.replaceAll("5", "wu");
                chinese = chinese.replaceAll("6", "liu");
                chinese = chinese.replaceAll("7", "qi");
                chinese = chinese.replaceAll("8", "ba");
                chinese = chinese.replaceAll("9", "jiu");
                // "长" <-> "zhang"
                chinese = chinese.replaceAll("长", "常");
                chinese = chinese.replaceAll("·", "");

                chinese = chinese.replaceAll("-", "");

                chinese = chinese.replaceAll("Ⅲ", "");
                chinese = chinese.replaceAll("Ⅴ", "");
                chinese = chinese.replaceAll("&", "");
                chinese = chinese.replaceAll("“", "");
                chinese = chinese.replaceAll("”", "");

                chinese = chinese.replaceAll("@", "");

                // replace treats its argument literally, whereas replaceAll would read "$" as an
                // end-of-input anchor.
                chinese = chinese.replace("$", "");

                char[] charArray;
                charArray = chinese.toCharArray();


                HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();

                /* 输出拼音全部小写 */
                defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
                /* 不带声调 */
                defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

                for (int i = 0; i < charArray.length; i++) {
                    // Characters above 128 are looked up in pinyin4j, and only the first of their
                    // readings is used, so a character with several readings always gets the same
                    // one.
                    if (charArray[i] > 128) {
                        try {
                            // 汉字转拼音
                            pinYin.append(PinyinHelper.toHanyuPinyinStringArray(charArray[i], defaultFormat)[0]);
                        } catch (BadHanyuPinyinOutputFormatCombination e) {
                            e.printStackTrace();
                        }

                    } else {
                        // 非汉字直接添加
                        pinYin.append(
                                (charArray[i] + "").toLowerCase()
                        );
                    }
                }

            } catch (Exception e) {
                Log.v("VehicleType", e.getMessage());
            }

            return pinYin.toString();
        }

    }

    /**
     * Adapter over brands that uses one layout for both brands and headers, so a recycled row can
     * switch kind; each branch therefore resets visibility and text size.
     */
    @SuppressLint("InflateParams")
    public class BrandAdapter extends BaseAdapter {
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
            return brands.size();
        }

        /**
         * Returns null; the click handler reads brands by position instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_vehicle_brand, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_vehicle_brand);
                holder.brandIcon = (ImageView) convertView.findViewById(R.id.iv_vehicle_brand);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_list_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ListItem li = brands.get(position);

            if (li.kind == li.KIND_BRAND) {
                holder.arrowView.setVisibility(View.VISIBLE);
                holder.brandIcon.setVisibility(View.VISIBLE);
                // Icons load lazily as rows appear and stay cached on the item until onDestroy
                // recycles them.
                holder.brandIcon.setImageBitmap(li.loadIcon());
                holder.titleView.setTextSize((float) 16.0);
                holder.titleView.setText(li.vehicle.name);
            } else {
                holder.arrowView.setVisibility(View.INVISIBLE);
                holder.brandIcon.setVisibility(View.GONE);
                holder.titleView.setText(li.title);
                holder.titleView.setTextSize((float) 30.0);
            }

            return convertView;
        }
    }

    /**
     * Two view types keep recycled rows on the matching layout: ListView hands back only a
     * convertView inflated for the same type, so the tag holds the right titleView.
     */
    public class TypeAdapter extends BaseAdapter {

        @Override
        public int getItemViewType(int position) {
            // Group rows are recognized by StaticUtil.VehicleTypeIsGroup on their typeID, the same
            // test bind uses to skip the sort key.
            if (StaticUtil.VehicleTypeIsGroup(types.get(position).vehicle.typeID)) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            int type = getItemViewType(position);
            if (convertView == null) {
                holder = new ViewHolder();
                switch (type) {
                    case 0:
                        convertView = inflater.inflate(R.layout.list_item_vehicle_group, null);
                        holder.titleView = (TextView) convertView.findViewById(R.id.tv_vehicle_group);
                        break;
                    case 1:
                        convertView = inflater.inflate(R.layout.list_item_vehicle_type, null);
                        holder.titleView = (TextView) convertView.findViewById(R.id.tv_vehicle_type);
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ListItem li = types.get(position);
            holder.titleView.setText(li.vehicle.name);
            return convertView;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the mode and the brand id are saved; on restore the type list is rebuilt from them.
        outState.putInt("mStatus", viewMode);
        outState.putInt("selectedBrandId", selectedBrandId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        selectedBrandId = savedInstanceState.getInt("selectedBrandId", 0);
        // showTypes loads the types of selectedBrandId, so the saved id must be restored first.
        if (savedInstanceState.getInt("mStatus", 0) == 1)
            showTypes();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that no view consumed closes the picker without setting a result.
        finish();
        return true;
    }

    /**
     * BACK acts on ACTION_DOWN only, so one press runs handleBack once. BACK events are consumed
     * here; other keys are passed to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_DOWN) {
                    handleBack();
                }
                return true;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Leaves the type list by putting back the existing brand adapter, without reloading brands,
     * and hides the return control again. From the brand list it cancels the picker.
     */
    private void handleBack() {
        if (viewMode == 1) {
            listView.setAdapter(brandAdapter);
            viewMode = 0;
            selectedBrandId = 0;
            if (!isNetworkLayout()) {
                if (btnReturn != null)
                    btnReturn.setVisibility(View.GONE);
                slideBar.setVisibility(View.VISIBLE);
            } else {
                if (ivReturn != null)
                    ivReturn.setVisibility(View.GONE);
            }
        } else {
            setResult(RESULT_CANCELED, null);
            finish();
        }
    }

    /**
     * Shows the return control of the current layout, fills types for selectedBrandId, then
     * attaches typeAdapter and hides the slide bar.
     */
    private void showTypes() {

        if (btnReturn != null)
            btnReturn.setVisibility(View.VISIBLE);


        if (!isNetworkLayout()) {
            if (btnReturn != null)
                btnReturn.setVisibility(View.VISIBLE);
        } else {
            if (ivReturn != null)
                ivReturn.setVisibility(View.VISIBLE);
        }


        loadTypes(selectedBrandId);
        viewMode = 1;
        listView.setAdapter(typeAdapter);
        slideBar.setVisibility(View.GONE);
    }

    /**
     * Sorts brands by insertion as they arrive: each item goes before the first existing item with
     * a larger key, so equal keys keep their arrival order. For example, keys m, c, p give [m],
     * then [c, m], then [c, m, p].
     */
    void loadBrands() {
        this.brands.clear();
        int bc = OLMgrCtrl.GetCtrl().GetVehicleTypeBrandCnt();
        OLVehicleType vb;
        ListItem item;
        for (int i = 0; i < bc; i++) {
            item = new ListItem();
            vb = new OLVehicleType();
            OLMgrCtrl.GetCtrl().GetVehicleTypeBrandByIdx(i, vb);
            item.bind(vb);
            boolean added = false;

            for (int j = 0; j < this.brands.size(); j++) {
                if (item.compareSortKey(this.brands.get(j)) < 0) {
                    added = true;
                    this.brands.add(j, item);
                    break;
                }
            }

            if (!added) {
                this.brands.add(item);
            }
        }
    }

    /**
     * For each letter from A to Z, puts a header just before the first brand whose key starts with
     * that letter; letters with no brands get none. The scan skips headers but not brands, so this
     * must run once per loadBrands; a second call would add a second header for each letter.
     */
    public void insertLetterHeaders() {

        for (int i = 0; i < LETTERS.length; i++) {
            for (int j = 0; j < brands.size(); j++) {
                if (brands.get(j) == null)
                    continue;
                if (brands.get(j).kind == brands.get(j).KIND_LETTER)
                    continue;
                if (brands.get(j).sortKey.length() <= 0)
                    continue;
                String s = brands.get(j).sortKey.substring(0, 1);
                if (s.equalsIgnoreCase(LETTERS[i])) {
                    ListItem h = new ListItem();
                    h.kind = h.KIND_LETTER;
                    h.title = LETTERS[i];
                    h.sortKey = LETTERS[i];
                    brands.add(j, h);
                    break;
                }
            }
        }
    }

    /**
     * Adds each group of the brand in the order the control returns it, followed by that group's
     * types sorted by the same insertion rule as loadBrands. Group rows are never compared, so
     * their null sortKey is not read.
     */
    void loadTypes(int brandId) {
        this.types.clear();
        int gc = OLMgrCtrl.GetCtrl().GetVehicleTypeGroupCntByBrandId(brandId);
        OLVehicleType vgroup;
        OLVehicleType vtype;
        ListItem item;
        for (int i = 0; i < gc; i++) {
            vgroup = new OLVehicleType();
            item = new ListItem();
            OLMgrCtrl.GetCtrl().GetVehicleTypeGroupByBrandIdAndGroupIdx(brandId, i, vgroup);
            item.bind(vgroup);
            this.types.add(item);
            int tc = OLMgrCtrl.GetCtrl().GetVehicleTypeCntByGroupId(vgroup.typeID);
            ArrayList<ListItem> groupTypes = new ArrayList<ListItem>();
            for (int j = 0; j < tc; j++) {
                vtype = new OLVehicleType();
                item = new ListItem();
                OLMgrCtrl.GetCtrl().GetVehicleTypeByGroupIdAndTypeIdx(vgroup.typeID, j, vtype);
                item.bind(vtype);

                boolean added = false;
                for (int k = 0; k < groupTypes.size(); k++) {
                    if (item.compareSortKey(groupTypes.get(k)) < 0) {
                        added = true;
                        groupTypes.add(k, item);
                        break;
                    }
                }
                if (!added) {
                    groupTypes.add(item);
                }
            }
            this.types.addAll(groupTypes);
        }
    }

}
