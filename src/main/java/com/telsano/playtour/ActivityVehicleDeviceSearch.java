/*
 * Lists Bluetooth devices that can be bound to a vehicle and opens a binding screen for the one
 * the user taps. Bonded devices are read once from the shared Bluetooth manager per search, and
 * unbonded ones arrive through this activity's listener callbacks while a search runs. Both lists
 * are ranked and shown in one sectioned ListView. This activity's listener is set on the manager's
 * mListener field when a search starts or the screen is recreated, and cleared before leaving. The
 * vehicle id and both lists survive recreation through the saved-instance bundle.
 */
package com.telsano.playtour;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrozo.obd_logic_frame.OLMgrBluetooth;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class ActivityVehicleDeviceSearch extends ActivityChildBase implements OLMgrBluetooth.Listen {
    /**
     * Manager taken from OLMgrCtrl.GetCtrl(); this activity writes its mListener field, so
     * callbacks go to whatever object assigned it last.
     */
    OLMgrBluetooth bluetoothMgr = OLMgrCtrl.GetCtrl().mMgrBluetooth;

    OLUuid vehicleUuid;
    ImageView searchIcon;
    ListView deviceList;
    Button researchButton;
    DeviceListAdapter deviceAdapter;

    AnimatorSet searchAnimator;
    /**
     * Rebuilt from the manager's search results on every callback and shown under the first
     * section header.
     */
    ArrayList<OLVehicleDeviceInfo> invalidDevices = new ArrayList<>(); // 未绑定的其它设备
    /**
     * Bonded devices, refilled in startSearch and shown after the second section header.
     */
    ArrayList<OLVehicleDeviceInfo> pairedDevices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_device_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
        toolbar.setTitle(R.string.VMVehicleDeviceSearchController);
        setupToolbar(toolbar);

        searchIcon = (ImageView) findViewById(R.id.iv_search);
        deviceList = (ListView) findViewById(R.id.device_list);
        researchButton = (Button) findViewById(R.id.btn_research);

        deviceAdapter = new DeviceListAdapter();

        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(deviceAdapter);
        researchButton.setVisibility(View.INVISIBLE);

        // A first launch reads the vehicle id and starts a fresh search; a recreated activity
        // replaces both list fields with the saved ones and only reattaches to the search already
        // under way.
        if (savedInstanceState==null){
            vehicleUuid = getIntent().getParcelableExtra("ReqParamVehicleUuidKey");
            startSearch();
        }else {
            vehicleUuid = savedInstanceState.getParcelable("ReqParamVehicleUuidKey");
            invalidDevices = savedInstanceState.getParcelableArrayList("mDeviceListInvalid");
            pairedDevices = savedInstanceState.getParcelableArrayList("mDeviceListPaired");
            restoreSearchState();
        }

        researchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_diag, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The animators repeat forever, so the set must be cancelled or it keeps driving the icon.
        if (searchAnimator !=null){
            searchAnimator.cancel();
            searchAnimator = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        outState.putParcelable("ReqParamVehicleUuidKey",vehicleUuid);
        outState.putParcelableArrayList("mDeviceListInvalid",invalidDevices);
        outState.putParcelableArrayList("mDeviceListPaired",pairedDevices);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the MOBD bind screen and 2 the generic one, both started from onItemClick.
        // Result 100 closes with RESULT_OK, 101 from the MOBD screen restarts the search, and
        // anything else falls to super with the search left stopped.
        if (requestCode==1) { // mobd,设备绑定界面
            switch (resultCode){
                case 100: // 完成绑定: 绑定完成，返回;
                    finishOk();
                    return;
                case 101: // 没有绑定：重新搜索;
                    startSearch();
                    return;
                default:
                    break;
            }
        }else if (requestCode==2){
            switch (resultCode){
                case 100: // 完成绑定: 绑定完成，返回;
                    finishOk();
                    return;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     *   Overrides default method, does some clean
     */
    @Override
    public void finish() {
        // Clearing mListener stops later manager callbacks from reaching this finishing activity.
        if (searchAnimator !=null){
            searchAnimator.cancel();
            searchAnimator = null;
        }
        this.bluetoothMgr.mListener = null;
        this.bluetoothMgr.stopSearchDevice(true); // 停止搜索
        super.finish();
    }

    private void finishOk(){
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Stops any running search, clears both lists, loads and ranks bonded devices, then registers
     * as listener before searching for unbonded ones. The research button stays hidden until
     * onSearchFinished.
     */
    private void startSearch() {
        this.bluetoothMgr.stopSearchDevice(true); // 停止搜索
        this.pairedDevices.clear();
        this.invalidDevices.clear();
        this.bluetoothMgr.getBondedDevices(this.pairedDevices);
        this.sortDevices(this.pairedDevices);

        this.bluetoothMgr.mListener = this;
        this.bluetoothMgr.searchDeviceNoBondedDevice();
        startSearchAnimation();
        researchButton.setVisibility(View.INVISIBLE);
        researchButton.setVisibility(View.INVISIBLE);
        // Redraws right away so the paired section shows before any search result arrives.
        this.deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Used after recreation: the old animator belonged to the destroyed instance, so the animation
     * restarts only if the adapter is still searching, otherwise the research button is offered.
     */
    private void restoreSearchState(){
        this.bluetoothMgr.mListener = this;
        if (this.bluetoothMgr.isBTAdpaterSearching()) {
            startSearchAnimation();
        }else {
            this.researchButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * AnimatorSet.setDuration applies 1000 ms to each child, so with five key values the icon
     * moves linearly through four 250 ms legs: (20,0) to (0,-20) to (-20,0) to (0,20) and back, a
     * diamond repeated forever.
     */
    void startSearchAnimation(){
        AnimatorSet animatorSet = new AnimatorSet();

        float maxOffset = 20;
        ObjectAnimator translationX = ObjectAnimator.ofFloat(this.searchIcon, "translationX", new float[]{maxOffset,0,-1*maxOffset,0,maxOffset});
        ObjectAnimator translationY = ObjectAnimator.ofFloat(this.searchIcon, "translationY", new float[]{0,-1*maxOffset,0,maxOffset,  0});
        translationX.setRepeatCount(ValueAnimator.INFINITE);
        translationY.setRepeatCount(ValueAnimator.INFINITE);

        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(translationX).with(translationY);
        animatorSet.start();
        this.searchAnimator = animatorSet;
    }

    @Override
    public void onDeviceFinded(){
        this.loadSearchedDevices();
        this.sortDevices(this.invalidDevices);
        this.deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchFinished(){
        if (this.searchAnimator !=null){
            this.searchAnimator.cancel();
            this.searchAnimator = null;
        }
        this.loadSearchedDevices();
        this.sortDevices(this.invalidDevices);
        ToastUtil.showToastResId(R.string.VMSearchRetFinish,Toast.LENGTH_SHORT);
        this.deviceAdapter.notifyDataSetChanged();
        this.researchButton.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the manager's index-addressed results into new info objects holding only address and
     * name.
     */
    private void loadSearchedDevices(){
        this.invalidDevices.clear();
        int count = this.bluetoothMgr.getSearchedDeviceCount();
        for (int i = 0;i<count;i++){
            OLVehicleDeviceInfo info = new OLVehicleDeviceInfo();
            info.btAddr = this.bluetoothMgr.getSearchedDeviceAddrByIdx(i);
            info.btName = this.bluetoothMgr.getSearchedDeviceNameByIdx(i);
            this.invalidDevices.add(info);
        }
    }

    /**
     * In-place descending sort by rank: for each slot i, any later entry ranking higher than slot
     * i's current device is swapped in and sortValue follows it. Example [A0,B1,C2]: i=0 gives
     * [B1,A0,C2] then [C2,A0,B1]; i=1 gives [C2,B1,A0]. Equal ranks can change order: [A1,B1,C2]
     * becomes [C2,B1,A1].
     */
    private void sortDevices(List<OLVehicleDeviceInfo> dds){
        for (int i=0 ; i<dds.size() ; i++){
            OLVehicleDeviceInfo sortDevice = dds.get(i);
            int sortValue = this.rankDevice(sortDevice);
            for (int j=i+1;j<dds.size();j++){
                OLVehicleDeviceInfo searchDevice = dds.get(j);
                int searchValue = this.rankDevice(searchDevice);
                if (sortValue<searchValue){
                    this.swapDevices(i,j,dds);
                    sortValue = searchValue;
                }
            }
        }
    }

    /**
     * Own devices rank 2, OBD devices 1, others 0; the own-device test runs first, so "MOBD",
     * which also contains "OBD", ranks 2.
     */
    private int rankDevice(OLVehicleDeviceInfo info){
        boolean isMy = ActivityVehicleDeviceSearch.isMyDevice(info.btName);
        boolean isObd = ActivityVehicleDeviceSearch.isObdDevice(info.btName);
        int rankValue = 0;
        if (isMy){
            rankValue = 2;
        }else if (isObd){
            rankValue = 1;
        }
        return rankValue;
    }

    private void swapDevices(int idx1,int idx2,List<OLVehicleDeviceInfo> dds){
        OLVehicleDeviceInfo temp = dds.get(idx1);
        dds.set(idx1,dds.get(idx2));
        dds.set(idx2,temp);
    }

    /**
     * Caches a device row's subviews; stored as the row's tag so recycled rows skip findViewById.
     */
    class DeviceViewHolder{
        View rootView;
        TextView kindView;
        TextView nameView;
        TextView addrView;
        ImageView obdIcon;

        public DeviceViewHolder(View itemView){
            this.rootView = itemView;
            this.kindView = (TextView) this.rootView.findViewById(R.id.tv_device_kind);
            this.nameView = (TextView) this.rootView.findViewById(R.id.tv_device_name);
            this.addrView = (TextView) this.rootView.findViewById(R.id.tv_device_addr);
            this.obdIcon = (ImageView) this.rootView.findViewById(R.id.iv_obd_device);
        }

        /**
         * Rows are recycled, so the icon is made visible on every bind and hidden again only for
         * unknown devices.
         */
        void bind(OLVehicleDeviceInfo dd){
            String devName = dd.btName;
            String devAddr = dd.btAddr;
            this.nameView.setText(devName);
            this.addrView.setText(devAddr);
            String kindName  = "";
            this.obdIcon.setVisibility(View.VISIBLE);
            if (ActivityVehicleDeviceSearch.isMyDevice(devName)){// 名称含4S-01、B-01或为MOBD的设备
                kindName += getResources().getString(R.string.VMVehicleDeviceMyDeviceTishi);
            }else if (ActivityVehicleDeviceSearch.isObdDevice(devName)) {// 名称含OBD或Vgate的设备
                kindName += getResources().getString(R.string.VMVehicleDeviceNoMyDeviceTishi0);
            }else {
                this.obdIcon.setVisibility(View.INVISIBLE);
                kindName += getResources().getString(R.string.VMVehicleDeviceUnknownDevice);
            }
            this.kindView.setText(kindName);
        }
    }

    class SectionHeaderHolder{
        View rootView;
        TextView titleView;

        public SectionHeaderHolder(View itemView){
            this.rootView = itemView;
            this.titleView = (TextView) this.rootView.findViewById(R.id.tv_title);
        }

        /**
         * Section 0 titles the searched devices, any other value the paired ones.
         */
        void bind(int sec){
            if (sec==0) {
                this.titleView.setText(R.string.BluetoothDeviceInvalided);
            }else {
                this.titleView.setText(R.string.BluetoothDevicePaired);
            }
        }
    }

    /**
     * Row layout with n unbonded and m paired devices: 0 is header 0, 1..n unbonded, n+1 header 1,
     * n+2..n+1+m paired. For n=2, m=3 the count is 7 and row 5 is pairedDevices.get(1).
     */
    class DeviceListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
        private LayoutInflater inflater;

        public DeviceListAdapter() {
            this.inflater = LayoutInflater.from(ActivityVehicleDeviceSearch.this);
        }

        @Override
        public int getItemViewType(int position) {
            // Header rows are type 0 and device rows type 1, so a recycled convertView always
            // carries the holder type getView casts its tag to.
            return (position==0 || position==invalidDevices.size()+1) ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() { // 两个section标题+两组设备
            return 2+invalidDevices.size()+pairedDevices.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are resolved from the lists by position in getView and onItemClick, not through
            // getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View ret = null;
            View rootView = null;
            if (position==0 || position==invalidDevices.size()+1) {
                if (convertView == null) {
                    rootView = this.inflater.inflate(R.layout.list_section0, null);
                    SectionHeaderHolder headerHolder = new SectionHeaderHolder(rootView);
                    rootView.setTag(headerHolder);
                }else {
                    rootView = convertView;
                }
                SectionHeaderHolder biz = (SectionHeaderHolder) rootView.getTag();
                if (position==0){
                    biz.bind(0);
                }else {
                    biz.bind(1);
                }
                ret = biz.rootView;
            }else {
                if (convertView == null) {
                    rootView = this.inflater.inflate(R.layout.list_item_vehicle_device, null);
                    DeviceViewHolder h = new DeviceViewHolder(rootView);
                    rootView.setTag(h);
                }else {
                    rootView = convertView;
                }
                DeviceViewHolder h = (DeviceViewHolder)rootView.getTag();
                // Positions 1..n map to unbonded index position-1; later positions skip both
                // headers and the n unbonded rows.
                OLVehicleDeviceInfo dd = position<=invalidDevices.size() ? invalidDevices.get(position-1) : pairedDevices.get(position-2-invalidDevices.size());
                h.bind(dd);
                ret = h.rootView;
            }
            return ret;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Header rows ignore taps.
            if (position==0 || position==invalidDevices.size()+1) {
                return;
            }
            // Search and animation stop before leaving; cancel leaves the icon mid-path, so it is
            // reset to its origin.
            if (searchAnimator !=null){
                searchAnimator.cancel();
                searchAnimator = null;
            }
            bluetoothMgr.mListener = null;
            bluetoothMgr.stopSearchDevice(true);
            searchIcon.setTranslationX(0);
            searchIcon.setTranslationY(0);

            OLVehicleDeviceInfo info = position<=invalidDevices.size() ? invalidDevices.get(position-1) : pairedDevices.get(position-2-invalidDevices.size());

            // Only the exact name "MOBD" opens the MOBD bind screen under request code 1; every
            // other device opens the generic screen under code 2. Both receive the device and the
            // vehicle id.
            if (isMobd(info.btName)){
                Intent intent = new Intent();
                intent.setClass(ActivityVehicleDeviceSearch.this,ActivityVehicleDeviceMobdBind.class);
                intent.putExtra("ReqParamDeviceInfoKey",info);
                intent.putExtra("ReqParamVehicleUuidKey",vehicleUuid);
                startActivityForResult(intent,1);
            }else {
                Intent intent = new Intent();
                intent.setClass(ActivityVehicleDeviceSearch.this,ActivityVehicleDeviceBind.class);
                intent.putExtra("ReqParamDeviceInfoKey",info);
                intent.putExtra("ReqParamVehicleUuidKey",vehicleUuid);
                startActivityForResult(intent,2);
            }
        }
    }

    /**
     * A null name throws inside the try and is caught, so it yields false.
     */
    static boolean isMobd(String dn){
        try {
            if (dn.compareTo("MOBD") == 0){
                return true;
            }
        }catch (Exception e){
        }
        return false;
    }

    /**
     * lastIndexOf != -1 tests for a substring anywhere, so "X4S-01Y" matches while "MOBD" must
     * match exactly; a null name gives false.
     */
    static boolean isMyDevice(String dn){
        try {
            if (dn.lastIndexOf("4S-01")!=-1
                    || dn.lastIndexOf("B-01")!=-1
                    || dn.compareTo("MOBD")==0){
                return true;
            }
        }catch (Exception e){
        }
        return false;
    }

    /**
     * Case-sensitive substring test, so "obd" or "VGATE" do not match; a null name gives false.
     */
    static boolean isObdDevice(String dn){
        try {
            if (dn.lastIndexOf("OBD")!=-1
                    || dn.lastIndexOf("Vgate")!=-1){
                return true;
            }
        }catch (Exception e){
        }
        return false;
    }

}
