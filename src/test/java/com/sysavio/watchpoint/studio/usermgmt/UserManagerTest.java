/*
 * The singleton UserManager builds the current user's id from four fields joined by '#': user
 * name, IP address, time stamp and random number. The first test checks that the id is the same on
 * a second call and that it maps back to an equal user. The second test passes three malformed ids
 * and expects each one to be refused with a UserManagementException.
 */
package com.sysavio.watchpoint.studio.usermgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class UserManagerTest
{
	@Test
	public void currentUserIdNamesTheUserAndReadsBack() throws Exception
	{
		UserManager manager = UserManager.getInstance();
		String userId = manager.getCurrentUserId();
		User user = manager.getCurrentUser();

		assertEquals(user.getUserName() + "#" + user.getIpAddress() + "#" + user.getTimeStamp() + "#"
				+ user.getRandomNumber(), userId);
		assertEquals(System.getProperty("user.name"), user.getUserName());
		assertEquals(userId, manager.getCurrentUserId());
		assertEquals(user, manager.getUser(userId));
	}

	@Test
	public void malformedUserIdsAreRefused()
	{
		// The empty id has no '#', "name#ip#1" splits into three parts and "na#me#ip#1#2" into
		// five; none of these is the four-part form built above.
		for (String userId : new String[] {"", "name#ip#1", "na#me#ip#1#2"}) {
			try {
				UserManager.getInstance().getUser(userId);
				fail("accepted " + userId);
			} catch (UserManagementException expected) {
			}
		}
	}
}
