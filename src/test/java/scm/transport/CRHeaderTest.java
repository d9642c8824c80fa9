/*
 * Checks how CRHeader_d builds its display state and release text. The header helper varies only
 * the state, the last state and the generic.
 */
package scm.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class CRHeaderTest {

	private static CRHeader_d header(String state, String lastState, String generic) {
		return new CRHeader_d(1, 0, 0, "CR-1", "head", state, lastState, "High", generic,
				"bob", "ann", "G0", "2026-01-01");
	}

	@Test
	public void displayStateShowsLastStateOfTba() {
		assertEquals("Open", header("Open", "Fixed", "G1").getDisplayState());
		// In state TBA, the display state adds the last state in brackets, or None when the last
		// state is null or empty.
		assertEquals("TBA(Fixed)", header("TBA", "Fixed", "G1").getDisplayState());
		assertEquals("TBA(None)", header("TBA", null, "G1").getDisplayState());
		assertEquals("TBA(None)", header("TBA", "", "G1").getDisplayState());
	}

	@Test
	public void releaseTextListsReleasesWithTheGivenGenericFirst() {
		CRHeader_d h = header("Open", null, "G1");
		// A null or empty release list means isInRelease is false and the release text is empty.
		assertFalse(h.isInRelease());
		assertEquals("", h.getReleaseText());
		h.cReleases = new Vector();
		assertFalse(h.isInRelease());
		assertEquals("", h.getReleaseText("G1"));

		h.cReleases.add(new Release_d("R1", "G1"));
		assertTrue(h.isInRelease());
		// A release in the header's own generic shows bare; after cGeneric changes to G9 it shows
		// with its generic.
		assertEquals("R1", h.getReleaseText());
		h.cGeneric = "G9";
		assertEquals("R1(G1)", h.getReleaseText());
		assertEquals("R1(G1)", h.getReleaseText("G1"));

		h.cReleases.add(new Release_d("R2", "G2"));
		assertEquals("R1(G1),R2(G2)", h.getReleaseText());
		// The generic passed in moves its releases to the front, giving R2(G2),R1(G1); a generic
		// with no releases keeps the stored order.
		assertEquals("R2(G2),R1(G1)", h.getReleaseText("G2"));
		assertEquals("R1(G1),R2(G2)", h.getReleaseText("G3"));
	}
}
