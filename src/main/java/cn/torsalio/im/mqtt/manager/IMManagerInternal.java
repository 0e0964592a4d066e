/*
 * Runs a catch-up round before the MQTT connection starts. Each round waits on a shared latch for
 * the previous round, then broadcasts locally stored messages, asks the server for the topic list,
 * and fetches missed messages for each topic from its stored period and seq. Two shared atomic
 * counters track open requests and topics not yet fetched successfully. When the success counter
 * reaches zero the code connects or subscribes. When only the completion counter reaches zero it
 * schedules the next ping with backoff. Single messages can also be sent over HTTP, saved first
 * and deleted on failure.
 */
package cn.torsalio.im.mqtt.manager;

import android.content.Context;

import cn.torsalio.im.db.IMDAOManager;
import cn.torsalio.im.db.model.IMMessageEntity;
import cn.torsalio.im.http.IMBaseHttpException;
import cn.torsalio.im.http.IMRequestHandler;
import cn.torsalio.im.http.api.IMAPI;
import cn.torsalio.im.mqtt.impl.MqttTopic;
import cn.torsalio.im.preferences.IMAccountPreferences;
import cn.torsalio.im.protocols.model.FetchPacket;
import cn.torsalio.im.protocols.model.ProcPacket;
import cn.torsalio.im.protocols.model.Topic;
import cn.torsalio.im.utils.IMLogUtils;
import cn.torsalio.im.utils.IMNetworkUtils;
import cn.torsalio.im.utils.IMThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import static cn.torsalio.im.mqtt.manager.MqttManagerService.isMqttConnecting;
import static cn.torsalio.im.mqtt.manager.MqttManagerService.mqtt_keep_connection_multiple;
import static cn.torsalio.im.mqtt.manager.MqttManagerService.pingCount;

public class IMManagerInternal {
   // 同步计数器：新一轮拉取topic和消息前，先等待上一轮拉取/连接流程结束
   static CountDownLatch countDownLatch = new CountDownLatch(0);
   /**
    * Static and shared by every handler; getInstance replaces it whenever it is passed a different
    * service.
    */
   private static MqttManagerService mqttService;
   private static IMManagerInternal imManager = null;
   // 尚未结束请求的topic数量
   static AtomicInteger reqCompleteTopicSize = new AtomicInteger(0);
   // 尚未成功拉取完毕的topic数量，归零后才执行订阅或连接
   static AtomicInteger reqSuccesTopicSize = new AtomicInteger(0);

   static String getTAG(){
      return IMManagerInternal.class.getSimpleName();
   }
   private IMManagerInternal(MqttManagerService service) {
      mqttService = service;
   }

   /**
    * Returns null for a null service. It builds a new instance whenever the passed service differs
    * from the stored one. The method already holds the class lock, so the inner block re-checks
    * under that same lock.
    */
   static synchronized IMManagerInternal getInstance(MqttManagerService service) {
      if (service==null) {
         IMLogUtils.e(getTAG(), "********  getInstance():  mqttService=null    *********** ");
         return null;
      }

      if (imManager == null || mqttService != service) {
         synchronized (IMManagerInternal.class) {
            if (imManager == null || mqttService != service) {
               imManager = new IMManagerInternal(service);
            }
         }
      }
      return imManager;
   }

   /**
    * The entity is stored before the request, so it exists locally while the request is in flight.
    * On success the server result goes to the caller and updates the stored row. On failure the
    * row is removed by its local mid after the caller's handler runs.
    */
   public static <T> void sendMessageByHttp(final Context context,final IMMessageEntity entity,final IMRequestHandler<T> handler){
      IMDAOManager.getManagerInstance(context).saveMessage(context, entity);
      IMAPI.sendMessage(context,entity.changeToProcPacket(),new IMRequestHandler<IMMessageEntity>(){
         @Override
         public void onSuccess(IMMessageEntity result) {
            IMLogUtils.d(getTAG(), "currentThread:" + Thread.currentThread().getName() + ",id:" + Thread.currentThread().getId());
            ((IMRequestHandler) handler).onSuccess(result);
            // A null result is still passed to the caller's handler, but the stored row is left
            // unchanged.
            if(null!=result){
               IMDAOManager.getManagerInstance(context).updateMessageOne(context, result);
            }
         }

         @Override
         public void onFailure(String errCode, String errDesc){
            handler.onFailure(errCode, errDesc);
            IMDAOManager.getManagerInstance(context).deleteMessageByLocalMid(entity.getLocalMid());
         }
      });
   }
   /**
    * 获取topic列表，然后按topic拉取消息
    */
   void queryTopicAndMessage(Context context) {
      IMLogUtils.d(getTAG(), "*************queryTopicAndMessage   countDownLatch.value=" + countDownLatch.getCount());
      try {
         // Blocks until the previous round releases the latch; an interrupt is only printed, and
         // the round carries on and replaces the latch anyway.
         countDownLatch.await();
      } catch (InterruptedException e) {
         e.printStackTrace();
      }
      countDownLatch = new CountDownLatch(1);
      // With no network, backoff state is reset (pingCount 0, multiplier 1), the next ping is
      // scheduled and the latch released so a later round can start.
      if(!IMNetworkUtils.isNetworkAvailable(context)){
         mqttService.changeMqttStatusNow(context,ConnectionStatus.NOTCONNECTED_NOINTERNET,"Waiting for useful network connection");
         isMqttConnecting.set(false);
         pingCount.set(0);
         mqtt_keep_connection_multiple.set(1);
         IMManagerUtils.scheduleNextPing(context);
         if (countDownLatch != null && countDownLatch.getCount() > 0) {
            countDownLatch.countDown();
         }
         return;
      }
      mqttService.changeMqttStatusNow(context, ConnectionStatus.PREPARE_CONNECT, "query topic and message perpare to connect mqtt");
      // Messages selected by the account's create time are broadcast before any network request,
      // grouped by broadcastFetchPacket.
      broadcastFetchPacket(context, IMDAOManager.getManagerInstance(context).selectMessage(IMAccountPreferences.getInstance(context).getCreateTime()));//广播本地历史消息
      // The round continues in QueryTopicRequestHandler, which stores the topics and then calls
      // queryMessage.
      IMAPI.getTopics(context, new QueryTopicRequestHandler(context));
   }
   /**
    * 消息拉取完毕后启动mqtt连接
    */
   final void doConnectionMQTT(Context context) {
      // Exceptions from doStart are only printed, so the latch below is still released and the
      // next round is not blocked.
      try {
         mqttService.doStart(context);
      } catch (Exception e) {
         e.printStackTrace();
      }
      if (countDownLatch != null && countDownLatch.getCount() > 0) {
         countDownLatch.countDown();
      }
   }
   /**
    * 保存topic列表后，根据本地记录的seq去取之后漏下的消息
    */
   class QueryTopicRequestHandler extends IMRequestHandler<List<Topic>> {
      /**
       * Kept so the asynchronous callbacks can reach preferences and the service after the request
       * returns.
       */
      Context mContext = null;
      public QueryTopicRequestHandler(Context context) {
         this.mContext = context;
      }

      @Override
      public void onSuccess(List<Topic> topicList) {
         IMLogUtils.d(getTAG(), "QueryTopicRequestHandler  TopicList.size=" + (topicList != null ? topicList.size() : "null"));
         // A null list leaves the previously stored topics in place, and queryMessage still runs
         // against them.
         if(null!=topicList){
            IMAccountPreferences.getInstance(mContext).setTopics(topicList);
         }


         // queryMessage is synchronized and issues one request per topic, so it is handed to
         // IMThreadManager instead of running inside this callback.
         IMThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
               queryMessage(mContext);
            }
         });
      }

      @Override
      public void onFailure(String status, String message) {
         IMBaseHttpException.handleException(mContext, status, message);
         mqttService.changeMqttStatusNow(mContext,ConnectionStatus.NOTCONNECTED_HTTP_REQUEST_ERROR, " http request fail ");
         IMLogUtils.d(getTAG(), " QueryTopicRequestHandler  onFailure  ");
         isMqttConnecting.set(false);
         // Backoff: the fourth failure in a row resets pingCount to 0 and doubles the interval
         // multiplier, e.g. 1 becomes 2, then 4 after four more failures.
         if(pingCount.incrementAndGet()> 3 ){
            pingCount.set(0);
            mqtt_keep_connection_multiple.set(mqtt_keep_connection_multiple.get()*2);
         }
         IMManagerUtils.scheduleNextPing(mContext);
         if (countDownLatch != null && countDownLatch.getCount() > 0) {
            countDownLatch.countDown();
         }
      }
   }

    /**
     * Both counters are set to the topic count before any request goes out, so every handler
     * decrements from the same starting point. An empty or null topic list skips fetching and
     * connects directly.
     */
    final synchronized <T> void queryMessage(final Context context) {
        // 获取topic列表
        List<Topic> topics = IMAccountPreferences.getInstance(context).getTopics();
        if (topics != null && topics.size() >= 1) {
           reqCompleteTopicSize.set(topics.size());
           reqSuccesTopicSize.set(topics.size());
           IMLogUtils.d(getTAG(), "\n**************queryMessage() reqCompleteTopicSize=" + reqCompleteTopicSize.get() + ",reqSuccesTopicSize=" + reqSuccesTopicSize.get() + "****************\n");
           for (Topic t : topics) {
              String topic = t.getTopic();
              int period = IMAccountPreferences.getInstance(context).getTopicPeriod(topic);
              long seq = IMAccountPreferences.getInstance(context).getTopicSeq(topic);
              // Both stored values must be present to resume, e.g. period 3 and seq 120 give the
              // start "3-120". Otherwise the start is empty, though the handler still records the
              // formatted pair, such as "-1--1".
              if (period != -1 && seq != -1) {
                 IMAPI.fetchMessage(context, topic, period + "-" + seq, "", new QueryMsgRequestHandler(context, topic, period + "-" + seq, "",false, null));
              } else {
                 IMAPI.fetchMessage(context, topic, "", "", new QueryMsgRequestHandler(context, topic, period + "-" + seq, "",false, null));
              }
           }
        } else {
           // Nothing to fetch, so connect now; doConnectionMQTT also releases this round's latch.
           doConnectionMQTT(context);
        }
    }

   /**
    * @param handler 调用方自己制定回调
    */
   synchronized <T> void queryLoseMessages(final Context context,String topic,String startSeq, String endSeq,final IMRequestHandler<T> handler){
      // Resets both counters to one, overwriting whatever a running round held. They only move
      // again if the supplied handler decrements them, as QueryMsgRequestHandler does.
      reqCompleteTopicSize.set(1);
      reqSuccesTopicSize.set(1);
      IMLogUtils.d(getTAG(), "\n**************getLoseMessages() reqCompleteTopicSize=" + reqCompleteTopicSize.get() + ",reqSuccesTopicSize=" + reqSuccesTopicSize.get() + "****************\n");
      IMAPI.fetchMessage(context, topic, startSeq, endSeq, handler);
   }

   /**
    * 按bizSys_bizType分组后广播消息
    */
   void broadcastFetchPacket(Context mContext, List<IMMessageEntity> messages) {
      // Groups by bizSys + "_" + bizType, e.g. "a" and "b" give key "a_b". Each group is broadcast
      // once, in the order HashMap yields. Messages inside a group keep their list order.
      Map<String, List<IMMessageEntity>> map = new HashMap<>();
      for (IMMessageEntity msg : messages) {
         List<IMMessageEntity> msgs = map.get(msg.getBizSys() + "_" + msg.getBizType());
         if (msgs == null) {
            msgs = new ArrayList<>();
         }
         msgs.add(msg);
         map.put(msg.getBizSys() + "_" + msg.getBizType(), msgs);
      }

      for (List<IMMessageEntity> ms : map.values()) {
         IMManagerUtils.broadcastToPushMessage(mContext, ms);
      }
   }

   /**
    * 保存并广播拉到的消息，记录最新进度；未拉完则继续拉取，
    * 所有topic拉取结束后订阅或连接mqtt，有失败则安排下次重试
    */
    void handleFetchPacket(final Context context, final FetchPacket packet, final QueryMsgRequestHandler handler) {
      // Parsing, saving and the follow-up fetch run on an IMThreadManager thread, not in the HTTP
      // callback.
      IMThreadManager.getInstance().start(new Runnable() {
         @Override
         public void run() {
            List<ProcPacket> procPackets = packet.getProcPackets();
            if (null != procPackets && procPackets.size() > 0) {
               List<IMMessageEntity> messageEntities = ProcPacket.getMessageEntities(context, procPackets);
               // Only the list returned by clearRepeatMessagesAndSaveDb is broadcast, not the full
               // converted list.
               List<IMMessageEntity> messages = IMDAOManager.getManagerInstance(context).clearRepeatMessagesAndSaveDb(context, messageEntities);
               if(null!=messages){
                  broadcastFetchPacket(context, messages);
               }
               // The last packet's period and seq become the stored resume point for its topic,
               // and the next page request starts from them.
               ProcPacket lastPacket = procPackets.get(procPackets.size() - 1);
               int retrySeqPeriod = lastPacket.getPeriod();
               long retrySeq = lastPacket.getSeq();
               String topic = lastPacket.getTopic();
               IMAccountPreferences.getInstance(context).setTopicPeriod(topic, retrySeqPeriod);//记录该topic最新的period
               IMAccountPreferences.getInstance(context).setTopicSeq(topic, retrySeq);//记录该topic最新的seq
               // 来了消息
               if (packet.isFetchOver()) {
                  // A topic counts as finished only when the server marks the fetch over. Both
                  // counters then drop together.
                  reqCompleteTopicSize.decrementAndGet();
                  reqSuccesTopicSize.decrementAndGet();
                  IMLogUtils.d(getTAG(), "\n**************handleFetchPacket fetchOver reqCompleteTopicSize=" + reqCompleteTopicSize.get() + ",reqSuccesTopicSize=" + reqSuccesTopicSize.get() + "****************\n");
                  // Success reaching zero means every topic finished without failure. Completion
                  // alone reaching zero means some topic failed. Example: with three topics and
                  // one failure, completion goes 3→0 but success stops at 1, so the retry branch
                  // runs.
                  if (reqSuccesTopicSize.get() < 1) {
                     // 所有topic均拉取成功
                     if (handler.isAddSub) {
                        subscribeToTopics(context, handler.topicPackets);
                     } else {
                        doConnectionMQTT(context);
                     }
                  } else if (reqCompleteTopicSize.get() < 1) {
                     // 所有请求已结束但有失败，安排下次重试
                     isMqttConnecting.set(false);
                     if (pingCount.incrementAndGet() > 3) {
                        pingCount.set(0);
                        mqtt_keep_connection_multiple.set(mqtt_keep_connection_multiple.get() * 2);
                     }
                     IMManagerUtils.scheduleNextPing(context);
                     if (countDownLatch != null && countDownLatch.getCount() > 0) {
                        countDownLatch.countDown();
                     }
                  }
               } else {
                  // 不断拉
                  IMAPI.fetchMessage(context, topic, retrySeqPeriod + "-" + retrySeq, "", handler);
               }
            } else {
               // 没来消息
               reqCompleteTopicSize.decrementAndGet();
               reqSuccesTopicSize.decrementAndGet();
               IMLogUtils.d(getTAG(), "\n************** handleFetchPacket else  reqCompleteTopicSize=" + reqCompleteTopicSize.get() + ",reqSuccesTopicSize=" + reqSuccesTopicSize.get() + "****************\n");
               if (reqSuccesTopicSize.get() < 1) {
                  // 所有topic均拉取成功
                  if (handler.isAddSub) {
                     subscribeToTopics(context, handler.topicPackets);
                  } else {
                     doConnectionMQTT(context);
                  }
               } else if (reqCompleteTopicSize.get() < 1) {
                  // 所有请求已结束但有失败，安排下次重试
                  isMqttConnecting.set(false);
                  // Backoff here differs from the other failure paths: pingCount restarts at 1 and
                  // the multiplier grows by one, e.g. 2 becomes 3, instead of doubling.
                  if (pingCount.incrementAndGet() > 3) {
                     pingCount.set(1);
                     mqtt_keep_connection_multiple.incrementAndGet();
                  }
                  IMManagerUtils.scheduleNextPing(context);
                  if (countDownLatch != null && countDownLatch.getCount() > 0) {
                     countDownLatch.countDown();
                  }
               }
            }
         }
      });
   }

   /**
    * Converts the Topic list to MqttTopic entries and hands them to the service.
    */
   void subscribeToTopics(Context context, List<Topic> topicList) {
      List<MqttTopic> list = IMManagerUtils.changeToMqttTopic(topicList);
      mqttService.subscribeToTopics(context, list);
   }
   /**
    * One instance per topic request, reused for every follow-up page of that topic. isAddSub
    * selects subscribing to topicPackets instead of connecting once all topics are done.
    */
   class QueryMsgRequestHandler extends IMRequestHandler<FetchPacket> {
      Context mContext = null;
      boolean isAddSub = false;
      List<Topic> topicPackets = null;
      /**
       * The topic and the start and end range are kept as given at construction.
       */
      String currentTopic;
      String currentStartSeq;
      String currentEndSeq;

      public QueryMsgRequestHandler(Context mContext, String currentTopic,String currentStartSeq, String currentEndSeq, boolean isAddSub, List<Topic> topicPackets) {
         this.mContext = mContext;
         this.isAddSub = isAddSub;
         this.topicPackets = topicPackets;
         this.currentTopic = currentTopic;
         this.currentStartSeq= currentStartSeq;
         this.currentEndSeq = currentEndSeq;
      }


      @Override
      public void onSuccess(FetchPacket result) {
         // A null result ends this topic's request without success, so only the completion
         // counter drops and the round ends in the retry branch.
         if (null != result) {
            IMLogUtils.d(getTAG(), "QueryMsgRequestHandler onSuccess ");
            handleFetchPacket(mContext, result, this);
         } else {
            reqCompleteTopicSize.decrementAndGet();
            retryWhenAllEnded();
         }
      }

      @Override
      public void onFailure(String status, String message) {
         IMBaseHttpException.handleException(mContext, status, message);
         mqttService.changeMqttStatusNow(mContext,ConnectionStatus.NOTCONNECTED_HTTP_REQUEST_ERROR, " http request fail ");
         // The HTTP-error status is set first, then replaced by the no-network status when the
         // device is offline.
         if(!IMNetworkUtils.isNetworkAvailable(mContext)){
            mqttService.changeMqttStatusNow(mContext, ConnectionStatus.NOTCONNECTED_NOINTERNET, "Waiting for useful network connection");
         }
         // Only the completion counter drops, so the success counter stays above zero and this
         // round ends in the retry branch, never in a connection.
         reqCompleteTopicSize.decrementAndGet();
         IMLogUtils.d(getTAG(), "QueryMsgRequestHandler  onFailure reqCompleteTopicSize=" + reqCompleteTopicSize.get() + ",reqSuccesTopicSize=" + reqSuccesTopicSize.get() + "****************\n");
         retryWhenAllEnded();
      }

      /**
       * Acts only when the last outstanding request has ended. It applies the doubling backoff and
       * releases the latch so the next round can start.
       */
      private void retryWhenAllEnded() {
         if (reqCompleteTopicSize.get() < 1) {
            // 所有请求已结束但有失败，安排下次重试
            isMqttConnecting.set(false);
            if (pingCount.incrementAndGet() > 3) {
               pingCount.set(0);
               mqtt_keep_connection_multiple.set(mqtt_keep_connection_multiple.get() * 2);
            }
            IMManagerUtils.scheduleNextPing(mContext);
            if (countDownLatch != null && countDownLatch.getCount() > 0) {
               countDownLatch.countDown();
            }
         }
      }
   }


}
