/*
 * Immutable value holding a user's name, IP address, creation time stamp and random number,
 * serializable as a watchpoint DTO. The id generator builds its ids from these getters, and equals
 * and hashCode compare all four fields, so two users differ if any one of them does.
 */
package com.sysavio.watchpoint.studio.usermgmt;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;

/**
 * User information entity.
 * 
 */
public class User implements IWatchPointDTO {

	private static final long serialVersionUID = -727719057351564588L;

	private String userName;

	private String ipAddress;

	private long timeStamp;

	private int randomNumber;

	public User(String userName, String ipAddress, long timeStamp,
			int randomNumber) {
		this.userName = userName;
		this.ipAddress = ipAddress;
		this.timeStamp = timeStamp;
		this.randomNumber = randomNumber;
	}

	public String getUserName() {
		return userName;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public int getRandomNumber() {
		return randomNumber;
	}

	@Override
	public int hashCode() {
		// Folds the fields in a fixed order with multiplier 13, using 0 for a null string; the
		// long time stamp becomes an int by XOR of its high and low 32 bits.
		final int prime = 13;
		int result = 1;
		result = prime * result
				+ ((ipAddress == null) ? 0 : ipAddress.hashCode());
		result = prime * result + randomNumber;
		result = prime * result + (int) (timeStamp ^ (timeStamp >>> 32));
		result = prime * result + ((userName == null) ? 0 : userName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		User other = (User) obj;
		if (ipAddress == null) {
			if (other.ipAddress != null)
				return false;
		} else if (!ipAddress.equals(other.ipAddress))
			return false;
		if (randomNumber != other.randomNumber)
			return false;
		if (timeStamp != other.timeStamp)
			return false;
		if (userName == null) {
			if (other.userName != null)
				return false;
		} else if (!userName.equals(other.userName))
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer(userName);
		buffer.append(":");
		buffer.append(ipAddress);
		buffer.append(":");
		buffer.append(timeStamp);
		buffer.append(":");
		buffer.append(randomNumber);
		return buffer.toString();
	}
}
