/*
 * Shows one selected vehicle's tours for a date window, then fills in missing tour addresses by
 * reverse geocoding. Becoming visible or setDateRange calls refreshData, which registers
 * SearchCallback and calls rebuildTours. rebuildTours empties the tour data shared on OLMgrCtrl's
 * DR manager and starts a search. OnSearchFinished marks the data ready, starts the
 * AddressResolver chain and hands the nearest tour sample to dispatchTourSample. It then pushes
 * the data to the two presenters at once when the page is resumed and visible, or sets a pending
 * flag that onResume replays. Subclasses must create tourListPresenter and statPresenter in
 * onViewCreated.
 */
package com.telsano.playtour;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.telsano.diag.net.VehicleManager;
import com.syrozo.obd_logic_frame.IOLSearchDelegate;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;
import com.syrozo.obd_logic_frame.mgr_dr.VMDRToursMgr;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FragmentToursMain extends Fragment {
    private final String fragmentName = "FragmentToursMain";
    /**
     * Load states held in state: idle at first, loading from refreshData or rebuildTours, ready
     * once OnSearchFinished runs. updateAdapters reveals the list and stops the spinners only in
     * the ready state.
     */
    private final int stateIdle = 0;
    private final int stateLoading = 1;
    private final int stateReady = 2;
    private String logTag = "FragmentToursMain";
    public RecyclerView recyclerView;
    public TourPanel tourListPresenter;
    public TourStatPresenter statPresenter;
    public Date startDate;
    public Date endDate;

    public int pageIndex = 0;
    /**
     * Only compared with 1 in refreshData, as one of the conditions for skipping the search
     * listener.
     */
    public int mode = 0;
    /**
     * Set by rebuildTours when dayOffset is 0. Cleared on hide only when dayOffset is above 1.
     * refreshData reads it to skip the search listener.
     */
    public boolean searchDone = false;
    /**
     * Number of periods (month, week or day, per defaultSlot) to step back from the current one; 0
     * means the current period.
     */
    public int dayOffset = 0;

    private RelativeLayout loadingLayout;
    private ImageView vehicleImage;
    private ProgressBar loadingBar;

    private int state = stateIdle;
    /**
     * Data reaches the presenters only when both resumed and visible are true. Otherwise
     * pendingRefresh (tour data) or pendingStatRefresh (address text) records the update so
     * onResume can apply it.
     */
    private boolean resumed = false;
    private boolean visible = false;
    private boolean pendingRefresh = false;
    private boolean pendingStatRefresh = false;
    /**
     * True between setDateRange and the next time the page becomes visible. While true,
     * rebuildTours keeps the caller's dates instead of computing the default range.
     */
    private boolean hasDateRange = false;
    private SwipeRefreshLayout swipeRefresh;
    private boolean dirty = false;
    public FragmentListener listener;

    public interface FragmentListener {
        public void onFragmentResumed(FragmentToursMain fragment);

        public void onFragmentPaused(FragmentToursMain fragment);
    }

    public void setListener(FragmentListener l) {
        listener = l;
    }

    private SearchCallback searchCallback;
    public AddressResolver addressResolver = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v(logTag, " onActivityCreated()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(logTag, " onCreateView()");
        View root = inflater.inflate(R.layout.fragment_tours_main, container, false);
        loadingLayout = (RelativeLayout) root.findViewById(R.id.id_fragment_tours_list);
        recyclerView = (RecyclerView) root.findViewById(R.id.rv_list);
        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipely);

        recyclerView.setOnScrollListener(new
                RecyclerView.OnScrollListener() {
                    // Pull-to-refresh works only while the first visible child's top edge is not
                    // above the list's top. An empty list counts as 0, so refresh stays enabled.
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        int scrollY = 0;
                        if (recyclerView != null && recyclerView.getChildCount() != 0) {
                            final View topView = recyclerView.getChildAt(0);
                            scrollY = topView.getTop();
                        }
                        swipeRefresh.setEnabled(scrollY >= 0);
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }
                });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the spinner is stopped at once and a toast asks the user to connect and
                // retry. Online, the search reruns with local set to true.
                if (ToastUtil.isNetworkConnected(getActivity())) {
                    loadingBar.setVisibility(View.VISIBLE);
                    rebuildTours(true);
                } else {
                    swipeRefresh.setRefreshing(false);
                    ToastUtil.showToastText("请联网后重试！", Toast.LENGTH_SHORT);
                }
            }
        });

        vehicleImage = (ImageView) root.findViewById(R.id.iv_vehicle);
        loadingBar = (ProgressBar) root.findViewById(R.id.LoadingPg);

        vehicleImage.setVisibility(View.GONE);
        // A NullPointerException from the controller leaves the loading bar as inflated.
        try {
            if (!OLMgrCtrl.GetCtrl().IsLogined()) {
                loadingBar.setVisibility(View.GONE);
            } else {
                loadingBar.setVisibility(View.VISIBLE);
            }
        } catch (NullPointerException e) {

        }

        // The search can finish before the view exists. In that case the stored result is pushed
        // to the presenters here.
        if (state == stateReady) {
            updateAdapters();
        }

        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // refreshData runs before hasDateRange is cleared, so an explicit range from setDateRange
        // applies to this refresh only.
        if (isVisibleToUser) {
            visible = true;
            refreshData();
            hasDateRange = false;
        } else {
            visible = false;
            // searchDone is reset only for pages more than one period back, so pages at 0 or 1
            // keep it.
            if (dayOffset > 1) {
                searchDone = false;
            }
            if (OLMgrCtrl.GetCtrl().mMgrDR != null) {
                OLMgrCtrl.GetCtrl().mMgrDR.uninitTourAddrMgr();
                OLMgrCtrl.GetCtrl().mMgrDR.delSearchListen(searchCallback);
            }
            // Nulling addressResolver makes any in-flight resolver stop chaining, because
            // resolveNextAddress requires addressResolver == this.
            searchCallback = null;
            addressResolver = null;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void refreshData() {
        Log.v(logTag, " refurbishFragmentData()");
        // The new resolver replaces the old one, so a lookup chain from an earlier refresh stops
        // after its current request.
        addressResolver = new AddressResolver();
        if (searchCallback == null)
            searchCallback = new SearchCallback();
        // Uninit then init resets the tour address manager each time the page refreshes.
        OLMgrCtrl.GetCtrl().mMgrDR.uninitTourAddrMgr();
        OLMgrCtrl.GetCtrl().mMgrDR.initTourAddrMgr();
        if (!OLMgrCtrl.GetCtrl().IsLogined()) {
            if (loadingBar != null) {
                loadingBar.setVisibility(View.GONE);
            }
        } else {
            state = stateLoading;
            // With mode 1, today's page, a search already done and the selected vehicle connected
            // with status code 3, the listener is removed instead of added. No OnSearchFinished
            // then reaches this page, and state stays loading.
            if (mode == 1 && dayOffset == 0 && searchDone && OLMgrCtrl.GetCtrl().mMgrUser.IsConnectVehicle(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle()) && OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleConnectStatus(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle()) == 3) {
                OLMgrCtrl.GetCtrl().mMgrDR.delSearchListen(searchCallback);
            } else {
                OLMgrCtrl.GetCtrl().mMgrDR.addSearchListen(searchCallback);
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
            }
        }
        // The search starts even when not logged in; only the loading bar differs.
        rebuildTours(false);
    }

    public void setDateRange(long start, long end) {
        startDate = new Date(start);
        endDate = new Date(end);
        // Set before refreshData so that rebuildTours uses these dates rather than the default
        // range.
        hasDateRange = true;
        refreshData();
    }

    private class SearchCallback implements IOLSearchDelegate {
        @Override
        public void OnSearchFinished(int retCode) {
            state = stateReady;
            switch (retCode) {
                case 0:
                case 5:
                    if (addressResolver != null)
                        addressResolver.resolveNextAddress();
                    break;
                case -21:
                    ToastUtil.showToastResId(R.string.OLI_Ret_net_error, Toast.LENGTH_LONG);
                    break;
                default:
                    ToastUtil.showToastResId(R.string.OLI_Ret_failed, Toast.LENGTH_LONG);
                    break;
            }

            Log.v(logTag, "MgrObd.mRunVehicleUid=" + VehicleManager.touringVehicleUuid);
            Log.v(logTag, "MgrObd.GetCurSelVehicle=" + OLMgrCtrl.GetCtrl().GetUuidToString(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle()));
            // For today's page, when the selected vehicle matches VehicleManager's touring vehicle
            // and the touring flag is false, VehicleManager.currentSample is added unless a listed
            // tour already has its id. The loop scans every tour without stopping early.
            if (OLMgrCtrl.GetCtrl().mMgrDR != null
                    && OLMgrCtrl.GetCtrl().mMgrDR.mToursMgr != null
                    && !VehicleManager.touring
                    && OLMgrCtrl.GetCtrl().IsLogined()
                    && dayOffset == 0
                    && VehicleManager.touringVehicleUuid.equals(OLMgrCtrl.GetCtrl().GetUuidToString(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle()))) {
                boolean curTourFounded = false;
                for (int i = 0; i < OLMgrCtrl.GetCtrl().mMgrDR.mToursMgr.getTourCount(); i++) {
                    if (OLMgrCtrl.GetCtrl().mMgrDR.mToursMgr.getTourid(i, getContext()).IsEqual(VehicleManager.currentSample.tourId))
                        curTourFounded = true;
                }
                if (!curTourFounded) {
                    OLMgrCtrl.GetCtrl().mMgrDR.mToursMgr.addTour(VehicleManager.currentSample);
                }
            }
            if (OLMgrCtrl.GetCtrl().mMgrDR.mToursMgr != null) {
                OLTourSample sample = OLMgrCtrl.GetCtrl().mMgrDR.mNearestTourSample;
                // dispatchTourSample receives 1 with the nearest sample, 2 when the search
                // succeeded but found none, and 0 on failure or when there is no tours manager.
                switch (retCode) {
                    case 0:
                    case 5:
                        if (sample == null) {
                            dispatchTourSample(2, null);
                        } else {
                            dispatchTourSample(1, sample);
                        }
                        break;
                    default:
                        dispatchTourSample(0, null);
                        break;
                }
            } else {
                dispatchTourSample(0, null);
            }
            if (resumed && visible) {
                updateAdapters();
                pendingRefresh = false;
            } else {
                pendingRefresh = true;
            }
        }

        @Override
        public void OnSearchPicUpdate(int retCode, boolean tail) {
        }
    }

    /**
     * Hook for subclasses; the base class ignores the sample.
     */
    protected void dispatchTourSample(int state, OLTourSample sample) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(logTag, " onDestroy()");
        if (OLMgrCtrl.GetCtrl().mMgrDR != null) {
            OLMgrCtrl.GetCtrl().mMgrDR.uninitTourAddrMgr();
            OLMgrCtrl.GetCtrl().mMgrDR.delSearchListen(searchCallback);
        }
        // The presenters are reset and released only when both exist; the references are cleared
        // either way.
        if (tourListPresenter != null && statPresenter != null) {
            tourListPresenter.reset();
            statPresenter.release();
        }
        tourListPresenter = null;
        statPresenter = null;

        listener = null;
        searchCallback = null;
        addressResolver = null;
        loadingLayout = null;
        vehicleImage = null;
        loadingBar = null;
    }

    public void captureScreen(boolean tourSide) {
        if (tourSide) {
            tourListPresenter.captureScreen();
        } else {
            statPresenter.saveScreenshot();
        }
    }

    /**
     * local is passed straight to beginSearchSTS. Results arrive later through SearchCallback.
     */
    public void rebuildTours(boolean local) {
        Log.v(logTag, " buildFragment()");
        state = stateLoading;
        // Replaces the shared sample list and tours manager with empty ones, so anything loaded
        // before the search ends shows no tours.
        OLMgrCtrl.GetCtrl().mMgrDR.mSrcSamples = new ArrayList<>();
        OLMgrCtrl.GetCtrl().mMgrDR.mToursMgr = new VMDRToursMgr();
        // When the selected vehicle is the touring vehicle, the presenters keep their current data
        // during the search instead of being emptied.
        if (!VehicleManager.touringVehicleUuid.equals(OLMgrCtrl.GetCtrl().GetUuidToString(OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle())) ) { // 如果当前行程不是行驶中行程
            updateAdapters();
        }
        if (!hasDateRange) {
            setDefaultDateRange();
        }
        OLMgrCtrl.GetCtrl().mMgrDR.beginSearchSTS(startDate, endDate, OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle(), local);
        // Only today's page records searchDone, which refreshData checks.
        if (dayOffset == 0) {
            searchDone = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (listener != null) {
            listener.onFragmentResumed(this);
        }
        if (pendingRefresh && visible) {
            updateAdapters();
            pendingRefresh = false;
        }
        if (pendingStatRefresh && visible) {
            // Refreshes list rows so that addresses resolved while the page was hidden or paused
            // appear.
            tourListPresenter.adapter.refreshHolders();
            pendingStatRefresh = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        if (listener != null) {
            listener.onFragmentPaused(this);
        }
    }

    public RecyclerView getTourList() {
        return tourListPresenter.getTourList();
    }

    public RecyclerView getStatList() {
        return statPresenter.getRecyclerView();
    }

    /**
     * fromHistroy is not read; the tour list is shown along with the stat panel.
     */
    public void refreshStat(boolean fromHistroy) {
        if (tourListPresenter != null) {
            tourListPresenter.onShow();
            statPresenter.showPanel(true);
        }
    }

    /**
     * fromHistroy is not read. Only the stat panel is hidden, and only when a tour presenter
     * exists.
     */
    public void refreshTourSide(boolean fromHistroy) {
        if (tourListPresenter != null) {
            statPresenter.hidePanel(true);
        }
    }

    public void clearStat() {
        statPresenter.shareTourStat();
    }

    public void setDayOffset(int dayOffset) {
        this.dayOffset = dayOffset;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    // 按默认时间段（月/周/日）和偏移量计算起止时间
    public void setDefaultDateRange() {
        // sequence counts periods back from the current one. If defaultSlot is none of 30, 7 or 1,
        // startDate and endDate keep their earlier values.
        int sequence = this.dayOffset;
        Date today = new Date();
        Date dayStart = new Date(today.getYear(), today.getMonth(), today.getDate(), 0, 0, 0);
        long timeOfDay = today.getTime() - dayStart.getTime();
        // Monday maps to 0 and Sunday (getDay 0) to 6. Being long, weekDay keeps the millisecond
        // products below from overflowing int.
        long weekDay = today.getDay() == 0 ? 6 : today.getDay() - 1;
        if (VehicleManager.getInstance().defaultSlot == 30) {
            setMonthRange();
        } else if (VehicleManager.getInstance().defaultSlot == 7) {
            // Monday 00:00 of this week. For Wednesday 15:00 with sequence 1, start is Monday
            // 00:00 of last week and end is 7 days later minus 10 ms, Sunday 23:59:59.990.
            long weekStart = today.getTime() - weekDay * 24 * 3600 * 1000 - timeOfDay;
            startDate = new Date(weekStart - VehicleManager.getInstance().defaultSlot * 86400000L * sequence);
            endDate = new Date(startDate.getTime() + VehicleManager.getInstance().defaultSlot * 86400000L - 10);
        } else if (VehicleManager.getInstance().defaultSlot == 1) {
            long dayStart2 = today.getTime() - timeOfDay;
            // Offset 0 covers today's midnight up to now. Offset n covers the whole day n days
            // back, ending 10 ms before the next midnight.
            if (sequence == 0) {
                startDate = new Date(dayStart2);
                endDate = today;
            } else {
                startDate = new Date(dayStart2 - VehicleManager.getInstance().defaultSlot * 86400000L * sequence);
                endDate = new Date(startDate.getTime() + VehicleManager.getInstance().defaultSlot * 86400000L - 10);
            }
        }
    }

    int getDaysInMonth(int year, int month) {
        int days;
        Calendar c = Calendar.getInstance();
        c.set(year, month, 1);
        days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        return days;
    }

    private void setMonthRange() {
        int sequence = this.dayOffset;
        Calendar c = Calendar.getInstance();
        int currentMonth = c.get(Calendar.MONTH);
        int currentYear = c.get(Calendar.YEAR);
        // Date 的年份从 1900 起算
        int year;
        // currentMonth is 0-based. With currentMonth 2 and sequence 4: year = currentYear - 0 -
        // 1901, the year before in Date terms, and month = 12 - 1 = 11, so the range is that
        // year's November. Sequence 15 gives (12/12) = 1 more year back and month 12, December.
        if (sequence > currentMonth) {
            year = currentYear - (sequence - currentMonth - 1) / 12 - 1901;
        } else {
            year = currentYear - 1900;
        }

        int month;
        if (currentMonth >= sequence) {
            // month is 1-based here, so month - 1 below is the 0-based month that Date and
            // Calendar take.
            month = currentMonth - sequence + 1;
        } else {
            month = (12 - (sequence - currentMonth - 1) % 12);
        }
        int days = getDaysInMonth(year, month - 1);
        startDate = new Date(year, month - 1, 1);
        -- month;
        // endDate is midnight at the start of that month's last day.
        endDate = new Date(year, month, days);
    }

    private void updateAdapters() {
        // Spinners are stopped only once the search has finished. An update pushed during loading
        // still replaces the presenters' data.
        if (loadingLayout != null && loadingBar != null && state == stateReady) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.INVISIBLE);
            swipeRefresh.setRefreshing(false);
        }
        if (tourListPresenter != null && statPresenter != null) {
            tourListPresenter.loadTours(OLMgrCtrl.GetCtrl().mMgrDR.mToursMgr);
            statPresenter.setData(OLMgrCtrl.GetCtrl().mMgrDR.mSrcSamples, OLMgrCtrl.GetCtrl().mMgrDR.mToursMgr, dayOffset);
        }
    }

    /**
     * Fills in missing begin and end addresses one tour at a time, alternating sides. Only one
     * lookup is in flight, because a non-null pendingTourUuid blocks the next one. A resolver
     * that refreshData replaced, or that a hidden page dropped, starts none.
     */
    class AddressResolver implements GeocodeSearch.OnGeocodeSearchListener {
        private boolean beginFirst = true;
        private OLUuid pendingTourUuid = null;

        /**
         * beginFirst says which side the pending lookup fills. When that side has no tours left,
         * the other side is taken and beginFirst flips to match it. The chain ends when both sides
         * are empty or this resolver has been replaced.
         */
        void resolveNextAddress() {
            try {
                if (pendingTourUuid == null && addressResolver == this) {
                    if (beginFirst) {
                        pendingTourUuid = OLMgrCtrl.GetCtrl().mMgrDR.mToursMgr.getNoBeginAddrTourUuid();

                        if (pendingTourUuid == null) {
                            pendingTourUuid = OLMgrCtrl.GetCtrl().mMgrDR.mToursMgr.getNoEndAddrTourUuid();
                            beginFirst = false;
                        }
                    } else {
                        pendingTourUuid = OLMgrCtrl.GetCtrl().mMgrDR.mToursMgr.getNoEndAddrTourUuid();
                        if (pendingTourUuid == null) {
                            pendingTourUuid = OLMgrCtrl.GetCtrl().mMgrDR.mToursMgr.getNoBeginAddrTourUuid();
                            beginFirst = true;
                        }
                    }
                    if (pendingTourUuid != null) {
                        OLTourSample sample = OLMgrCtrl.GetCtrl().mMgrDR.mToursMgr.getTourSample(pendingTourUuid);
                        LatLng p;
                        if (beginFirst) {
                            // Positions are stored as integer degrees times 100000, with y as
                            // latitude and x as longitude; for example, x = 11632000 gives
                            // longitude 116.32.
                            p = new LatLng(sample.beginPos.y / 100000.0, sample.beginPos.x / 100000.0);
                        } else {
                            p = new LatLng(sample.endPos.y / 100000.0, sample.endPos.x / 100000.0);
                        }
                        VehicleManager.getInstance().reverseGeocodeAt(p.latitude, p.longitude, this);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the pending id lets a later resolveNextAddress call start a new lookup.
                pendingTourUuid = null;
            }
        }

        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            try {
                String address;
                // Only rCode 1000 with a non-empty formatted address is used; otherwise the
                // fallback text meaning "no address" is stored.
                if (result != null && rCode == 1000) {
                    if (!result.getRegeocodeAddress().getFormatAddress().equals("")) {
                        address = result.getRegeocodeAddress().getFormatAddress();
                    } else {
                        address = "沒有地址";
                    }
                } else {
                    address = "沒有地址";
                }

                // The address goes both to the in-memory tours manager and to the DR manager. The
                // end side also stores the end coordinates, when the sample and endPos exist.
                if (beginFirst) {
                    OLMgrCtrl.GetCtrl().mMgrDR.mToursMgr.putTourBeginAddr(pendingTourUuid, address);
                    OLMgrCtrl.GetCtrl().mMgrDR.putBeginAddr(pendingTourUuid, address);
                } else {
                    OLMgrCtrl.GetCtrl().mMgrDR.mToursMgr.putTourEndAddr(pendingTourUuid, address);
                    OLTourSample sample = OLMgrCtrl.GetCtrl().mMgrDR.mToursMgr.getTourSample(pendingTourUuid);
                    if (sample != null && sample.endPos != null)
                        OLMgrCtrl.GetCtrl().mMgrDR.putEndAddr(pendingTourUuid, address, sample.endPos.x, sample.endPos.y);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Flipping beginFirst makes the next lookup try the other side first, and clearing the
            // pending id unblocks it. This runs even when storing the address failed.
            beginFirst = !beginFirst;
            pendingTourUuid = null;

            if (visible && resumed) {
                try {
                    tourListPresenter.adapter.refreshHolders();
                    pendingStatRefresh = false;
                } catch (Exception e) {
                }
            } else {
                pendingStatRefresh = true;
            }
            // Chains the next lookup, so missing addresses resolve one request at a time until
            // none are left.
            resolveNextAddress();
        }

        public void onGeocodeSearched(GeocodeResult result, int rCode) {
            // Forward geocode results are not used; the listener is only detached from the shared
            // GeocodeSearch.
            VehicleManager.getInstance().geocodeSearch.setOnGeocodeSearchListener(null);
        }
    }
}
