/*
 * Checks the story list's elapsed-time text on several spans: only the largest whole unit is kept,
 * singular only at exactly one.
 */
package com.ixdeto.ottawacitizen.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The "… ago" text of the story list keeps only the largest whole unit. */
public class DateTimeUtilsTest {

	@Test
	public void agoTextKeepsLargestUnitWithPlural() {
		assertEquals("1 DAY", DateTimeUtils.millisToLongDHMS(DateTimeUtils.ONE_DAY + DateTimeUtils.ONE_HOUR));
		// Five hours 59 minutes still reads 5 HOURS, so the remainder is dropped rather than
		// rounded up.
		assertEquals("5 HOURS", DateTimeUtils.millisToLongDHMS(5 * DateTimeUtils.ONE_HOUR + 59 * DateTimeUtils.ONE_MINUTE));
		assertEquals("1 MINUTE", DateTimeUtils.millisToLongDHMS(DateTimeUtils.ONE_MINUTE));
		assertEquals("59 SECONDS", DateTimeUtils.millisToLongDHMS(59 * DateTimeUtils.ONE_SECOND));
		assertEquals("0 SECONDS", DateTimeUtils.millisToLongDHMS(-5));
	}
}
