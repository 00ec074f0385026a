/*
 * Groups driving tours into per-day VMDROneDayToursMgr entries held in mDayTourMgr and answers
 * list-view queries about them. addTour offers a tour to each group and creates a new group only
 * when none accepts it. It then refreshes the shared
 * OLMgrCtrl.GetCtrl().mMgrDR.mNearestTourSample. Most getters take a tour-only position, counted
 * across groups in list order, which getGroupIdx and getTourIdx split into a group index and an
 * index inside that group. getItemType instead uses a layout where each group adds one header row
 * before its tours, and getpositionbyIdx converts such a position into the tour-only form.
 */
package com.syrozo.obd_logic_frame.mgr_dr;

import android.content.Context;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLShapePoint;
import com.syrozo.obd_logic_frame.OLUuid;

import java.util.ArrayList;
import java.util.Date;

// 开车Tour列表(View MDRTours Manager)
public class VMDRToursMgr {
	/**
	 * Day groups in list order; addTour inserts each new group so that begin dates descend, which
	 * makes index 0 the latest group.
	 */
	private ArrayList<VMDROneDayToursMgr> mDayTourMgr = new ArrayList<VMDROneDayToursMgr>();

	/**
	 * View type of a group header row, while Type_Tour marks a tour row; getItemType returns one
	 * of the two.
	 */
	private static final int Type_Group = 0;

	private static final int Type_Tour = 1;

	public int getTourCount() {
		int Count = 0;
		for (int i = 0; i < mDayTourMgr.size(); i++) {
			Count += mDayTourMgr.get(i).getTourCount();
		}
		return Count;
	}

	/**
	 * Gives the same sum as getTourCount: header rows are left out, unlike getAllItemCount.
	 */
	public int getItemCount() {

		int Count = 0;
		for (int i = 0; i < mDayTourMgr.size(); i++) {
			Count += mDayTourMgr.get(i).getTourCount();
		}

		return Count;
	}

	public int getAllItemCount() {
		int Count = 0;
		// Starting from the group count adds one header row per group, e.g. groups holding 2 and 3
		// tours give 2 + 2 + 3 = 7 rows.
		Count = mDayTourMgr.size();
		for (int i = 0; i < mDayTourMgr.size(); i++) {
			Count += mDayTourMgr.get(i).getTourCount();
		}

		return Count;
	}

	/**
	 * Expects a header-inclusive position. getTourType returns -1 both for a header and for a
	 * position past the last row, so out-of-range positions also report Type_Group.
	 */
	public int getItemType(int position) {
		if (getTourType(position) == -1)
			return Type_Group;
		return Type_Tour;
	}

	/**
	 * Subtracts the headers before pos. With groups of 2 and 3 tours the rows are header 0, tours
	 * 1-2, header 3, tours 4-6, so pos 5 gives 5 - 2 = 3, which getGroupIdx maps to group 1, tour
	 * 1. A header position maps to its group's first tour.
	 */
	public int getpositionbyIdx(int pos) {
		int itemCounts = 0;
		for (int i = 0; i < pos; i++) {
			if (getItemType(i) == Type_Group)
				itemCounts++;
		}

		return pos - itemCounts;
	}

	/**
	 * Takes a tour-only position. Past the last tour, getGroupIdx returns mDayTourMgr.size() and
	 * get throws IndexOutOfBoundsException, as in every position-based getter below.
	 */
	public String getItemGroupTitle(int position, Context Ctxt) {
		int iGroupIdx = getGroupIdx(position);
		VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(iGroupIdx);
		return oOneDayTours.getStatTitle();
	}

	public String getItemGroupEndTitle(int position, Context Ctxt) {
		int iGroupIdx = getGroupIdx(position);
		int iTourIdx = getTourIdx(position);
		VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(iGroupIdx);
		return oOneDayTours.getStatEndTitle(iTourIdx);
	}

	public String getItemGroupDesc(int position, Context Ctxt) {
		int iGroupIdx = getGroupIdx(position);
		VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(iGroupIdx);
		return oOneDayTours.getStatDesc();
	}

	public void addTour(OLTourSample oTour) {
		boolean bInserted = false;
		// Stops at the first group whose addTour returns true, so a tour lands in at most one
		// group; VMDROneDayToursMgr decides whether to accept it.
		for (int i = 0; i < mDayTourMgr.size() && !bInserted; i++) {
			VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(i);
			// 如果能用当前oDayTour插入这个Tour则不再新建
			bInserted = oOneDayTours.addTour(oTour);
		}
		if (!bInserted) {
			VMDROneDayToursMgr oNewDayTours = new VMDROneDayToursMgr(oTour);
			boolean bAdded = false;
			// With groups beginning at 500 and 300 ms, a tour beginning at 400 ms is inserted at
			// index 1, between them.
			for (int i = 0; i < mDayTourMgr.size(); i++) {
				VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(i);
				// 插入到第一个开始时间早于自己的位置
				if (oOneDayTours.getBeginDate().getTime() < oTour.beginTime
						.getTime()) {
					mDayTourMgr.add(i, oNewDayTours);
					bAdded = true;
					break;
				}
			}
			// No group began earlier than the tour, or the list is empty, so the new group goes
			// last.
			if (!bAdded) {
				mDayTourMgr.add(mDayTourMgr.size(), oNewDayTours);
			}
		}

		// The list is never empty here. mNearestTourSample is set to the first tour of the first
		// group when unset, and replaced by it when that tour ends later.
		if (OLMgrCtrl.GetCtrl().mMgrDR.mNearestTourSample == null
				&& mDayTourMgr != null && mDayTourMgr.size() > 0) {
			OLMgrCtrl.GetCtrl().mMgrDR.mNearestTourSample = mDayTourMgr.get(0)
					.getTourSample(0);
		} else if (mDayTourMgr != null && mDayTourMgr.size() > 0) {
			// Only end times are compared: a current sample ending at 1000 ms is replaced by a
			// first tour ending at 1200 ms, but not by one ending at 900 ms.
			if (OLMgrCtrl.GetCtrl().mMgrDR.mNearestTourSample.endTime
					.getTime() < mDayTourMgr.get(0).getTourSample(0).endTime
					.getTime()) {
				OLMgrCtrl.GetCtrl().mMgrDR.mNearestTourSample = mDayTourMgr.get(
						0).getTourSample(0);
			}
		}

	}

	public void removeTourByUuid(OLUuid UuidRemove) {
		for (int i = 0; i < mDayTourMgr.size(); i++) {
			VMDROneDayToursMgr oDayTourMgr = mDayTourMgr.get(i);
			// The search stops at the first group returning 0. A group left without tours is
			// dropped, so no header row stays without tours. The break right after the remove
			// keeps the loop from reading shifted indexes.
			if (oDayTourMgr.removeTourByUuid(UuidRemove) == 0) {
				if (oDayTourMgr.getTourCount() == 0) {
					mDayTourMgr.remove(oDayTourMgr);
				}
				break;
			}
		}
	}

	public OLUuid getTourid(int position, Context Ctxt) {
		int iGroupIdx = getGroupIdx(position);
		int iTourIdx = getTourIdx(position);
		VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(iGroupIdx);
		return oOneDayTours.getTourId(iTourIdx, Ctxt);
	}

	public String getTourTimeRange(int position, Context Ctxt) {
		int iGroupIdx = getGroupIdx(position);
		int iTourIdx = getTourIdx(position);
		VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(iGroupIdx);
		return oOneDayTours.getTourTimeRange(iTourIdx, Ctxt);
	}

	public String getTourEndTime(int position, Context Ctxt) {
		int iGroupIdx = getGroupIdx(position);
		int iTourIdx = getTourIdx(position);
		VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(iGroupIdx);
		return oOneDayTours.getTourEndTime(iTourIdx, Ctxt);
	}

	public int getTourTimeSpend(int position, Context Ctxt) {
		int iGroupIdx = getGroupIdx(position);
		int iTourIdx = getTourIdx(position);
		VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(iGroupIdx);
		return oOneDayTours.getTourTimeSpend(iTourIdx, Ctxt);
	}

	public String getTourDistance(int position) {
		int iGroupIdx = getGroupIdx(position);
		int iTourIdx = getTourIdx(position);
		VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(iGroupIdx);
		return oOneDayTours.getTourDistance(iTourIdx);
	}

	public String getTourGasSpend(int position, Context Ctxt) {
		int iGroupIdx = getGroupIdx(position);
		int iTourIdx = getTourIdx(position);
		VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(iGroupIdx);
		return oOneDayTours.getTourGasSpend(iTourIdx, Ctxt);
	}

	public String getTourAvgSpeed(int position) {
		int iGroupIdx = getGroupIdx(position);
		int iTourIdx = getTourIdx(position);
		VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(iGroupIdx);
		return oOneDayTours.getTourAvgspeed(iTourIdx);
	}

	public double getTourAvgSpeedDB(int position) {
		int iGroupIdx = getGroupIdx(position);
		int iTourIdx = getTourIdx(position);
		VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(iGroupIdx);
		return oOneDayTours.getTourAvgspeedDB(iTourIdx);
	}

	/**
	 * Returns the begin date of the day group holding the position, so every tour in one group
	 * gets the same value.
	 */
	public Date getTourBeginTime(int position) {
		int iGroupIdx = getGroupIdx(position);
		@SuppressWarnings("unused")
		int iTourIdx = getTourIdx(position);
		VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(iGroupIdx);
		return oOneDayTours.getBeginDate();
	}

	public OLShapePoint getTourBeginPoint(int position) {
		int iGroupIdx = getGroupIdx(position);
		int iTourIdx = getTourIdx(position);
		VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(iGroupIdx);
		return oOneDayTours.getTourBeginPoint(iTourIdx);
	}

	public OLShapePoint getTourEndPoint(int position) {
		int iGroupIdx = getGroupIdx(position);
		int iTourIdx = getTourIdx(position);
		VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(iGroupIdx);
		return oOneDayTours.getTourEndPoint(iTourIdx);
	}

	public String getTourBeginAddr(int position, Context Ctxt) {
		int iGroupIdx = getGroupIdx(position);
		int iTourIdx = getTourIdx(position);
		VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(iGroupIdx);
		return oOneDayTours.getTourBeginAddr(iTourIdx, Ctxt);
	}

	public String getTourEndAddr(int position, Context Ctxt) {
		int iGroupIdx = getGroupIdx(position);
		int iTourIdx = getTourIdx(position);
		VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(iGroupIdx);
		return oOneDayTours.getTourEndAddr(iTourIdx, Ctxt);
	}

	/**
	 * Only empties the list; the controller's mNearestTourSample keeps the sample it held.
	 */
	public void clearDayTourMgr() {
		if (mDayTourMgr != null && mDayTourMgr.size() > 0)
			mDayTourMgr.clear();
	}

	/**
	 * Stops at the first group that reports storing the address; if no group holds the tour,
	 * nothing changes.
	 */
	public void putTourBeginAddr(OLUuid oTourUuid, String sBeginAddr) {
		boolean bPutted = false;
		for (int i = 0; i < mDayTourMgr.size() && !bPutted; i++) {
			VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(i);
			bPutted = oOneDayTours.putTourBeginAddr(oTourUuid, sBeginAddr);
		}
	}

	public void putTourEndAddr(OLUuid oTourUuid, String sEndAddr) {
		boolean bPutted = false;
		for (int i = 0; i < mDayTourMgr.size() && !bPutted; i++) {
			VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(i);
			bPutted = oOneDayTours.putTourEndAddr(oTourUuid, sEndAddr);
		}
	}

	public OLUuid getTourUuid(int position) {
		OLUuid oUuid = null;
		if (position == 3) {
			position = 3;
		}
		int iGroupIdx = getGroupIdx(position);
		int iTourIdx = getTourIdx(position);
		VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(iGroupIdx);
		oUuid = oOneDayTours.getTourUuid(iTourIdx);
		return oUuid;
	}

	public OLTourSample getTourSample(int position) {
		OLTourSample oTourSample = null;
		int iGroupIdx = getGroupIdx(position);
		int iTourIdx = getTourIdx(position);
		VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(iGroupIdx);
		oTourSample = oOneDayTours.getTourSample(iTourIdx);
		return oTourSample;
	}

	/**
	 * Returns the group's aggregate sample object itself, so changes made through it affect that
	 * group.
	 */
	public OLTourSample getOneDayTourSample(int position) {
		int iGroupIdx = getGroupIdx(position);
		VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(iGroupIdx);
		return oOneDayTours.mOneDayAggregateTour;
	}

	/**
	 * Searches groups in list order and returns the first match. Returns null when no group holds
	 * tourId or the list is empty.
	 */
	public OLTourSample getTourSample(OLUuid tourId) {
		OLTourSample oTourSample = null;
		for (int i = 0; i < mDayTourMgr.size() && null == oTourSample; i++) {
			VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(i);
			oTourSample = oOneDayTours.getTourSample(tourId);
		}
		return oTourSample;
	}

	public double getTourAvgFuel(int position) {
		int iGroupIdx = getGroupIdx(position);
		int iTourIdx = getTourIdx(position);
		VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(iGroupIdx);
		return oOneDayTours.getTourAvgFuel(iTourIdx);
	}

	public String getTourGasUse(int position, Context Ctxt) {
		int iGroupIdx = getGroupIdx(position);
		int iTourIdx = getTourIdx(position);
		VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(iGroupIdx);
		return oOneDayTours.getTourGasUse(iTourIdx, Ctxt);
	}

	public String getTourAvgFuel(int position, Context Ctxt) {
		int iGroupIdx = getGroupIdx(position);
		int iTourIdx = getTourIdx(position);
		VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(iGroupIdx);
		return oOneDayTours.getTourAvgFuel(iTourIdx, Ctxt);
	}

	/**
	 * Checks groups from index 0, so a tour in the latest group is found first. Returns null when
	 * every tour has a begin address.
	 */
	public OLUuid getNoBeginAddrTourUuid() {
		OLUuid oTourId = null;
		for (int i = 0; i < mDayTourMgr.size() && null == oTourId; i++) {
			VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(i);
			oTourId = oOneDayTours.getNoBeginAddrTourUuid();
		}
		return oTourId;
	}

	public OLUuid getNoEndAddrTourUuid() {
		OLUuid oTourId = null;
		for (int i = 0; i < mDayTourMgr.size() && null == oTourId; i++) {
			VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(i);
			oTourId = oOneDayTours.getNoEndAddrTourUuid();
		}
		return oTourId;
	}

	// 找不到时返回组数
	private int getGroupIdx(int position) {
		// Accumulates tour counts: with groups of 2 and 3 tours, positions 0-1 map to group 0 and
		// 2-4 to group 1. Position 5 or a negative one matches no group.
		int iTourCount = 0;
		int iGroupIdx = mDayTourMgr.size();
		for (int i = 0; i < mDayTourMgr.size(); i++) {
			VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(i);
			if (position >= iTourCount
					&& position < oOneDayTours.getTourCount() + iTourCount) {
				iGroupIdx = i;
				break;
			}
			iTourCount += oOneDayTours.getTourCount();
		}
		return iGroupIdx;
	}

	/**
	 * Position 3 with groups of 2 and 3 tours gives 3 - 2 = 1. The early break at a group's first
	 * position yields 0, as the range test would, and unmatched positions also yield 0.
	 */
	private int getTourIdx(int position) {
		int iTourCount = 0;
		int iTourIdx = 0;
		for (int i = 0; i < mDayTourMgr.size(); i++) {
			VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(i);
			if (position == iTourCount) {
				break;
			}
			if (position >= iTourCount
					&& position < oOneDayTours.getTourCount() + iTourCount) {
				iTourIdx = position - iTourCount;
				break;
			}
			iTourCount += oOneDayTours.getTourCount();
		}
		return iTourIdx;
	}

	/**
	 * Each group spans 1 + its tour count rows, and its first row is the header (-1). With groups
	 * of 2 and 3 tours, row 5 lies in the group starting at row 3 and gives tour 5 - 3 - 1 = 1.
	 */
	private int getTourType(int position) {
		int iTourType = -1;
		int iTourCount = 0;
		for (int i = 0; i < mDayTourMgr.size(); i++) {
			VMDROneDayToursMgr oOneDayTours = mDayTourMgr.get(i);
			if (position == iTourCount) {
				iTourType = -1;
				break;
			}
			if (position >= iTourCount
					&& position <= oOneDayTours.getTourCount() + iTourCount) {
				iTourType = position - iTourCount - 1;
				break;
			}
			// Steps past the group's header row as well as its tours to reach the next group's
			// first row.
			iTourCount++;
			iTourCount += oOneDayTours.getTourCount();
		}
		return iTourType;
	}
}
