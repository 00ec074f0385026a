/*
 * Shows a scrolling list of driving tours next to a vertical bar, moves a vehicle icon along that
 * bar in step with the scroll, and highlights the row beside the icon. A subclass fills tourItems
 * and supplies the header row through refreshViews and the header hooks. init must run first,
 * because it builds the adapter and listeners that loadTours and scrolling use. Each scroll step
 * updates scrollY, and layoutBar and computeVehicleY turn it into the icon's y. indexAtOffset then
 * maps the icon centre to a row, and a change of selectedIndex makes the adapter recolour rows
 * through the holders it keeps.
 */
package com.telsano.playtour;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsano.diag.net.BitmapCache;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLShapePoint;
import com.syrozo.obd_logic_frame.mgr_dr.VMDRToursMgr;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_user.OLMgrUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Abstract base: subclasses provide captureScreen, refreshViews, onHeaderReady and the two header
 * holder methods. The row model, the bar geometry and the adapter with all its holders live here,
 * and every holder reads the shared fields below at bind time.
 */
public abstract class TourPanel {
    /**
     * Host activity, used for resources, inflation and starting ActivityTour. init sets it and
     * reset clears it, after which any code path that reads it throws NullPointerException.
     */
    AppCompatActivity activity;
    View rootView;
    /**
     * Controller obtained from OLMgrCtrl.GetCtrl() in init; userMgr is its mMgrUser, read once at
     * that moment.
     */
    protected OLMgrCtrl mgrCtrl;
    protected OLMgrUser userMgr;
    /**
     * Source of all tour data read by the holders and by indexOfUuid. init creates an empty
     * manager and loadTours swaps in the caller's, substituting an empty one for null, so both
     * leave it non-null.
     */
    protected VMDRToursMgr tourMgr;
    /**
     * Data for the running-tour row, read by RunningHolder.bindInfo and by that row's ripple
     * callback; it starts with the defaults declared in TourInfo.
     */
    protected TourInfo tourInfo;
    /**
     * The Bundle passed to init, kept as it is for subclasses.
     */
    protected Bundle savedState;
    protected int mode = 0;
    RecyclerView tourList;
    ImageView vehicleIcon;
    TourAdapter adapter;
    /**
     * Row model of the list, one TourItem per adapter position. layoutBar and computeVehicleY read
     * item 0 as the first row, so they throw IndexOutOfBoundsException while the list is empty.
     * Item heights drive all of the position math, so they must match the laid-out row heights for
     * the vehicle to line up with the rows.
     */
    List<TourItem> tourItems = new ArrayList<>();
    /**
     * Content offset of the list, built by adding each onScrolled dy. Only the task posted by
     * loadTours and reset set it back to 0, so it stays correct only as long as every scroll
     * passes through onScrolled.
     */
    int scrollY = 0;
    /**
     * Adapter position of the highlighted row. It starts at 1 because position 0 is the header,
     * and onScrolled never sets it below 1.
     */
    int selectedIndex = 1;
    /**
     * dy of the previous onScrolled call, set to 0 when scrolling goes idle; comparing its sign
     * with the next dy detects a change of direction.
     */
    int lastDy = 0;
    /**
     * Smallest and largest vehicle y, set by layoutBar together with barBottom; computeVehicleY
     * interpolates between the two once scrollY has passed overflow.
     */
    int barTop = 0;
    int barBottom = 0;
    int overflow = 0;   // 车辆开始按比例移动之前的滚动距离

    /**
     * True until the first loadTours call. While it holds, NullDataHolder.bindPrompt leaves the
     * empty-list prompt untouched, so the no-data text does not appear before any data has been
     * loaded.
     */
    private boolean loading = true;

    /**
     * Returns true when the begin point of tour tourIndex1 lies within 2000 coordinate units of
     * the end point of tour tourIndex2 on both axes. The test is a square box, not a distance, and
     * both indexes must be valid for tourMgr.
     */
    protected boolean isNearby(int tourIndex1, int tourIndex2) {
        OLShapePoint tourBeginPoint = tourMgr.getTourBeginPoint(tourIndex1);
        OLShapePoint tourEndPoint = tourMgr.getTourEndPoint(tourIndex2);
        int absX = Math.abs(tourBeginPoint.x - tourEndPoint.x);
        int absY = Math.abs(tourBeginPoint.y - tourEndPoint.y);
        // For example, begin (10000, 5000) against end (11500, 6900) gives absX 1500 and absY
        // 1900, both at most 2000, so the result is true; an absX of 2001 alone makes it false.
        if ((absX <= 2000) && (absY <= 2000))
            return true;
        else
            return false;
    }

    /**
     * Installs a new tour manager and rebuilds the list. The selection returns to row 1, the
     * subclass runs refreshViews, the adapter is told that everything changed, the list jumps to
     * the top and, after a delay, the vehicle is placed again. adapter and tourList are used
     * directly, so init must have run first.
     */
    public void loadTours(VMDRToursMgr tours) {
        // 默认选第二项
        selectedIndex = 1;

        // 指定新数据并更新界面
        tourMgr = tours;
        // A null argument becomes an empty manager, so later getTourCount calls go to a real
        // object that simply reports no tours.
        if (tourMgr == null) {
            tourMgr = new VMDRToursMgr();
        }
        // Cleared before refreshViews, so rows bound during this rebuild already see loading as
        // false and can show the no-data prompt.
        loading = false;

        // Runs before notifyDataSetChanged, so getItemCount and every binding that follows read
        // the rebuilt state.
        refreshViews();

        // adapter中的item个数发生了变化，全量更新一下
        adapter.notifyDataSetChanged();

        // 回到顶端
        tourList.scrollToPosition(0);

        // 布局刷新之后，重新定位车辆图标
        TimerTask task = new TimerTask() {
            // The TimerTask serves only as the Runnable handed to postDelayed; no Timer schedules
            // it.
            @Override
            public void run() {
                // Exceptions are swallowed. After reset, activity and vehicleIcon are null, and an
                // empty tourItems makes layoutBar throw, so a run that comes too late just does
                // nothing.
                try {
                    // reset sets tourList to null, so this check skips the work when the panel was
                    // reset during the delay.
                    if (tourList != null) {
                        // 重新布局车辆标识图标
                        layoutBar();

                        // 重置
                        scrollY = 0;
                        int iconHeight = (int) activity.getResources().getDimension(R.dimen.tour_vehicle_h);
                        // With scrollY forced to 0 the icon sits at firstItemHeight plus the top
                        // margin in both modes. When overflow is above 0 the first-row branch
                        // gives that directly, and when overflow is 0, barTop equals the same sum.
                        int y = computeVehicleY();
                        vehicleIcon.setTranslationY(y);
                    }
                } catch (Exception ex) {
                    // 面板可能已被重置
                }
            }
        };
        // One-shot task after 1000 ms, posted to the list so it runs on the UI thread.
        tourList.postDelayed(task, 1000);
    }

    /**
     * Binds the panel to its host and root view, creates an empty tour manager and TourInfo, wires
     * the list, adapter and listeners, and finally calls refreshViews. It must run before
     * loadTours, and again after reset.
     */
    public void init(AppCompatActivity hostActivity, View view, Bundle savedInstanceState) {
        this.activity = hostActivity;
        this.rootView = view;
        // OLMgrCtrl.GetCtrl() is read here once; indexOfUuid makes the same call again for every
        // lookup.
        mgrCtrl = OLMgrCtrl.GetCtrl();
        userMgr = mgrCtrl.mMgrUser;
        tourMgr = new VMDRToursMgr();
        tourInfo = new TourInfo();
        savedState = savedInstanceState;

        // Both views must exist in the root view, since vehicleIcon is used on the very next line.
        tourList = (RecyclerView) rootView.findViewById(R.id.rv_list);
        vehicleIcon = (ImageView) rootView.findViewById(R.id.iv_vehicle);
        // The vehicle starts with the resting bitmap. onScrolled swaps in the directional bitmaps
        // and the idle callback restores this one.
        vehicleIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.car_in_tours_bar));

        // A vertical LinearLayoutManager stacks rows one under another, which is what the summed
        // dy in scrollY and the cumulative heights in indexAtOffset assume.
        tourList.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter field is assigned inside this call, so it is ready before refreshViews or
        // loadTours reach it.
        tourList.setAdapter(adapter = new TourAdapter());
        // Tells RecyclerView that changes to the adapter's content do not change the size of the
        // RecyclerView itself.
        tourList.setHasFixedSize(true);
        // Returning false leaves every touch event to the list's own handling, so scrolling works
        // as usual.
        tourList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Keeps the vehicle in step with the list. Each scroll step re-measures the bar, moves the
        // icon, picks its bitmap by direction and moves the selection to the row beside the icon.
        tourList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 重新布局车辆标识图标
                layoutBar();

                // 根据dy来准确的控制移动
                scrollY += dy;
                // The icon height is used below to test the icon's centre rather than its top when
                // finding the row beside it.
                int iconHeight = (int) activity.getResources().getDimension(R.dimen.tour_vehicle_h);
                int y = computeVehicleY();
                vehicleIcon.setTranslationY(y);

                // 根据车辆位置更换选中项（车当前所在的那一项）
                int listHeight = tourList.getHeight();

                // 根据滚动方向切换车辆图标
                int iconWidth = (int) activity.getResources().getDimension(R.dimen.tour_vehicle_w);
                // The horizontal position centres the icon on the step bar: left margin plus half
                // the bar width minus half the icon width. For example, a 40 px margin, 20 px bar
                // and 60 px icon give 40 + 10 - 30 = 20 px.
                int xShift = (int) activity.getResources().getDimension(R.dimen.tour_item_bar_margin_left);
                int xShift_r = (int) activity.getResources().getDimension(R.dimen.tour_item_step_bar_width);
                int x = xShift + xShift_r / 2 - iconWidth / 2;
                vehicleIcon.setTranslationX(x);
                // The bitmap changes only when the direction flips (lastDy and dy of opposite
                // sign) or a scroll starts from rest (lastDy 0), and never on a zero step, so
                // steady scrolling does not reload the bitmap on every frame.
                if ((lastDy * dy < 0 || lastDy == 0) && dy != 0) {
                    // A positive dy uses car_in_tours_bar_back and a negative dy uses
                    // car_in_tours_bar_forword.
                    if (dy > 0) {
                        vehicleIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.car_in_tours_bar_back));
                    } else {
                        vehicleIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.car_in_tours_bar_forword));
                    }
                }
                // Stored after the comparison above, so the next step compares its dy with this
                // one.
                lastDy = dy;
                // y is the icon's offset within the visible list, so adding scrollY turns it into
                // a content position, and half the icon height moves that to the icon centre.
                // Example: scrollY 400, y 730 and a 60 px icon give 1160. With row heights 300,
                // 200, 100, 200, 100, 200, 200 this falls in the row spanning 1100 to 1300, which
                // is index 6.
                int hold = y + scrollY;
                int newIndex = indexAtOffset(hold + iconHeight / 2);
                // Position 0 is the header, so the selection stays at 1 or higher even while the
                // icon centre is over the header.
                if (newIndex < 1) {
                    newIndex = 1;
                }
                // An address row is not selected itself; the index moves to the row just before
                // it, which is treated as the tour the address belongs to.
                if (tourItems.get(newIndex).itemType == TourItem.ITEM_TYPE_ADDRESS) {
                    // 是停车地址条目，用其所属行程项
                    newIndex--;
                }
                // Only a real change triggers recolouring. The previous row and the one after it
                // are redrawn, then the new row and up to four rows after it, since tour rows two
                // positions below the selection draw a connecting highlight. Each bound check
                // keeps the index below tourItems.size().
                if (newIndex != selectedIndex) {
                    // 刷新之前选中项的颜色（变淡）
                    int oldIndex = selectedIndex;
                    selectedIndex = newIndex;
                    adapter.refreshItem(oldIndex);
                    if (oldIndex < tourItems.size() - 1) {
                        adapter.refreshItem(oldIndex + 1);
                    }
                    // 刷新新选中项的颜色（变深）
                    adapter.refreshItem(selectedIndex);
                    if (selectedIndex < tourItems.size() - 1) {
                        adapter.refreshItem(selectedIndex + 1);
                    }
                    if (selectedIndex < tourItems.size() - 2) {
                        adapter.refreshItem(selectedIndex + 2);
                    }
                    if (selectedIndex < tourItems.size() - 3) {
                        adapter.refreshItem(selectedIndex + 3);
                    }
                    if (selectedIndex < tourItems.size() - 4) {
                        adapter.refreshItem(selectedIndex + 4);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // State 0 is RecyclerView.SCROLL_STATE_IDLE. The resting bitmap returns and lastDy
                // is cleared, so the next scroll picks its directional bitmap afresh.
                if (newState == 0) {
                    vehicleIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.car_in_tours_bar));
                    // 停止
                    lastDy = 0;
                }
            }
        });

        // Called last, once the adapter and listeners exist, so anything refreshViews does with
        // the adapter or the list finds them set up.
        refreshViews();
    }

    /**
     * Computes the vertical range for the vehicle from the list height and fixed dimensions. A
     * tall list gives overflow 0 and a bar running from just under the first row to near the
     * bottom. A short list makes the icon ride with the first row for overflow pixels first. It
     * reads tourItems.get(0) and activity, so it needs at least one row and a live host.
     */
    void layoutBar() {
        // 先计算车辆中心的最上和最下位置
        int listHeight = tourList.getHeight();
        // All sizes come from dimension resources, converted to whole pixels by the int cast.
        int firstItemHeight = tourItems.get(0).height;
        int tourHeight = (int) activity.getResources().getDimension(R.dimen.tour_item_height);
        int iconHeight = (int) activity.getResources().getDimension(R.dimen.tour_vehicle_h);
        int topShift = (int) activity.getResources().getDimension(R.dimen.tour_vehicle_margin_top);
        int bottomShift = (int) activity.getResources().getDimension(R.dimen.tour_vehicle_margin_bottom);
        // The list counts as tall when it shows more than the first row plus one and a half tour
        // rows. With firstItemHeight 300, tour height 200, top margin 20, bottom margin 30 and a
        // 60 px icon, a 1200 px list is tall, giving barTop 320.
        if (listHeight > (firstItemHeight + tourHeight + tourHeight / 2)) {
            overflow = 0;
            barTop = firstItemHeight + topShift;
            // barTop is subtracted and then added back, so this equals listHeight - bottomShift -
            // iconHeight / 2, which is 1200 - 30 - 30 = 1140 in the example.
            barBottom = listHeight - barTop - bottomShift - iconHeight / 2 + barTop;
        }
        else {
            // 列表可见高度较小时的算法
            barBottom = listHeight - bottomShift - iconHeight;
            // With the same dimensions a 500 px list is short: barBottom = 500 - 30 - 60 = 410,
            // and barTop = (500 - 200 - 100) + 20 = 220.
            barTop = (listHeight - tourHeight - tourHeight / 2) + topShift;
            // overflow is how far the first row plus one and a half tour rows overrun the list:
            // 600 - 500 = 100 px in the example. At scrollY equal to overflow, the first-row
            // formula in computeVehicleY gives listHeight - 1.5 * tourHeight + topShift, which is
            // exactly barTop, so the icon does not jump when the mode switches.
            overflow = firstItemHeight + tourHeight + tourHeight / 2 - listHeight;
        }
    }

    /**
     * Returns the icon's y from scrollY, overflow and the bar range stored by the last layoutBar
     * call, so layoutBar must run first. The list height and totalHeight are read at the time of
     * the call.
     */
    int computeVehicleY() {
        // Reads row 0 like layoutBar does, so it also needs at least one row.
        int firstItemHeight = tourItems.get(0).height;
        int topShift = (int) activity.getResources().getDimension(R.dimen.tour_vehicle_margin_top);
        int y = 0;
        // Until overflow is used up, the icon keeps a fixed spot on the first row and moves up one
        // pixel per pixel scrolled. In the short-list example, scrollY 50 gives 300 + 20 - 50 =
        // 270.
        if (scrollY < overflow) {
            // 车辆随第一项一起移动
            y = firstItemHeight + topShift - scrollY;
        }
        else {
            // 在barTop与barBottom之间按滚动比例定位
            int modeShift = (int) ((double) (scrollY - overflow) / (totalHeight() - overflow - tourList.getHeight()) * (barBottom - barTop));
            // The scroll beyond overflow is divided by the remaining scroll range, totalHeight
            // minus overflow minus the list height, and that fraction of the bar length is added
            // to barTop. The division is done in double and truncated by the int cast. Tall-list
            // example: totalHeight 2000, list 1200 and scrollY 400 give 400 / 800 * 820 = 410, so
            // y is 730; at scrollY 800 the icon reaches barBottom, 1140.
            y = barTop + modeShift;
        }
        return y;
    }

    /**
     * Drops every view and host reference and returns the scroll state to its starting values;
     * tourMgr, tourInfo and the manager fields are kept. After this, init must run again before
     * any method that touches views. The task posted by loadTours copes with a reset through its
     * null check and catch.
     */
    public void reset() {
        tourList = null;
        vehicleIcon = null;
        adapter = null;
        activity = null;
        rootView = null;
        // With the rows cleared, layoutBar and computeVehicleY throw until rows are rebuilt.
        tourItems.clear();
        scrollY = 0;
        selectedIndex = 1;
        lastDy = 0;
        barTop = 0;
        barBottom = 0;
        overflow = 0;
    }

    /**
     * Null before init and after reset.
     */
    public RecyclerView getTourList() {
        return tourList;
    }

    /**
     * Implemented by subclasses; nothing in this class calls it.
     */
    abstract void captureScreen();

    /**
     * Subclass hook called from init and loadTours. loadTours notifies the adapter of a full
     * change right after it, so row changes made here are picked up.
     */
    abstract void refreshViews();

    /**
     * Empty hooks that subclasses override when the panel is shown or hidden.
     */
    public void onShow() {

    }

    public void onHide() {

    }

    /**
     * Called when the page goes away; subclasses remove the listeners they registered in init.
     */
    public void closeActivity() {

    }

    /**
     * Maps a content offset to the row containing it by walking the cumulative heights. Both ends
     * of a row are inclusive, so an offset exactly on a boundary goes to the upper row: heights
     * 300 and 200 put offset 300 in row 0. An offset past the end or below 0 matches no row and
     * yields the last index, and an empty list yields -1.
     */
    int indexAtOffset(int offset) {
        int startY = 0;
        int index = 0;
        for (; index < tourItems.size(); index++) {
            TourItem tourItem = tourItems.get(index);
            if (offset >= startY && offset <= (startY + tourItem.height)) {
                break;
            }
            startY += tourItem.height;
        }
        if (index == tourItems.size()) {
            index = tourItems.size() - 1; // 只在到达了最后位置的情况下才执行
        }
        return index;
    }

    /**
     * Sum of all row heights, which is the content height the scroll math assumes; 0 for an empty
     * list.
     */
    int totalHeight() {
        int height = 0;
        for (int i = 0; i < tourItems.size(); i++) {
            height += tourItems.get(i).height;
        }
        return height;
    }

    /**
     * Returns the position of the first row whose tag equals the given one, skipping rows with a
     * null tag. With no match it returns tourItems.size(), which is not a valid row position. The
     * argument must not be null whenever some row has a tag, because compareTo is called on it.
     */
    int indexOfTag(String tag) {
        int index = 0;
        for (; index < tourItems.size(); index++) {
            if (tourItems.get(index).tag != null)
                if (tag.compareTo(tourItems.get(index).tag) == 0)
                    break;
        }
        return index;
    }

    /**
     * Returns the index in tourMgr of the tour whose UUID, converted to text by GetUuidToString,
     * equals the given string. With no match, or with a null argument, it returns 0, so an unknown
     * tag resolves to the first tour. Each call scans all tours, and binding a row makes at least
     * one such call.
     */
    int indexOfUuid(String uuid) {
        int index = 0;
        for (; index < tourMgr.getTourCount(); index++) {
            if (OLMgrCtrl.GetCtrl().GetUuidToString(tourMgr.getTourUuid(index)).equals(uuid))
                return index;
        }
        return 0;
    }

    /**
     * Called each time the header row is attached to the window, through onViewAttachedToWindow.
     */
    abstract void onHeaderReady();

    /**
     * Must return a holder whose viewType field is ITEM_TYPE_HEADER; otherwise
     * onViewAttachedToWindow never fires onHeaderReady.
     */
    abstract TourViewHolder createHeaderHolder(ViewGroup parent);

    /**
     * Receives only the holder, not a position, so the subclass binds the header from its own
     * state.
     */
    abstract void bindHeaderHolder(TourViewHolder holder);

    /**
     * One row of the list. Its type picks the layout and binding, its tag leads back to a tour
     * through indexOfUuid and indexOfTag, and its height feeds the scroll geometry. A height of 0
     * makes the adapter use the empty placeholder layout, whatever the type.
     */
    static class TourItem {
        public static final int ITEM_TYPE_HEADER = 1;     // 第0项
        public static final int ITEM_TYPE_TOUR = 2;       // 行程
        public static final int ITEM_TYPE_ADDRESS = 3;    // 停车项
        public static final int ITEM_TYPE_NO_DATA = 4;    // 无数据提示
        public static final int ITEM_TYPE_NO_DATA2 = 5;    // 无数据提示

        public static final int ITEM_TYPE_RUNNING = 6;    // 运行中项目

        public static final int ITEM_TYPE_NO_LOGIN_STATISTICS_ALL = 7;  // 统计数据
        public static final int ITEM_TYPE_NO_LOGIN_STATISTICS_BAR = 8;
        public static final int ITEM_TYPE_NO_LOGIN_TOUR = 9;
        public static final int ITEM_TYPE_NO_LOGIN_TOUR2 = 10;
        public static final int ITEM_TYPE_NO_LOGIN_TOUR_Add_BEGIN = 11;
        public static final int ITEM_TYPE_NO_LOGIN_TOUR_Add_BEGIN2 = 12;

        /**
         * Compared against the ITEM_TYPE_ constants; the adapter reports it as the view type
         * unless the height is 0.
         */
        int itemType;
        String tag;         // 条目用于标识自己的唯一索引（目前用的是行程的uuid）
        int height;         // 条目高度
    }

    /**
     * Plain holder of display strings for the running row. Every field has a non-null default, so
     * bindInfo can pass them straight to setText.
     */
    protected class TourInfo {
        String beginTime = "";            // 开始时刻
        String beginDate = "";            // 开始日期
        String title = "";                // 开始地址
        /**
         * The only non-empty default; it shows in the running row's address slot until it is
         * replaced.
         */
        String endAddress = "\u6b63\u5728\u884c\u9a76......"; // 结束地址（运行中即现在所在位置）
        String distance = "";           // 里程
        String gasSpend = "";             // 油费
        String timeSpend = "";            // 用时
        String avgSpeed = "";             // 平均速度
        String avgFuel = "";              // 平均油耗
    }

    /**
     * Adapter over tourItems. It creates one holder class per item type and binds by itemType. It
     * also keeps every holder it creates, so a selection change can recolour rows without
     * rebinding the whole list.
     */
    class TourAdapter extends RecyclerView.Adapter<TourViewHolder> {
        /**
         * Holders are appended on creation and not removed here, so the list grows with every
         * holder RecyclerView creates and can include holders that are currently off screen;
         * refreshItem and refreshHolders walk all of them.
         */
        List<TourViewHolder> holders = new ArrayList<>(); // 保存所有创建的holder

        /**
         * Chooses the layout and holder class by view type. Each holder class sets its own
         * viewType field, which refreshItem, refreshHolders and onViewAttachedToWindow read later.
         */
        @Override
        public TourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TourViewHolder holder = null;
            switch (viewType) {
                case TourItem.ITEM_TYPE_NO_LOGIN_TOUR:
                    holder = new TourPanel.TourAdapter.NoLoginHolder2(LayoutInflater.from(activity).inflate(R.layout.tour_item_no_login2, parent, false));
                    break;
                case TourItem.ITEM_TYPE_NO_LOGIN_TOUR2:
                    holder = new NoLoginHolder3(LayoutInflater.from(activity).inflate(R.layout.tour_item_no_login3, parent, false));
                    break;
                case TourItem.ITEM_TYPE_NO_LOGIN_TOUR_Add_BEGIN:
                    holder = new NoLoginHolder4(LayoutInflater.from(activity).inflate(R.layout.tour_item_no_login4, parent, false));
                    break;
                case TourItem.ITEM_TYPE_NO_LOGIN_TOUR_Add_BEGIN2:
                    holder = new NoLoginHolder5(LayoutInflater.from(activity).inflate(R.layout.tour_item_no_login5, parent, false));
                    break;
                case TourItem.ITEM_TYPE_NO_LOGIN_STATISTICS_ALL:
                    holder = new NoLoginStatsHolder(LayoutInflater.from(activity).inflate(R.layout.tour_item_no_login1, parent, false));
                    break;
                case TourItem.ITEM_TYPE_NO_LOGIN_STATISTICS_BAR:
                    holder = new NoLoginStatsBarHolder(LayoutInflater.from(activity).inflate(R.layout.tour_item_no_login1, parent, false));
                    break;
                // The header holder comes from the subclass.
                case TourItem.ITEM_TYPE_HEADER:
                    holder = createHeaderHolder(parent);
                    break;
                case TourItem.ITEM_TYPE_TOUR:
                    holder = new TourItemHolder(LayoutInflater.from(activity).inflate(R.layout.tour_item0, parent, false));
                    break;
                case TourItem.ITEM_TYPE_ADDRESS:
                    holder = new AddressHolder(LayoutInflater.from(activity).inflate(R.layout.tour_item1, parent, false));
                    break;
                case TourItem.ITEM_TYPE_NO_DATA:
                    holder = new NullDataHolder(LayoutInflater.from(activity).inflate(R.layout.tour_item2, parent, false));
                    break;
                case TourItem.ITEM_TYPE_NO_DATA2:
                    holder = new EmptyHolder(LayoutInflater.from(activity).inflate(R.layout.tour_item3, parent, false));
                    break;
                case TourItem.ITEM_TYPE_RUNNING:
                    holder = new RunningHolder(LayoutInflater.from(activity).inflate(R.layout.tour_item_running, parent, false));
                    break;
                // 1000 is the view type getItemViewType reports for any zero-height row. It reuses
                // AddressHolder with the tour_item1_null layout, so the holder's viewType field
                // still reads ITEM_TYPE_ADDRESS.
                case 1000:
                    holder = new AddressHolder(LayoutInflater.from(activity).inflate(R.layout.tour_item1_null, parent, false));
                    break;

            }
            // Every created holder is kept for later recolouring, including the subclass's header
            // holder.
            holders.add(holder);
            return holder;
        }

        /**
         * Binds by the row's itemType, not by the view type used at creation; for a zero-height
         * row the two differ, since creation saw 1000.
         */
        @Override
        public void onBindViewHolder(TourViewHolder holder, int position) {
            TourItem tourItem = tourItems.get(position);
            switch (tourItem.itemType) {
                case TourItem.ITEM_TYPE_HEADER:
                    bindHeaderHolder(holder);
                    break;
                case TourItem.ITEM_TYPE_NO_LOGIN_STATISTICS_ALL:
                    NoLoginStatsHolder noLoginTourHolder = (NoLoginStatsHolder) holder;
                    noLoginTourHolder.applyColors();
                    break;
                case TourItem.ITEM_TYPE_NO_LOGIN_STATISTICS_BAR:
                    NoLoginStatsBarHolder noLoginTourbarHolder = (NoLoginStatsBarHolder) holder;
                    noLoginTourbarHolder.applyColors();
                    break;
                case TourItem.ITEM_TYPE_NO_LOGIN_TOUR:
                    NoLoginHolder2 noLoginTourHolder2 = (NoLoginHolder2) holder;
                    noLoginTourHolder2.applyColors();
                    break;
                case TourItem.ITEM_TYPE_NO_LOGIN_TOUR2:
                    NoLoginHolder3 noLoginTourHolder3 = (NoLoginHolder3) holder;
                    noLoginTourHolder3.applyColors();
                    break;
                case TourItem.ITEM_TYPE_NO_LOGIN_TOUR_Add_BEGIN:
                    NoLoginHolder4 noLoginTourHolder4 = (NoLoginHolder4) holder;
                    noLoginTourHolder4.applyColors();
                    break;
                case TourItem.ITEM_TYPE_NO_LOGIN_TOUR_Add_BEGIN2:
                    NoLoginHolder5 noLoginTourHolder5 = (NoLoginHolder5) holder;
                    noLoginTourHolder5.applyColors();
                    break;
                // Tour row: tags the view, attaches a tap handler that opens ActivityTour for this
                // tour, then colours and fills the row.
                case TourItem.ITEM_TYPE_TOUR: {
                    int newPosition = position;
                    if (mode == 1) {
                        newPosition--;
                    } else if (mode != 2) {
                        newPosition = 0;
                    }
                    TourItem tourItem0 = tourItems.get(newPosition);
                    TourItemHolder curHolder = (TourItemHolder) holder;

                    // The tag must be set before applyColors and bindData, since both find their
                    // row and their tour through itemView.getTag().
                    curHolder.itemView.setTag(tourItem.tag);
                    RippleView rippleView = (RippleView) curHolder.itemView;
                    // The callback reads the tag when the ripple finishes, not when the row is
                    // bound, so a recycled holder opens the tour it currently shows.
                    rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                        @Override
                        public void onRippleComplete(RippleView rippleView) {
                            String uuidTag = (String) curHolder.itemView.getTag();
                            // indexOfUuid falls back to tour 0 when the tag matches no tour.
                            int tourIndex = indexOfUuid(uuidTag);
                            // 跳转到行程点地图界面
                            Intent intent = new Intent();
                            intent.setClass(activity, ActivityTour.class);
                            String beginAddr = tourMgr.getTourBeginAddr(tourIndex, activity);
                            intent.putExtra("ReqParamTourBeginAddr", beginAddr);
                            String endAddr = tourMgr.getTourEndAddr(tourIndex, activity);
                            intent.putExtra("ReqParamTourEndAddr", endAddr);
                            OLTourSample tourSample = tourMgr.getTourSample(tourIndex);
                            // OLTourSample goes into the Intent as an extra, so it must be
                            // Parcelable or Serializable for this putExtra overload to compile.
                            intent.putExtra("ReqParamTourInfo", tourSample);
                            activity.startActivity(intent);
                        }
                    });
                    // Setting a click listener makes the RippleView clickable; the actual work is
                    // left to the ripple-complete callback above.
                    rippleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 点击由涟漪完成回调处理
                        }
                    });

                    // Colours are applied first, then the text from tourMgr.
                    curHolder.applyColors();
                    curHolder.bindData();
                    break;
                }
                // Address row: tagged like a tour row, coloured by its own position and filled
                // with the tour's begin address.
                case TourItem.ITEM_TYPE_ADDRESS: {
                    AddressHolder curHolder0 = (AddressHolder) holder;
                    curHolder0.itemView.setTag(tourItem.tag);
                    curHolder0.applyColors();
                    curHolder0.bindAddr();
                    break;
                }
                case TourItem.ITEM_TYPE_NO_DATA: {
                    NullDataHolder curHolder1 = (NullDataHolder) holder;
                    // With a header of non-zero height and no tours, the nulldataPrompt string is
                    // shown at once. Otherwise bindPrompt decides: it waits for loading to end and
                    // uses nulldataPrompt0 for an empty manager.
                    if (tourItems.get(0).height > 0 && tourMgr.getTourCount() == 0) {
                        curHolder1.nullDataPrompt.setText(activity.getResources().getString(R.string.nulldataPrompt));
                    } else {
                        curHolder1.bindPrompt();
                    }
                    break;
                }
                case TourItem.ITEM_TYPE_RUNNING: {
                    RunningHolder curHolder2 = (RunningHolder) holder;
                    curHolder2.applyColors();
                    curHolder2.bindInfo();

                    // The running row opens ActivityTour with only the title and end address from
                    // tourInfo; unlike a tour row, it passes no tour sample.
                    RippleView rippleView = ((RippleView) curHolder2.itemView);
                    rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                        @Override
                        public void onRippleComplete(RippleView rippleView) {
                            // 跳转到行程点地图界面
                            Intent intent = new Intent();
                            intent.putExtra("ReqParamTourBeginAddr", tourInfo.title);
                            intent.putExtra("ReqParamTourEndAddr", tourInfo.endAddress);
                            intent.setClass(activity, ActivityTour.class);
                            activity.startActivity(intent);
                        }
                    });
                    break;
                }
                // Reached only for a row whose itemType is itself 1000; it binds the same way as
                // an address row.
                case 1000: {
                    AddressHolder nullHolder = (AddressHolder) holder;
                    nullHolder.itemView.setTag(tourItem.tag);
                    nullHolder.applyColors();
                    nullHolder.bindAddr();
                    break;
                }
            }
        }

        /**
         * Fires onHeaderReady every time the header holder is attached, including when it comes
         * back after scrolling out of view.
         */
        @Override
        public void onViewAttachedToWindow(TourViewHolder holder) {
            if (holder.viewType == TourItem.ITEM_TYPE_HEADER) {
                onHeaderReady();
            }
        }

        /**
         * All zero-height rows share view type 1000, whatever their itemType.
         */
        @Override
        public int getItemViewType(int position) {
            // Reads tourItems at the given position, so tourItems must agree with getItemCount
            // whenever RecyclerView asks.
            TourItem tourItem = tourItems.get(position);
            // 高度为0的条目使用空布局
            if (tourItem.height == 0) {
                return 1000;
            }
            return tourItem.itemType;
        }

        @Override
        public int getItemCount() { // 数量
            return tourItems.size();
        }

        /**
         * Recolours the holders showing row index. Tour and address holders are matched by tag and
         * are both recoloured and refilled. Running and no-login holders are recoloured on every
         * call whatever the index, since their colours depend only on selectedIndex. An index at
         * or past the end does nothing.
         */
        void refreshItem(int index) {
            if (index < tourItems.size()) {
                TourItem tourItem = tourItems.get(index);

                for (TourViewHolder holder : holders) {
                    String v = (String) holder.itemView.getTag();
                    // Holders without a tag, and rows without one, are never matched by tag.
                    if ((v != null) && (tourItem.tag != null)) {
                        if (v.compareTo(tourItem.tag) == 0) {
                            if (holder.viewType == TourItem.ITEM_TYPE_TOUR) {
                                TourItemHolder curHolder = (TourItemHolder) holder;
                                curHolder.applyColors();
                                curHolder.bindData();

                            } else if (holder.viewType == TourItem.ITEM_TYPE_ADDRESS) {
                                AddressHolder curHolder = (AddressHolder) holder;
                                curHolder.applyColors();
                                curHolder.bindAddr();
                            }
                        }
                    }
                    // These checks sit outside the tag match, so they run for every kept holder of
                    // these types.
                    if (holder.viewType == TourItem.ITEM_TYPE_RUNNING) {
                        RunningHolder curHolder = (RunningHolder) holder;
                        curHolder.applyColors();
                        curHolder.bindInfo();
                    }
                    if (holder.viewType == TourItem.ITEM_TYPE_NO_LOGIN_STATISTICS_ALL) {
                        NoLoginStatsHolder curHolder = (NoLoginStatsHolder) holder;
                        curHolder.applyColors();
                    }
                    if (holder.viewType == TourItem.ITEM_TYPE_NO_LOGIN_STATISTICS_BAR) {
                        NoLoginStatsBarHolder curHolder = (NoLoginStatsBarHolder) holder;
                        curHolder.applyColors();
                    }
                    if (holder.viewType == TourItem.ITEM_TYPE_NO_LOGIN_TOUR) {
                        NoLoginHolder2 curHolder = (NoLoginHolder2) holder;
                        curHolder.applyColors();
                    }
                    if (holder.viewType == TourItem.ITEM_TYPE_NO_LOGIN_TOUR2) {
                        NoLoginHolder3 curHolder = (NoLoginHolder3) holder;
                        curHolder.applyColors();
                    }
                    if (holder.viewType == TourItem.ITEM_TYPE_NO_LOGIN_TOUR_Add_BEGIN) {
                        NoLoginHolder4 curHolder = (NoLoginHolder4) holder;
                        curHolder.applyColors();
                    }
                    if (holder.viewType == TourItem.ITEM_TYPE_NO_LOGIN_TOUR_Add_BEGIN2) {
                        NoLoginHolder5 curHolder = (NoLoginHolder5) holder;
                        curHolder.applyColors();
                    }
                }
            }
        }

        /**
         * Refills only address text, for every kept holder that carries a tag: tour holders get
         * the tour's end address and address holders its begin address. Colours are left alone.
         */
        public void refreshHolders() {
            for (TourViewHolder holder : holders) {
                String v = (String) holder.itemView.getTag();
                if (v != null) {
                    if (holder.viewType == TourItem.ITEM_TYPE_TOUR) {
                        TourItemHolder curHolder = (TourItemHolder) holder;
                        curHolder.bindEndAddr();
                    } else if (holder.viewType == TourItem.ITEM_TYPE_ADDRESS) {
                        AddressHolder curHolder = (AddressHolder) holder;
                        curHolder.bindAddr();
                    }
                }

            }
        }

        /**
         * Statistics row of the no-login list. It is drawn as current when selectedIndex is 1, a
         * fixed number rather than the holder's own position.
         */
        class NoLoginStatsHolder extends TourViewHolder {

            FrameLayout step0Layout;
            FrameLayout step1Layout;
            ImageView stepPoint;
            TextView distanceValue;
            TextView distanceUnit;
            TextView spendMoneyValue;
            TextView spendMoneyUnit;
            TextView spendTimeValue;
            TextView avgSpeedValue;
            TextView avgSpeedUnit;
            TextView avgFuelValue;
            TextView avgFuelUnit;
            ImageView distanceIcon;
            ImageView spendMoneyIcon;
            ImageView spendTimeIcon;
            ImageView maxSpeedIcon;
            ImageView minSpeedIcon;

            public NoLoginStatsHolder(View itemView) {
                super(itemView);
                viewType = TourItem.ITEM_TYPE_NO_LOGIN_STATISTICS_ALL;
                distanceIcon = (ImageView) itemView.findViewById(R.id.iv_distance);
                spendMoneyIcon = (ImageView) itemView.findViewById(R.id.iv_spend_money);
                spendTimeIcon = (ImageView) itemView.findViewById(R.id.iv_spend_time);
                maxSpeedIcon = (ImageView) itemView.findViewById(R.id.iv_max_speed_value);
                minSpeedIcon = (ImageView) itemView.findViewById(R.id.iv_min_speed);
                step0Layout = (FrameLayout) itemView.findViewById(R.id.fl_step0);
                step1Layout = (FrameLayout) itemView.findViewById(R.id.fl_step1);
                stepPoint = (ImageView) itemView.findViewById(R.id.iv_step);
                distanceValue = (TextView) itemView.findViewById(R.id.tv_distance_value);
                distanceUnit = (TextView) itemView.findViewById(R.id.tv_distance_unit);
                spendMoneyValue = (TextView) itemView.findViewById(R.id.tv_spend_money_value);
                spendMoneyUnit = (TextView) itemView.findViewById(R.id.tv_spend_money_unit);
                spendTimeValue = (TextView) itemView.findViewById(R.id.tv_spend_time_value);
                avgSpeedValue = (TextView) itemView.findViewById(R.id.tv_avg_speed_value);
                avgSpeedUnit = (TextView) itemView.findViewById(R.id.tv_avg_speed_unit);
                avgFuelValue = (TextView) itemView.findViewById(R.id.tv_avg_fuel_value);
                avgFuelUnit = (TextView) itemView.findViewById(R.id.tv_avg_fuel_value_unit);
            }

            /**
             * All five icons are first reset to their plain bitmaps, so only the current branch
             * needs to swap in the _sel versions.
             */
            void applyColors() {
                // 对应当前项选中态时的颜色
                int selectedColor = activity.getResources().getColor(R.color.font_black);
                // 对应当前项非选中态时的颜色
                int normalColor = activity.getResources().getColor(R.color.font_gray);

                distanceIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_mileage));
                spendMoneyIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_ful_spend));
                spendTimeIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_time));
                maxSpeedIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_speen));
                minSpeedIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_ful));
                // selectedIndex 1 marks this row as current; any other value draws it fully plain.
                if (1 == selectedIndex) {
                    // 这是当前项
                    step0Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));
                    step1Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_sel));
                    stepPoint.setBackgroundResource(R.drawable.tour_bar_point);

                    distanceIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_mileage_sel));
                    spendMoneyIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_ful_spend_sel));
                    spendTimeIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_tim_sel));
                    maxSpeedIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_speen_sel));
                    minSpeedIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_ful_sel));

                    distanceValue.setTextColor(selectedColor);
                    spendMoneyValue.setTextColor(selectedColor);
                    avgSpeedValue.setTextColor(selectedColor);
                    avgFuelValue.setTextColor(selectedColor);
                    spendTimeValue.setTextColor(selectedColor);

                    avgFuelUnit.setTextColor(selectedColor);
                    spendMoneyUnit.setTextColor(selectedColor);
                    avgSpeedUnit.setTextColor(selectedColor);
                    distanceUnit.setTextColor(selectedColor);

                } else {

                    step0Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));
                    step1Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));
                    stepPoint.setBackgroundResource(R.drawable.tour_bar_point_unsel);

                    distanceValue.setTextColor(normalColor);
                    spendMoneyValue.setTextColor(normalColor);
                    avgSpeedValue.setTextColor(normalColor);
                    avgFuelValue.setTextColor(normalColor);
                    spendTimeValue.setTextColor(normalColor);

                    avgFuelUnit.setTextColor(normalColor);
                    spendMoneyUnit.setTextColor(normalColor);
                    avgSpeedUnit.setTextColor(normalColor);
                    distanceUnit.setTextColor(normalColor);
                }
            }
        }

        /**
         * Second statistics row with the same layout as the first. It is current at selectedIndex
         * 2 and draws the connector toward the current row at 1.
         */
        class NoLoginStatsBarHolder extends TourViewHolder {

            FrameLayout step0Layout;
            FrameLayout step1Layout;
            ImageView stepPoint;
            TextView distanceValue;
            TextView distanceUnit;
            TextView spendMoneyValue;
            TextView spendMoneyUnit;
            TextView spendTimeValue;
            TextView avgSpeedValue;
            TextView avgSpeedUnit;
            TextView avgFuelValue;
            TextView avgFuelUnit;
            ImageView distanceIcon;
            ImageView spendMoneyIcon;
            ImageView spendTimeIcon;
            ImageView maxSpeedIcon;
            ImageView minSpeedIcon;

            public NoLoginStatsBarHolder(View itemView) {
                super(itemView);
                viewType = TourItem.ITEM_TYPE_NO_LOGIN_STATISTICS_BAR;
                distanceIcon = (ImageView) itemView.findViewById(R.id.iv_distance);
                spendMoneyIcon = (ImageView) itemView.findViewById(R.id.iv_spend_money);
                spendTimeIcon = (ImageView) itemView.findViewById(R.id.iv_spend_time);
                maxSpeedIcon = (ImageView) itemView.findViewById(R.id.iv_max_speed_value);
                minSpeedIcon = (ImageView) itemView.findViewById(R.id.iv_min_speed);
                step0Layout = (FrameLayout) itemView.findViewById(R.id.fl_step0);
                step1Layout = (FrameLayout) itemView.findViewById(R.id.fl_step1);
                stepPoint = (ImageView) itemView.findViewById(R.id.iv_step);
                distanceValue = (TextView) itemView.findViewById(R.id.tv_distance_value);
                distanceUnit = (TextView) itemView.findViewById(R.id.tv_distance_unit);
                spendMoneyValue = (TextView) itemView.findViewById(R.id.tv_spend_money_value);
                spendMoneyUnit = (TextView) itemView.findViewById(R.id.tv_spend_money_unit);
                spendTimeValue = (TextView) itemView.findViewById(R.id.tv_spend_time_value);
                avgSpeedValue = (TextView) itemView.findViewById(R.id.tv_avg_speed_value);
                avgSpeedUnit = (TextView) itemView.findViewById(R.id.tv_avg_speed_unit);
                avgFuelValue = (TextView) itemView.findViewById(R.id.tv_avg_fuel_value);
                avgFuelUnit = (TextView) itemView.findViewById(R.id.tv_avg_fuel_value_unit);
                // Making the top segment visible here decides how the point is drawn in the
                // connector branch of applyColors.
                step0Layout.setVisibility(View.VISIBLE);
            }

            void applyColors() {
                // 对应当前项选中态时的颜色
                int selectedColor = activity.getResources().getColor(R.color.font_black);
                // 对应当前项非选中态时的颜色
                int normalColor = activity.getResources().getColor(R.color.font_gray);

                distanceIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_mileage));
                spendMoneyIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_ful_spend));
                spendTimeIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_time));
                maxSpeedIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_speen));
                minSpeedIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_ful));
                // At selectedIndex 1 only the bar pieces change. The top segment is drawn
                // selected, and the point is drawn selected unless the top segment is invisible
                // (visibility 4 is View.INVISIBLE). The text colours keep whatever they last had.
                if (2 == selectedIndex) {
                    // 这是当前项
                    step0Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));
                    step1Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_sel));
                    stepPoint.setBackgroundResource(R.drawable.tour_bar_point);

                    distanceIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_mileage_sel));
                    spendMoneyIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_ful_spend_sel));
                    spendTimeIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_tim_sel));
                    maxSpeedIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_speen_sel));
                    minSpeedIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_ful_sel));

                    distanceValue.setTextColor(selectedColor);
                    spendMoneyValue.setTextColor(selectedColor);
                    avgSpeedValue.setTextColor(selectedColor);
                    avgFuelValue.setTextColor(selectedColor);
                    spendTimeValue.setTextColor(selectedColor);

                    avgFuelUnit.setTextColor(selectedColor);
                    spendMoneyUnit.setTextColor(selectedColor);
                    avgSpeedUnit.setTextColor(selectedColor);
                    distanceUnit.setTextColor(selectedColor);

                } else if (1 == selectedIndex) {
                    // 下一项

                    if (4 == step0Layout.getVisibility()) {
                        stepPoint.setBackgroundResource(R.drawable.tour_bar_point_unsel);
                    } else {
                        stepPoint.setBackgroundResource(R.drawable.tour_bar_point);
                    }
                    step0Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_sel));
                    step1Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));

                } else {
                    step0Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));
                    step1Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));
                    stepPoint.setBackgroundResource(R.drawable.tour_bar_point_unsel);

                    distanceValue.setTextColor(normalColor);
                    spendMoneyValue.setTextColor(normalColor);
                    avgSpeedValue.setTextColor(normalColor);
                    avgFuelValue.setTextColor(normalColor);
                    spendTimeValue.setTextColor(normalColor);

                    avgFuelUnit.setTextColor(normalColor);
                    spendMoneyUnit.setTextColor(normalColor);
                    avgSpeedUnit.setTextColor(normalColor);
                    distanceUnit.setTextColor(normalColor);
                }
            }
        }

        /**
         * No-login tour row using the tour_item_no_login2 layout; it is current at selectedIndex 1
         * and in the connector state at 0.
         */
        class NoLoginHolder2 extends TourViewHolder {

            FrameLayout step0Layout;
            FrameLayout step1Layout;
            ImageView stepPoint;
            TextView beginAddr;
            TextView text1;
            TextView text2;
            TextView text3;
            TextView text4;
            TextView text5;
            TextView text6;

            public NoLoginHolder2(View itemView) {
                super(itemView);
                viewType = TourItem.ITEM_TYPE_NO_LOGIN_TOUR;
                step0Layout = (FrameLayout) itemView.findViewById(R.id.fl_step0);
                step1Layout = (FrameLayout) itemView.findViewById(R.id.fl_step1);
                stepPoint = (ImageView) itemView.findViewById(R.id.iv_step);
                beginAddr = (TextView) itemView.findViewById(R.id.tv_tour_begin_addr);

                text1 = (TextView) itemView.findViewById(R.id.tv1);
                text2 = (TextView) itemView.findViewById(R.id.tv2);
                text3 = (TextView) itemView.findViewById(R.id.tv3);
                text4 = (TextView) itemView.findViewById(R.id.tv4);
                text5 = (TextView) itemView.findViewById(R.id.tv5);
                text6 = (TextView) itemView.findViewById(R.id.tv6);
                // The top segment starts hidden and nothing in this holder shows it again, so in
                // the connector state the point is drawn unselected.
                step0Layout.setVisibility(View.INVISIBLE);
            }

            void applyColors() {
                // 对应当前项选中态时的颜色
                int selectedColor = activity.getResources().getColor(R.color.font_black);
                // 对应当前项非选中态时的颜色
                int normalColor = activity.getResources().getColor(R.color.font_gray);

                if (1 == selectedIndex) {
                    // 这是当前项
                    step0Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));
                    step1Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_sel));
                    stepPoint.setBackgroundResource(R.drawable.tour_bar_point);

                    text1.setTextColor(selectedColor);
                    text2.setTextColor(selectedColor);
                    text3.setTextColor(selectedColor);
                    text4.setTextColor(selectedColor);
                    text5.setTextColor(selectedColor);
                    text6.setTextColor(selectedColor);
                    beginAddr.setTextColor(selectedColor);

                } else if (0 == selectedIndex) {
                    // 下一项
                    if (4 == step0Layout.getVisibility()) {
                        stepPoint.setBackgroundResource(R.drawable.tour_bar_point_unsel);
                    } else {
                        stepPoint.setBackgroundResource(R.drawable.tour_bar_point);
                    }
                    step0Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_sel));
                    step1Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));

                    text1.setTextColor(normalColor);
                    text2.setTextColor(normalColor);
                    text3.setTextColor(normalColor);
                    text4.setTextColor(normalColor);
                    text5.setTextColor(normalColor);
                    text6.setTextColor(normalColor);
                    beginAddr.setTextColor(normalColor);
                } else {
                    step0Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));
                    step1Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));
                    stepPoint.setBackgroundResource(R.drawable.tour_bar_point_unsel);

                    text1.setTextColor(normalColor);
                    text2.setTextColor(normalColor);
                    text3.setTextColor(normalColor);
                    text4.setTextColor(normalColor);
                    text5.setTextColor(normalColor);
                    text6.setTextColor(normalColor);

                    beginAddr.setTextColor(normalColor);
                }
            }
        }

        /**
         * Current at selectedIndex 2 and connector at 1; its top segment is visible, so the
         * connector state draws its point selected.
         */
        class NoLoginHolder3 extends TourViewHolder {

            FrameLayout step0Layout;
            FrameLayout step1Layout;
            ImageView stepPoint;
            TextView beginAddr;
            TextView text1;
            TextView text2;
            TextView text3;
            TextView text4;
            TextView text5;
            TextView text6;

            public NoLoginHolder3(View itemView) {
                super(itemView);
                viewType = TourItem.ITEM_TYPE_NO_LOGIN_TOUR2;
                step0Layout = (FrameLayout) itemView.findViewById(R.id.fl_step0);
                step1Layout = (FrameLayout) itemView.findViewById(R.id.fl_step1);
                stepPoint = (ImageView) itemView.findViewById(R.id.iv_step);
                beginAddr = (TextView) itemView.findViewById(R.id.tv_tour_begin_addr);

                text1 = (TextView) itemView.findViewById(R.id.tv1);
                text2 = (TextView) itemView.findViewById(R.id.tv2);
                text3 = (TextView) itemView.findViewById(R.id.tv3);
                text4 = (TextView) itemView.findViewById(R.id.tv4);
                text5 = (TextView) itemView.findViewById(R.id.tv5);
                text6 = (TextView) itemView.findViewById(R.id.tv6);
                step0Layout.setVisibility(View.VISIBLE);
            }

            void applyColors() {
                // 对应当前项选中态时的颜色
                int selectedColor = activity.getResources().getColor(R.color.font_black);
                // 对应当前项非选中态时的颜色
                int normalColor = activity.getResources().getColor(R.color.font_gray);

                if (2 == selectedIndex) {
                    // 这是当前项
                    step0Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));
                    step1Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_sel));
                    stepPoint.setBackgroundResource(R.drawable.tour_bar_point);

                    text1.setTextColor(selectedColor);
                    text2.setTextColor(selectedColor);
                    text3.setTextColor(selectedColor);
                    text4.setTextColor(selectedColor);
                    text5.setTextColor(selectedColor);
                    text6.setTextColor(selectedColor);
                    beginAddr.setTextColor(selectedColor);

                } else if (1 == selectedIndex) {
                    if (4 == step0Layout.getVisibility()) {
                        stepPoint.setBackgroundResource(R.drawable.tour_bar_point_unsel);
                    } else {
                        stepPoint.setBackgroundResource(R.drawable.tour_bar_point);
                    }
                    step0Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_sel));
                    step1Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));
                    // 下一项
                    text1.setTextColor(normalColor);
                    text2.setTextColor(normalColor);
                    text3.setTextColor(normalColor);
                    text4.setTextColor(normalColor);
                    text5.setTextColor(normalColor);
                    text6.setTextColor(normalColor);
                    beginAddr.setTextColor(normalColor);
                } else {
                    step0Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));
                    step1Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));
                    stepPoint.setBackgroundResource(R.drawable.tour_bar_point_unsel);

                    text1.setTextColor(normalColor);
                    text2.setTextColor(normalColor);
                    text3.setTextColor(normalColor);
                    text4.setTextColor(normalColor);
                    text5.setTextColor(normalColor);
                    text6.setTextColor(normalColor);

                    beginAddr.setTextColor(normalColor);
                }
            }
        }

        /**
         * Row with an extra bottom point: current at selectedIndex 4 and connector at 3. The
         * bottom point is lit only in the current state.
         */
        class NoLoginHolder5 extends TourViewHolder {

            ImageView bottomStepPoint;
            FrameLayout step0Layout;
            FrameLayout step1Layout;
            ImageView stepPoint;
            TextView beginAddr;
            TextView text1;
            TextView text2;
            TextView text3;
            TextView text4;
            TextView text5;

            public NoLoginHolder5(View itemView) {
                super(itemView);
                viewType = TourItem.ITEM_TYPE_NO_LOGIN_TOUR_Add_BEGIN2;
                bottomStepPoint = (ImageView) itemView.findViewById(R.id.iv_Bottom_step);
                step0Layout = (FrameLayout) itemView.findViewById(R.id.fl_step0);
                step1Layout = (FrameLayout) itemView.findViewById(R.id.fl_step1);
                stepPoint = (ImageView) itemView.findViewById(R.id.iv_step);
                beginAddr = (TextView) itemView.findViewById(R.id.tv_tour_begin_addr);
                step0Layout.setVisibility(View.VISIBLE);

                text1 = (TextView) itemView.findViewById(R.id.tv1);
                text2 = (TextView) itemView.findViewById(R.id.tv2);
                text3 = (TextView) itemView.findViewById(R.id.tv3);
                text4 = (TextView) itemView.findViewById(R.id.tv4);
                text5 = (TextView) itemView.findViewById(R.id.tv5);
            }

            void applyColors() {
                // 对应当前项选中态时的颜色
                int selectedColor = activity.getResources().getColor(R.color.font_black);
                // 对应当前项非选中态时的颜色
                int normalColor = activity.getResources().getColor(R.color.font_gray);

                if (4 == selectedIndex) {
                    bottomStepPoint.setBackgroundResource(R.drawable.tour_bar_point);
                    // 这是当前项
                    step0Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));
                    step1Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_sel));
                    stepPoint.setBackgroundResource(R.drawable.tour_bar_point);

                    text1.setTextColor(selectedColor);
                    text2.setTextColor(selectedColor);
                    text3.setTextColor(selectedColor);
                    text4.setTextColor(selectedColor);
                    text5.setTextColor(selectedColor);
                    beginAddr.setTextColor(selectedColor);

                } else if (3 == selectedIndex) {
                    bottomStepPoint.setBackgroundResource(R.drawable.tour_bar_point_unsel);
                    if (4 == step0Layout.getVisibility()) {
                        stepPoint.setBackgroundResource(R.drawable.tour_bar_point_unsel);
                    } else {
                        stepPoint.setBackgroundResource(R.drawable.tour_bar_point);
                    }
                    // 下一项
                    step0Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_sel));
                    step1Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));

                    text1.setTextColor(normalColor);
                    text2.setTextColor(normalColor);
                    text3.setTextColor(normalColor);
                    text4.setTextColor(normalColor);
                    text5.setTextColor(normalColor);
                    beginAddr.setTextColor(normalColor);
                } else {
                    bottomStepPoint.setBackgroundResource(R.drawable.tour_bar_point_unsel);
                    step0Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));
                    step1Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));
                    stepPoint.setBackgroundResource(R.drawable.tour_bar_point_unsel);

                    text1.setTextColor(normalColor);
                    text2.setTextColor(normalColor);
                    text3.setTextColor(normalColor);
                    text4.setTextColor(normalColor);
                    text5.setTextColor(normalColor);

                    beginAddr.setTextColor(normalColor);
                }
            }
        }

        /**
         * Current at selectedIndex 3 and connector at 2, with four text views.
         */
        class NoLoginHolder4 extends TourViewHolder {

            FrameLayout step0Layout;
            FrameLayout step1Layout;
            ImageView stepPoint;
            TextView beginAddr;
            TextView text1;
            TextView text2;
            TextView text3;
            TextView text4;

            public NoLoginHolder4(View itemView) {
                super(itemView);
                viewType = TourItem.ITEM_TYPE_NO_LOGIN_TOUR_Add_BEGIN;
                step0Layout = (FrameLayout) itemView.findViewById(R.id.fl_step0);
                step1Layout = (FrameLayout) itemView.findViewById(R.id.fl_step1);
                stepPoint = (ImageView) itemView.findViewById(R.id.iv_step);
                beginAddr = (TextView) itemView.findViewById(R.id.tv_tour_begin_addr);
                step0Layout.setVisibility(View.VISIBLE);

                text1 = (TextView) itemView.findViewById(R.id.tv1);
                text2 = (TextView) itemView.findViewById(R.id.tv2);
                text3 = (TextView) itemView.findViewById(R.id.tv3);
                text4 = (TextView) itemView.findViewById(R.id.tv4);
            }

            void applyColors() {
                // 对应当前项选中态时的颜色
                int selectedColor = activity.getResources().getColor(R.color.font_black);
                // 对应当前项非选中态时的颜色
                int normalColor = activity.getResources().getColor(R.color.font_gray);

                if (3 == selectedIndex) {
                    // 这是当前项
                    step0Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));
                    step1Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_sel));
                    stepPoint.setBackgroundResource(R.drawable.tour_bar_point);

                    text1.setTextColor(selectedColor);
                    text2.setTextColor(selectedColor);
                    text3.setTextColor(selectedColor);
                    text4.setTextColor(selectedColor);
                    beginAddr.setTextColor(selectedColor);

                } else if (2 == selectedIndex) {
                    if (4 == step0Layout.getVisibility()) {
                        stepPoint.setBackgroundResource(R.drawable.tour_bar_point_unsel);
                    } else {
                        stepPoint.setBackgroundResource(R.drawable.tour_bar_point);
                    }
                    // 下一项
                    step0Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_sel));
                    step1Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));

                    text1.setTextColor(normalColor);
                    text2.setTextColor(normalColor);
                    text3.setTextColor(normalColor);
                    text4.setTextColor(normalColor);
                    beginAddr.setTextColor(normalColor);
                } else {
                    step0Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));
                    step1Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));
                    stepPoint.setBackgroundResource(R.drawable.tour_bar_point_unsel);

                    text1.setTextColor(normalColor);
                    text2.setTextColor(normalColor);
                    text3.setTextColor(normalColor);
                    text4.setTextColor(normalColor);

                    beginAddr.setTextColor(normalColor);
                }
            }
        }

        /**
         * Row for the tour in progress. Its content comes from tourInfo rather than tourMgr, and
         * it counts as current when selectedIndex is 1.
         */
        class RunningHolder extends TourViewHolder {
            ImageView bottomStepPoint;
            TextView addr;
            LinearLayout endAddrLayout;
            TextView endTime;
            TextView endDate;
            TextView beginTime;
            TextView beginDate;
            TextView beginAddr;
            FrameLayout bottomStep0Layout;
            FrameLayout step0Layout;
            FrameLayout step1Layout;
            ImageView stepPoint;
            TextView distanceValue;
            TextView distanceUnit;
            TextView spendMoneyValue;
            TextView spendMoneyUnit;
            TextView spendTimeValue;
            TextView avgSpeedValue;
            TextView avgSpeedUnit;
            TextView avgFuelValue;
            TextView avgFuelUnit;
            ImageView distanceIcon;
            ImageView spendMoneyIcon;
            ImageView spendTimeIcon;
            ImageView maxSpeedIcon;
            ImageView minSpeedIcon;

            public RunningHolder(View itemView) {
                super(itemView);
                viewType = TourItem.ITEM_TYPE_RUNNING;
                bottomStep0Layout = (FrameLayout) itemView.findViewById(R.id.fl_bottom_step0);
                bottomStepPoint = (ImageView) itemView.findViewById(R.id.iv_Bottom_step);
                addr = (TextView) itemView.findViewById(R.id.tv_addr);
                endAddrLayout = (LinearLayout) itemView.findViewById(R.id.endAddr);
                step0Layout = (FrameLayout) itemView.findViewById(R.id.fl_step0);
                step1Layout = (FrameLayout) itemView.findViewById(R.id.fl_step1);
                stepPoint = (ImageView) itemView.findViewById(R.id.iv_step);
                endTime = (TextView) itemView.findViewById(R.id.tv_addr_EndTime);
                endDate = (TextView) itemView.findViewById(R.id.tv_addr_EndDate);
                beginTime = (TextView) itemView.findViewById(R.id.tv_addr_BeginTime);
                beginDate = (TextView) itemView.findViewById(R.id.tv_addr_BeginDate);
                beginAddr = (TextView) itemView.findViewById(R.id.tv_tour_begin_addr);
                distanceValue = (TextView) itemView.findViewById(R.id.tv_distance_value);
                distanceUnit = (TextView) itemView.findViewById(R.id.tv_distance_unit);
                spendMoneyValue = (TextView) itemView.findViewById(R.id.tv_spend_money_value);
                spendMoneyUnit = (TextView) itemView.findViewById(R.id.tv_spend_money_unit);
                spendTimeValue = (TextView) itemView.findViewById(R.id.tv_spend_time_value);
                avgSpeedValue = (TextView) itemView.findViewById(R.id.tv_avg_speed_value);
                avgSpeedUnit = (TextView) itemView.findViewById(R.id.tv_avg_speed_unit);
                avgFuelValue = (TextView) itemView.findViewById(R.id.tv_avg_fuel_value);
                avgFuelUnit = (TextView) itemView.findViewById(R.id.tv_avg_fuel_value_unit);
                distanceIcon = (ImageView) itemView.findViewById(R.id.iv_distance);
                spendMoneyIcon = (ImageView) itemView.findViewById(R.id.iv_spend_money);
                spendTimeIcon = (ImageView) itemView.findViewById(R.id.iv_spend_time);
                maxSpeedIcon = (ImageView) itemView.findViewById(R.id.iv_max_speed_value);
                minSpeedIcon = (ImageView) itemView.findViewById(R.id.iv_min_speed);
            }

            /**
             * End time and date are hidden with INVISIBLE, which keeps their space. The slot named
             * beginAddr shows tourInfo.endAddress and addr shows the title. Nothing changes while
             * tourInfo is null.
             */
            void bindInfo() {
                if (tourInfo != null) {
                    endTime.setVisibility(View.INVISIBLE);
                    endDate.setVisibility(View.INVISIBLE);
                    beginTime.setText(tourInfo.beginTime);

                    beginDate.setText(tourInfo.beginDate);

                    beginAddr.setText(tourInfo.endAddress);
                    distanceValue.setText(tourInfo.distance);
                    spendMoneyValue.setText(tourInfo.gasSpend);
                    spendTimeValue.setText(tourInfo.timeSpend);
                    avgSpeedValue.setText(tourInfo.avgSpeed);
                    avgFuelValue.setText(tourInfo.avgFuel);

                    addr.setText(tourInfo.title);
                }
            }

            void applyColors() {
                // 对应当前项选中态时的颜色
                int selectedColor = activity.getResources().getColor(R.color.font_black);
                // 对应当前项非选中态时的颜色
                int normalColor = activity.getResources().getColor(R.color.font_gray);

                distanceIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_mileage));
                spendMoneyIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_ful_spend));
                spendTimeIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_time));
                maxSpeedIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_speen));
                minSpeedIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_ful));

                // When current, the bottom segment and the bottom point are lit as well.
                if (1 == selectedIndex) {
                    bottomStep0Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_sel));
                    bottomStepPoint.setBackgroundResource(R.drawable.tour_bar_point);
                    addr.setTextColor(activity.getResources().getColor(R.color.font_black));

                    // 这是当前项
                    step0Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));
                    step1Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_sel));
                    stepPoint.setBackgroundResource(R.drawable.tour_bar_point);

                    distanceValue.setTextColor(selectedColor);
                    spendMoneyValue.setTextColor(selectedColor);
                    avgSpeedValue.setTextColor(selectedColor);
                    avgFuelValue.setTextColor(selectedColor);
                    spendTimeValue.setTextColor(selectedColor);

                    avgFuelUnit.setTextColor(selectedColor);
                    spendMoneyUnit.setTextColor(selectedColor);
                    avgSpeedUnit.setTextColor(selectedColor);
                    distanceUnit.setTextColor(selectedColor);

                    distanceIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_mileage_sel));
                    spendMoneyIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_ful_spend_sel));
                    spendTimeIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_tim_sel));
                    maxSpeedIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_speen_sel));
                    minSpeedIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_ful_sel));
                } else {
                    bottomStep0Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));
                    bottomStepPoint.setBackgroundResource(R.drawable.tour_bar_point_unsel);
                    addr.setTextColor(activity.getResources().getColor(R.color.font_gray));

                    step0Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));
                    step1Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));
                    stepPoint.setBackgroundResource(R.drawable.tour_bar_point_unsel);

                    distanceValue.setTextColor(normalColor);
                    spendMoneyValue.setTextColor(normalColor);
                    avgSpeedValue.setTextColor(normalColor);
                    avgFuelValue.setTextColor(normalColor);
                    spendTimeValue.setTextColor(normalColor);

                    avgFuelUnit.setTextColor(normalColor);
                    spendMoneyUnit.setTextColor(normalColor);
                    avgSpeedUnit.setTextColor(normalColor);
                    distanceUnit.setTextColor(normalColor);
                }
            }
        }

        /**
         * Holder for ITEM_TYPE_NO_DATA2 with no binding.
         */
        class EmptyHolder extends TourViewHolder {
            public EmptyHolder(View itemView) {
                super(itemView);
                viewType = TourItem.ITEM_TYPE_NO_DATA2;
            }
        }

        /**
         * Holds the view for the empty-list prompt text.
         */
        class NullDataHolder extends TourViewHolder {
            private TextView nullDataPrompt;

            public NullDataHolder(View itemView) {
                super(itemView);
                viewType = TourItem.ITEM_TYPE_NO_DATA;
                nullDataPrompt = (TextView) itemView.findViewById(R.id.nulldataPrompt0);
            }

            /**
             * Leaves the text untouched while loading is true or when tours exist; only an empty
             * manager after loading sets nulldataPrompt0.
             */
            public void bindPrompt() {
                if (loading) {
                    return;
                }
                // 无数据提示
                if (tourMgr.getTourCount() == 0) {
                    nullDataPrompt.setText(activity.getResources().getString(R.string.nulldataPrompt0));
                }
            }
        }

        /**
         * Row showing where a tour started; the same class also serves the zero-height placeholder
         * layout.
         */
        class AddressHolder extends TourViewHolder {
            FrameLayout step0Layout;
            ImageView stepPoint;
            TextView addr;
            LinearLayout endAddrLayout;

            public AddressHolder(View itemView) {
                super(itemView);
                viewType = TourItem.ITEM_TYPE_ADDRESS;
                step0Layout = (FrameLayout) itemView.findViewById(R.id.fl_step0);
                stepPoint = (ImageView) itemView.findViewById(R.id.iv_step);
                addr = (TextView) itemView.findViewById(R.id.tv_addr);
                endAddrLayout = (LinearLayout) itemView.findViewById(R.id.endAddr);
            }

            /**
             * Finds the tour through the tag and indexOfUuid. The count and index checks keep
             * getTourBeginAddr from being asked for a tour that does not exist.
             */
            void bindAddr() {
                // 停车地址
                String v = (String) itemView.getTag();
                if (v != null) {
                    int index = indexOfUuid(v);
                    if ((tourMgr != null) && (tourMgr.getTourCount() > 0) && (index < tourMgr.getTourCount())) {
                        String beginAddr = tourMgr.getTourBeginAddr(index, activity);
                        addr.setText(beginAddr);
                    }
                }
            }

            /**
             * Highlighted only when its own position, found through indexOfTag, equals
             * selectedIndex; a tag missing from tourItems yields tourItems.size().
             */
            void applyColors() {
                String v = (String) itemView.getTag();
                int index = indexOfTag(v);
                if (index == selectedIndex) {
                    step0Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_sel));
                    stepPoint.setBackgroundResource(R.drawable.tour_bar_point);
                    addr.setTextColor(activity.getResources().getColor(R.color.font_black));
                } else {
                    step0Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));
                    stepPoint.setBackgroundResource(R.drawable.tour_bar_point_unsel);
                    addr.setTextColor(activity.getResources().getColor(R.color.font_gray));
                }
            }
        }

        /**
         * Row for one finished tour, filled from tourMgr through its tag.
         */
        class TourItemHolder extends TourViewHolder {
            FrameLayout step0Layout;
            FrameLayout step1Layout;
            ImageView stepPoint;
            TextView endTime;
            TextView endDate;
            TextView beginTime;
            TextView beginDate;
            TextView beginAddr;
            TextView distanceValue;
            TextView distanceUnit;
            TextView spendMoneyValue;
            TextView spendMoneyUnit;
            TextView spendTimeValue;
            TextView avgSpeedValue;
            TextView avgSpeedUnit;
            TextView avgFuelValue;
            TextView avgFuelUnit;
            ImageView distanceIcon;
            ImageView spendMoneyIcon;
            ImageView spendTimeIcon;
            ImageView maxSpeedIcon;
            ImageView minSpeedIcon;

            public TourItemHolder(View itemView) {
                super(itemView);
                viewType = TourItem.ITEM_TYPE_TOUR;
                step0Layout = (FrameLayout) itemView.findViewById(R.id.fl_step0);
                step1Layout = (FrameLayout) itemView.findViewById(R.id.fl_step1);
                stepPoint = (ImageView) itemView.findViewById(R.id.iv_step);
                endTime = (TextView) itemView.findViewById(R.id.tv_addr_EndTime);
                endDate = (TextView) itemView.findViewById(R.id.tv_addr_EndDate);
                beginTime = (TextView) itemView.findViewById(R.id.tv_addr_BeginTime);
                beginDate = (TextView) itemView.findViewById(R.id.tv_addr_BeginDate);
                beginAddr = (TextView) itemView.findViewById(R.id.tv_tour_begin_addr);
                distanceValue = (TextView) itemView.findViewById(R.id.tv_distance_value);
                distanceUnit = (TextView) itemView.findViewById(R.id.tv_distance_unit);
                spendMoneyValue = (TextView) itemView.findViewById(R.id.tv_spend_money_value);
                spendMoneyUnit = (TextView) itemView.findViewById(R.id.tv_spend_money_unit);
                spendTimeValue = (TextView) itemView.findViewById(R.id.tv_spend_time_value);
                avgSpeedValue = (TextView) itemView.findViewById(R.id.tv_avg_speed_value);
                avgSpeedUnit = (TextView) itemView.findViewById(R.id.tv_avg_speed_unit);
                avgFuelValue = (TextView) itemView.findViewById(R.id.tv_avg_fuel_value);
                avgFuelUnit = (TextView) itemView.findViewById(R.id.tv_avg_fuel_value_unit);
                distanceIcon = (ImageView) itemView.findViewById(R.id.iv_distance);
                spendMoneyIcon = (ImageView) itemView.findViewById(R.id.iv_spend_money);
                spendTimeIcon = (ImageView) itemView.findViewById(R.id.iv_spend_time);
                maxSpeedIcon = (ImageView) itemView.findViewById(R.id.iv_max_speed_value);
                minSpeedIcon = (ImageView) itemView.findViewById(R.id.iv_min_speed);
            }

            /**
             * Fills every text field from tourMgr for the tour found by indexOfUuid of the tag.
             * The slot named beginAddr receives the end address. Nothing is set while the manager
             * has no tours.
             */
            void bindData() {
                String v = (String) itemView.getTag();
                int index = indexOfUuid(v);
                if ((tourMgr != null) && (tourMgr.getTourCount() > 0) && (index < tourMgr.getTourCount())) {
                    // 行程
                    beginTime.setText(tourMgr.getTourTimeRange(index, activity));
                    beginDate.setText(tourMgr.getItemGroupTitle(index, activity));
                    endTime.setText(tourMgr.getTourEndTime(index, activity));
                    endDate.setText(tourMgr.getItemGroupEndTitle(index, activity));
                    beginAddr.setText(tourMgr.getTourEndAddr(index, activity));
                    distanceValue.setText(tourMgr.getTourDistance(index));
                    spendMoneyValue.setText(tourMgr.getTourGasSpend(index, activity));
                    // The time spent is formatted by ToastUtil.formatDurationHmsPadded; appending
                    // "" turns the result into a String for setText.
                    spendTimeValue.setText(ToastUtil.formatDurationHmsPadded(tourMgr.getTourTimeSpend(index, activity)) + "");
                    avgSpeedValue.setText(tourMgr.getTourAvgSpeed(index));
                    avgFuelValue.setText(tourMgr.getTourAvgFuel(index, activity));
                }
            }

            /**
             * Uses the same tour lookup as bindData but refreshes only the end address;
             * refreshHolders calls it.
             */
            void bindEndAddr() {
                // 停车地址
                String v = (String) itemView.getTag();
                if (v != null) {
                    int index = indexOfUuid(v);
                    if ((tourMgr != null) && (tourMgr.getTourCount() > 0) && (index < tourMgr.getTourCount())) {
                        beginAddr.setText(tourMgr.getTourEndAddr(index, activity));
                    }
                }
            }

            /**
             * First decides whether the top segment shows, then colours the row by its distance
             * from selectedIndex. Equal means current, and two positions below the selection means
             * this row draws the connector. Anything else is plain.
             */
            void applyColors() {
                String v = (String) itemView.getTag();
                int index = indexOfTag(v);

                // The top segment shows only when the row above has zero height, and stays hidden
                // when the row above is the header, even a zero-height header. Row 0 keeps
                // whatever visibility it had.
                if (index > 0) {
                    TourItem before = tourItems.get(index - 1);
                    if (before.height == 0) {
                        step0Layout.setVisibility(View.VISIBLE);
                    } else {
                        step0Layout.setVisibility(View.INVISIBLE);
                    }
                    if (before.itemType == TourItem.ITEM_TYPE_HEADER) {
                        step0Layout.setVisibility(View.INVISIBLE);
                    }
                }

                // 对应当前项选中态时的颜色
                int selectedColor = activity.getResources().getColor(R.color.font_black);
                // 对应当前项非选中态时的颜色
                int normalColor = activity.getResources().getColor(R.color.font_gray);

                distanceIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_mileage));
                spendMoneyIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_ful_spend));
                spendTimeIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_time));
                maxSpeedIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_speen));
                minSpeedIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_ful));

                // A row at selectedIndex + 2 draws the connector: its top segment is selected and
                // its own segment plain. Its point is lit unless the top segment is invisible,
                // visibility 4 being View.INVISIBLE.
                if (index == selectedIndex) {
                    // 这是当前项
                    step0Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));
                    step1Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_sel));
                    stepPoint.setBackgroundResource(R.drawable.tour_bar_point);

                    distanceValue.setTextColor(selectedColor);
                    spendMoneyValue.setTextColor(selectedColor);
                    avgSpeedValue.setTextColor(selectedColor);
                    avgFuelValue.setTextColor(selectedColor);
                    spendTimeValue.setTextColor(selectedColor);

                    avgFuelUnit.setTextColor(selectedColor);
                    spendMoneyUnit.setTextColor(selectedColor);
                    avgSpeedUnit.setTextColor(selectedColor);
                    distanceUnit.setTextColor(selectedColor);

                    distanceIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_mileage_sel));
                    spendMoneyIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_ful_spend_sel));
                    spendTimeIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_tim_sel));
                    maxSpeedIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_speen_sel));
                    minSpeedIcon.setImageBitmap(BitmapCache.getInstance().getBitmapArgb4444(R.drawable.icn_ful_sel));
                } else if ((index - 2) == selectedIndex) {
                    // 下一项
                    if (4 == step0Layout.getVisibility()) {
                        stepPoint.setBackgroundResource(R.drawable.tour_bar_point_unsel);
                    } else {
                        stepPoint.setBackgroundResource(R.drawable.tour_bar_point);
                    }
                    step0Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_sel));
                    step1Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));

                    distanceValue.setTextColor(normalColor);
                    spendMoneyValue.setTextColor(normalColor);
                    avgSpeedValue.setTextColor(normalColor);
                    avgFuelValue.setTextColor(normalColor);
                    spendTimeValue.setTextColor(normalColor);

                    avgFuelUnit.setTextColor(normalColor);
                    spendMoneyUnit.setTextColor(normalColor);
                    avgSpeedUnit.setTextColor(normalColor);
                    distanceUnit.setTextColor(normalColor);
                } else {
                    step0Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));
                    step1Layout.setBackgroundColor(activity.getResources().getColor(R.color.tour_bar_unsel));
                    stepPoint.setBackgroundResource(R.drawable.tour_bar_point_unsel);

                    distanceValue.setTextColor(normalColor);
                    spendMoneyValue.setTextColor(normalColor);
                    avgSpeedValue.setTextColor(normalColor);
                    avgFuelValue.setTextColor(normalColor);
                    spendTimeValue.setTextColor(normalColor);

                    avgFuelUnit.setTextColor(normalColor);
                    spendMoneyUnit.setTextColor(normalColor);
                    avgSpeedUnit.setTextColor(normalColor);
                    distanceUnit.setTextColor(normalColor);
                }
            }
        }
    }

    /**
     * Base holder. Each subclass constructor sets viewType, which the adapter's refresh and attach
     * logic use to recognise the holder; it is separate from RecyclerView's own item view type.
     */
    static class TourViewHolder extends RecyclerView.ViewHolder {
        int viewType;

        public TourViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Empty hooks; nothing in this class calls them.
         */
        public void onAttach() {

        }

        public void onDetach() {

        }
    }
}
