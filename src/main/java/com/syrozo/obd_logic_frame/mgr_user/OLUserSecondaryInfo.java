/*
 * Holds a user's secondary profile fields and moves them across Android Parcels, with dates kept
 * as packed integers. The birth and driving-card dates are stored as year*10000 + zero-based
 * month*100 + day. The private helpers behind the Get/Set pairs convert those integers to and from
 * Date. writeToParcel and the private Parcel constructor must handle the fields in the same order,
 * and CREATOR ties that constructor into Android's Parcelable mechanism.
 */
package com.syrozo.obd_logic_frame.mgr_user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class OLUserSecondaryInfo implements Parcelable{
	public String nickName;
	public String email;
	public String tel;
	public int sexType;
	public int birth;
	public int recvDriveCardTime;
	public boolean maintainAwoked; //是否激活保养提醒
	public String portraitFilePath; //头像
	
	public OLUserSecondaryInfo(){
		nickName = null;
		email = null;
		tel = null;
		sexType = StaticUtilUser.OLI_USER_SEX_UNKNOWN;
		birth = 0;
		recvDriveCardTime = 0;
		maintainAwoked = false;
		portraitFilePath = null;
	}
	
	/**
	 * Defaults are assigned first, then every field is overwritten from the parcel in the exact
	 * order writeToParcel wrote them.
	 */
	private OLUserSecondaryInfo(Parcel src){
		nickName = null;
		email = null;
		tel = null;
		sexType = StaticUtilUser.OLI_USER_SEX_UNKNOWN;
		birth = 0;
		recvDriveCardTime = 0;
		maintainAwoked = false;
		portraitFilePath = null;
		nickName = src.readString();
		email = src.readString();
		tel = src.readString();
		sexType = src.readInt();
		birth = src.readInt();
		recvDriveCardTime = src.readInt();
		// The boolean travels as an int: 1 means true, and any other value means false.
		maintainAwoked = (src.readInt() == 1);
		portraitFilePath = src.readString();
	}
	
	public Date GetBirth(){
		return getDateByFormat(birth);
	}
	
	public void SetBirth(Date birthDay){
		birth = dateFormat(birthDay); 
	}
	
	public Date GetRecvDriveCardTime(){
		return getDateByFormat(recvDriveCardTime);
	}
	
	public void SetRecvDriveCardTime(Date time){
		recvDriveCardTime = dateFormat(time); 
	}
	
	public void Clear(){
		nickName = null;
		email = null;
		tel = null;
		sexType = StaticUtilUser.OLI_USER_SEX_UNKNOWN;
		birth = 0;
		recvDriveCardTime = 0;
		maintainAwoked = false;
		portraitFilePath = null;
	}
	
	/**
	 * Unpacks the integer with division and remainder and keeps the month zero-based, as the
	 * GregorianCalendar constructor expects; e.g. 19900215 gives 15 March 1990 at local midnight.
	 */
	private Date getDateByFormat(int date){
		int year = date/10000;
		int month = date%10000/100;
		int day = date%100;
		return new GregorianCalendar(year, month, day).getTime();
	}
	
	/**
	 * Packs a Date using the default Calendar in local time; e.g. 15 March 1990 gives 1990*10000 +
	 * 2*100 + 15 = 19900215, because Calendar.MONTH is zero-based. The date must not be null,
	 * since setTime reads it.
	 */
	private int dateFormat(Date date){
		Calendar calculator = Calendar.getInstance();
		calculator.setTime(date);
		int year = calculator.get(Calendar.YEAR);
		int month = calculator.get(Calendar.MONTH);
		int day = calculator.get(Calendar.DATE);
		return year*10000+month*100+day;
	}	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(nickName);
		dest.writeString(email);
		dest.writeString(tel);
		dest.writeInt(sexType);
		dest.writeInt(birth);
		dest.writeInt(recvDriveCardTime);
		dest.writeInt(maintainAwoked?1:0);
		dest.writeString(portraitFilePath);
	}
	
	public static final Parcelable.Creator<OLUserSecondaryInfo> CREATOR = new Parcelable.Creator<OLUserSecondaryInfo>() {
		
		@Override
		public OLUserSecondaryInfo[] newArray(int size) {
			return new OLUserSecondaryInfo[size];
		}
		
		@Override
		public OLUserSecondaryInfo createFromParcel(Parcel source) {
			return new OLUserSecondaryInfo(source);
		}
	};

}
