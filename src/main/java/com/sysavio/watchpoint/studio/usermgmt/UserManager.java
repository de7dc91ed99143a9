/*
 * Keeps one process-wide manager whose current user is built once from the system user name, the
 * local host address, the current time and a random int. Id conversions in both directions are
 * delegated to the '#'-based generator created alongside it.
 */
package com.sysavio.watchpoint.studio.usermgmt;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;

import org.apache.log4j.Logger;

/**
 * Provide helper methods to get user related information and id generation
 * methods.
 * 
 */
public class UserManager {
	private static final Logger logger = Logger.getLogger(UserManager.class);
	private static UserManager instance = null;
	private User currentUser;

	private IUserIdGenerator idGenerator;

	private UserManager() {
		currentUser = createUser();
		idGenerator = new DefaultUserIdGenerator();
	}

	public static UserManager getInstance() {
		// Created lazily on the first call; later calls return the same instance and therefore the
		// same current user.
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	private User createUser() {
		String userName = System.getProperty("user.name");
		InetAddress addr = null;
		// Stays empty if the host lookup fails; the resulting id then has an empty second field,
		// which still parses back into four parts.
		String ipAddr = "";
		try {
			addr = InetAddress.getLocalHost();
			ipAddr = addr.getHostAddress();
		} catch (UnknownHostException e) {
			logger.error("Unable to get the IP Address:  " + e.getMessage());
		}
		return new User(userName, ipAddr, System.currentTimeMillis(),
				new Random().nextInt());
	}

	public User getCurrentUser() {
		return currentUser;
	}

	public String getCurrentUserId() throws UserManagementException {
		return idGenerator.generateUserId(this.currentUser);
	}

	public String getUserId(User user) throws UserManagementException {
		return idGenerator.generateUserId(user);
	}

	public User getUser(String userId) throws UserManagementException {
		return idGenerator.generateUser(userId);
	}

}
