/*
 * Stand-in for React Native and the JS app, as the host of the view managers (Hermes and the
 * bridge cannot load on a JVM). It does React Native's part and no more: a BridgeReactContext for
 * the running MainApplication, whose CatalystInstance prints each event it receives and runs its
 * queues in place, resumed with a Robolectric Activity; the packages of MainApplication's host;
 * views created by their manager in that activity, props applied and commands sent by the ids of
 * getCommandsMap, as React Native does. Its run() is the start of runs here, fed by system
 * properties: photo, swatch, blendMode, contrast, shineIntensity, colorIntensity, isCameraFront,
 * view (RNTHairDetection or RNTHairDetectionLive), commands (names separated by commas, sent in
 * that order; captureImage when not given) and output (where the capture is copied,
 * target/MFE_Preview.jpg when not given).
 */
package com.galridex.matrix.standin;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ViewManagerOnDemandReactPackage;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.galridex.matrix.MainApplication;
import com.galridex.matrix.hairDetection.RNTHairDetectionView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import static org.robolectric.Shadows.shadowOf;

public class ReactNativeStandIn {
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final BridgeReactContext reactContext;
    public final List<ReactPackage> packages;
    /**
     * Each event received, as "name map".
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    private final Map<String, ViewManager> mViewManagers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public ReactNativeStandIn() throws Exception {
        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
        reactContext = new BridgeReactContext(application);
        reactContext.initializeWithInstance(proxy(CatalystInstance.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getReactQueueConfiguration":
                    MessageQueueThread inPlace = proxy(MessageQueueThread.class, (queue, queueMethod, queueArgs) -> {
                        switch (queueMethod.getName()) {
                            case "runOnQueue":
                                ((Runnable) queueArgs[0]).run();
                                return true;
                            case "callOnQueue":
                                FutureTask<Object> task = new FutureTask<>((java.util.concurrent.Callable<Object>) queueArgs[0]);
                                task.run();
                                return task;
                            default:
                                return defaultValue(queueMethod.getReturnType(), true);
                        }
                    });
                    return proxy(ReactQueueConfiguration.class, (config, configMethod, configArgs) ->
                            configMethod.getReturnType() == MessageQueueThread.class ? inPlace : null);
                case "getJSModule":
                    return args[0] == RCTEventEmitter.class ? proxy(RCTEventEmitter.class, (emitter, emitterMethod, emitterArgs) -> {
                        if (emitterMethod.getName().equals("receiveEvent")) {
                            String event = emitterArgs[1] + " " + emitterArgs[2];
                            events.add(event);
                            System.out.println("event " + event);
                        }
                        return null;
                    }) : null;
                default:
                    return defaultValue(method.getReturnType(), false);
            }
        }));
        reactContext.onHostResume(activity);
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        packages = (List<ReactPackage>) getPackages.invoke(application.getReactNativeHost());
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    private static Object defaultValue(Class<?> type, boolean truth) {
        return type == boolean.class ? truth : type == int.class ? 0 : type == long.class ? 0L : null;
    }

    /**
     * The view manager React Native finds by that name: the packages that give all their managers
     * are asked first, then those that make one on demand (React Native's own, whose full list
     * needs libraries this app does not use).
     */
    public ViewManager viewManager(String name) {
        return mViewManagers.computeIfAbsent(name, this::findViewManager);
    }

    private ViewManager findViewManager(String name) {
        for (ReactPackage reactPackage : packages) {
            if (!(reactPackage instanceof ViewManagerOnDemandReactPackage)) {
                for (ViewManager manager : reactPackage.createViewManagers(reactContext)) {
                    if (manager.getName().equals(name)) {
                        return manager;
                    }
                }
            }
        }
        for (ReactPackage reactPackage : packages) {
            if (reactPackage instanceof ViewManagerOnDemandReactPackage) {
                ViewManager manager = ((ViewManagerOnDemandReactPackage) reactPackage).createViewManager(reactContext, name);
                if (manager != null) {
                    return manager;
                }
            }
        }
        return null;
    }

    /**
     * Creates a view with that manager, width x height pixels, in the activity.
     */
    public View createView(String managerName, int tag, int width, int height) throws InterruptedException {
        View view = viewManager(managerName).createView(tag, new ThemedReactContext(reactContext, activity), null, null, null);
        activity.addContentView(view, new ViewGroup.LayoutParams(width, height));
        settle();
        return view;
    }

    @SuppressWarnings("unchecked")
    public void setProps(String managerName, View view, Object... keysAndValues) throws InterruptedException {
        viewManager(managerName).updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(keysAndValues)));
        settle();
    }

    @SuppressWarnings("unchecked")
    public void command(String managerName, View view, String command) throws InterruptedException {
        ViewManager manager = viewManager(managerName);
        manager.receiveCommand(view, (int) manager.getCommandsMap().get(command), null);
        settle();
    }

    /**
     * Lets the main looper and the render threads run until, for a few rounds in a row, neither
     * has had anything to do.
     */
    public static void settle() throws InterruptedException {
        for (int quietRounds = 0; quietRounds < 3; ) {
            long work = ShadowGLSurfaceView.work.get();
            boolean ran = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            ShadowGLSurfaceView.waitForRenderThreads();
            quietRounds = ran || work != ShadowGLSurfaceView.work.get() ? 0 : quietRounds + 1;
        }
    }

    /**
     * A back camera at index 0 and a front camera at index 1, as on most phones.
     */
    public static void addCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    /**
     * The run a user starts: a view with the given props and photo, then the given commands (a
     * capture when none are given), each followed by the view's visibility and the frames drawn.
     */
    public static void run() throws Exception {
        addCameras();
        ReactNativeStandIn host = new ReactNativeStandIn();
        String managerName = System.getProperty("view", "RNTHairDetection");
        View view = host.createView(managerName, 1, 480, 640);

        List<Object> props = new ArrayList<>();
        for (String key : new String[]{"blendMode", "contrast", "shineIntensity", "colorIntensity"}) {
            if (System.getProperty(key) != null) {
                props.add(key);
                props.add(key.equals("blendMode") ? (Object) Integer.valueOf(System.getProperty(key)) : Double.valueOf(System.getProperty(key)));
            }
        }
        if (System.getProperty("swatch") != null) {
            props.add("coverImage");
            props.add(System.getProperty("swatch"));
        }
        if (managerName.equals("RNTHairDetectionLive")) {
            props.add("isCameraFront");
            props.add(Boolean.valueOf(System.getProperty("isCameraFront", "true")));
        }
        host.setProps(managerName, view, props.toArray());
        if (managerName.equals("RNTHairDetectionLive")) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            Camera.getCameraInfo(ShadowCamera.getLastOpenedCameraId(), camera);
            System.out.println("camera opened: " + (camera.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back"));
        }
        if (System.getProperty("photo") != null) {
            ((RNTHairDetectionView) view).setImage(BitmapFactory.decodeFile(System.getProperty("photo")));
            settle();
        }
        for (String command : System.getProperty("commands", "captureImage").split(",")) {
            host.command(managerName, view, command);
            System.out.println("command " + command + ": visibility " + view.getVisibility()
                    + ", frames drawn " + ShadowMFERenderer.last.renderedFrames);
        }
        for (String event : host.events) {
            if (event.startsWith("topCaptureImage")) {
                // The app's files folder goes when Robolectric ends: the capture is copied out.
                Path capture = Paths.get(event.substring(event.indexOf("imagePath=") + 10, event.lastIndexOf('}')));
                Path output = Paths.get(System.getProperty("output", "target/MFE_Preview.jpg")).toAbsolutePath();
                Files.copy(capture, output, StandardCopyOption.REPLACE_EXISTING);
                System.out.println("capture written: " + capture + ", copied to " + output);
            }
        }
    }
}
