// Stand-in for OpenCV Manager (package org.opencv.engine), the separate app whose service
// OpenCVLoader.initAsync binds to: it names the folder that holds the host's OpenCV library
// (libopencv_java4.so, found on java.library.path) and an empty library list, so the loader loads
// that file and reports SUCCESS.
package org.opencv.engine;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

public class OpenCvManager extends OpenCVEngineInterface.Stub {

    /** Serves the intent that AsyncServiceHelper binds to, as the installed Manager would. */
    public static void install(Application application) {
        Intent bind = new Intent("org.opencv.engine.BIND").setPackage("org.opencv.engine");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("org.opencv.engine", "org.opencv.engine.OpenCVEngineService"), new OpenCvManager());
    }

    @Override
    public int getEngineVersion() {
        return 3;
    }

    @Override
    public String getLibPathByVersion(String version) {
        for (String dir : System.getProperty("java.library.path").split(File.pathSeparator)) {
            if (new File(dir, "libopencv_java4.so").isFile()) {
                return dir;
            }
        }
        return "";
    }

    @Override
    public boolean installVersion(String version) {
        return false;
    }

    @Override
    public String getLibraryList(String version) {
        return "";
    }
}
