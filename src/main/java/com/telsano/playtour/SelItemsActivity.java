/*
 * Shows up to six choices passed in by the launching intent and acts on the one the user picks,
 * either by tapping a row or by speaking a selection command. In onCreate, the presence of both
 * coordinate arrays fixes the mode: navigate to the chosen item's latitude and longitude, or dial
 * the chosen item's text as a phone number. Taps and voice commands both end in performItemAction,
 * which reads the same parallel arrays by position. The screen closes itself whenever it is
 * paused, so it never stays behind the activity it starts.
 */
package com.telsano.playtour;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsano.audio.SpeakController;
import com.telsano.model.CmdInfo;
import com.telsano.model.RecognizeResult;
import com.telsano.playtour.navi.ActivityNaviRoadPlanning;

public class SelItemsActivity extends ActivityChildBase {

    private ItemAdapter adapter;
    private RecyclerView recyclerView;

    private TextView mainTitleView;
    private TextView mainContextView;

    /**
     * Parallel arrays indexed by item position; titles drives the row count, and the other arrays
     * are read at the same index.
     */
    private String[] titles;
    private String[] texts;
    private double[] endLats;
    private double[] endLons;
    private double[] distances;

    // 0: items are navigation targets, 1: items are phone numbers to call
    int actionMode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_item);

        Intent intent = getIntent();
        // Only the titles array is checked for length elsewhere, so texts must have at least as
        // many entries as the rows shown.
        this.titles = intent.getStringArrayExtra("ex_title");
        this.texts = intent.getStringArrayExtra("ex_text");

        this.mainTitleView = (TextView)findViewById(R.id.main_title);
        this.mainContextView = (TextView)findViewById(R.id.main_context);

        String tm = intent.getStringExtra("ex_main_title");
        this.mainTitleView.setText(tm);

        String context = intent.getStringExtra("ex_context");
        this.mainContextView.setText(context);

        this.endLats = intent.getDoubleArrayExtra("ex_end_lat");
        this.endLons = intent.getDoubleArrayExtra("ex_end_lon");

        // Both arrays must be present for navigation mode; any other case falls back to phone
        // mode, so actionMode is always 0 or 1 after this point.
        if((this.endLats != null) && (this.endLons != null)) {
            this.actionMode = 0;
        } else {
            this.actionMode = 1;
        }

        this.recyclerView = (RecyclerView)findViewById(R.id.sel_item);
        adapter = new ItemAdapter();
        this.recyclerView.setAdapter( adapter);

        // Landscape lays the rows out in two columns, and portrait uses a single list.
        int screenOrientation = this.getResources().getConfiguration().orientation;
        if(screenOrientation == Configuration.ORIENTATION_LANDSCAPE){
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            this.recyclerView.setLayoutManager(layoutManager);
        }else{
            this.recyclerView.setLayoutManager( new LinearLayoutManager(this));
        }
    }

    @Override
    public void onPause(){
        // Finishing on every pause means that starting a call or the navigation screen also closes
        // this list.
        super.onPause();
        this.finish();
    }

    @Override
    public void handleMessage2(RecognizeResult result){
        // Only results with action 1 that carry a command are handled; each is routed through the
        // same key handler as the exit key.
        if( result.action == 1){
            CmdInfo cmd = result.getCmdInfo();
            if( cmd != null){
                handleExitKey(cmd.cmdId);
            }
        }
    }

    // Commands 10..15 select the first to sixth item
    @Override
    protected void handleExitKey(int commandID){
        // The base handler runs first for every command id, before any item selection.
        super.handleExitKey(commandID);

        // Command 10 plus n selects index n only if titles has more than n entries; for example,
        // with two titles, command 12 fails the length check and does nothing.
        switch (commandID){
            case 10:
                if( this.titles.length > 0){
                    performItemAction(0);
                }
                break;
            case 11:
                if( this.titles.length > 1){
                    performItemAction(1);
                }
                break;
            case 12:
                if( this.titles.length > 2){
                    performItemAction(2);
                }
                break;
            case 13:
                if( this.titles.length > 3){
                    performItemAction(3);
                }
                break;
            case 14:
                if( this.titles.length > 4){
                    performItemAction(4);
                }
                break;
            case 15:
                if( this.titles.length > 5){
                    performItemAction(5);
                }
                break;
        }
    }

    /**
     * Dispatches on the mode set in onCreate, using the same position in texts or in the
     * coordinate arrays.
     */
    private void performItemAction( int pos){
        if( this.actionMode == 1){
            dialPhone(this.texts[pos]);
        }else if( this.actionMode == 0){
            startNavi(this.endLats[pos],this.endLons[pos]);
        }
    }

    /**
     * Places the call directly, without a dialer confirmation, and closes this screen whether or
     * not the call started.
     */
    private void dialPhone( String phoneNumber){
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        }catch( SecurityException se){
            SpeakController.getInstance().speak(13, getString(R.string.Failed_no_permission_call_phone));
            se.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        finish();
    }

    /**
     * The coordinates are boxed Doubles and are stored as extras under endLat and endLong;
     * autoNavi is passed as true.
     */
    private void startNavi( Double endLat, Double endLong){
        Intent intent=new Intent();
        intent.setClass(this, ActivityNaviRoadPlanning.class);
        intent.putExtra("endLat",endLat);
        intent.putExtra("endLong",endLong);
        intent.putExtra("autoNavi",true);
        startActivity(intent);
    }

    class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder>
    {

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            bindItem(holder,position);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int pos){
            return inflateItemView(parent, pos);
        }

        public ItemViewHolder inflateItemView(ViewGroup parent, int viewType){
            ItemViewHolder ivh = new ItemViewHolder(LayoutInflater.from(SelItemsActivity.this).inflate(R.layout.select_item, parent, false));
            return ivh;
        }

        public void bindItem( ItemViewHolder holder, int position){
            // The visible number is 1-based, so position 2 shows "3"; the click handler relies on
            // this label.
            holder.numberText.setText(""+ (position + 1));
            holder.titleText.setText(SelItemsActivity.this.titles[position]);
            holder.contentText.setText(SelItemsActivity.this.texts[position]);
            if( (SelItemsActivity.this.distances != null) && (SelItemsActivity.this.distances.length > 0)){
                // Two decimals are formatted into a width of three, so 1.5 becomes "1.50 KM".
                holder.distanceText.setText(String.format("%3.2f KM", SelItemsActivity.this.distances[position]));
            }else {
                holder.distanceText.setText("");
            }
        }

        // At most six items are shown
        @Override
        public int getItemCount() {
            // For nine titles this returns 6, matching the six selection commands 10 to 15.
            return (SelItemsActivity.this.titles.length <= 6) ? SelItemsActivity.this.titles.length : 6;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView numberText;
            TextView titleText;
            TextView contentText;
            TextView distanceText;

            public ItemViewHolder(View itemView) {
                super(itemView);
                this.numberText = (TextView) itemView.findViewById(R.id.item_num);
                this.titleText = (TextView) itemView.findViewById(R.id.item_title);
                this.contentText = (TextView) itemView.findViewById(R.id.item_text);
                this.distanceText = (TextView) itemView.findViewById(R.id.item_title2);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The index comes from the displayed number rather than the adapter
                        // position, so the label "3" maps back to item 2.
                        String index = ItemViewHolder.this.numberText.getText().toString();
                        performItemAction(Integer.parseInt(index)-1);
                    }
                });
            }
        }
    }
}
