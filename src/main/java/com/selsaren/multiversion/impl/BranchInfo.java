package com.selsaren.multiversion.impl;

import static java.lang.String.format;

import com.selsaren.multiversion.IBranchInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.Data;

@Data
public class BranchInfo implements IBranchInfo {

	protected final String name;

	protected final long forkPoint;

	protected final String parentBranch;

	protected final long start;

	protected final long end;

	protected final long head;

	/**
	 * Constructor for a branch with no parent.
	 *
	 * @param name  The name of the branch.
	 * @param start The {@linkplain #getStart() start epoch}.
	 */
	public BranchInfo(String name, long start) {
		// A root branch has fork point -1 and no parent, and start, end and head are equal, so the
		// head/end check always passes.
		this(name, -1L, null, start, start, start);
	}

	public BranchInfo(
			String name,
			long forkPoint,
			String parentBranch,
			long start,
			long end,
			long head) {
		// This is the only rule enforced on construction. For example, head=5 with end=4 throws,
		// while head=4 with end=5 is accepted.
		if (head > end) {
			throw new IllegalArgumentException(format("head=%d , end=%d", head, end));
		}
		this.name = name;
		this.forkPoint = forkPoint;
		this.parentBranch = parentBranch;
		this.start = start;
		this.end = end;
		this.head = head;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("BranchInfo [name='").append(this.name).append('\'');
		// A root branch (null parent) prints neither a parent nor a fork point.
		if (null != this.parentBranch) {
			sb.append(", parent='")
					.append(this.parentBranch)
					.append("' (")
					.append(this.forkPoint)
					.append(')');
		}

		// protected start epoch
		sb.append(", start=").append(this.start);
		// Head is printed only when it differs from end, which keeps the common case short.
		if (this.head != this.end) {
			// protected head epoch
			sb.append(", head=").append(this.head);
		}
		sb.append(", end=").append(this.end);

		sb.append("]");
		return sb.toString();
	}

	/**
	 * Creates the set of branch names from a collection of branch infos.
	 *
	 * @param branches A collection of branch infos.
	 * @return The set of names, in any order.
	 */
	public static Set<String> extractBranchNames(Collection<? extends IBranchInfo> branches) {
		// Branches that share a name collapse into one entry.
		final Set<String> set = new HashSet<>(branches.size());

		for (final IBranchInfo branch : branches) {
			set.add(branch.getName());
		}

		return set;
	}

	/**
	 * Creates a map whose keys are the branch names and the values the branch infos.
	 *
	 * @param collection A collection of branch infos.
	 * @return The map, in any order.
	 */
	public static <B extends IBranchInfo> Map<String, B> asMap(Collection<? extends B> collection) {
		final Map<String, B> map = new HashMap<>(collection.size());

		for (final B branchInfo : collection) {
			// If two infos share a name, the later one in iteration order replaces the earlier.
			map.put(branchInfo.getName(), branchInfo);
		}

		return map;
	}

}
