package cn.teltaren.xxt.xmpp.handler;

import cn.teltaren.xxt.xmppcore.XmppManager;

import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

/**
 * Base for message storage and a factory choosing the storage by strategy name.
 */
public abstract class MessageStorage {
	/**
	 * first-in first-out strategy
	 */
	public static final String FIFO = "FIFO";

	/**
	 * last-in first-out strategy
	 */
	public static final String LIFO = "LIFO";

	/**
	 * Storage for the max num of elements in the cache
	 */
	protected static final int QUEUE_SIZE = 5000;

	/**
	 * Used by nothing in this class.
	 */
	protected static final int MAXELEMENTS = 250;

	/**
	 * create a default queue to store the message.the default is FIFO queue
	 * 
	 * @see cn.teltaren.xxt.xmpp.handler.MessageQueue
	 */
	public static MessageStorage createDefaultStorage() {
		// Same as asking for FIFO.
		return MessageQueue.getInstance();
	}

	/**
	 * create one storage by the message process strategy
	 * 
	 * @param strategy
	 * @return
	 * @throws UnknowStrategyTypeException
	 * @see cn.teltaren.xxt.xmpp.handler.MessageStorage#FIFO
	 * @see cn.teltaren.xxt.xmpp.handler.MessageStorage#LIFO
	 */
	public static MessageStorage createStorageByStrategy(String strategy)
			throws UnknowStrategyTypeException {
		// A null strategy throws NullPointerException; names must match exactly, so "fifo" is
		// rejected.
		if (strategy.equals(FIFO)) {
			return MessageQueue.getInstance();
		} else if (strategy.equals(LIFO)) {
			return new MessageStack();
		}
		throw new UnknowStrategyTypeException("the type is not suppoted!");
	}

	/**
	 * start working thread
	 */
	public abstract void startHandlerMessageListener(XmppManager xmppManager);

	/**
	 * stop the working thread
	 */
	public abstract void destroyStorage();

	/**
	 * get the real size of the message storage
	 */
	public abstract int getQueueSize();

	/**
	 * if you don't use this message queue
	 */
	public abstract void setStopGetMessage(boolean stop);

	/**
	 * Implementations may block until a message arrives.
	 */
	public abstract Message getMessage() throws Exception;

	/**
	 * remove the drain message from the store and drain them to one
	 * collection
	 */
	public abstract Collection<Message> getDrainMessage();

	public abstract Collection<Message> getDrainMessage(Integer size);

	public abstract void storeMessage(Message message) throws Exception;

	public abstract void storeMessage(List<MessageEvent> databaseTabelNewsList) throws Exception;

}
