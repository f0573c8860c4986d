package joe.findme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The app's launcher activity. Opening it starts the lkl service. It holds the process globals
 * the services share and initializes every module's globals once per process.
 */
public class main extends Activity {
    static boolean processGlobalsRun = false;
    public static String _alternatecode = "", _lastlatitude = "", _lastlongitude = "";
    public static anywheresoftware.b4a.objects.Timer _locationtimer = null;

public static Class<?> getObject() {
    return main.class;
  }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, lkl.class));
    }

/**
 * Runs only once per process: a second run would reset lkl's location managers and coordinates.
 */
public static void initializeProcessGlobals() {
if (!main.processGlobalsRun) {
main.processGlobalsRun = true;
try {
main._process_globals();
emg._process_globals();
lkl._process_globals();
lkl_timer._process_globals();
} catch (Exception e) {
throw new RuntimeException(e);
}
}
}
public static String  _process_globals() throws Exception{
_alternatecode = "";
_lastlatitude = "";
_lastlongitude = "";
_locationtimer = new anywheresoftware.b4a.objects.Timer();
return "";
}
}
