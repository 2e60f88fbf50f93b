/*
 * Queues face events and reports them through FaceEventApi, one at a time, on a single background
 * thread. Callers add tasks with addTask and then call start, which launches the worker only when
 * it is not already running and the queue holds at least one task. The worker blocks on the queue
 * for each next task, reads scores from the stored recognition record, calls reportFaceEvent, and
 * writes a callback result of 1 or 2 back to that record. stop interrupts the worker; clear also
 * discards queued tasks.
 */
package com.lantedor.android.tdxface.identify;

import android.text.TextUtils;
import android.util.ExceptionUtils;

import com.alibaba.fastjson.JSONObject;
import com.lantedor.android.core.log.Logger;
import com.lantedor.android.tdxface.api.FaceEventApi;
import com.lantedor.android.tdxface.api.impl.FaceEventApiImpl;
import com.lantedor.android.tdxface.db.FaceRecognitionRecord;
import com.lantedor.android.tdxface.db.dao2.FaceRecognitionRecordManager;
import com.lantedor.android.tdxface.http.callback.HttpCallback;
import com.lantedor.android.tdxface.http.callback.RawStringHttpCallback;
import com.lantedor.android.tdxface.util.DeviceUtils;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 识别任务管理器.
 */
public class IdentifyTaskManager {

    /**
     * Created without a capacity, so offer from callers does not block, while take on the worker
     * waits until a task arrives.
     */
    private LinkedBlockingQueue<IdentifyTask> taskQueue = new LinkedBlockingQueue<>();

    private FaceEventApi faceEventApi = new FaceEventApiImpl();

    /**
     * Non-null only between startWorker and stopWorker. A stopped thread is dropped and a new one
     * is built on the next start, because a Thread can be started only once.
     */
    private IdentifyWorker worker;

    /**
     * Stays true while the worker waits on an empty queue, so a second start does not launch
     * another thread.
     */
    private boolean running;

    private static volatile IdentifyTaskManager instance;

    private IdentifyTaskManager() {
    }

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that take the unlocked fast path.
     */
    public static IdentifyTaskManager getInstance() {
        if (null == instance) {
            synchronized (IdentifyTaskManager.class) {
                if (null == instance) {
                    instance = new IdentifyTaskManager();
                }
            }
        }
        return instance;
    }

    private void startWorker() {
        if (null == worker) {
            worker = new IdentifyWorker();
        }
        worker.start();
    }

    /**
     * Setting stopped and interrupting wakes a worker blocked in take; run catches the
     * InterruptedException, and the loop then exits on the stopped flag.
     */
    private void stopWorker() {
        if (null != worker) {
            worker.stopped = true;
            worker.interrupt();
            worker = null;
        }
    }

    /**
     * Stops first, then empties the queue, so tasks not yet taken are discarded without being
     * reported.
     */
    public void clear() {
        stop();
        taskQueue.clear();
    }

    /**
     * taskId is boxed so a caller can pass null, which leaves the task's id at 0. The task is only
     * queued; nothing is reported until start runs.
     */
    public void addTask(Long taskId, String deviceKey, String personId, String eventTime, String type, String path,
                        String extraInfo, String attach, String ip, Integer mask, String temperature) {
        IdentifyTask task = new IdentifyTask();
        if (taskId != null) {
            task.setTaskId(taskId);
        }
        task.setDeviceKey(deviceKey);
        task.setPersonId(personId);
        task.setTime(eventTime);
        task.setType(type);
        task.setPath(path);
        task.setExtraInfo(extraInfo);
        task.setAttach(attach);
        task.setIp(ip);
        task.setMask(mask);
        task.setTemperature(temperature);

        taskQueue.offer(task);
    }

    public boolean isQueueEmpty() {
        return taskQueue.isEmpty();
    }

    /**
     * Returns without effect on an empty queue, so call it after addTask. Example: start with an
     * empty queue followed by addTask leaves the task waiting until start is called again.
     */
    public void start() {
        if (running || isQueueEmpty()) {
            return;
        }
        running = true;
        startWorker();
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        stopWorker();
    }

    private class IdentifyWorker extends Thread {
        /**
         * Set by stopWorker and by interrupt on the caller's thread and read by run; the interrupt
         * wakes the worker so that it rechecks this flag.
         */
        boolean stopped;

        @Override
        public void interrupt() {
            stopped = true;
            super.interrupt();
        }

        @Override
        public void run() {
            while (!stopped) {
                try {
                    // Blocks while the queue is empty; an interrupt here throws
                    // InterruptedException, which the catch below logs before the loop rechecks
                    // stopped.
                    IdentifyTask task = taskQueue.take();
                    String searchScore = null;
                    String livenessScore = null;

                    // With saving disabled, the record is marked 1 before the report, and both
                    // callbacks also write 1, so in that mode the record ends at 1 whatever the
                    // outcome.
                    if (!DeviceUtils.isSaveIdentifyEnabled()) { //不保存,认为一定成功
                        FaceRecognitionRecordManager.getInstance().updateCallbackResult(task.getTaskId(), 1);
                    }

                    // Scores come from the stored record, not the task. Each stays null when the
                    // record or that score is missing, and is otherwise sent as its String.valueOf
                    // text.
                    FaceRecognitionRecord faceRecognitionRecord = FaceRecognitionRecordManager.getInstance().findById(task.getTaskId());
                    if (null != faceRecognitionRecord && null != faceRecognitionRecord.getSearchScore()) {
                        searchScore = String.valueOf(faceRecognitionRecord.getSearchScore());
                    }
                    if (null != faceRecognitionRecord && null != faceRecognitionRecord.getLivenessScore()) {
                        livenessScore = String.valueOf(faceRecognitionRecord.getLivenessScore());
                    }

                    // The callback captures this task, so each response updates the record of the
                    // task that produced it, even if the loop has moved on.
                    faceEventApi.reportFaceEvent(task.getDeviceKey(), task.getPersonId(), task.getTime(),
                            task.getType(),
                            task.getPath(), task.getExtraInfo(), task.getAttach(), task.getIp(), searchScore, livenessScore, 
                            task.getMask(), task.getTemperature(),
                            new RawStringHttpCallback(new HttpCallback<String>() {
                                @Override
                                public void onFailure(int httpCode, String bizCode, String msg) {
                                    Logger.withTag("IdentifyTaskManager")
                                            .log("identify() failure, httpCode=" + httpCode + " bizCode=" + bizCode + " msg=" + msg);

                                    // Failure writes 2 only when saving is enabled; otherwise it
                                    // writes 1, as every path does in that mode.
                                    if (DeviceUtils.isSaveIdentifyEnabled()) {
                                        FaceRecognitionRecordManager.getInstance().updateCallbackResult(task.getTaskId(), 2);
                                    } else {
                                        FaceRecognitionRecordManager.getInstance().updateCallbackResult(task.getTaskId(), 1);
                                    }
                                }

                                @Override
                                public void onSuccess(String tag, String result) {
                                    Logger.withTag("IdentifyTaskManager")
                                            .log("identify() result=" + result + "，" + task.toString());

                                    if (!DeviceUtils.isSaveIdentifyEnabled()) {
                                        FaceRecognitionRecordManager.getInstance().updateCallbackResult(task.getTaskId(), 1);
                                    } else if (!TextUtils.isEmpty(result)) {
                                        // Fast path on the raw text: a body containing {"result":
                                        // is decided by whether it contains {"result":1, without
                                        // parsing. Example: {"result":1,"msg":"ok"} gives 1 and
                                        // {"result":0,"msg":"no"} gives 2.
                                        if (result.contains("{\"result\":")) {
                                            if (result.contains("{\"result\":1,")) {
                                                FaceRecognitionRecordManager.getInstance().updateCallbackResult(task.getTaskId(), 1);
                                            } else {
                                                FaceRecognitionRecordManager.getInstance().updateCallbackResult(task.getTaskId(), 2);
                                            }
                                        } else {
                                            // Other bodies are parsed. result equal to 1, or code
                                            // equal to the string "000", gives 1; a missing or
                                            // different value, or a parse failure, gives 2.
                                            // Example: {"code":"000","data":{}} gives 1.
                                            JSONObject jsonObject = null;
                                            try {
                                                jsonObject = JSONObject.parseObject(result);
                                            } catch (RuntimeException e) {
                                                // A body that is not a JSON object counts as failure.
                                                Logger.withTag("IdentifyTaskManager").error(ExceptionUtils.getCompleteMessage(e));
                                            }
                                            if (null == jsonObject) {
                                                FaceRecognitionRecordManager.getInstance().updateCallbackResult(task.getTaskId(), 2);
                                            } else if (Integer.valueOf(1).equals(jsonObject.getInteger("result"))
                                                    || "000".equals(jsonObject.getString("code"))) {
                                                FaceRecognitionRecordManager.getInstance().updateCallbackResult(task.getTaskId(), 1);
                                            } else {
                                                FaceRecognitionRecordManager.getInstance().updateCallbackResult(task.getTaskId(), 2);
                                            }
                                        }
                                    } else {
                                        // An empty or null body counts as failure.
                                        FaceRecognitionRecordManager.getInstance().updateCallbackResult(task.getTaskId(), 2);
                                    }
                                }
                            }), true
                    );
                } catch (Exception e) {
                    // Any exception in one iteration, including the interrupt from stopWorker, is
                    // logged, and the loop continues unless stopped has been set, so one bad task
                    // does not end the worker.
                    Logger.withTag("IdentifyTaskManager").error(ExceptionUtils.getCompleteMessage(e));
                }
            }
        }
    }
}
