/*
 * Checks the identifiers the message UID generator builds for an incoming message of a type with
 * system id PR, across each range of the type's message sequence number, and that the numbers -1
 * and 3844, just outside 0 to 3843, are refused.
 */
package com.sysavio.watchpoint.studio.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.IMessageUIDGenerator;
import com.sysavio.watchpoint.studio.service.ServiceFactory;

public class MessageUIDGeneratorTest
{
	private final IMessageUIDGenerator generator = ServiceFactory.createFactory().createMessageUIDGenerator();

	/**
	 * Builds an incoming message and a type whose sequence number is the one given, and returns
	 * the generated identifier.
	 */
	private String uid(int sequenceNumber)
	{
		ResourceType type = new ResourceType();
		type.setSystemId("PR");
		type.setMessageSequenceNumber(sequenceNumber);
		Message message = new Message();
		message.setIncoming(true);
		return generator.generateMessageUID(message, type);
	}

	@Test
	public void eachSequenceRangeHasItsOwnIdentifierForm()
	{
		// Ranges as asserted: 0–99 give two digits; the next 520 give a letter then a digit; the
		// next 520 give a digit then a letter; 1140–3843 give two letters. 520 is 52 letters times
		// 10 digits.
		assertEquals("PRWF99.01", uid(99));
		assertEquals("PRWFa0.01", uid(100));
		assertEquals("PRWFZ9.01", uid(619));
		assertEquals("PRWF0a.01", uid(620));
		assertEquals("PRWF9Z.01", uid(1139));
		assertEquals("PRWFaa.01", uid(1140));
		assertEquals("PRWFZZ.01", uid(3843));
	}

	@Test
	public void sequenceNumbersOutsideTheRangesAreRefused()
	{
		for (int sequenceNumber : new int[] {-1, 3844}) {
			try {
				uid(sequenceNumber);
				fail("accepted " + sequenceNumber);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
