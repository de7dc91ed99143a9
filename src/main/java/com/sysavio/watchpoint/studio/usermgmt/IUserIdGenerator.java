package com.sysavio.watchpoint.studio.usermgmt;

/**
 * User id generation interface.
 * 
 */
public interface IUserIdGenerator {

	/**
	 * Generate the user identifier.
	 * 
	 * @param user
	 *            User
	 * @return the user id
	 * @throws UserManagementException
	 */
	public String generateUserId(User user) throws UserManagementException;

	/**
	 * Generate {@link User} object based on the user id passed in.
	 * 
	 * @param userId
	 *            user id
	 * @return {@link User} object generated
	 * @throws UserManagementException
	 */
	public User generateUser(String userId) throws UserManagementException;

}
