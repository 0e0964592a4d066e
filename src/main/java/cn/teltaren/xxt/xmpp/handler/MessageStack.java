/*
 * Fills in every storage operation with nothing: the message getters return null, getQueueSize
 * returns 0, and the store, start, stop and destroy calls do nothing.
 * MessageStorage.createStorageByStrategy returns this class for the LIFO strategy.
 */
package cn.teltaren.xxt.xmpp.handler;

import cn.teltaren.xxt.xmppcore.XmppManager;

import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

public class MessageStack  extends MessageStorage {

	@Override
	public void destroyStorage() {
		

	}

	@Override
	public Collection<Message> getDrainMessage() {
		
		// Callers that drain messages get null here, not an empty collection.
		return null;
	}

	@Override
	public Collection<Message> getDrainMessage(Integer size) {
		
		return null;
	}
	
	@Override
	public Message getMessage() {		
		return null;
	}

	@Override
	public int getQueueSize() {
		
		return 0;
	}

	@Override
	public void setStopGetMessage(boolean stop) {
		

	}

	@Override
	public void startHandlerMessageListener(XmppManager xmppManager) {
		

	}

	@Override
	public void storeMessage(Message message){
		

	}

	@Override
	public void storeMessage(List<MessageEvent> databaseTabelNewsList) throws Exception {
		

	}

}
