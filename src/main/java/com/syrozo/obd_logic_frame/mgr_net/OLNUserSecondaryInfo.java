/*
 * Converts a user profile between these flat fields and a UserProfile, mapping gender codes,
 * integer yyyyMMdd dates, the reminder flag and the portrait ID. toOwnerModel builds a new model,
 * and fromOwnerModel fills the fields from one, skipping a null model.
 */
package com.syrozo.obd_logic_frame.mgr_net;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class OLNUserSecondaryInfo {
	public String  nikeName;
	public String  portraitID;
	public int     sexType;
	public int     birth;              //yyyyMMdd
	public String  tel;
	public String  email;
	public int     recvDriveCardTime;  //yyyyMMdd
	public boolean maintainAwoked;

	public com.telsano.data.UserProfile toOwnerModel() {
		com.telsano.data.UserProfile m = new com.telsano.data.UserProfile();

		m.setName  (nikeName);
		m.setEmail (email);
		m.setPhone (tel);

		// Only 1 and 2 pass through, and any other sexType is sent as 0.
		switch (sexType) {
		case 1: m.setGender(1); break;
		case 2: m.setGender(2); break;
		default:
			m.setGender(0);
		}

		// A value of 0 means unset, so no birthday is put on the model.
		if (birth!=0) {
			final int year    = birth/10000;
			// The value is split as Y*10000+M*100+D, and M is lowered by one because
			// GregorianCalendar counts months from 0. The calendar uses the default time zone.
			final int month   = birth%10000/100-1;
			final int day     = birth%10000%100;

			GregorianCalendar gd = new GregorianCalendar(year,month,day);
			Date date = gd.getTime();

			m.setBirthday(date);
		}

		if (recvDriveCardTime!=0) {
			final int year    = recvDriveCardTime/10000;
			final int month   = recvDriveCardTime%10000/100-1;
			final int day     = recvDriveCardTime%10000%100;

			GregorianCalendar gd = new GregorianCalendar(year,month,day);
			Date date = gd.getTime();

			m.setExpiryDate(date);
		}

		m.setEnabled(maintainAwoked);

		// A null or empty portrait ID leaves the model's address unset.
		if (portraitID!=null && portraitID.length()>0) {
			m.setAddress(portraitID);
		}

		return m;
	}
	public void fromOwnerModel(com.telsano.data.UserProfile m) {
		if (m!=null) {
			nikeName          = m.getName();
			email             = m.getEmail();
			tel               = m.getPhone();

			// A null gender, or any code other than 1 or 2, becomes 0.
			if (m.getGender()==null) {
				sexType = 0;
			} else {
				switch (m.getGender()) {
				case 1:  sexType = 1; break;
				case 2:  sexType = 2; break;
				default:
					sexType = 0;
				}
			}

			// One default-zone calendar is reused for both dates. The +1 undoes the 0-based month,
			// so a date built by toOwnerModel in the same zone comes back as the same yyyyMMdd
			// value.
			Calendar calendar = Calendar.getInstance();
			Date     date;

			date = m.getBirthday();

			// A null birthday or expiry date leaves the matching int field unchanged.
			if (date!=null) {
				calendar.setTime(date);

				int year     = calendar.get(Calendar.YEAR);
				int month    = calendar.get(Calendar.MONTH)+1;
				int day      = calendar.get(Calendar.DATE);

				birth        = year*10000+month*100+day;
			}

			date = m.getExpiryDate();

			if (date!=null) {
				calendar.setTime(date);

				int year     = calendar.get(Calendar.YEAR);
				int month    = calendar.get(Calendar.MONTH)+1;
				int day      = calendar.get(Calendar.DATE);

				recvDriveCardTime = year*10000+month*100+day;
			}

			// A null flag clears maintainAwoked rather than keeping its old value.
			if (m.getEnabled()==null) {
				maintainAwoked = false;
			} else {
				maintainAwoked = m.getEnabled();
			}

			// The address is copied even when it is null, unlike toOwnerModel, which skips an
			// empty portrait ID.
			portraitID = m.getAddress();
		}
	}
	public OLNUserSecondaryInfo() {
	}
}
