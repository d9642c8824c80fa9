/*
 * Checks ChangeRequest_d: what its constructors copy, how the display state of a TBA request reads
 * its history, and how generic, assigned user and active follow the current state. It also checks
 * the text of toString and dump. The cr helper builds a full request with history and a state, and
 * leaves m_AssignInfo unset when the state is null.
 */
package scm.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;

public class ChangeRequestTest {

	/**
	 * A null state leaves m_AssignInfo unset, which is how a request with no assignment is
	 * modelled.
	 */
	private static ChangeRequest_d cr(String state, Vector history) {
		ChangeRequest_d cr = new ChangeRequest_d(7, "head", "desc", "ann", "CR-7", history,
				new CRAttribVector_d(new HashMap()), "START", null, "t0", "t1", "G1", new Vector(), new Vector());
		if (state != null)
			cr.m_AssignInfo = new CRAssign_d(state, "G2", "bob");
		return cr;
	}

	@Test
	public void constructorsCopyWhatTheyAreGiven() {
		HashMap attributes = new HashMap();
		attributes.put("Severity", "High");
		CRAttribVector_d given = new CRAttribVector_d(attributes);
		// Changes made after construction, to the caller's map and to the given vector's map, must
		// not reach the request, so the attributes are copied at both levels; the client-side
		// constructor sets CR number -1 and an empty created state.
		ChangeRequest_d client = new ChangeRequest_d("head", "desc", "ann", given, null, null);
		attributes.put("Other", "x");
		given.m_Attributes.put("Late", "y");
		assertEquals(-1, client.m_CRNum);
		assertEquals("", client.m_CreatedState);
		assertEquals(1, client.m_Attributes.m_Attributes.size());
		assertEquals("High", client.m_Attributes.m_Attributes.get("Severity"));

		Vector history = new Vector();
		ChangeRequest_d full = cr(null, history);
		// The full constructor copies the history vector too, so an entry added later stays out of
		// the request.
		history.add(new CRHistory_d("Open"));
		assertNotSame(history, full.m_HistoryInfo);
		assertEquals(0, full.m_HistoryInfo.size());
		assertEquals("G1", full.m_Generic);
	}

	@Test
	public void displayStateOfTbaSkipsNotes() {
		Vector history = new Vector();
		// With no assignment and no history, the display state still reads TBA(None).
		assertEquals("TBA(None)", cr(null, history).getDisplayState());
		history.add(new CRHistory_d("Open"));
		history.add(new CRHistory_d(" Note"));
		history.add(new CRHistory_d(" NOTE"));
		// History Open, " Note", " NOTE" gives TBA(Open): entries that are a leading space plus
		// Note, in any case, are skipped, walking back to the last real state.
		assertEquals("TBA(Open)", cr("TBA", history).getDisplayState());
		history.remove(0);
		// With only notes left there is no real state, so it reads None.
		assertEquals("TBA(None)", cr("TBA", history).getDisplayState());
		history.add(new CRHistory_d("Note"));
		// "Note" without the leading space counts as a state.
		assertEquals("TBA(Note)", cr("TBA", history).getDisplayState());
		assertEquals("Open", cr("Open", history).getDisplayState());
		// With no assignment, getState is empty.
		assertEquals("", cr(null, history).getState());
	}

	@Test
	public void genericUserAndActiveFollowTheState() {
		// Without an assignment, generic and user are empty and the request counts as active.
		ChangeRequest_d none = cr(null, new Vector());
		assertEquals("", none.getCurrGeneric());
		assertEquals("", none.getAssignedUser());
		assertTrue(none.isActive());

		ChangeRequest_d open = cr("Open", new Vector());
		assertEquals("G2", open.getCurrGeneric());
		assertEquals("bob", open.getAssignedUser());
		assertTrue(open.isActive());

		ChangeRequest_d tba = cr("TBA", new Vector());
		// In TBA, the generic shows only once m_SourcesModified is set, and the user is always
		// empty.
		assertEquals("", tba.getCurrGeneric());
		tba.m_SourcesModified = true;
		assertEquals("G2", tba.getCurrGeneric());
		assertEquals("", tba.getAssignedUser());

		// Killed has no generic and is inactive; Completed keeps its generic, drops its user and
		// is inactive; Released stays active.
		assertEquals("", cr("Killed", new Vector()).getCurrGeneric());
		assertFalse(cr("Killed", new Vector()).isActive());
		assertEquals("", cr("Completed", new Vector()).getAssignedUser());
		assertFalse(cr("Completed", new Vector()).isActive());
		assertEquals("G2", cr("Completed", new Vector()).getCurrGeneric());
		assertTrue(cr("Released", new Vector()).isActive());
	}

	@Test
	public void toStringAndDumpShowTheFields() {
		Vector history = new Vector();
		history.add(new CRHistory_d("Open"));
		ChangeRequest_d cr = cr("Open", history);
		cr.m_Attributes.m_Attributes.put("Severity", "High");
		String text = cr.toString();
		// toString prints a placeholder for the CR id and shows m_Generic (G1) before the
		// attributes; the assignment's generic (G2) and user come last.
		assertTrue(text.startsWith("CRNum = <7>\nCRId = <Run CRNumDef for a proper Value of this>\n"));
		assertTrue(text.contains("CurrentGeneric = <G1>\nAttribute[Severity] = <High>\nHistory item 0\nState = <Open>\n"));
		assertTrue(text.endsWith("CurrentState = <Open>\nCurrentGeneric = <G2>\nCurrentUser = <bob>\n"));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped to capture dump and is restored in finally, even if dump throws.
		System.setOut(new PrintStream(printed, true));
		try {
			new ChangeRequest_d("head", "desc", "ann", new CRAttribVector_d(new HashMap()), "START", null).dump();
			cr.dump();
		} finally {
			System.setOut(out);
		}
		// Line separators are normalised so the expected text holds on any platform.
		String dump = printed.toString().replace(System.getProperty("line.separator"), "\n");
		assertTrue(dump.contains("CR Num\t-1\nHeader\thead\n"));
		assertTrue(dump.contains("Creation Date\tnull\n"));
		// A null history and a null assignment are printed as notes, not skipped.
		assertTrue(dump.contains("CR History is null \nNo. of Attrib\t0\nAssign Info is null \n"));
		assertTrue(dump.contains("No of CR History\t1\nNo. of Attrib\t1\nCurrState\tOpen\nBelongsToGeneric\tG2\nCurrUser\tbob\n"));
	}
}
