/*
 * Hands out one shared Channel per name from a lazily created singleton, creating each channel on
 * first request under the instance lock. Each Channel counts setValue calls and wraps every
 * lifecycle observer. The wrapper forwards a value only after that count has moved past where it
 * stood when the observer registered.
 */
package cn.teltaren.ssp.event;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名称区分的 LiveData 通道：同名通道是同一个 MutableLiveData，发送方 setValue/postValue，
 * 接收方随生命周期 observe。通道传的是事件：观察者只收到注册之后发出的值（再次打开的页面不会收到
 * 上次的"加入购物车"）。
 */
public class LifeDataBus {

	private static LifeDataBus instance;

	private final Map<String, MutableLiveData<Object>> channels = new HashMap<String, MutableLiveData<Object>>();

	/** A channel that hands an observer only the values sent after it registered. */
	private static class Channel extends MutableLiveData<Object> {
		/**
		 * Counts setValue calls; LiveData's postValue ends in setValue on the main thread, so
		 * posted values count too.
		 */
		private int sent;

		@Override
		public void setValue(Object value) {
			sent++;
			super.setValue(value);
		}

		@Override
		public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<Object> observer) {
			// LiveData replays the latest value to a newly active observer. Because that value was
			// sent before registration, sent still equals before and the replay is dropped. The
			// first send after registration lifts sent above before for good.
			final int before = sent;
			super.observe(owner, new Observer<Object>() {
				@Override
				public void onChanged(Object value) {
					if (sent > before) {
						observer.onChanged(value);
					}
				}
			});
		}
	}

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
			channel = new Channel();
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
