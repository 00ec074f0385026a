/*
 * Holds the start condition and the selected tree of check items for a mode diagnosis. The tree is
 * also addressed as a flat node list in which each root item is followed by its child ids. The
 * NodeIdx helpers map a flat index back to a root or a leaf by walking that layout. Roots and
 * leaves are merged in through AddSeledRootItemIds or replaced wholesale through SetRootItemIds,
 * and the board is copied with Clone or sent through a parcel.
 */
package com.syrozo.obd_logic_frame.mgr_diag;

import android.os.Parcel;
import android.os.Parcelable;

//诊断逻辑输入参数[违例的诊断参数]
public class OLDiagModeDashBoard implements Parcelable
{
	//通用成员 -------------------------------------------------------------------------------------
	public int							startCond; 			// 检测开始条件，1车启动前，2车启动后后, 3 车切换到on挡后, 4 车辆熄火后 5 主动立刻检测, 6 下线检测
	public int							startParam; 		// 针对检测开始条件，所辅助的参数, 在开始条件为 2 时, 代表车辆启动后的时间

	public OLDiagModeCheckItem[]	    checkItems; 		// LEDiagModeCheckItem[] ,可选子树项

	public OLDiagModeDashBoard()
	{
		startCond = 5;
		startParam = 0;
		checkItems = new OLDiagModeCheckItem[0];
	}

	public void Clear()
	{
		startCond = 5;
		startParam = 0;
		checkItems = null;
	}

	public OLDiagModeDashBoard Clone()
	{
		OLDiagModeDashBoard oDst = new OLDiagModeDashBoard();
		oDst.startCond = startCond;
		oDst.startParam = startParam;
		if(checkItems != null)
		{
			oDst.checkItems = new OLDiagModeCheckItem[checkItems.length];
			for(int i=0; i<checkItems.length; i++)
			{
				oDst.checkItems[i] = checkItems[i].Clone();
			}
		}
		return oDst;
	}

	//checkItems的辅助函数
	public int GetCheckItemCount()
	{
		return (checkItems == null) ? 0 : checkItems.length;
	}
	
	/**
	 * Counts the roots plus all their children in the flat layout. For example, roots A{10,11},
	 * B{} and C{20} give 3 + 3 = 6 nodes, at indexes A=0, 10=1, 11=2, B=3, C=4, 20=5.
	 */
	public int GetTotalItemNodeCnt()
	{
		int iNodeCnt = 0;
		if(checkItems != null)
		{
			iNodeCnt = checkItems.length;
			for(int i=0; i<checkItems.length; i++)
			{
				iNodeCnt += checkItems[i].GetSutItemCount();
			}
		}
		return iNodeCnt;
	}

	/**
	 * Walks the roots in order and returns true when the index lands on a root, or false as soon
	 * as it falls inside that root's children. In the layout above, index 3 gives true and index 2
	 * gives false. An index past the end also gives false.
	 */
	public boolean IsCheckItemAtNodeIdx(int iNodeIdx)
	{
		boolean bIsRootNode = false;
		int iTotalCnt = GetCheckItemCount();
		int iIdx = 0;
		for(int i=0; i<iTotalCnt; i++)
		{
			if(iIdx == iNodeIdx)
			{
				bIsRootNode = true;
				break;
			}
			iIdx++;//Root Node + 1
			OLDiagModeCheckItem oCheckItem = checkItems[i];
			if(iNodeIdx < iIdx+oCheckItem.GetSutItemCount())
			{
				bIsRootNode = false;
				break;
			}
			iIdx += oCheckItem.GetSutItemCount();
		}
		return bIsRootNode;
	}

	/**
	 * Returns the id of the root that owns the node, whether the node is the root itself or one of
	 * its children, because the <= test includes the root's own slot. In the example, indexes 0 to
	 * 2 give A, 3 gives B, and 4 or 5 give C. An index past the end returns 0.
	 */
	public int GetCheckItemIdAtNodeIdx(int iNodeIdx)
	{
		int iFilterItemId = 0;
		int iTotalCnt = GetCheckItemCount();
		int iIdx = 0;
		for(int i=0; i<iTotalCnt; i++)
		{
			OLDiagModeCheckItem oCheckItem = checkItems[i];
			if(iNodeIdx <= iIdx+oCheckItem.GetSutItemCount())
			{
				iFilterItemId = oCheckItem.itemId;
				break;
			}
			iIdx++;//Root Node + 1
			iIdx += oCheckItem.GetSutItemCount();
		}
		return iFilterItemId;
	}

	/**
	 * Returns the child id at a leaf index, found as the offset past its root. In the example,
	 * index 2 gives offset 2 - 1 = 1, which is child 11. A root index or an index past the end
	 * returns 0.
	 */
	public int GetCheckItemLeafIdAtNodeIdx(int iNodeIdx)
	{
		int iLeafId = 0;
		int iTotalCnt = GetCheckItemCount();
		int iIdx = 0;
		for(int i=0; i<iTotalCnt; i++)
		{
			OLDiagModeCheckItem oCheckItem = checkItems[i];
			if(iIdx == iNodeIdx)
			{
				break;
			}
			else
			{
				iIdx++;//Root Node + 1
				if(iNodeIdx < iIdx+oCheckItem.GetSutItemCount())
				{
					int iLeafIdx = (iNodeIdx - iIdx);
					iLeafId = oCheckItem.subItems[iLeafIdx];
					break;
				}
				else
				{
					iIdx += oCheckItem.GetSutItemCount();
				}
			}
		}
		return iLeafId;
	}
	
	//取到选定值的Root节点
	public int[] GetAlreadySeledRootItemIds()
	{
		int[] iRootItemIdsOut = null;
		if(checkItems != null)
		{
			int iAlreadyRootCnt = checkItems.length;
			iRootItemIdsOut = new int[iAlreadyRootCnt];
			for(int i=0; i<iAlreadyRootCnt; i++)
			{
				iRootItemIdsOut[i] = checkItems[i].itemId;
			}
		}
		return iRootItemIdsOut;
	}
	
	//取到选定值的Leaf节点
	public int[][] GetAlreadySeledLeafItemArrayIds()
	{
		int[][] alreadySelLeafIdsOut = null;
		if(checkItems != null)
		{
			int iAlreadyRootCnt = checkItems.length;
			alreadySelLeafIdsOut = new int[iAlreadyRootCnt][];
			for(int i=0; i<iAlreadyRootCnt; i++)
			{
				alreadySelLeafIdsOut[i] = checkItems[i].GetAlreadSeledItemIds(null);
			}
		}
		return alreadySelLeafIdsOut;
	}
	
	//Root节点的添加
	public void AddSeledRootItemIds(int[] iRootItems, int[][] iRootItemsLeaf)
	{
		if((iRootItems == null) || (iRootItems.length == 0))
		{
			//Nothing
		}
		else
		{
			int iOldItemcnt = 0;
			int iNewItemCnt = iRootItems.length;
			if(checkItems != null)
			{
				iOldItemcnt = checkItems.length;
				int iNeedInsertCnt = iRootItems.length;
				for(int i=0; i<checkItems.length; i++)
				{
					findDuplicate:
					{
						for(int j=0; j<iNeedInsertCnt; j++)
						{
							if(checkItems[i].itemId == iRootItems[j])
							{
								//找到重复， 需要添加叶子节点
								checkItems[i].AddSeledItemIds(iRootItemsLeaf[j]);
								//删除该项, 以备重新添加	
								for(int t=j; t<iNeedInsertCnt-1; t++)
								{
									iRootItems[t] = iRootItems[t+1];
									iRootItemsLeaf[t] = iRootItemsLeaf[t+1];
								}
								iNeedInsertCnt--;

								break findDuplicate;

							}
						}
					}
				}

				// After the shifts above, only the first iNeedInsertCnt entries of iRootItems are
				// still pending, and the copy loop below reads just those.
				iNewItemCnt = checkItems.length + iNeedInsertCnt;

			}

			OLDiagModeCheckItem[] checkItemsNew = new OLDiagModeCheckItem[iNewItemCnt];

			if(checkItems != null)
			{
				for(int i=0; i<iOldItemcnt; i++)
				{
					checkItemsNew[i] = checkItems[i];
				}
			}

			for(int t=iOldItemcnt; t<iNewItemCnt; t++)
			{
				OLDiagModeCheckItem oNewRoot = new OLDiagModeCheckItem();
				oNewRoot.itemId = iRootItems[t - iOldItemcnt];
				oNewRoot.SetSeledItemIds(iRootItemsLeaf[t - iOldItemcnt]);
				checkItemsNew[t] = oNewRoot;
			}
			
			checkItems = checkItemsNew;
		}
	}
	
	/**
	 * Replaces all roots. A null iRootItems leaves checkItems null, and each leaf row is copied
	 * through SetSeledItemIds, so iRootItemsLeaf needs a row per root.
	 */
	public void SetRootItemIds(int[] iRootItems, int[][] iRootItemsLeaf)
	{
		checkItems = null;
		if(iRootItems != null)
		{
			checkItems = new OLDiagModeCheckItem[iRootItems.length];
			for(int i=0; i<iRootItems.length; i++)
			{
				OLDiagModeCheckItem oNewRoot = new OLDiagModeCheckItem();
				oNewRoot.itemId = iRootItems[i];
				oNewRoot.SetSeledItemIds(iRootItemsLeaf[i]);
				checkItems[i] = oNewRoot;
			}
		}
	}

	
	//Parcelable-----------------------------------------------------------------------------------
	public static final Parcelable.Creator<OLDiagModeDashBoard> CREATOR = new Parcelable.Creator<OLDiagModeDashBoard>()
	{
		public OLDiagModeDashBoard createFromParcel(Parcel in)
		{
			return new OLDiagModeDashBoard(in);
		}

		public OLDiagModeDashBoard[] newArray(int size)
		{
			return new OLDiagModeDashBoard[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	private OLDiagModeDashBoard(Parcel in)
	{
		startCond = in.readInt();
		startParam = in.readInt();
		// A null array, as written for a null checkItems, is restored as an empty array.
		Parcelable[] oDashBoards = in.readParcelableArray(OLDiagModeCheckItem.class.getClassLoader());
		if(oDashBoards != null)
		{
			checkItems = new OLDiagModeCheckItem[oDashBoards.length];
			for(int i=0; i<oDashBoards.length; i++)
			{
				checkItems[i] = (OLDiagModeCheckItem) oDashBoards[i];
			}
		}
		else
		{
			checkItems = new OLDiagModeCheckItem[0];
		}
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(startCond);
		out.writeInt(startParam);
		out.writeParcelableArray(checkItems, flags);
	}
}
