/*
 * Receives MQTT client events on behalf of MqttManagerService. When the connection is lost, it
 * updates the status and reconnects if a network is available. Each arrived message is queued on a
 * single-thread executor and parsed into a ProcPacket. SDK-system packets for subscribing,
 * unsubscribing or kicking the client are handled directly. Other packets go through a
 * sequence-gap check, storage, an update of the per-topic period and seq in IMAccountPreferences,
 * a broadcast to the app, and a message to the service's topic handler.
 */
package cn.torsalio.im.mqtt.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import cn.torsalio.im.db.IMDAOManager;
import cn.torsalio.im.db.model.IMMessageEntity;
import cn.torsalio.im.http.api.IMAPI;
import org.eclipse.paho.client.mqttv3.MqttException;
import cn.torsalio.im.mqtt.interfaces.IMqttCallback;
import cn.torsalio.im.mqtt.interfaces.IMqttMessage;
import cn.torsalio.im.mqtt.interfaces.IMqttTopic;
import cn.torsalio.im.preferences.IMAccountPreferences;
import cn.torsalio.im.preferences.IMAppPreferences;
import cn.torsalio.im.protocols.model.KickOrder;
import cn.torsalio.im.protocols.model.ProcPacket;
import cn.torsalio.im.protocols.model.SubAddOrder;
import cn.torsalio.im.protocols.model.SubCancelOrder;
import cn.torsalio.im.protocols.model.Topic;
import cn.torsalio.im.utils.IMLogUtils;
import cn.torsalio.im.utils.IMNetworkUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MqttCallback implements IMqttCallback {
	static String getTAG() {
    	return MqttCallback.class.getSimpleName();
    }
	/**
	 * Back-reference to the owning service, used for status changes, reconnection, the internal
	 * manager and the topic handler.
	 */
	private MqttManagerService mqttService;
	
	private ExecutorService executor;
	
	MqttCallback(MqttManagerService mqttService) {
        this.mqttService = mqttService;
        if(executor == null) {
        	IMLogUtils.d(getTAG(), "new executor");
        	// A single worker thread handles messages one at a time in arrival order, off the
        	// client callback thread, so the per-topic seq reads and writes never run
        	// concurrently.
        	executor = Executors.newSingleThreadExecutor();
        }
	}
	@Override
	public void connectionLost(Throwable t) {
		IMLogUtils.e(getTAG(), "\n\r\n\r\n\r\n\r\n\r\n\r\n^^^^^^^^^^^^^^^^^^^^connectionLost(Throwable t) throwable=" +t.toString()+"\n\r\n\r\n\r\n\r\n\r\n\r\n");
		 //change status first then try to start task
		  if(IMNetworkUtils.isNetworkAvailable(mqttService)){
		      mqttService.changeMqttStatusNow(mqttService, ConnectionStatus.NOTCONNECTED_UNKNOWN, "connectionLost");
		      mqttService.submitConnectMqttTask();
		  }else{
		      mqttService.changeMqttStatusNow(mqttService, ConnectionStatus.NOTCONNECTED_NOINTERNET, "Waiting for useful network connection ");
		  }
	}

	@Override
	public void messageArrived(final IMqttTopic topic, final IMqttMessage message) throws Exception {
		IMLogUtils.d(getTAG(), "messageArrived() 1: topic=" + topic.getName());
		// Returns as soon as the work is queued. Exceptions are caught inside the task, so one bad
		// message does not stop the handling of later ones.
		executor.execute(new Runnable()  {
			
			public void run() {
		    	try {
		    		IMLogUtils.d(getTAG(), "Thread.currentThread().getName():"+Thread.currentThread().getName()+"Thread.currentThread().getId():"+Thread.currentThread().getId()+"  \n\t\r\n"
		    		           + "  messageArrived()  2: topic=" + topic.getName() + ", message=" + new String (message.getPayload()));
		    		handleArrivedMessage(topic.getName(), message.getPayload());
				} catch (Exception e) {
					e.printStackTrace();
				}
			        
			}
		});
        
	}
	final void handleArrivedMessage(String topicName, byte[] payload){
		try {
			// The payload is decoded with the platform default charset before JSON parsing. A
			// parse failure falls through to the outer catch and drops the message.
			ProcPacket procPacket = JSON.parseObject(new String(payload), ProcPacket.class);
			String topic = procPacket.getTopic()==null?"":procPacket.getTopic();
			int period = procPacket.getPeriod();
			long seq = procPacket.getSeq();
			String bizSys = "";
			String bizType = "";
			try {
				bizSys = procPacket.getBizSys();
				bizType = procPacket.getBizType();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The three SDK control types are consumed here and are never stored or broadcast. Any
			// other bizType under the SDK system continues down the normal path.
			if(IMConstants.BIZ_SDK_SYS.equals(bizSys)) {
				if(IMConstants.BIZ_SUB_ADD_TOPIC.equals(bizType)) {
					handleSubscribeTopicsMsg(mqttService, procPacket);//message handle
					return;
				}else if(IMConstants.BIZ_SUB_CANCEL_TOPIC.equals(bizType)) {
					handleUnsubscribeTopicsMsg(mqttService, procPacket);//message handle
					return;
				}else if(IMConstants.BIZ_KICKOFF_TYPE.equals(bizType)) {
					kickOff(mqttService, procPacket);
					return;
				}
			}
			String initTopic = procPacket.getTopic();
			int initPeriod = IMAccountPreferences.getInstance(mqttService).getTopicPeriod(initTopic);
			long initSeq = IMAccountPreferences.getInstance(mqttService).getTopicSeq(initTopic);
			// Gap check against the stored position. Example: with 2-5 stored and 2-8 arriving,
			// 8-5=3>1, so the range "2-5" to "2-9" is queried and the method returns without
			// saving or broadcasting this packet. With 2-6 arriving, the difference is 1 and
			// handling continues.
			if(period-initPeriod>=0 && seq - initSeq>1) {
				mqttService.getIMManagerInternal().queryLoseMessages(
						mqttService, 
						topic,
						initPeriod+"-"+initSeq,
						period+"-"+(seq+1),
						mqttService.getIMManagerInternal().new QueryMsgRequestHandler(
								mqttService, topic,  initPeriod+"-"+initSeq, period+"-"+(seq+1), false, null));
				return;
			}
			// Only packets with a topic and a positive period and seq are stored. The stored
			// position moves forward only when saveMessage reports success.
			if(procPacket.getTopic() != null && procPacket.getPeriod() > 0 && procPacket.getSeq() > 0) {
				if(IMDAOManager.getInstance(mqttService)
						.saveMessage(mqttService, procPacket.changeToMessageEntity())) {
					IMAccountPreferences.getInstance(mqttService).setTopicPeriod(topic, period);
					IMAccountPreferences.getInstance(mqttService).setTopicSeq(topic, seq);
				}
			}
			List<IMMessageEntity> listMessageEntities = new ArrayList<IMMessageEntity>();
			// The broadcast carries the entity read back from the database by muuid, not the
			// parsed packet itself.
			listMessageEntities.add(IMDAOManager.getInstance(mqttService).selectMessageByMuuid(procPacket.getMuuid()));
			IMManagerUtils.broadcastToPushMessage(mqttService, listMessageEntities);
			/**hand the latest topic position to topicTimeHandler*/
			if(procPacket.getTopic() != null && procPacket.getPeriod() > 0 && procPacket.getSeq() > 0) {
				// Sends the newest topic position to the service's topicTimeHandler as what=1,
				// with a JSON Topic under the key "TOPIC".
				Message msg = new Message();
				msg.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("TOPIC", JSON.toJSONString(new Topic(procPacket.getTopic(), procPacket.getPeriod(), procPacket.getSeq())));
				msg.setData(bundle);
				mqttService.topicTimeHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			IMLogUtils.e(getTAG(), " handleArrivedMessage 接收消息错误");
			e.printStackTrace();
		}
	}
	private void kickOff(Context context, ProcPacket procPacket){
		// A null order is ignored. Otherwise the order's client id is compared with this device's
		// id, ignoring case.
		KickOrder kickOrder = JSON.parseObject(procPacket.getPayload(), KickOrder.class);
		if(kickOrder == null) {
			return;
		}
		String clientIdString = IMAppPreferences.getInstance(context).getClientId();
		IMLogUtils.e(getTAG(), "kickOrder.clientId:"+kickOrder.getClientId()+",clientIdString:"+clientIdString);
		if(kickOrder.getClientId().equalsIgnoreCase(clientIdString)) {//根据clientId来判断
			 IMLogUtils.e(getTAG(), "\n\r\n\r\n\r\n\r\n\r\n\r\n==========用户被其他用户记下线============\n\r\n\r\n\r\n\r\n\r\n\r\n");
			 String msg = "Not connected - kickOffOder reason:"+kickOrder.getReason();
			 // The status is changed first. The preference flags and the listener are then updated
			 // before stopService, so that the state is already marked stopped and stopping while
			 // the service shuts down.
			 mqttService.changeMqttStatusNow(context, ConnectionStatus.CONNECTION_CONFLICT, msg);

			 //停止自己的服务 置状态为已停止
			 IMAppPreferences.getInstance(context).setMqttServiceStart(false);
			 IMAppPreferences.getInstance(context).setMqttServiceIsStopping(true);
			 MqttManagerService.setIMServiceListener(null);
			 context.stopService(new Intent(context, MqttManagerService.class));
			
		}
	}
	
	
	
	
	void handleSubscribeTopicsMsg(Context context, ProcPacket procPacket){
		 // Parses a SubAddOrder. A null or empty topic list does nothing.
		 List<Topic> listNeedSub = JSON.parseObject(procPacket.getPayload(), SubAddOrder.class).getAddTopics();
		 if(listNeedSub != null && listNeedSub.size() != 0){
			 // Both counters are seeded with the number of topics before any fetch is issued.
			 IMManagerInternal.reqCompleteTopicSize.set(listNeedSub.size());
			 IMManagerInternal.reqSuccesTopicSize.set(listNeedSub.size());
			 IMLogUtils.d(getTAG(), "\n**************handleSubscribeTopicsMsg reqCompleteTopicSize="+
				IMManagerInternal.reqCompleteTopicSize.get()+",reqSuccesTopicSize="+IMManagerInternal.reqSuccesTopicSize.get()+"****************\n");
			 IMAccountPreferences.getInstance(context).addTopics(listNeedSub);
			 /**查询与每个Topic的所有未接收消息*/
			 for(Topic topic : listNeedSub) {
				 String topicName = topic.getTopic();
				 int initPeriod = topic.getPeriod();
				 long initSeq = topic.getSeq();
				 // Each topic is fetched from its own period-seq position with an empty end. The
				 // handler is flagged true and given the full list.
				 IMAPI.fetchMessage(context, topicName, 
						initPeriod+"-"+initSeq, "",
						mqttService.getIMManagerInternal().new QueryMsgRequestHandler(context, topicName, 
								initPeriod+"-"+initSeq, "", true, listNeedSub));
			 }
		 }
	}
	
	void handleUnsubscribeTopicsMsg(Context context, ProcPacket procPacket){
		List<Topic> listNeedUnSub = JSON.parseObject(procPacket.getPayload(), SubCancelOrder.class).getCancelTopics();
		// A null stored list is treated as empty. Cancelled topics are removed with contains and
		// remove, which depend on Topic.equals. The result is saved before the broker unsubscribe
		// is sent.
		List<Topic> realTopics = IMAccountPreferences.getInstance(context).getTopics();
		if(realTopics == null) {
			realTopics = new ArrayList<Topic>();
		}
		if(listNeedUnSub != null && listNeedUnSub.size() > 0
				&& realTopics != null && realTopics.size() > 0) {
			for(Topic topic : listNeedUnSub) {
				if(realTopics.contains(topic)) {
					realTopics.remove(topic);
				}
			}
		}
		IMAccountPreferences.getInstance(context).setTopics(realTopics);
		// secondly unsubscribe to topics
		mqttService.unsubscribeToTopics(context, IMManagerUtils.changeToMqttTopic(listNeedUnSub));
	}

}
