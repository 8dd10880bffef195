/*
 * Checks with Robolectric that the manifest starts MainApplication and that its hair_detection
 * layout inflates. It also checks that the React Native host built by ReactNativeStandIn registers
 * the expected packages, view managers and native modules.
 */
package com.galridex.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.shell.MainReactPackage;
import com.galridex.matrix.hairDetection.RNTHairDetectionLiveManager;
import com.galridex.matrix.hairDetection.RNTHairDetectionManager;
import com.galridex.matrix.hairDetection.RNTHairDetectionPackage;
import com.galridex.matrix.notificationSounds.NotificationSoundsPackage;
import com.galridex.matrix.standin.ReactNativeStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void applicationStartsFromTheManifestWithItsLayout() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // Inflating with a null parent returns the layout's root, which must be a FrameLayout.
        assertTrue(RuntimeEnvironment.getApplication().getSystemService(android.view.LayoutInflater.class)
                .inflate(R.layout.hair_detection, null) instanceof FrameLayout);
    }

    @Test
    public void reactNativeGetsThePackagesManagersAndModule() throws Exception {
        ReactNativeStandIn host = new ReactNativeStandIn();
        List<Class<?>> packageClasses = new ArrayList<>();
        for (ReactPackage reactPackage : host.packages) {
            packageClasses.add(reactPackage.getClass());
        }
        // The lists are compared element by element, so order matters: MainReactPackage must come
        // first, then the two app packages.
        assertEquals(List.of(MainReactPackage.class, RNTHairDetectionPackage.class, NotificationSoundsPackage.class), packageClasses);

        assertEquals(RNTHairDetectionManager.class, host.viewManager("RNTHairDetection").getClass());
        assertEquals(RNTHairDetectionLiveManager.class, host.viewManager("RNTHairDetectionLive").getClass());

        List<String> modules = new ArrayList<>();
        // subList(1, 3) skips MainReactPackage and takes the two app packages. Between them they
        // must supply exactly one module, named NotificationSounds, so RNTHairDetectionPackage
        // contributes none.
        for (ReactPackage reactPackage : host.packages.subList(1, 3)) {
            for (NativeModule module : reactPackage.createNativeModules(host.reactContext)) {
                modules.add(module.getName());
            }
        }
        assertEquals(List.of("NotificationSounds"), modules);
    }
}
