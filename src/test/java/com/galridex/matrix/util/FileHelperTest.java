/*
 * Checks that FileHelper.deleteFile removes a temp file and can be called again on the same path
 * once it is gone.
 */
package com.galridex.matrix.util;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.io.File;

public class FileHelperTest {

    @Test
    public void deletesExistingFileAndIgnoresMissingOne() throws Exception {
        File file = File.createTempFile("fileh", ".tmp");
        FileHelper.INSTANCE.deleteFile(file);
        assertFalse(file.exists());
        FileHelper.INSTANCE.deleteFile(file); // missing now: must not throw
    }
}
