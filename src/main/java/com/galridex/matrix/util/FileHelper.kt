/*
 * Deletes a given file when present and prints the outcome to standard output.
 */
package com.galridex.matrix.util

import java.io.File

object FileHelper {

    fun deleteFile(file: File) {
        try {
            // A missing file prints nothing, and any exception thrown here is caught and
            // discarded.
            if (file.exists()) {
                if (file.delete()) {
                    println("file Deleted :")
                } else {
                    println("file not Deleted :")
                }
            }
        } catch (e: Exception) {
        }
    }
}
