package cn.teltaren.xxt.xmpp.handler;

import android.content.Context;
import android.content.Intent;

import cn.teltaren.xxt.service.XmppPushService;
import cn.teltaren.xxt.xmppcore.XmppManager;
import cn.teltaren.xxt.xmppcore.XmppUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;

/**
 * FIFO storage: a fair bounded blocking queue read by one worker thread that turns each message
 * into a service start.
 */
public class MessageQueue extends MessageStorage {

	private static final String LOGTAG = "MessageQueue";

	/**
	 * the state of the push
	 */
	public static final String STATE = "state";

	/**
	 * Capacity is QUEUE_SIZE (5000); put blocks when full.
	 */
	private ArrayBlockingQueue<Message> store = new ArrayBlockingQueue<Message>(
			QUEUE_SIZE, true);
	/**
	 * the working thread to get message from queue
	 */
	public ExecutorService keepGetMessageThreadRunningService = Executors
			.newSingleThreadExecutor();

	/**
	 * the controller for get message
	 */
	private volatile boolean stopGetMessage = false;

	/**
	 * the controller for store fail message
	 */
	private ReentrantLock lock = new ReentrantLock();

	/**
	 * use TreeSet to sort the set of message by itself for the strategy
	 */
	private TreeSet<Message> failedToStore = new TreeSet<Message>(
			new Comparator<Message>() {

				@Override
				public int compare(Message message, Message message2) {

					long msg1State = XmppUtil.calculateDifferenceBetweenState(
							(JivePropertiesManager.getProperty(message, STATE)+"").trim(), (JivePropertiesManager.getProperty(message2, STATE)+"").trim());
					// Long.MIN_VALUE is treated as an uncomparable result and counts as equal.
					if (msg1State != Long.MIN_VALUE && msg1State != 0) {
						return msg1State > 0 ? 1 : -1;
					}
					return 0;
				}

			});

	private MessageQueue() {

	}

	/**
	 * get one instance of the messageQueue
	 */
	public static MessageQueue getInstance() {
		// Every call builds a new queue with its own worker thread; nothing is shared between
		// instances.
		return new MessageQueue();
	}

	/**
	 * handle message with the custom implements.
	 */
	private void handleMessage(XmppManager manager, Message message) {
		/**
		 * you can change here according to your need
		 */
		sendPushToService(manager, message);
	}

	private void sendPushToService(XmppManager manager, Message message) {
		String body = message.getBody();
		// initial the context
		Context context = manager.getContext();

		Intent intent = new Intent(context, XmppPushService.class);
		intent.putExtra("body", body);
		context.startService(intent);
	}

	/**
	 * stop the working thread
	 */
	@Override
	public void destroyStorage() {
		if (keepGetMessageThreadRunningService != null) {
			if (!keepGetMessageThreadRunningService.isShutdown()) {
				keepGetMessageThreadRunningService.shutdown();
			}
		}
	}

	@Override
	public Collection<Message> getDrainMessage() {
		List<Message> list = new ArrayList<Message>();
		// Drains at most the number of messages present now.
		store.drainTo(list, getQueueSize());
		return list;
	}

	@Override
	public Collection<Message> getDrainMessage(Integer size) {
		List<Message> list = new ArrayList<Message>();
		store.drainTo(list, size);
		return list;
	}

	@Override
	public Message getMessage() throws Exception {
		try {
			return store.take();
		} catch (InterruptedException e) {
			String message = "the queue.take() waiting for get message is interrupted! :"
					+ e.getMessage();
			// Rethrows with only the original message text; the interrupt status is not set again.
			throw new InterruptedException(e.getMessage());
		}
	}

	@Override
	public int getQueueSize() {

		return store.size();
	}

	/**
	 * if you don't use this message queue
	 */
	@Override
	public void setStopGetMessage(boolean stop) {
		this.stopGetMessage = stop;
	}

	@Override
	public void startHandlerMessageListener(final XmppManager xmppManager) {

		keepGetMessageThreadRunningService.submit(new Runnable() {

			@Override
			public void run() {

				// Runs until setStopGetMessage(true); take() blocks, so the flag is only seen
				// after the next message or an interrupt.
				while (!stopGetMessage) {
					// keep looping to get message from the queue
					try {

						// Failures are swallowed so one bad message does not stop the loop.
						handleMessage(xmppManager, getMessage());

					} catch (Exception e) {
						// to continue the loop
					}
				}
				// Shuts down the executor once the loop ends.
				destroyStorage();
			}

		});

	}

	/**
	 * Throws NullPointerException on null. Messages held back after an interrupt go in first, in
	 * state order, so they are not overtaken by newer ones.
	 */
	@Override
	public void storeMessage(Message message) throws Exception {

		if (message == null) {
			throw new NullPointerException("the message is null!");
		}
		// use the reentrantLock to control the failedToStore operation
		lock.lock();
		try {
			if (failedToStore.isEmpty()) {
				store.put(message);
			} else {
				// store the message which is failed to store
				Iterator<Message> it = failedToStore.iterator();
				while (it.hasNext()) {
					Message tempMsg = it.next();
					store.put(tempMsg);
					it.remove();
				}
				store.put(message);
			}
		} catch (InterruptedException e) {
			// put the message in cache and wait for the next time to add to
			// store
			failedToStore.add(message);
		} finally {
			lock.unlock();
		}

	}


	/**
	 * Null or empty lists do nothing; events that convert to null are skipped.
	 */
	@Override
	public void storeMessage(List<MessageEvent> databaseTabelNewsList)
			throws Exception {
		if (databaseTabelNewsList == null || databaseTabelNewsList.isEmpty()) {
			return;
		}
		// The lock is reentrant, so the nested storeMessage calls can lock it again while the
		// whole batch stays together.
		lock.lock();
		try {

			for (MessageEvent event : databaseTabelNewsList) {
				Message message = MessageEvent.toXmppMessage(event);
				if (message != null) {
					storeMessage(message);
				}
			}
		} finally {
			lock.unlock();
		}

	}

}
