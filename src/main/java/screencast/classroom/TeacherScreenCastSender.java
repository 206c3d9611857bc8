/*
 * Sends a teacher's laser-pointer and spotlight commands, and teaching-plan notices, to a
 * classroom over the shared STOMP connection. After registerListeners, the connection listener
 * starts the tilt sensor and subscribes to ScreenCastStarter events when the connection opens, and
 * stops both when it disconnects. Integer events become mode changes that emit start and end
 * commands, and tilt readings become move commands in the current mode. Every command is wrapped
 * with the teacher topic and sent to SEND_DESTINATION, and release undoes the registration and
 * resets the mode.
 */
package screencast.classroom;

import com.elnoren.android.log.LogFacade;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.elnoren.study.screencast.websocket.core.ConnectionState;
import com.elnoren.study.screencast.websocket.message.LaserBody;
import com.elnoren.study.screencast.websocket.message.NoticeBody;
import com.elnoren.study.screencast.websocket.message.SpotLightBody;
import com.elnoren.study.screencast.websocket.message.WSBody;
import com.elnoren.study.screencast.websocket.message.WSMessage;
import com.google.gson.JsonObject;

import app.screencast2.MessageCallback;
import app.screencast2.ScreencastListener;
import app.sensor.TiltSensor;
import app.stomp.ConnectionFactory;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import stomp.StompFrame;

public class TeacherScreenCastSender {
    public static final String TEACHER_TOPIC_PREFIX = "/topic/teacher/";
    public static final String SEND_DESTINATION = "/websocketMessageSender/sendMessage"; // 消息通知的地址
    public static final String TAG = ScreenCastController.class.getSimpleName();

    public String topic;
    public String classroomId;
    /**
     * 1 means laser and 2 spotlight; any other value sends no move commands.
     */
    public int mode;
    public TiltSensor motionSensor;
    /**
     * Live while the connection is open; null or disposed means events are not being received.
     */
    public Disposable feedbackSubscription; // 投屏事件的订阅

    public TeacherScreenCastSender(String classroomId) {
        this.classroomId = classroomId;
        this.topic = TEACHER_TOPIC_PREFIX + classroomId;
    }

    // 注册监听
    public void registerListeners() {
        ConnectionFactory.getInstance().addListener(connectionListener);
        ConnectionFactory.getInstance().subscribe(topic, messageListener);
    }

    public ScreencastListener connectionListener = new ScreencastListener() {
        @Override
        public void onPacket(ConnectionState state) {
            if (state.isOpen()) {
                initMotionSensor();
                subscribeMessages();
            } else if (state.isDisconnected()) {
                releaseMotionSensor();
                unsubscribeMessages();
            }
        }
    };

    /**
     * Incoming frames on the teacher topic are only logged.
     */
    public MessageCallback messageListener = new MessageCallback() {
        @Override
        public void onEvent(StompFrame frame) {
            LogFacade.createWriter().d(TAG, "receive message");
        }
    };

    public final void subscribeMessages() {
        // Subscribes only when there is no live subscription, so repeated open events do not stack
        // consumers; events other than Integer and NoticeBody are ignored.
        if (feedbackSubscription == null || feedbackSubscription.isDisposed()) {
            feedbackSubscription = ScreenCastStarter.getInstance().observeEvents().subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object obj) throws Exception {
                    if (obj instanceof Integer) {
                        setMode((Integer) obj);
                    } else if (obj instanceof NoticeBody) {
                        handleNotice((NoticeBody) obj);
                    }
                }
            });
        }
    }

    // 初始化传感器监听
    public final void initMotionSensor() {
        // The sensor object is kept across disconnects and reused, and start is called again on
        // each open.
        if (motionSensor == null) {
            motionSensor = new TiltSensor();
        }

        // Readings with both |x| and |z| below 0.15 are dropped. Otherwise the axes are swapped
        // and negated here and negated again in sendMoveEvent, so x 0.1, z 0.2 ends as a move of
        // (0.2, 0.1); y is unused.
        motionSensor.start(new TiltSensor.TiltListener() {
            @Override
            public void onTilt(double x, double y, double z) {
                // x、z方向的值都过小时不做处理，避免抖动
                if (Math.abs(x) < 0.15 && Math.abs(z) < 0.15) {
                    return;
                }
                // 方向上的区别
                sendMoveEvent(-z, -x);
            }
        });
    }

    // 发送激光笔/聚光灯的移动指令
    public final void sendMoveEvent(double x, double y) {
        if (mode == 1) {
            LaserBody laserBody = new LaserBody(LaserBody.LaserType.MOVE, -x, -y);
            sendWsMessage(SEND_DESTINATION, WSMessage.create(TEACHER_TOPIC_PREFIX + classroomId, laserBody));
        } else if (mode == 2) {
            SpotLightBody laserBody = new SpotLightBody(SpotLightBody.SpotType.MOVE, -x, -y);
            sendWsMessage(SEND_DESTINATION, WSMessage.create(TEACHER_TOPIC_PREFIX + classroomId, laserBody));
        }
    }

    // 发送激光笔/聚光灯的开始指令
    public final void sendStartEvent(boolean isLaser) {
        if (isLaser) {
            LaserBody laserBody = new LaserBody(LaserBody.LaserType.START);
            sendWsMessage(SEND_DESTINATION, WSMessage.create(TEACHER_TOPIC_PREFIX + classroomId, laserBody));
        } else {
            SpotLightBody spotLightBody = new SpotLightBody(SpotLightBody.SpotType.START);
            sendWsMessage(SEND_DESTINATION, WSMessage.create(TEACHER_TOPIC_PREFIX + classroomId, spotLightBody));
        }
    }

    public final void sendEndEvent(boolean isLaser) {
        if (isLaser) {
            LaserBody laserBody = new LaserBody(LaserBody.LaserType.END);
            sendWsMessage(SEND_DESTINATION, WSMessage.create(TEACHER_TOPIC_PREFIX + classroomId, laserBody));
        } else {
            SpotLightBody spotLightBody = new SpotLightBody(SpotLightBody.SpotType.END);
            sendWsMessage(SEND_DESTINATION, WSMessage.create(TEACHER_TOPIC_PREFIX + classroomId, spotLightBody));
        }
    }

    public final void handleNotice(NoticeBody noticeBody) {
        // Only notices whose type equals TEACH_PLAN's ordinal are forwarded, and only their inner
        // message body is sent.
        if (null != noticeBody && noticeBody.getMsgType() == NoticeBody.MsgType.TEACH_PLAN.ordinal()) {
            sendBody(noticeBody.getMsg());
        }
    }

    public final void setMode(int mode) {
        // Commands fire only on a change. Leaving 1 or 2 sends the old mode's end and nothing
        // else, and entering 1 or 2 from any other mode sends its start. So 0→1 sends laser start,
        // 1→2 sends only laser end, and 2→0 sends spotlight end.
        if (this.mode != mode) {
            if (this.mode == 1 || this.mode == 2) {
                sendEndEvent(this.mode == 1);
            } else {
                if (mode == 1 || mode == 2) {
                    sendStartEvent(mode == 1);
                }
            }
        }

        this.mode = mode;
    }

    public final void sendBody(WSBody body) {
        sendWsMessage(SEND_DESTINATION, WSMessage.create(TEACHER_TOPIC_PREFIX + classroomId, body));
    }

    /**
     * 发送数据
     *
     * @param dest 目的地，一般是消息发送的节点
     * @param wsMessage 要传输的消息
     */
    public final void sendWsMessage(String dest, WSMessage<WSBody> wsMessage) {
        // The frame goes to dest, while the JSON names the message's own destination, the teacher
        // topic, and carries the body's json() as payload.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("destination", wsMessage.getDestination());
        jsonObject.add("payload", wsMessage.getPayload().json());

        ConnectionFactory.getInstance().send(new StompFrame(dest, jsonObject.toString()));
    }

    /**
     * Reverses the connection setup; mode returns to 0 without sending an end command, and the
     * sensor is dropped so the next open builds a new one.
     */
    public void release() {
        releaseMotionSensor();
        unsubscribeMessages();
        ConnectionFactory.getInstance().unsubscribe(topic, messageListener);
        ConnectionFactory.getInstance().removeListener(connectionListener);

        this.motionSensor = null;
        this.mode = 0;
    }

    public final void unsubscribeMessages() {
        if (feedbackSubscription != null && !feedbackSubscription.isDisposed()) {
            feedbackSubscription.dispose();
        }

        feedbackSubscription = null;
    }

    public final void releaseMotionSensor() {
        // Stops the sensor but keeps the object, so initMotionSensor can restart it.
        if (motionSensor != null) {
            motionSensor.stop();
        }
    }
}
