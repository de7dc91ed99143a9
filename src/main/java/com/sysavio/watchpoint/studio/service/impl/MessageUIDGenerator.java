package com.sysavio.watchpoint.studio.service.impl;

import com.sysavio.watchpoint.studio.application.ApplicationProperties;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.IMessageUIDGenerator;

/**
 * Utility class for generating a Message UID.
 * Message UID: {SendingResourceTypeSystemId}{ReceivingResourceTypeSystemId}{MessageIdentifier}.{DeploymentKey}
 * 
 * MessageIdentifier: A two character identifier derived from the message sequence number. The sequence
 * first runs through two numeric characters, then an alphabetic character followed by a numeric one, then
 * a numeric character followed by an alphabetic one, and finally two alphabetic characters.
 */
public class MessageUIDGenerator implements IMessageUIDGenerator
{
	/**
	 * Separates the two type system IDs and message identifier from the deployment key.
	 */
	private static final String MESSAGE_UID_SEPARATOR = ".";
	private static final String NUMERIC_SET = "0123456789";
	private static final String CHARACTER_SET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
	
	@Override
	public String generateMessageUID(Message msg, ResourceType resType) 
	{
		ApplicationProperties applicationProperties = ApplicationProperties.getInstance();
		String studioCoreSystemId = applicationProperties.getProperty("WFS.ResourceType.SystemId");
		String deploymentKey = applicationProperties.getProperty("DeploymentKey");
		// An incoming message is sent by the given resource type to the system named by
		// WFS.ResourceType.SystemId; an outgoing one goes the other way.
		String sendingResTypeSystemId = (msg.isIncoming()? resType.getSystemId() : studioCoreSystemId);
		String receivingResTypeSystemId = (msg.isIncoming()? studioCoreSystemId : resType.getSystemId());
		String messageIdentifier = generateMessageID(resType.getMessageSequenceNumber());
		
		// A null system ID or deployment key is written as the text "null" by String.valueOf and
		// StringBuilder.append.
		String messageUID =	new StringBuilder(String.valueOf(sendingResTypeSystemId)).append(receivingResTypeSystemId)
							.append(messageIdentifier).append(MESSAGE_UID_SEPARATOR).append(deploymentKey).toString();
		
		// Trimming only affects the ends of the whole UID, so whitespace inside it stays.
		return messageUID.trim();
	}
	
	
	/**
	 * Calculates the Message Identifier to use in generating the Message UID for a particular message
	 * between two resource types.
	 * @param sequenceNumber The message sequence number, indicating order of creation, between two resource types.
	 * @return a two character String: numeric + numeric, alpha + numeric, numeric + alpha or alpha + alpha,
	 * depending on the range in which the sequence number falls.
	 */
	private String generateMessageID(int sequenceNumber)
	{
		final String result;
		
		int NUM_COUNT = NUMERIC_SET.length();
		int ALPH_COUNT = CHARACTER_SET.length();
		int NUMxNUM = NUM_COUNT * NUM_COUNT;
		int ALPHxNUM = NUM_COUNT * ALPH_COUNT;
		int ALPHxALPH = ALPH_COUNT * ALPH_COUNT;
		
		//Calculate some of the boundary values for given the sequence.
		final int NUMERIC_ONLY_END_INDEX = NUMxNUM - 1;
		// Boundaries with 10 digits and 52 letters: 0-99 digit+digit, 100-619 letter+digit,
		// 620-1139 digit+letter, 1140-3843 letter+letter.
		final int ALPHA_FIRST_ALPHA_LAST_END_INDEX = NUMERIC_ONLY_END_INDEX + ALPHxNUM;
		final int NUMERIC_FIRST_ALPHA_LAST_END_INDEX = ALPHA_FIRST_ALPHA_LAST_END_INDEX + ALPHxNUM;
		final int ALPHA_BOTH_END_INDEX = NUMERIC_FIRST_ALPHA_LAST_END_INDEX + ALPHxALPH;
		
		
		if (sequenceNumber < 0)
		{
			throw new IllegalArgumentException("The Message UID's sequence number must be generated from an integer value >= 0, "
					+ "got value: " + sequenceNumber);
		}
		else if (sequenceNumber <= NUMERIC_ONLY_END_INDEX)
		{
			// The high digit comes first, so 47 gives "47".
			final int CHAR_STRING_PART1_INDEX = sequenceNumber % NUM_COUNT;
			final int CHAR_STRING_PART2_INDEX = sequenceNumber / NUM_COUNT;
			final char decimal1 = NUMERIC_SET.charAt(CHAR_STRING_PART2_INDEX);
			final char decimal2 = NUMERIC_SET.charAt(CHAR_STRING_PART1_INDEX);
			result = new StringBuilder().append(decimal1).append(decimal2).toString();
		}
		else if (sequenceNumber <= ALPHA_FIRST_ALPHA_LAST_END_INDEX)
		{
			// The range restarts at zero here, so 100 gives "a0" and 619 gives "Z9".
			final int SEQUENCE_DELTA = sequenceNumber - (NUMERIC_ONLY_END_INDEX+1);
			final int CHAR_STRING_PART1_INDEX = SEQUENCE_DELTA % NUM_COUNT;
			final int CHAR_STRING_PART2_INDEX = SEQUENCE_DELTA / NUM_COUNT;
			final char decimal1 = CHARACTER_SET.charAt(CHAR_STRING_PART2_INDEX);
			final char decimal2 = NUMERIC_SET.charAt(CHAR_STRING_PART1_INDEX);
			result = new StringBuilder().append(decimal1).append(decimal2).toString();
		}
		else if (sequenceNumber <= NUMERIC_FIRST_ALPHA_LAST_END_INDEX)
		{
			// The letter now cycles fastest, so 620 gives "0a" and 1139 gives "9Z".
			final int SEQUENCE_DELTA = sequenceNumber - (ALPHA_FIRST_ALPHA_LAST_END_INDEX+1);
			final int CHAR_STRING_PART1_INDEX = SEQUENCE_DELTA % ALPH_COUNT;
			final int CHAR_STRING_PART2_INDEX = SEQUENCE_DELTA / ALPH_COUNT;
			final char decimal1 = NUMERIC_SET.charAt(CHAR_STRING_PART2_INDEX);
			final char decimal2 = CHARACTER_SET.charAt(CHAR_STRING_PART1_INDEX);
			result = new StringBuilder().append(decimal1).append(decimal2).toString();
		}
		else if (sequenceNumber <= ALPHA_BOTH_END_INDEX)
		{
			// 1140 gives "aa" and 3843 gives "ZZ", the last value accepted.
			final int SEQUENCE_DELTA = sequenceNumber - (NUMERIC_FIRST_ALPHA_LAST_END_INDEX+1);
			final int CHAR_STRING_PART1_INDEX = SEQUENCE_DELTA % ALPH_COUNT;
			final int CHAR_STRING_PART2_INDEX = SEQUENCE_DELTA / ALPH_COUNT;
			final char decimal1 = CHARACTER_SET.charAt(CHAR_STRING_PART2_INDEX);
			final char decimal2 = CHARACTER_SET.charAt(CHAR_STRING_PART1_INDEX);
			result = new StringBuilder().append(decimal1).append(decimal2).toString();
		}
		else
		{
			// Values above 3843 cannot be written in two characters from these sets.
			throw new IllegalArgumentException("The Message UID's sequence number must be generated from an integer value < " 
					+ ALPHA_BOTH_END_INDEX + ", got value: " + sequenceNumber);
		}
		
		
		return result;
		
	}

}
