/*
 * Adapts Paho's synchronous MqttClient to IMqttClient. The factory builds the broker URI and
 * client. The adapter forwards calls, converting topic objects to names and QoS values, and wraps
 * incoming Paho messages and topics in the IM interfaces before handing them to IMqttCallback.
 */
package cn.torsalio.im.mqtt.impl.paho;

import cn.torsalio.im.mqtt.impl.MqttConnectOptions;
import cn.torsalio.im.mqtt.impl.MqttTopic;
import cn.torsalio.im.mqtt.interfaces.IMqttCallback;
import cn.torsalio.im.mqtt.interfaces.IMqttClient;
import cn.torsalio.im.mqtt.interfaces.IMqttClientFactory;
import cn.torsalio.im.mqtt.interfaces.IMqttConnectOptions;
import cn.torsalio.im.mqtt.interfaces.IMqttMessage;
import cn.torsalio.im.mqtt.interfaces.IMqttPersistence;
import cn.torsalio.im.mqtt.interfaces.IMqttTopic;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * 以 Paho 的 MqttClient 实现 IMqttClient（tcp://host:port）
 */
public class PahoMqttClientFactory implements IMqttClientFactory {

	@Override
	public IMqttClient create(String host, int port, String clientId, IMqttPersistence persistence) throws MqttException {
		String uri = host.contains("://") ? host + ":" + port : "tcp://" + host + ":" + port;
		// Paho keeps in-flight message state in a MemoryPersistence, which is lost when the
		// process ends.
		return new PahoMqttClient(new MqttClient(uri, clientId, new MemoryPersistence()));
	}

	private static class PahoMqttClient implements IMqttClient {

		private final MqttClient client;

		PahoMqttClient(MqttClient client) {
			this.client = client;
		}

		@Override
		public void setCallback(final IMqttCallback callback) {
			client.setCallback(new MqttCallback() {
				@Override
				public void connectionLost(Throwable cause) {
					callback.connectionLost(cause);
				}

				@Override
				public void messageArrived(String topic, final MqttMessage message) throws Exception {
					// The topic string is wrapped in a new MqttTopic with the default QoS, and the
					// payload is read lazily from the Paho message.
					callback.messageArrived(new MqttTopic(topic), new IMqttMessage() {
						@Override
						public byte[] getPayload() {
							return message.getPayload();
						}
					});
				}

				// Delivery acknowledgements are dropped; IMqttCallback has no method for them.
				@Override
				public void deliveryComplete(IMqttDeliveryToken token) {
				}
			});
		}

		@Override
		public void connect(IMqttConnectOptions options) throws MqttException {
			// The options must be this package's MqttConnectOptions, which extends Paho's; any
			// other IMqttConnectOptions throws ClassCastException.
			client.connect((MqttConnectOptions) options);
		}

		@Override
		public boolean isConnected() {
			return client.isConnected();
		}

		@Override
		public void disconnect() throws MqttException {
			client.disconnect();
		}

		@Override
		public void publish(IMqttTopic topic, MqttMessage message) throws MqttException {
			// The topic's QoS overwrites whatever QoS the message carried.
			message.setQos(topic.getQoS());
			client.publish(topic.getName(), message);
		}

		@Override
		public void subscribe(IMqttTopic[] topics) throws MqttException {
			// Parallel arrays: names[i] and qos[i] describe the same topic, as Paho's subscribe
			// expects.
			String[] names = new String[topics.length];
			int[] qos = new int[topics.length];
			for (int i = 0; i < topics.length; i++) {
				names[i] = topics[i].getName();
				qos[i] = topics[i].getQoS();
			}
			client.subscribe(names, qos);
		}

		@Override
		public void unsubscribe(IMqttTopic[] topics) throws MqttException {
			String[] names = new String[topics.length];
			for (int i = 0; i < topics.length; i++) {
				names[i] = topics[i].getName();
			}
			client.unsubscribe(names);
		}
	}
}
