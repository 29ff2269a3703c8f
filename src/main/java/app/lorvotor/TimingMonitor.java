/*
 * Keeps four timers, for connection, disconnection, APDU and fragment, as DelayedTasks that
 * configure creates with this monitor as their callback, so configure must run before any start or
 * stop call. Starting a timer that is already scheduled throws, while stopping one that is not
 * does nothing. Each scheduled task carries a Timestamped payload holding its timer type, and
 * accept hands that payload to the listener set in configure.
 */
package app.lorvotor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimingMonitor implements Callback {

	private static final Logger log = LoggerFactory.getLogger(TimingMonitor.class);

	private DelayedTask<Timestamped<TimerType>> disconnectionTimer;
	private DelayedTask<Timestamped<TimerType>> apduTimer;
	private DelayedTask<Timestamped<TimerType>> connectionTimer;
	private DelayedTask<Timestamped<TimerType>> fragmentTimer;
	private TimeoutListener<TimerType> listener;

	/**
	 * A no-op when the task is not scheduled, which lets close stop every timer unconditionally.
	 */
	private static void cancelTimer(DelayedTask<Timestamped<TimerType>> delayedTask, TimerType type) {
		if (delayedTask.isScheduled()) {
			log.trace("Cancelling " + type.label + " timer");
			delayedTask.cancel();
		}
	}

	private static void scheduleTimer(DelayedTask<Timestamped<TimerType>> delayedTask, TimerType type) {
		if (delayedTask.isScheduled()) {
			// Running timers are never restarted silently; the caller must stop a timer before
			// scheduling it again.
			throw new FragmentException(type.label + " timer already running", true);
		}

		// The payload is built from the timer type and the task's delay in milliseconds.
		Timestamped<TimerType> payload = new Timestamped<>(type, delayedTask.getDelayMillis());

		log.trace("Scheduling " + type.label + " timer {} with interval {} ms", payload.hashCode(), delayedTask.getDelayMillis());
		delayedTask.scheduleWithCallback(payload);
	}

	public synchronized void startFragmentTimer() {
		scheduleTimer(fragmentTimer, TimerType.FRAGMENT);
	}

	public synchronized void stopFragmentTimer() {
		cancelTimer(fragmentTimer, TimerType.FRAGMENT);
	}

	/**
	 * The millis argument is the APDU timeout. This method replaces all four tasks and the
	 * listener and is not synchronized.
	 */
	public void configure(TaskExecutor taskExecutor,
				   TimeoutListener<TimerType> listener,
				   long connectionTimeoutMillis,
				   long disconnectionTimeoutMillis,
				   final long millis,
				   long fragmentTimeoutMillis) {
		this.listener = listener;
		connectionTimer = new DelayedTask<>(taskExecutor, this, connectionTimeoutMillis, true);
		disconnectionTimer = new DelayedTask<>(taskExecutor, this, disconnectionTimeoutMillis, true);
		apduTimer = new DelayedTask<>(taskExecutor, this, millis, true);
		fragmentTimer = new DelayedTask<>(taskExecutor, this, fragmentTimeoutMillis, true);
	}

	public synchronized void startConnectionTimer() {
		scheduleTimer(connectionTimer, TimerType.CONNECTION);
	}

	public synchronized void stopConnectionTimer() {
		cancelTimer(connectionTimer, TimerType.CONNECTION);
	}

	/**
	 * Each stop call takes the monitor lock on its own, so close runs as four separate locked
	 * steps.
	 */
	public void close() {
		log.trace("Closing timing monitor, all pending timers canceled");
		stopApduTimer();
		stopFragmentTimer();
		stopConnectionTimer();
		stopDisconnectionTimer();
	}

	public synchronized void startDisconnectionTimer() {
		scheduleTimer(disconnectionTimer, TimerType.DISCONNECTION);
	}

	public synchronized void stopDisconnectionTimer() {
		cancelTimer(disconnectionTimer, TimerType.DISCONNECTION);
	}

	public synchronized void startApduTimer() {
		scheduleTimer(apduTimer, TimerType.APDU);
	}

	public synchronized void stopApduTimer() {
		cancelTimer(apduTimer, TimerType.APDU);
	}

	@Override
	public void accept(Object payload) {
		// The unchecked cast holds because scheduleTimer, the only place that schedules these
		// tasks, always passes a Timestamped of TimerType.
		handleTimeout((Timestamped<TimerType>) payload);
	}

	public void handleTimeout(Timestamped<TimerType> payload) {
		// Throws NullPointerException if configure was never called, because listener is still
		// null.
		listener.onExpired(payload.getValue(), payload.getTimestamp());
	}

	public interface TimeoutListener<T> {

		void onExpired(T type, long timestamp);
	}
}
