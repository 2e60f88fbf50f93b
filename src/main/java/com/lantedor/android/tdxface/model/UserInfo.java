/*
 * A plain mutable record of one person: name, identity, expiry time, face image path and person
 * id, all stored as unvalidated strings.
 */
package com.lantedor.android.tdxface.model;

public class UserInfo {
	private String userName;
	private String identity;
	private String expireTime;
	private String facePath;
	private String personId;

	public String getExpireTime() {
		return expireTime;
	}

	public String getFacePath() {
		return facePath;
	}

	public String getIdentity() {
		return identity;
	}

	public String getPersonId() {
		return personId;
	}

	public String getUserName() {
		return userName;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public void setFacePath(String facePath) {
		this.facePath = facePath;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String toString() {
		// personId is left out, so two records differing only by id print identically; expireTime
		// is printed raw, with no date parsing.
		return "UserInfo{" +
				"userName='" + userName + '\'' +
				", identity='" + identity + '\'' +
				", expireTime='" + expireTime + '\'' +
				", facePath='" + facePath + '\'' +
				'}';
	}
}
