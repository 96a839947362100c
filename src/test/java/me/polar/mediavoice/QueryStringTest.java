/*
 * Checks QueryString.fromProperties, then that a DFPAdUnit built on the same targets carries the
 * same string as prev_scp.
 */
package me.polar.mediavoice;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Test;

/** The DFP targeting string (prev_scp) of inline native ads: sorted, encoded key=value pairs joined by &amp;. */
public class QueryStringTest {

	@Test
	public void targetsBecomeSortedEncodedPairs() {
		Properties targets = new Properties();
		targets.setProperty("sz", "2x2");
		targets.setProperty("loc", "top");
		targets.setProperty("ck", "news & views");
		targets.setProperty("a b", "x=y/z");
		// The Integer value comes from put rather than setProperty, and the expected string has no
		// tile pair, so the non-string entry is left out.
		targets.put("tile", 1);
		String expected = "a%20b=x%3Dy%2Fz&ck=news%20%26%20views&loc=top&sz=2x2";
		assertEquals(expected, QueryString.fromProperties(targets));
		assertEquals("", QueryString.fromProperties(new Properties()));

		DFPAdUnit unit = new DFPAdUnit("/1234/oc.app/news/index", "2x2", targets);
		assertEquals(expected, unit.getUriProperties(new DFPCorrelator("1")).mUri.getQueryParameter("prev_scp"));
	}
}
