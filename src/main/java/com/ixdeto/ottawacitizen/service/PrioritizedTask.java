package com.ixdeto.ottawacitizen.service;

/**
 * Order used by the fetch queue; a smaller compare result runs earlier.
 */
public interface PrioritizedTask extends Comparable<PrioritizedTask> {

	/**
	 * A priority class is a coarse hint about how a task should affect order
	 * tied with {@link #getPriority()}.
	 * 
	 * <p>
	 * Task with a higher {@link PriorityClass} will always execute before any
	 * <code>Task</code> with a lower {@link PriorityClass}, regardless of the
	 * value returned by {@link #getPriority()} for each <code>Task</code>.
	 * 
	 * <p>
	 * Therefore, {@link #getPriority() priority} is only relevant when
	 * comparing <code>Task</code>s
	 * with the same {@link #getPriorityClass() priority class}.
	 * <p>
	 * See also {@link #getPriority()}
	 * 
	 */
    public enum PriorityClass {
		SWEEPER,
		AD,
		VISIBLE,
		BACKGROUND
	}

	/**
	 * An arbitrary number which is a hint about how a task should afford
	 * ordering tied with {@link #getPriorityClass()}.
	 * 
	 * A higher priority value means a task more eligible to run than tasks with
	 * a lower value.
	 * 
	 * See also {@link PriorityClass}.
	 * 
	 * @return An arbitrary number which is a hint about how a task should
	 *         affect ordering tied with {@link #getPriorityClass()}.
	 */
	public long getPriority();

	/**
	 * A priority class is a coarse hint about how a task should affect order
	 * tied with {@link #getPriority()}.
	 * 
	 * <p>
	 * Task with a higher {@link PriorityClass} will always execute before any
	 * <code>Task</code> with a lower {@link PriorityClass}, regardless of the
	 * value returned by {@link #getPriority()} for each <code>Task</code>.
	 * 
	 * <p>
	 * Therefore, {@link #getPriority() priority} is only relevant when
	 * comparing <code>Task</code>s
	 * with the same {@link #getPriorityClass() priority class}.
	 * <p>
	 * See also {@link #getPriority()}
	 * 
	 * @return The priority class for classifying this task for scheduling order
	 *         via a coarse hint. Must not be <code>null</code>
	 */
	public PriorityClass getPriorityClass();

	public class Comparator implements java.util.Comparator<PrioritizedTask> {
		@Override
		public int compare(final PrioritizedTask lhs, final PrioritizedTask rhs) {
			// Compares by enum ordinal, so the class declared earlier comes first whatever the
			// priorities.
			int compare = lhs.getPriorityClass().compareTo(rhs.getPriorityClass());

			if (compare == 0) {
				// The arguments are reversed so that the higher priority sorts first; for example,
				// priorities 5 and 3 in the same class put 5 ahead.
				compare = Long.valueOf(rhs.getPriority()).compareTo(lhs.getPriority());
			}

			return compare;
		}
	}

	public static final Comparator COMPARATOR = new Comparator();
}
