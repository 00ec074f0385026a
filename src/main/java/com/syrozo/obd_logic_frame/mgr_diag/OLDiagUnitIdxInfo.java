/*
 * Carries one diagnosis unit's index entry (its ids, text, versions, attribute code and download
 * count) and moves it between Android components as a Parcel. The constructor fills every field
 * with empty values, while Clear nulls the object and text fields. isShare and setShare read the
 * attribute code and flip it between paired values. writeToParcel and the private Parcel
 * constructor must keep the same field order.
 */
package com.syrozo.obd_logic_frame.mgr_diag;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrozo.obd_logic_frame.OLUuid;

public class OLDiagUnitIdxInfo implements Parcelable {
    public OLUuid uuid;                            // 诊断单元ID
    public String title;                    // 诊断单元标题
    public String desc;                        // 备注
    public int vehicleType;                    // 诊断单元针对的车型，例如 大众
    public int version;                        // 诊断注册表版本
    public OLUuid parentUuid;                    // 父诊断单元ID
    public int parentVersion;                // 父诊断单元、诊断注册表版本，亦是诊断单元、诊断注册表本身的版本，保存此条信息用来判定整体版本
    public int attr;                        // 属性，例如 是否公开共享
    public String ownerName;                // 拥有者名字
    public int downloadCnt;                    // 下载总量

    public OLDiagUnitIdxInfo() {
        uuid = new OLUuid();
        title = "";
        desc = "";
        vehicleType = 0;
        version = 0;
        parentUuid = new OLUuid();
        parentVersion = 0;
        attr = 0;
        downloadCnt = 0;
        ownerName = "";
    }

    /**
     * Leaves uuid, title, desc and parentUuid null but sets ownerName to an empty string, so code
     * that reads the first four after Clear needs a null check.
     */
    public void Clear() {
        {
            uuid = null;
            title = null;
            desc = null;
            vehicleType = 0;
            version = 0;
            parentUuid = null;
            parentVersion = 0;
            attr = 0;
            downloadCnt = 0;
            ownerName = "";
        }
    }

    /**
     * Only attribute codes 2 and 5 count as shared, and setShare moves only between 1 and 2 and
     * between 4 and 5.
     */
    public boolean isShare() {
        return (attr == 2 || attr == 5);
    }

    public void setShare(boolean share)//当前属性已经确定，调用此函数修改属性
    {
        // Codes outside those pairs stay as they are. For example, attr 3 is unchanged by either
        // call, while attr 4 with share true becomes 5.
        if (share) {
            switch (attr) {
                case 1:
                    attr = 2;
                    break;
                case 4:
                    attr = 5;
                    break;
                default:
                    break;
            }
        } else {
            switch (attr) {
                case 2:
                    attr = 1;
                    break;
                case 5:
                    attr = 4;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads in writeToParcel's order, where downloadCnt comes before ownerName unlike the field
     * declarations, and swapping any two reads would mix up values.
     */
    private OLDiagUnitIdxInfo(Parcel in) {
        uuid = in.readParcelable(OLUuid.class.getClassLoader());
        title = in.readString();
        desc = in.readString();
        vehicleType = in.readInt();
        version = in.readInt();
        parentUuid = in.readParcelable(OLUuid.class.getClassLoader());
        parentVersion = in.readInt();
        attr = in.readInt();
        downloadCnt = in.readInt();
        ownerName = in.readString();
    }

    public static final Creator<OLDiagUnitIdxInfo> CREATOR = new Creator<OLDiagUnitIdxInfo>() {
        public OLDiagUnitIdxInfo createFromParcel(Parcel in) {
            return new OLDiagUnitIdxInfo(in);
        }

        public OLDiagUnitIdxInfo[] newArray(int size) {
            return new OLDiagUnitIdxInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uuid, flags);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeInt(vehicleType);
        dest.writeInt(version);
        dest.writeParcelable(parentUuid, flags);
        dest.writeInt(parentVersion);
        dest.writeInt(attr);
        dest.writeInt(downloadCnt);
        dest.writeString(ownerName);
    }
}
