/*
 * Checked exception that MessageStorage.createStorageByStrategy throws when the strategy is
 * neither FIFO nor LIFO.
 */
package cn.teltaren.xxt.xmpp.handler;

public class UnknowStrategyTypeException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnknowStrategyTypeException() {
	}

	public UnknowStrategyTypeException(String detailMessage) {
		super(detailMessage);
	}

	public UnknowStrategyTypeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
