package cn.teltaren.ssp.event;

import android.arch.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名称区分的 LiveData 通道：同名通道是同一个 MutableLiveData，发送方 setValue/postValue，
 * 接收方随生命周期 observe。通道保留最后一个值，后注册的观察者会收到它。
 */
public class LifeDataBus {

	private static LifeDataBus instance;

	private final Map<String, MutableLiveData<Object>> channels = new HashMap<String, MutableLiveData<Object>>();

	private LifeDataBus() {
	}

	public static synchronized LifeDataBus getInstance() {
		if (instance == null) {
			instance = new LifeDataBus();
		}
		return instance;
	}

	public static LifeDataBus get() {
		return getInstance();
	}

	public synchronized MutableLiveData<Object> getChannel(String name) {
		MutableLiveData<Object> channel = channels.get(name);
		if (channel == null) {
			channel = new MutableLiveData<Object>();
			channels.put(name, channel);
		}
		return channel;
	}

	/** The type only tells the compiler what the channel carries; senders must agree on it. */
	@SuppressWarnings("unchecked")
	public <T> MutableLiveData<T> getChannel(String name, Class<T> type) {
		return (MutableLiveData<T>) (MutableLiveData<?>) getChannel(name);
	}

	/** 同 {@link #getChannel(String, Class)} */
	public <T> MutableLiveData<T> with(String name, Class<T> type) {
		return getChannel(name, type);
	}
}
