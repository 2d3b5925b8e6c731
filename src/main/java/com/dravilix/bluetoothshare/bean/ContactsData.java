/*
 * Holds one contact as a Serializable value: name, photo Uri, id, number, lookup key, image bytes,
 * and phone, email and address maps keyed by Integer. The photo Uri is transient, so it is dropped
 * on serialization and comes back null, while the image bytes are kept. The constructor creates
 * empty maps, so they are non-null unless a setter replaces them.
 */
package com.dravilix.bluetoothshare.bean;

import android.annotation.SuppressLint;
import android.net.Uri;

import java.io.Serializable;
import java.util.HashMap;

public class ContactsData implements Serializable {
	private static final long serialVersionUID = 6690728232875565291L;

	private String mContactName;
	private transient Uri mContactPhotoUri;
	/**
	 * -1 marks an id that has not been set yet.
	 */
	private int mContactId = -1;

	private String contactNumber;
	private String lookupKey;
	private byte[] image;

	/**
	 * Public and returned live by the getters, so callers can mutate the maps directly.
	 */
	public HashMap<Integer, String> phones;
	public HashMap<Integer, String> emails;
	public HashMap<Integer, String> addresses;

	/**
	 * The suppression covers the Integer-keyed HashMaps created below, where lint would suggest
	 * SparseArray.
	 */
	@SuppressLint("UseSparseArrays")
	public ContactsData(String name, Uri nContactPhotoUri) {
		setmContactName(name);
		setContactPhoto(nContactPhotoUri);
		setPhones(new HashMap<Integer, String>());
		setEmails(new HashMap<Integer, String>());
		setAddresses(new HashMap<Integer, String>());
	}

	public String getContactName() {
		return mContactName;
	}

	public void setmContactName(String mContactName) {
		this.mContactName = mContactName;
	}

	public Uri getContactPhoto() {
		return mContactPhotoUri;
	}

	public void setContactPhoto(Uri mContactPhoto) {
		this.mContactPhotoUri = mContactPhoto;
	}

	public int getContactId() {
		return mContactId;
	}

	public void setContactId(int mContactId) {
		this.mContactId = mContactId;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public String getLookupKey() {
		return lookupKey;
	}

	public void setLookupKey(String lookupKey) {
		this.lookupKey = lookupKey;
	}

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	public HashMap<Integer, String> getPhones() {
		return phones;
	}

	public void setPhones(HashMap<Integer, String> phones) {
		this.phones = phones;
	}

	public HashMap<Integer, String> getEmails() {
		return emails;
	}

	public void setEmails(HashMap<Integer, String> emails) {
		this.emails = emails;
	}

	public HashMap<Integer, String> getAddresses() {
		return addresses;
	}

	public void setAddresses(HashMap<Integer, String> addresses) {
		this.addresses = addresses;
	}
}
