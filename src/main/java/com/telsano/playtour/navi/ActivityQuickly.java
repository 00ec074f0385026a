/*
 * Provides the quick-search screen for nearby places. Six category buttons map to numeric POI
 * types and start a NaviManager type search. The keyword box, its history drop-down and voice
 * results instead open ActivityLocationInMap with the keyword. On creation it takes the current
 * vehicle's gas kind, or 93 when not logged in, to fetch environment info shown as oil-price and
 * car-wash text. Search history comes from NaviManager and is reloaded into the adapter after each
 * select, delete or resume. The POI listener added in onCreate only hides the loading indicator
 * and is removed in onDestroy. When no location is known yet, this activity registers as the
 * manager's UI callback.
 */
package com.telsano.playtour.navi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.telsano.ble.BleAssistManager;
import com.telsano.diag.net.NaviManager;
import com.telsano.model.RecognizeResult;
import com.telsano.playtour.ActivityChildBase;
import com.telsano.playtour.PlayTourApp;
import com.telsano.playtour.ToastUtil;
import com.telsano.playtour.R;
import com.telsano.playtour.RippleView;
import com.telsano.playtour.service.RecognizeService;
import com.zhy.android.percent.support.PercentRelativeLayout;
import com.syrozo.obd_logic_frame.OLEnvWarnInfo;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ActivityQuickly extends ActivityChildBase implements NaviManager.NaviUiCallback
{
    /**
     * One listener is shared by all six category buttons; it picks the POI type from the clicked
     * view's id.
     */
    private RippleView.OnRippleCompleteListener categoryClickListener;
    private RippleView backButton;
    private RippleView microphoneButton;
    private RippleView searchButton;

    private PercentRelativeLayout parentLayout;

    private RippleView gasStationButton;
    private RippleView depotButton;
    private RippleView garageButton;
    private RippleView hotelButton;
    private RippleView atmButton;
    private RippleView restroomButton;

    private TextView oilPriceText;
    private TextView clearingText;
    private AutoCompleteTextView searchInput;
    /**
     * Replaced by NaviManager.getHistory() at several points; the list object passed at
     * construction becomes the adapter's currentTips.
     */
    private ArrayList<String> historyList = new ArrayList<>();
    private SearchTipAdapter tipAdapter;
    private String selectedKeyword;

    /**
     * Added to NaviManager in onCreate and removed in onDestroy, where the field is then set to
     * null.
     */
    private PoiSearchCallback poiSearchListener = new PoiSearchCallback();

    /**
     * The default instance is replaced in onCreate by the manager's info for the chosen gas kind.
     */
    OLEnvWarnInfo envWarnInfo = new OLEnvWarnInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quickly);

        // Defaults to 93 when no user is logged in; otherwise the gas kind comes from the
        // currently selected vehicle's base info.
        int nGasKind = 93;
        if( OLMgrCtrl.GetCtrl().IsLogined() ) {
            OLUuid curVehicleID = OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle();
            OLVehicleInfo vehicleInfo = new OLVehicleInfo();
            OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(curVehicleID, vehicleInfo);
            nGasKind = vehicleInfo.baseInfo.gasKind;
        }
        envWarnInfo = OLMgrCtrl.GetCtrl().mMgrEnvWarnCtrl.getEnvWarnInfo(nGasKind);

        categoryClickListener = new RippleView.OnRippleCompleteListener() {
            @Override
            public void onRippleComplete(RippleView rippleView) {
                // 0 means the id matched no case. For example, gas station gives 1, restroom 4,
                // hotel 5 and ATM 6, so the codes do not follow the button order.
                int nPoiType = 0;
                // When offline, a toast is shown and no search starts.
                if( ToastUtil.isNetworkConnected(ActivityQuickly.this) ) {
                    switch (rippleView.getId()) {
                        case R.id.Ry_gas_station:
                            nPoiType = 1;
                            break;
                        case R.id.Ry_depot:
                            nPoiType = 2;
                            break;
                        case R.id.Ry_Garage:
                            nPoiType = 3;
                            break;
                        case R.id.Ry_hotel:
                            nPoiType = 5;
                            break;
                        case R.id.Ry_ATM:
                            nPoiType = 6;
                            break;
                        case R.id.Ry_Restroom:
                            nPoiType = 4;
                            break;
                    }
                    if( nPoiType != 0 ) {
                        // The loading indicator shown here is hidden by
                        // PoiSearchCallback.onPoiSearched or by onStop.
                        showLoading(R.string.navi_Quickly_Planning_Route);
                        NaviManager.getInstance().searchPoiByType(nPoiType);
                    }
                }else{
                    ToastUtil.showToastText("请联网后重试！", Toast.LENGTH_SHORT);
                }
            }
        };

        parentLayout = (PercentRelativeLayout) findViewById(R.id.mParentLayout);

        oilPriceText = (TextView) findViewById(R.id.tv_Today_oil_prices);
        clearingText = (TextView) findViewById(R.id.tv_car_clearing_describe);

        historyList = NaviManager.getInstance().getHistory();
        searchInput = (AutoCompleteTextView) findViewById(R.id.et_qu_search);

        tipAdapter = new SearchTipAdapter(this, historyList);
        searchInput.setAdapter(tipAdapter);
        // Filtering starts after one typed character.
        searchInput.setThreshold(1);
        // Focus opens the list, and the click listener below opens it again when the box already
        // has focus.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //当AutoCompleteTextView获得焦点时，显示列表
                AutoCompleteTextView view = (AutoCompleteTextView) v;
                if (hasFocus) {
                    view.showDropDown();
                }
            }
        });
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoCompleteTextView view = (AutoCompleteTextView) v;
                view.showDropDown();
            }
        });
        setupTipListeners();

        backButton = (RippleView)findViewById(R.id.ri_qu_back);
        searchButton = (RippleView)findViewById(R.id.ri_qu_search);

        gasStationButton = (RippleView)findViewById(R.id.Ry_gas_station);
        depotButton = (RippleView)findViewById(R.id.Ry_depot);
        garageButton = (RippleView)findViewById(R.id.Ry_Garage);
        hotelButton = (RippleView)findViewById(R.id.Ry_hotel);
        atmButton = (RippleView)findViewById(R.id.Ry_ATM);
        restroomButton = (RippleView)findViewById(R.id.Ry_Restroom);
        microphoneButton = (RippleView)findViewById(R.id.microphone);

        gasStationButton.setOnRippleCompleteListener(categoryClickListener);
        depotButton.setOnRippleCompleteListener(categoryClickListener);
        garageButton.setOnRippleCompleteListener(categoryClickListener);
        hotelButton.setOnRippleCompleteListener(categoryClickListener);
        atmButton.setOnRippleCompleteListener(categoryClickListener);
        restroomButton.setOnRippleCompleteListener(categoryClickListener);

        microphoneButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onRippleComplete(RippleView rippleView) {
                // Marks that the next voice result should be taken as a search keyword;
                // onNaviMessage checks and clears this flag.
                PlayTourApp.paused = true;
                Intent it = new Intent("com.example.aidlserver.action.AIDL_SERVICE");
                // Service intents must be explicit (API 21+); the action is served by RecognizeService.
                it.setClass(ActivityQuickly.this, RecognizeService.class);
                // The connection unbinds itself as soon as it connects, so each microphone press
                // makes a fresh bind.
                bindService(it,serviceConnection,BIND_AUTO_CREATE);
            }
        });

        backButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

            @Override
            public void onRippleComplete(RippleView rippleView) {
                finish();
            }
        });

        searchButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

            @Override
            public void onRippleComplete(RippleView rippleView) {
                // Searches with whatever text is in the box, including empty text.
                startSearch(searchInput.getText().toString());
            }
        });

        String szWashDesc = "";
        // The wash description is appended only when it is non-null and non-empty; otherwise only
        // the label and a space are shown.
        if( null != envWarnInfo.mWashVehicleDesc && envWarnInfo.mWashVehicleDesc.length() > 0 ) {
            szWashDesc = envWarnInfo.mWashVehicleDesc;
        }
        clearingText.setText(getResources().getString(R.string.vehicle_clearing_describe) + " "+szWashDesc);
        
        // The price is formatted to two decimals and shown only when an oil type is present. For
        // example, 7.5 becomes "7.50".
        DecimalFormat df = new DecimalFormat("0.00");
        String szOilPrices = "";
        if( null != envWarnInfo.mOilType && envWarnInfo.mOilType.length() > 0 ) {
            szOilPrices += df.format(envWarnInfo.mOilPrice);
        }
        oilPriceText.setText(getResources().getString(R.string.Today_oil_prices) + " "+szOilPrices);

        NaviManager.getInstance().addPoiListener(poiSearchListener);
    }

    /**
     * Tip相关
     */
    private void setupTipListeners() {
       // Selecting a tip puts it in the box, starts the keyword search, then reloads history so
       // the list reflects the manager's current entries.
       tipAdapter.setOnSelectListener(new SearchTipAdapter.OnTipSelectListener() {
            @Override
            public void onSelect(String tip) {
                selectedKeyword = tip;
                searchInput.setText(tip);
                startSearch(searchInput.getText().toString());
                historyList.clear();
                historyList = NaviManager.getInstance().getHistory();
                tipAdapter.updateTips(historyList);
                tipAdapter.notifyDataSetChanged();
            }
        });
        tipAdapter.setOnDeleteListener(new SearchTipAdapter.OnTipDeleteListener() {
            @Override
            public void onDelete(String tip) {
                // The tip is removed from the manager's history first, then the list is reloaded
                // from the manager and pushed into the adapter.
                NaviManager.getInstance().removeHistory(tip);
                historyList.clear();
                historyList = NaviManager.getInstance().getHistory();
                tipAdapter.updateTips(historyList);
                tipAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Two lists are kept. currentTips is what the drop-down shows, and allTips is the full history
     * that each filter pass starts from. A filter result replaces currentTips with a new list.
     */
    static class SearchTipAdapter extends BaseAdapter implements Filterable {
        interface OnTipSelectListener {
            void onSelect(String keyword);
        }
        interface OnTipDeleteListener {
            void onDelete(String keyword);
        }
        class TipViewHolder {
            private TextView tipText;
            private TextView deleteButton;
        }
        private OnTipSelectListener selectListener;
        private OnTipDeleteListener deleteListener;
        private TipFilter tipFilter;
        private ArrayList<String> currentTips;
        private ArrayList<String> allTips = new ArrayList<>();
        private Context context;

        public SearchTipAdapter(Context context, ArrayList<String> tips) {
            this.context = context;
            currentTips = tips;
        }

        @Override
        public int getCount() {
            // A null list is shown as empty.
            return currentTips == null ? 0 : currentTips.size();
        }

        @Override
        public Object getItem(int position) {
            // Row clicks are handled by listeners set in getView, not through getItem or
            // getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TipViewHolder viewHolder;
            // A new row is inflated only when there is no view to recycle; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_input_tip_layout, parent, false);
                viewHolder = new TipViewHolder();
                viewHolder.tipText = (TextView) convertView.findViewById(R.id.item_txt_tip);
                viewHolder.deleteButton = (TextView) convertView.findViewById(R.id.delitem);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TipViewHolder) convertView.getTag();
            }
            viewHolder.tipText.setText(currentTips.get(position));
            // Both listeners are set again on each bind, so a recycled row acts on its current
            // position, not the one it was first made for.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        deleteListener.onDelete(currentTips.get(position));
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener != null) {
                        selectListener.onSelect(currentTips.get(position));
                    }
                }
            });
            return convertView;
        }

        public void setOnSelectListener(OnTipSelectListener listener) {
            selectListener = listener;
        }
        public void setOnDeleteListener(OnTipDeleteListener listener) {
            deleteListener = listener;
        }
        /**
         * Both lists are emptied and refilled from the given list. Until the first call, allTips
         * is empty and any typed filter finds nothing.
         */
        public void updateTips(List<String> Tips) {
            if (currentTips != null) {
                currentTips.clear();
            }
            if (allTips != null) {
                allTips.clear();
            }
            currentTips.addAll(Tips);
            allTips.addAll(Tips);
        }
        @Override
        public Filter getFilter() {
            // Each call creates a new filter.
            tipFilter = new TipFilter();
            return tipFilter;
        }

        private class TipFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                // Empty input returns a copy of the stored list, so publishResults never makes
                // currentTips the same object as allTips.
                if (constraint == null || constraint.length() == 0) {
                    ArrayList<String> list = new ArrayList<>(allTips);
                    result.values = list;
                    result.count = list.size();
                } else {
                    // Matching is a case-insensitive prefix test. For example, "Gas" matches "gas
                    // station" but not "my gas".
                    String prefixString = constraint.toString().toLowerCase();
                    ArrayList<String> list = allTips;
                    int count = list.size();
                    ArrayList<String> newValues = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        String value = list.get(i);
                        if (value != null) {
                            String valueText = value.toLowerCase();
                            if (value != null && valueText.startsWith(prefixString)) {
                                newValues.add(value);
                            }
                        }
                    }
                    result.values = newValues;
                    result.count = newValues.size();
                }
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The shown list becomes the filter's result list. An empty result invalidates the
                // list instead of reporting a change.
                currentTips = (ArrayList<String>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the field is refreshed here; the adapter is updated in onResume.
        historyList = NaviManager.getInstance().getHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When there is no location yet, shows the locating indicator before history is reloaded.
        ensureLocated();

        historyList.clear();
        historyList = NaviManager.getInstance().getHistory();
        tipAdapter.updateTips(historyList);
        tipAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides any loading indicator left showing when the screen stops.
        hideLoading();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NaviManager.getInstance().removePoiListener(poiSearchListener);
        poiSearchListener = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1234 with RESULT_OK is handled. The first recognized phrase fills the
        // box, but no search is started.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            ArrayList<String> s = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            searchInput.setText(s.get(0));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void ensureLocated() {
        // With no location, this activity registers as the manager's UI callback and shows the
        // locating indicator.
        if (!NaviManager.getInstance().hasLocation()){
            NaviManager.getInstance().setUiCallback(this);
            showLoading(R.string.navi_Quickly_locationing);
        }
    }

    RecognizeConnection serviceConnection = new RecognizeConnection();
    private RecognizeService recognizeService;

    class RecognizeConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only because the binder comes from RecognizeService's own
            // LocalBinder.
            RecognizeService.LocalBinder binder = (RecognizeService.LocalBinder) service;
            recognizeService = binder.getService();
            // Triggers recognition once, then unbinds at once; the result arrives later through
            // handleMessage2.
            recognizeService.onSingleClick(BleAssistManager.getInstance());
            ActivityQuickly.this.unbindService(serviceConnection);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    public void startSearch(String keyword) {
        // Location is checked before network. Without a location, only a wait toast is shown; when
        // offline, loading is hidden and an offline toast is shown.
        if (!NaviManager.getInstance().hasLocation()){
            ToastUtil.showToastText(getResources().getString(R.string.navi_Quickly_location_wait), Toast.LENGTH_SHORT);
        } else{
            if (!ToastUtil.isNetworkConnected(this)){
                hideLoading();
                ToastUtil.showToastText(getResources().getString(R.string.User_Info_Offline), Toast.LENGTH_SHORT);
            } else{
                Intent intent = new Intent();
                intent.setClass(this, ActivityLocationInMap.class);
                // Search kind 0 tells ActivityLocationInMap to search by the keyword string.
                intent.putExtra("ReqParamKeyString", keyword); // 关键字查询
                intent.putExtra("ReqParamSearchKind", 0); // 关键字查询
                startActivity(intent);
            }
        }
    }

    @Override
    public void handleMessage2(RecognizeResult result) {
        // Voice results reach this screen through the activity stack; the search text is taken
        // from them in onNaviMessage.
        super.handleMessage2(result);
        // The base class handles the result first, then this screen may take its text as a search
        // keyword.
        onNaviMessage(result);
    }

    @Override
    public void onNaviMessage(RecognizeResult result) {
        // Acts only once after a microphone press: the flag set there is cleared here, so later
        // results are ignored.
        if (PlayTourApp.paused){
            PlayTourApp.paused = false;

            //申请POI的搜索
            searchInput.setText(result.content);
            startSearch(result.content);
        }
    }

    class PoiSearchCallback implements PoiSearch.OnPoiSearchListener {

        @Override
        public void onPoiSearched(PoiResult poiResult, int i) {
            // The indicator is hidden whatever the result or error code.
            hideLoading();
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int i) {

        }
    }
}
