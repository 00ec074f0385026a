/*
 * Scans for devices and lists them. Tapping one stops the scan and opens the confirm page for that
 * device. BleAssistManager holds the device list: the adapter reads the count and entries straight
 * from it, and each onDevicesChanged just makes the list read them again. searchFinished records
 * that a device was picked; after recreation the page re-registers and animates only if it was not
 * set, and starts no new scan. A cancelled confirm page restarts the scan, and RESULT_OK closes
 * this page with RESULT_OK. The other Bluetooth search in OLMgrCtrl is paused while this page is
 * in front and resumed on pause and in finish.
 */
package com.telsano.playtour.BleAssist;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsano.ble.BleAssistManager;
import com.telsano.ble.BleDevice;
import com.telsano.ble.GattUuids;
import com.telsano.playtour.ActivityChildBase;
import com.telsano.playtour.R;
import com.syrozo.obd_logic_frame.OLMgrCtrl;

//蓝牙设备搜索页
public class ActivityBleAssistSearch extends ActivityChildBase implements BleAssistManager.BleAssistListener {
    ListView deviceList;//设备列表
    ImageView searchIcon;//蓝牙设备底部图标动画
    private AnimatorSet animatorSet;
    DeviceAdapter adapter;
    /**
     * True from a tap until the confirm page returns a cancel. It is kept across recreation so a
     * restored page does not listen again while confirming.
     */
    boolean searchFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_assit_search );
        Toolbar tb = (Toolbar) findViewById(R.id.id_tool_bar);
        tb.setTitle(R.string.VMActivityBleSearch);
        setupToolbar(tb);

        searchIcon = (ImageView)findViewById( R.id.iv_search );
        deviceList = (ListView)findViewById( R.id.device_list );

        adapter = new DeviceAdapter();
        deviceList.setAdapter( adapter );
        deviceList.setOnItemClickListener( adapter );

        BleAssistManager mgr = BleAssistManager.getInstance();
        if ( savedInstanceState==null ) {
            mgr.addListener( this );
            // The scan starts only on a fresh create; a recreated page does not call startScan.
            mgr.startScan( new GattUuids() );

            startSearchAnimation();
        } else {
            searchFinished = savedInstanceState.getBoolean("mSearchFinished");
            if ( !searchFinished ) {
                mgr.addListener( this );
                startSearchAnimation();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        BleAssistManager.getInstance().removeListener( this );
        if ( animatorSet != null ) {
            animatorSet.cancel();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mSearchFinished", searchFinished );
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume pauses the other search and onPause resumes it, so the two don't run while this
        // page is in front.
        OLMgrCtrl.GetCtrl().mMgrBluetooth.pauseSearchDevice();
    }
    @Override
    public void onPause() {
        super.onPause();
        OLMgrCtrl.GetCtrl().mMgrBluetooth.resumeSearchDevice();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes go straight to super.
        if ( requestCode==1 ) {
            if ( resultCode==RESULT_OK ) {
                setResult( RESULT_OK );
                finish();
                // return skips the super call below, because the page is already closing.
                return;
            } else {
                BleAssistManager mgr = BleAssistManager.getInstance();
                // onItemClick removed the listener, so it is added back before the scan restarts.
                mgr.addListener( this );
                searchFinished = false;
                mgr.startScan( new GattUuids() );
                startSearchAnimation();
                // Redraws the list from whatever the manager now holds.
                adapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    public void finish() {
        // Every close goes through here: it stops the scan, cancels and drops the animation,
        // removes the listener and resumes the other search. onDestroy removes the listener again.
        BleAssistManager mgr = BleAssistManager.getInstance();
        mgr.removeListener( this );

        mgr.stopScan();
        if ( animatorSet != null ) {
            animatorSet.cancel();
            animatorSet = null;
        }
        OLMgrCtrl.GetCtrl().mMgrBluetooth.resumeSearchDevice();
        super.finish();
    }



    @Override
    public void onDevicesChanged( BleAssistManager m ) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onConnectStateChanged( BleAssistManager m, boolean connected ) {
    }

    @Override
    public void onDisconnected( BleAssistManager m ) {
    }

    @Override
    public void onSingleClick( BleAssistManager m ) {
    }

    @Override
    public void onDoubleClick( BleAssistManager m ) {
    }

    @Override
    public void onSignalUpdated( BleAssistManager m ) {
    }


    // ---------------------------------------------------------------------------------

    void startSearchAnimation() {
        // The animators repeat forever. They stop through animatorSet.cancel() in onItemClick and
        // finish, which use the set stored in the field below. X runs 20, 0, -20, 0, 20 and Y runs 0,
        // -20, 0, 20, 0, so the icon loops around its rest position once per 1000 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator translationAnimatorX = ObjectAnimator.ofFloat( searchIcon, "translationX", 20f, 0f, -20, 0, 20 );
        ObjectAnimator translationAnimatorY = ObjectAnimator.ofFloat( searchIcon, "translationY", 0f, -20, 0,  20, 0 );
        translationAnimatorX.setRepeatCount( ObjectAnimator.INFINITE );
        translationAnimatorY.setRepeatCount( ObjectAnimator.INFINITE );
        animatorSet.setDuration( 1000 );
        animatorSet.setInterpolator( new LinearInterpolator() );
        animatorSet.play( translationAnimatorX ).with( translationAnimatorY );
        animatorSet.start();
        this.animatorSet = animatorSet;
    }

    // --------------------------------------------------------------------------------
    class DeviceAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private LayoutInflater inflater;

        public DeviceAdapter() {
            this.inflater = LayoutInflater.from( ActivityBleAssistSearch.this );
        }

        @Override
        public int getItemViewType( int i ) {
            // One row layout, so every row has view type 0.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Count of different layouts
            return 1;
        }

        @Override
        public int getCount() {
            // The count comes from the manager each time the list asks, so it follows the current
            // scan results.
            BleAssistManager mgr = BleAssistManager.getInstance();
            int ds = mgr.getDeviceCount();
            return ds;
        }

        @Override
        public Object getItem( int i ) {
            // No item object is kept here; getView and onItemClick fetch the device from the
            // manager by position.
            return null;
        }

        @Override
        public long getItemId( int i ) {
            return i;
        }

        @Override
        public View getView( final int i, View view, ViewGroup viewGroup ) {

            DeviceViewHolder holder;
            BleDevice d = BleAssistManager.getInstance().getDevice( i );

            // A new row is inflated only when no recycled view is given. The holder rides on the
            // view's tag, so its child views are found once per row.
            if ( view == null ) {
                view = inflater.inflate( R.layout.list_item_ble_search_device, null );
                holder = new DeviceViewHolder( view );
                view.setTag( holder );
            } else {
                holder = (DeviceViewHolder)view.getTag();
            }

            holder.bindDevice( d );
            return holder.itemView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BleAssistManager mgr = BleAssistManager.getInstance();

            mgr.stopScan();
            // Set before the confirm page opens, so recreating this page meanwhile does not listen
            // or animate again.
            searchFinished = true;
            if ( animatorSet != null ) {
                animatorSet.cancel();
                animatorSet = null;
            }

            mgr.removeListener( ActivityBleAssistSearch.this );
            // Cancelling the animators leaves the icon at whatever offset it had reached, so it is
            // moved back to its rest position.
            searchIcon.setTranslationX( 0.0f );
            searchIcon.setTranslationY( 0.0f );

            BleDevice device = mgr.getDevice( position );

            Intent intent = new Intent();
            intent.setClass( ActivityBleAssistSearch.this, ActivityBleAssistBindConfirm.class );
            // Uses the same key the confirm page reads in onCreate.
            intent.putExtra("REQ_DATA_DEVICE", device );
            startActivityForResult( intent, 1 );
        }
    }

    // ---------------------------------------------------------------------------------
    static class DeviceViewHolder {
        public View itemView;
        public ImageView signalIcon;
        public TextView titleText;

        public DeviceViewHolder( View root ) {
            itemView = root;

            signalIcon = (ImageView)root.findViewById( R.id.iv_signal );
            titleText = (TextView)root.findViewById( R.id.tv_title );
        }

        /**
         * Picks one of four signal icons in 25-point bands: below 25 is the first, and 25 to 74
         * falls into the second or third; for example, 60 shows the third. 75 and above shows the
         * fourth.
         */
        void bindDevice( BleDevice device ) {
            titleText.setText( device.name );
            if ( device.signalPercent < 25 ) {
                signalIcon.setImageResource( R.drawable.ble_ico_signal2_1 );
            } else if ( device.signalPercent < 50 ) {
                signalIcon.setImageResource( R.drawable.ble_ico_signal2_2 );
            } else if ( device.signalPercent < 75 ) {
                signalIcon.setImageResource( R.drawable.ble_ico_signal2_3 );
            } else {
                signalIcon.setImageResource( R.drawable.ble_ico_signal2_4 );
            }
        }
    }
}
