/*
 * Runs Mobile Vision text recognition on queued bitmaps and on camera preview frames for a set of
 * registered tasks, trying up to four frame rotations per task until the task accepts a result.
 * One shared instance holds the recognizer, a single reused Frame.Builder, four per-rotation
 * result caches and the executors. processBitmap and processFrame hand a frame to runOcr, which
 * submits one job per eligible task, waits for all of them, then resets the caches so the next
 * frame is recognized afresh. Live frame tasks are gated by a scheduled delay that re-arms
 * processFrame after each frame. init must run before any processing, since it builds the
 * recognizer, the builder and the caches.
 */
package com.intuit.mobilelib.imagecapture.gmv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.intuit.feedbackloopsdk.FeedbackLoop;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GMVTaskManager {
    /**
     * Created by getInstance on first call and shared afterwards.
     */
    private static GMVTaskManager instance;
    // Maximum number of running tasks allowed when executing.
    final static int MAX_NUMBER_OF_RUNNING_TASKS = 1;
    /**
     * Key that addGmvRawDataToFeedbackLoop reads back from stored entries to tell whether a
     * rotation was already recorded.
     */
    final static String ROTATION_KEY = "rotation";
    private Context context;
    /**
     * Null until the first addTask, so runOcr needs at least one addTask call before it. Iterating
     * a PriorityQueue, as runOcr and startTasks do, does not visit tasks in comparator order.
     */
    PriorityQueue<GMVBaseTask> TaskQueue;
    Comparator<GMVBaseTask> comparator;
    TextRecognizer textRecognizer;
    ExecutorService taskExecutor;
    ScheduledThreadPoolExecutor schedulePoolExecutor;
    Queue<Bitmap> bitmapQueue;
    /**
     * True while a drain thread started by processBitmap is running.
     */
    boolean processingBitmap = false;
    /**
     * Set for the span of one processFrame call or its worker thread.
     */
    boolean isFrameProcessing = false;
    /**
     * Set by the scheduled callback in rescheduleLiveFrameTask and cleared after one frame has
     * been recognized.
     */
    boolean isLiveFrameTaskReady = false;
    /**
     * Indexed by rotation 0 to 3 and shared by every task job within one runOcr call.
     */
    OcrTask[] ocrTasks;
    /**
     * Reused for every bitmap and frame; OcrTask sets its rotation on it just before building.
     */
    Frame.Builder frameBuilder;
    Object gmvRawDataLock = new Object();
    Object bitmapQueueLock;
    /**
     * Holds at most one entry per rotation until resetOcrTask sets it back to null.
     */
    JSONArray gmvRawData;
    // Rotation tried first; updated to the last rotation a task succeeded with.
    int defaultRotation = 1;

    public static GMVTaskManager getInstance() {
        if (instance == null) {
            instance = new GMVTaskManager();
        }
        return instance;
    }

    /**
     * Initializes the text recognizer, the frame builder and the OCR tasks.
     *
     * @param context: context used to build the text recognizer
     */

    public void init(Context context) {
        this.context = context;
        textRecognizer = new TextRecognizer.Builder(this.context).build();
        frameBuilder = new Frame.Builder();
        resetOcrTask();
    }

    public void addTask(GMVBaseTask task) {
        if (task == null) {
            return;
        }
        if (comparator == null) {
            // Returns y minus x so higher priority sorts first: priorities 5 and 2 give 2 - 5 =
            // -3, placing the priority-5 task ahead.
            comparator = new Comparator<GMVBaseTask>() {
                @Override
                public int compare(GMVBaseTask x, GMVBaseTask y) {
                    return y.getPriority() - x.getPriority();
                }
            };
        }
        if (TaskQueue == null) {
            TaskQueue = new PriorityQueue<GMVBaseTask>(10, comparator);
        }
        TaskQueue.add(task);
    }

    /**
     * Stop all task and clear up Task Queue
     */
    public void clearTasks() {
        // Shuts both executors down before the queue is emptied.
        stopAllTasks();
        if (TaskQueue != null) {
            TaskQueue.clear();
        }
    }

    protected Context getContext() {
        return this.context;
    }

    /**
     * Returns the first rotation that has not been tried yet, or -1 if all have been tried.
     */
    int getNextRotation(boolean[] completedRotations) {
        // For example {true, false, false, false} returns 1, and four true flags return -1.
        for (int i = 0; i < completedRotations.length; i++) {
            if (!completedRotations[i]) {
                return i;
            }
        }
        return -1;
    }

    public int getNumberOfTasks() {
        if (TaskQueue == null || TaskQueue.isEmpty()) {
            return 0;
        }
        return TaskQueue.size();
    }

    public void processBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (bitmapQueue == null) {
            bitmapQueue = new LinkedList<Bitmap>();
        }
        if (bitmapQueueLock == null) {
            bitmapQueueLock = new Object();
        }
        synchronized (bitmapQueueLock) {
            bitmapQueue.add(bitmap);
        }
        // Only one drain thread is started; later calls just append while processingBitmap is
        // true.
        if (!processingBitmap) {
            processingBitmap = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!bitmapQueue.isEmpty()) {
                        Bitmap bitmap;
                        synchronized (bitmapQueueLock) {
                            bitmap = bitmapQueue.poll();
                        }
                        // Each bitmap is handled in turn, since runOcr blocks until all task jobs
                        // for it finish.
                        frameBuilder.setBitmap(bitmap);
                        runOcr(frameBuilder);
                    }
                    processingBitmap = false;
                }
            }).start();
        }
    }

    /**
     * Processing video frame
     *
     * @param byteBuffer: byte[]
     * @param width:      the image frame width
     * @param height:     the image frame height
     */
    public void processFrame(final byte[] byteBuffer, final int width, final int height) {
        // Frames that arrive while one is in progress are dropped, not queued.
        if (isFrameProcessing) {
            return;
        }
        isFrameProcessing = true;
        // When no live frame task is ready, the frame is discarded and the flag cleared at once.
        if (isLiveFrameTaskReady) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // NV21 is the camera preview layout; ByteBuffer.wrap shares the caller's array
                    // instead of copying it.
                    frameBuilder.setImageData(ByteBuffer.wrap(byteBuffer), width, height, ImageFormat.NV21);
                    runOcr(frameBuilder);
                    // Clearing readiness makes later frames wait for the next scheduled delay.
                    isLiveFrameTaskReady = false;
                    isFrameProcessing = false;
                }
            }).start();
        } else {
            isFrameProcessing = false;
        }

    }

    public void rescheduleLiveFrameTask(GMVBaseTask task) {
        // The cast that follows assumes isLiveFrame tasks are GMVProcessLiveFrameTask instances.
        if (!task.isLiveFrame()) return;
        final GMVProcessLiveFrameTask liveFrameTask = (GMVProcessLiveFrameTask) task;
        // Not ready until the delay elapses, so runOcr skips this task meanwhile.
        liveFrameTask.setReady(false);
        if (schedulePoolExecutor == null) {
            // Recreated here after stopAllTasks has set it to null.
            schedulePoolExecutor = new ScheduledThreadPoolExecutor(MAX_NUMBER_OF_RUNNING_TASKS);
        }
        schedulePoolExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                liveFrameTask.setReady(true);
                setLiveFrameTaskReady(true);
            }
        }, liveFrameTask.getDelay(), TimeUnit.MILLISECONDS);
    }

    /**
     * Creates one OCR task per rotation and clears the collected raw data.
     */
    void resetOcrTask() {
        // Fresh instances drop any results cached for the previous frame.
        ocrTasks = new OcrTask[4];
        for (int i = 0; i < ocrTasks.length; i++) {
            ocrTasks[i] = new OcrTask();
            ocrTasks[i].rotation = i;
        }
        synchronized (gmvRawDataLock) {
            gmvRawData = null;
        }
    }

    void runOcr(final Frame.Builder frameBuilder) {
        // Local to this call; it guards defaultRotation among the jobs of this one frame.
        final Object lock = new Object();
        List<Future<?>> futures = new ArrayList<>();
        // A pool is created when none is usable, and its reference is what stopAllTasks shuts down.
        if (taskExecutor == null || taskExecutor.isShutdown()) {
            taskExecutor = Executors.newFixedThreadPool(MAX_NUMBER_OF_RUNNING_TASKS);
        }
        for (final GMVBaseTask task : TaskQueue) {
            if (task.isLiveFrame() && !((GMVProcessLiveFrameTask) task).isReady()) {
                continue;
            }
            // Flags the rotations already tried for this task
            final boolean[] rotations = new boolean[]{false, false, false, false};
            futures.add(taskExecutor.submit(new Runnable() {
                public void run() {
                    int attempts = 0;
                    int rotation = 0;
                    // With defaultRotation 1, the first pass overrides rotation 0 with 1; if that
                    // fails, rotations[1] is set, so later passes take 0, 2, 3 in order. A success
                    // at 2 makes 2 the first rotation for later tasks.
                    while ((rotation = getNextRotation(rotations)) != -1) {
                        // Ends the loop early once stopAllTasks has shut the pool down.
                        if (taskExecutor == null || taskExecutor.isShutdown()) break;
                        synchronized (lock) {
                            if (!rotations[defaultRotation]) {
                                rotation = defaultRotation;
                            }
                        }
                        // Because the cache is shared, a second task trying the same rotation
                        // reuses the first task's recognition instead of detecting again.
                        SparseArray<TextBlock> result = ocrTasks[rotation].runOcr(frameBuilder);
                        // attempts counts rotations this task has already rejected.
                        if (!task.execute(context, result, rotation, attempts)) {
                            attempts++;
                            rotations[rotation] = true; // Set the flag after the task has been done in order not to do again
                        } else {
                            synchronized (lock) {
                                defaultRotation = rotation;
                            }
                            break;
                        }
                    }
                    // Live tasks are rescheduled whether or not any rotation succeeded.
                    if (task.isLiveFrame()) {
                        rescheduleLiveFrameTask(task);
                    }
                }
            }));
        }
        try {
            // Blocks the calling thread; with a one-thread pool the jobs run one after another.
            for (Future future : futures) {
                future.get();
            }
            // Runs only when every get returns normally; if one throws, the cached results stay in
            // place.
            resetOcrTask();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (CancellationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks whether a live frame task is ready to process the next frame.
     *
     * @param liveFrameTaskReady whether a live frame task is ready
     */
    public void setLiveFrameTaskReady(boolean liveFrameTaskReady) {
        isLiveFrameTaskReady = liveFrameTaskReady;
    }

    /**
     * Schedules all the live frame Tasks.
     */
    public void startTasks() {
        // Nothing is scheduled before the first addTask.
        if (TaskQueue != null) {
            for (GMVBaseTask task : TaskQueue) {
                if (task.isLiveFrame()) {
                    rescheduleLiveFrameTask(task);
                }
            }
        }
    }

    /**
     * Stop all the Tasks.
     */
    void stopAllTasks() {
        if (schedulePoolExecutor != null) {
            // shutdownNow drops pending readiness callbacks; nulling the field lets
            // rescheduleLiveFrameTask build a new executor.
            schedulePoolExecutor.shutdownNow();
            schedulePoolExecutor = null;
        }
        if (taskExecutor != null) {
            Log.d("task", "task stop tasks");
            // shutdownNow returns jobs that never started; those from submit are Futures, and
            // cancelling them makes runOcr's future.get throw CancellationException instead of
            // waiting on jobs that will never run.
            for (Runnable pending : taskExecutor.shutdownNow()) {
                if (pending instanceof Future) {
                    ((Future<?>) pending).cancel(false);
                }
            }
            // Nulled so the next runOcr creates a new pool.
            taskExecutor = null;
        }
    }

    /**
     * Records the output of each rotation once until resetOcrTask; each new rotation sends the
     * whole accumulated array as a string to FeedbackLoop under "gmvRaw".
     */
    public void addGmvRawDataToFeedbackLoop(SparseArray<TextBlock> textBlocks, int rotation) {
        synchronized (gmvRawDataLock) {
            if (gmvRawData == null) {
                gmvRawData = new JSONArray();
            }
            boolean isEmpty = true;
            for (int i = 0; i < gmvRawData.length(); i++) {
                try {
                    // An entry that fails to parse is logged and treated as not matching.
                    if (rotation == gmvRawData.getJSONObject(i).getInt(ROTATION_KEY)) {
                        isEmpty = false;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (isEmpty) {
                gmvRawData.put(getRawDataJson(textBlocks, rotation));
                FeedbackLoop.getInstance().addData("gmvRaw", gmvRawData.toString());
            }
        }
    }

    private JSONObject getRawDataJson(SparseArray<TextBlock> textBlocks, int rotation) {
        // A null result gives null instead of an entry.
        if (textBlocks == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ROTATION_KEY, rotation);
            JSONArray jsonArray = new JSONArray();
            // valueAt walks positions 0 to size-1, so sparse keys do not matter.
            for (int i = 0; i < textBlocks.size(); i++) {
                TextBlock textBlock = textBlocks.valueAt(i);
                JSONObject textJson = getTextJson(textBlock);
                if (textJson != null) {
                    jsonArray.put(textJson);
                }
            }
            jsonObject.put("rawData", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private JSONObject getTextJson(Text text) throws JSONException {
        if (text == null) {
            return null;
        }
        JSONObject textJson = new JSONObject();
        Rect bBox = text.getBoundingBox();
        Point[] bPoints = text.getCornerPoints();
        // Exact class match, so subclasses of TextBlock are labelled "Text".
        if (text.getClass() == TextBlock.class) {
            textJson.put("unit", "TextBlock");
        } else {
            textJson.put("unit", "Text");
        }
        textJson.put("value", text.getValue());
        if (bBox != null) {
            textJson.put("boundingBox", boundingBoxToJSON(bBox));
        }
        // Exactly four points are required because cornerPointsToJSON reads indexes 0 to 3.
        if (bPoints != null && bPoints.length == 4) {
            textJson.put("cornerPoints", cornerPointsToJSON(bPoints));
        }
        JSONArray components = new JSONArray();
        // Components are recursed only when there are more than one; a block with a single line
        // gets an empty array.
        if (text.getComponents() != null && text.getComponents().size() > 1) {
            ArrayList<? extends Text> subText = (ArrayList<? extends Text>) text.getComponents();
            for (int i = 0; i < subText.size(); i++) {
                JSONObject subJson = getTextJson(subText.get(i));
                if (subJson != null) {
                    components.put(subJson);
                }
            }
        }
        textJson.put("components", components);

        return textJson;
    }

    private JSONObject boundingBoxToJSON(Rect bBox) throws JSONException {
        JSONObject boundingBox = new JSONObject();
        boundingBox.put("top", bBox.top);
        boundingBox.put("left", bBox.left);
        boundingBox.put("right", bBox.right);
        boundingBox.put("bottom", bBox.bottom);
        return boundingBox;
    }

    private JSONObject cornerPointsToJSON(Point[] bPoints) throws JSONException {
        JSONObject cornerPoints = new JSONObject();
        cornerPoints.put("topLeft", bPoints[0]);
        cornerPoints.put("topRight", bPoints[1]);
        cornerPoints.put("bottomLeft", bPoints[2]);
        cornerPoints.put("bottomRight", bPoints[3]);
        return cornerPoints;
    }

    /**
     * Caches recognition for one rotation of the current frame; the lock makes concurrent callers
     * for the same rotation share one detect call.
     */
    class OcrTask {
        SparseArray<TextBlock> result;
        Object lock = new Object();
        int rotation;

        SparseArray<TextBlock> runOcr(Frame.Builder frameBuilder) {
            synchronized (lock) {
                if (result == null) {
                    // Sets the rotation on the shared builder just before building, under this
                    // task's lock only.
                    Frame frame = frameBuilder.setRotation(rotation).build();
                    result = textRecognizer.detect(frame);
                }
                return result;
            }
        }
    }
}
