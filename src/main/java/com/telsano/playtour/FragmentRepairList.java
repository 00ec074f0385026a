/*
 * Shows a list of shops in a RecyclerView under five toggle tabs, and needs ActivityRepairList as
 * its host because it casts its activity to that type. Each tab click flips that tab's look and
 * flag, asks the activity's sortShops for a new list using bit flags from the first three tabs,
 * stores it in repairList and tells the adapter to refresh. The inner adapter reads the fragment's
 * repairList directly, so replacing that field is how the rows change. Each row's holder fills in
 * shop details and star icons, and its ripple opens a snackbar.
 */
package com.telsano.playtour;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FragmentRepairList extends Fragment {

    RecyclerView recyclerView;
    RepairAdapter adapter;

    TextView[] tabs=new TextView[5];
    /**
     * Each flag is kept in step with its tab's colors; tab 0 starts selected, matching the styles
     * set in onActivityCreated.
     */
    boolean[] tabSelected=new boolean[]{true,false,false,false,false};
    int selectedColor= Color.argb(255,255,255,255);
    int unselectedColor=Color.argb(255,0,0,0);

    public List<ActivityRepairList.Shop> repairList=new ArrayList<>();

    /**
     * The pattern gives three fixed decimals and no required integer digit, so 1.234 formats as
     * 1.234 and 0.5 as .500.
     */
    DecimalFormat distanceFormat=new DecimalFormat("####.000");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_repare_pos,container,false);
        // Views are only looked up here; they are configured in onActivityCreated, where the host
        // activity is available for sortShops.
        recyclerView=(RecyclerView) view.findViewById(R.id.recycler_view);
        tabs[0]=(TextView) view.findViewById(R.id.tv_head_sel0);
        tabs[1]=(TextView) view.findViewById(R.id.tv_head_sel1);
        tabs[2]=(TextView) view.findViewById(R.id.tv_head_sel2);
        tabs[3]=(TextView) view.findViewById(R.id.tv_head_sel3);
        tabs[4]=(TextView) view.findViewById(R.id.tv_head_sel4);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // The adapter gets the activity as its context, while its rows come from the repairList
        // field, which starts empty.
        adapter = new RepairAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        for(int i=0;i<5;i++){
            if(i == 0){
                tabs[0].setBackgroundResource(R.drawable.shape_shop_sel_tv_bk);
                tabs[0].setTextColor(selectedColor);
            }else {
                tabs[i].setBackgroundResource(R.drawable.shape_shop_unsel_tv_bk);
                tabs[i].setTextColor(unselectedColor);
            }
            // The tab index is stored as the tag so each click listener can find its own tab and
            // flag.
            tabs[i].setTag(i);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int tag=(int)view.getTag();
                    if(tabSelected[tag]){
                        tabs[tag].setBackgroundResource(R.drawable.shape_shop_unsel_tv_bk);
                        tabs[tag].setTextColor(unselectedColor);
                    }else {
                        tabs[tag].setBackgroundResource(R.drawable.shape_shop_sel_tv_bk);
                        tabs[tag].setTextColor(selectedColor);
                    }
                    tabSelected[tag]=!tabSelected[tag];
                    // Flags are read after the toggle, so the new list reflects this click.
                    repairList = ((ActivityRepairList) getActivity()).sortShops(getFilterFlags());
                    adapter.notifyDataSetChanged();
                }
            });
        }
        // The initial list uses the default flags, 1, since only tab 0 starts selected.
        repairList = ((ActivityRepairList) getActivity()).sortShops(getFilterFlags());
    }

    // Bit flags built from the first three tab selections
    int getFilterFlags(){
        // Tabs 3 and 4 never contribute; e.g. with tabs 0 and 2 selected the result is 1|4 = 5.
        int flag=0;
        if(tabSelected[0]) flag|=1;
        if(tabSelected[1]) flag|=(1<<1);
        if(tabSelected[2]) flag|=(1<<2);
        return flag;
    }

    public class RepairAdapter extends RecyclerView.Adapter<RepairAdapter.RepairViewHolder> {
        private Context context;

        public RepairAdapter(Context context) {
            this.context = context;
        }

        @Override
        public FragmentRepairList.RepairAdapter.RepairViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        public RepairAdapter.RepairViewHolder createHolder(ViewGroup viewGroup, int i) {
            View view= LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_shop,viewGroup,false);
            return new RepairViewHolder(view);
        }

        @TargetApi(21)
        @Override
        public void onBindViewHolder(FragmentRepairList.RepairAdapter.RepairViewHolder v, int i) {
            bindItem(v, i);
        }

        @TargetApi(21)
        public void bindItem(FragmentRepairList.RepairAdapter.RepairViewHolder holder, final int i) {
            final View itemView = holder.rootView;
            // The holder is filled from the shop at this index in the fragment's current list.
            holder.bind(repairList.get(i));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a row lifts it to translationZ 20 and lets it settle back to 0;
                    // translationZ exists from API 21, matching the TargetApi(21) mark.
                    ObjectAnimator anim = ObjectAnimator.ofFloat( itemView, "translationZ", 20f, 0f);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                        }
                    });
                    anim.start();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows whatever list the fragment holds now, so each reassignment of
            // repairList needs a notify to redraw the rows.
            return repairList.size();
        }

        public class RepairViewHolder extends RecyclerView.ViewHolder {
            public final View rootView;
            public final TextView titleView;
            public final TextView distanceView;
            public final TextView addressView;
            public final TextView priceView;
            public final TextView supportView;
            public final ImageView[] starViews=new ImageView[5];
            public final RippleView washRipple;

            public RepairViewHolder(View view) {
                super(view);
                this.rootView = view;
                this.titleView = ((TextView) view.findViewById(R.id.tv_title));
                this.distanceView = ((TextView) view.findViewById(R.id.tv_dist));
                this.addressView = ((TextView) view.findViewById(R.id.tv_addr));
                this.priceView = ((TextView) view.findViewById(R.id.tv_price));
                this.starViews[0] = ((ImageView) view.findViewById(R.id.iv_star0));
                this.starViews[1] = ((ImageView) view.findViewById(R.id.iv_star1));
                this.starViews[2] = ((ImageView) view.findViewById(R.id.iv_star2));
                this.starViews[3] = ((ImageView) view.findViewById(R.id.iv_star3));
                this.starViews[4] = ((ImageView) view.findViewById(R.id.iv_star4));
                this.supportView = ((TextView) view.findViewById(R.id.tv_support_cnt));
                this.washRipple = ((RippleView) view.findViewById(R.id.rv_wash));
                // The ripple listener is set once per holder rather than per bind, so its snackbar
                // does not depend on the shop shown.
                washRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onRippleComplete(RippleView rippleView) {
                        Snackbar.make(rippleView, "您前面等待洗车数量 4", Snackbar.LENGTH_LONG)
                                .setAction("加入等候", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Toast t=Toast.makeText(rootView.getContext(),"Toast comes out",Toast.LENGTH_SHORT);
                                        t.show();
                                    }
                                })
                                .show();
                    }
                });
            }

            void bind(ActivityRepairList.Shop shop) {
                this.titleView.setText(shop.name);
                // Distance is divided by 1000 before formatting and labeled km, e.g. 1234 shows as
                // 1.234km.
                this.distanceView.setText(distanceFormat.format(shop.distance/1000.0)+"km");
                this.addressView.setText(shop.address);
                // The price text is built from shop.waitTime with a ¥ suffix.
                this.priceView.setText(shop.waitTime+"¥");
                this.supportView.setText(shop.reviewCount+"条");
                // Star i stays visible while i is at most rating-1, so rating 3 shows stars 0 to 2
                // and hides 3 and 4.
                for(int i=4;i>=0;i--){
                    if(i>shop.rating-1) starViews[i].setVisibility(View.GONE);
                    else starViews[i].setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
