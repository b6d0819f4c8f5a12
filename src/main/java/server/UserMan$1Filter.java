/*
 * Accepts only files whose names end with exactly ".wav", matching case.
 */
package server;

import java.io.File;
import java.io.FileFilter;

        class UserMan$1Filter implements FileFilter
        { public boolean accept(File f) { return f.getName().endsWith(".wav"); } }
