/*
 * The start of runs here (see ReactNativeStandIn): mvn -q test -Dtest=HairTryOnStart -Dphoto=... .
 */
package com.galridex.matrix.standin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HairTryOnStart {
    @Test
    public void run() throws Exception {
        ReactNativeStandIn.run();
    }
}
