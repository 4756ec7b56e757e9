/*
 * Checks BranchInfo's text form for a root branch and a child branch, the extraction of branch
 * names, the map keyed by name, and the rejection of a head past the end.
 */
package com.selsaren.multiversion.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class BranchInfoTest {

	@Test
	void describesBranches() {
		final BranchInfo master = new BranchInfo("master", 1L);
		// As the text form shows, 4 is the number printed with the parent, 5 is the start, 9 the
		// end and 7 the head.
		final BranchInfo child = new BranchInfo("child", 4L, "master", 5L, 9L, 7L);
		assertEquals("BranchInfo [name='master', start=1, end=1]", master.toString());
		assertEquals("BranchInfo [name='child', parent='master' (4), start=5, head=7, end=9]", child.toString());
		// The duplicate child collapses into the set of names.
		assertEquals(Set.of("master", "child"), BranchInfo.extractBranchNames(List.of(master, child, child)));
		assertEquals(Map.of("master", master, "child", child), BranchInfo.asMap(List.of(master, child)));
		assertEquals("head=5 , end=4", assertThrows(IllegalArgumentException.class,
				() -> new BranchInfo("bad", -1L, null, 0L, 4L, 5L)).getMessage());
	}
}
