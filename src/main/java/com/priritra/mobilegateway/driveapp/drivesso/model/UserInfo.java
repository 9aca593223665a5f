/*
 * Holds profile fields read from a sign-in token as strings and carries them between components as
 * a Parcelable. Any field may be null, and only userId has a getter. Both parcel methods use one
 * fixed eleven-slot string array, so its slot order is the wire format.
 */
package com.priritra.mobilegateway.driveapp.drivesso.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {

	private String providerName;
	private String providerId;
	private String providerProfileUrl;
	private String name;
	private String firstName;
	private String lastName;
    private String gender;
	private String email;
	private String iat;
	private String exp;
	private String userId;

    public UserInfo(){}

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public void setProviderProfileUrl(String providerProfileUrl) {
		this.providerProfileUrl = providerProfileUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

    public void setGender(String gender) { this.gender = gender; }

	public void setEmail(String email) {
		this.email = email;
	}

	public void setIat(String iat) {
		this.iat = iat;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	/**
	 * Reads back the array written by writeToParcel. Its order and its length of 11 must match
	 * exactly, so adding a field means changing both methods and this size.
	 */
	public UserInfo(Parcel in){
		String[] data = new String[11];
		in.readStringArray(data);

		providerName = data[0];
		providerId = data[1];
		providerProfileUrl = data[2];
		name = data[3];
		firstName = data[4];
		lastName = data[5];
		gender = data[6];
		email = data[7];
		iat = data[8];
		exp = data[9];
		userId = data[10];
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The slot order here is the order in which the Parcel constructor assigns fields.
		out.writeStringArray(new String[] {providerName, providerId, providerProfileUrl, name, firstName,
										  lastName, gender, email, iat, exp, userId});

	}

	/**
	 * Lets the platform rebuild a UserInfo from a parcel, for example when it is carried in an
	 * Intent extra.
	 */
	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
		public UserInfo createFromParcel(Parcel parcel) {
			return new UserInfo(parcel);
		}

		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};



}
