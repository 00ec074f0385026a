package com.telsano.playtour;

import android.view.View;
import android.view.ViewGroup;

import com.syrozo.obd_logic_frame.OLMgrCtrl;

/**
 * Tour list of a past range (the pages of the main pager other than today). Unlike TourMapPage it
 * has no map header and no running-tour row: the header row has zero height, so the list starts
 * with the first tour.
 */
public class HisTourListPresenter extends TourPanel {

    @Override
    void refreshViews() {
        // Header (zero height), then a tour row and an address row per tour; rows 4 and 5 when
        // there is no tour. Logged out, the demo statistics rows 7 and 8 follow the header.
        tourItems.clear();
        TourItem tourItem = new TourItem();
        tourItem.height = 0;
        tourItem.itemType = TourItem.ITEM_TYPE_HEADER;
        tourItems.add(tourItem);
        mode = 2;

        if (!OLMgrCtrl.GetCtrl().IsLogined()) {
            tourItem = new TourItem();
            tourItem.height = (int) activity.getResources().getDimension(R.dimen.tours_item_nologin1_height);
            tourItem.itemType = TourItem.ITEM_TYPE_NO_LOGIN_STATISTICS_ALL;
            tourItems.add(tourItem);
            tourItem = new TourItem();
            tourItem.height = (int) activity.getResources().getDimension(R.dimen.tours_item_nologin1_height);
            tourItem.itemType = TourItem.ITEM_TYPE_NO_LOGIN_STATISTICS_BAR;
            tourItems.add(tourItem);
            vehicleIcon.setVisibility(View.VISIBLE);
            return;
        }

        for (int i = 0; i < tourMgr.getTourCount(); i++) {
            tourItem = new TourItem();
            tourItem.height = (int) activity.getResources().getDimension(R.dimen.tour_item_height);
            tourItem.itemType = TourItem.ITEM_TYPE_TOUR;
            tourItem.tag = OLMgrCtrl.GetCtrl().GetUuidToString(tourMgr.getTourUuid(i));
            tourItems.add(tourItem);
            tourItem = new TourItem();
            if (i < (tourMgr.getTourCount() - 1) && isNearby(i, i + 1)) {
                tourItem.height = (int) activity.getResources().getDimension(R.dimen.tour_item1_No_height);
            } else {
                tourItem.height = (int) activity.getResources().getDimension(R.dimen.tour_item1_height);
            }
            tourItem.itemType = TourItem.ITEM_TYPE_ADDRESS;
            tourItem.tag = OLMgrCtrl.GetCtrl().GetUuidToString(tourMgr.getTourUuid(i));
            tourItems.add(tourItem);
        }

        if (tourItems.size() > 1) {
            vehicleIcon.setVisibility(View.VISIBLE);
        } else {
            tourItem = new TourItem();
            tourItem.height = (int) activity.getResources().getDimension(R.dimen.tour_item1_height);
            tourItem.itemType = TourItem.ITEM_TYPE_NO_DATA;
            tourItems.add(tourItem);
            tourItem = new TourItem();
            tourItem.height = (int) activity.getResources().getDimension(R.dimen.tour_item1_height);
            tourItem.itemType = TourItem.ITEM_TYPE_NO_DATA2;
            tourItems.add(tourItem);
            vehicleIcon.setVisibility(View.GONE);
        }
    }

    @Override
    void captureScreen() {
        // No map to capture on a past page.
    }

    @Override
    void onHeaderReady() {
    }

    @Override
    TourViewHolder createHeaderHolder(ViewGroup parent) {
        // The header row has zero height and is drawn with the empty layout (view type 1000),
        // so this holder is only made if a header ever gets a height.
        TourViewHolder holder = new TourViewHolder(new View(activity));
        holder.viewType = TourItem.ITEM_TYPE_HEADER;
        return holder;
    }

    @Override
    void bindHeaderHolder(TourViewHolder holder) {
    }
}
