package com.telsano.http;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Contains API client stats.
 */
public final class ClientStats {
	/**
	 * Contains the number of active connections.
	 */
	private final AtomicLong activeConnections;
	/**
	 * Contains the number of scheduled connections.
	 */
	private final AtomicLong scheduledConnections;
	/**
	 * Contains successful connection counts.
	 */
	private final DurationCounter successful;
	/**
	 * Contains failed connection counts.
	 */
	private final DurationCounter failed;
	/**
	 * Contains request counts.
	 */
	private final DurationCounter requests;
	/**
	 * Contains task counts.
	 */
	private final DurationCounter tasks;

	/**
	 * Initialize a new instance of the ClientStats class.
	 */
	ClientStats() {
		// AtomicLong counters let concurrent tasks update them without locking.
		activeConnections = new AtomicLong();
		scheduledConnections = new AtomicLong();
		successful = new DurationCounter();
		failed = new DurationCounter();
		requests = new DurationCounter();
		tasks = new DurationCounter();
	}

	/**
	 * Gets the active connections.
	 * @return An instance of {@link AtomicLong}.
	 */
	AtomicLong getActiveConnections() {
		return activeConnections;
	}

	/**
	 * Gets the scheduled connections.
	 * @return An instance of {@link AtomicLong}.
	 */
	AtomicLong getScheduledConnections() {
		return scheduledConnections;
	}

	/**
	 * Gets the successful.
	 * @return An instance of {@link com.telsano.http.ClientStats.DurationCounter}.
	 */
	DurationCounter getSuccessful() {
		return successful;
	}

	/**
	 * Gets the failed.
	 * @return An instance of {@link com.telsano.http.ClientStats.DurationCounter}.
	 */
	DurationCounter getFailed() {
		return failed;
	}

	/**
	 * Gets the requests.
	 * @return An instance of {@link com.telsano.http.ClientStats.DurationCounter}.
	 */
	DurationCounter getRequests() {
		return requests;
	}

	/**
	 * Gets the tasks.
	 * @return An instance of {@link com.telsano.http.ClientStats.DurationCounter}.
	 */
	DurationCounter getTasks() {
		return tasks;
	}

	/**
	 * Gets a string representation of the client stats.
	 * @return A string value.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[activeConnections=").append(this.activeConnections).append(", scheduledConnections=").append(this.scheduledConnections).append(", successfulConnections=").append(this.successful).append(", failedConnections=").append(this.failed).append(", requests=").append(this.requests).append(", tasks=").append(this.tasks).append("]");
		return builder.toString();
	}

	static class DurationCounter {

		private final AtomicLong count;
		private final AtomicLong totalDuration;

		public DurationCounter() {
			count = new AtomicLong(0);
			totalDuration = new AtomicLong(0);
		}

		/**
		 * The argument is a start time in milliseconds. Start 1000 with now at 1250 adds 250.
		 */
		public void record(long startTime) {
			this.count.incrementAndGet();
			// Count and total are updated separately, so a reading taken between the two updates
			// may pair the new count with the old total.
			this.totalDuration.addAndGet(System.currentTimeMillis() - startTime);
		}

		public long getCount() {
			return this.count.get();
		}

		public long getAverageDuration() {
			long c = this.count.get();
			// Integer division, and 0 before anything is recorded: a total of 1000 over 3 gives
			// 333.
			return c > 0 ? this.totalDuration.get() / c : 0;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("[count=").append(getCount()).append(", averageDuration=").append(this.getAverageDuration()).append("]");
			return builder.toString();
		}
	}
}
