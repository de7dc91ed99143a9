/*
 * Turns a User into a '#'-joined id of name, IP address, time stamp and random number, and splits
 * such an id back into a User; both directions must keep the same field order and separator.
 */
package com.sysavio.watchpoint.studio.usermgmt;

/**
 * Default implementation of the interface {@link IUserIdGenerator}.
 * 
 */
public class DefaultUserIdGenerator implements IUserIdGenerator {

	private static final String Token = "#";

	@Override
	public User generateUser(String userId) throws UserManagementException {
		if (userId != null && !"".equals(userId)) {
			// An id like "bob##17#5" with an empty address still splits into four parts, but a '#'
			// inside any field gives more parts and the exception follows; a non-numeric third or
			// fourth part throws NumberFormatException instead.
			String User[] = userId.split(Token);
			if (User.length == 4) {
				return new User(User[0], User[1], Long.parseLong(User[2]),
						Integer.parseInt(User[3]));
			}
		}
		throw new UserManagementException(
				"Failed to generate User from UserId");
	}

	@Override
	public String generateUserId(User user) throws UserManagementException {
		StringBuffer buffer = new StringBuffer();

		if (user.getUserName() != null) {
			buffer.append(user.getUserName());
		} else {
			throw new UserManagementException("Username can not be null");
		}
		buffer.append(Token);
		if (user.getIpAddress() != null) {
			buffer.append(user.getIpAddress());

		} else {
			throw new UserManagementException("IP Address can not be null");
		}
		buffer.append(Token);
		buffer.append(user.getTimeStamp());
		buffer.append(Token);
		buffer.append(user.getRandomNumber());
		return buffer.toString();
	}

}
