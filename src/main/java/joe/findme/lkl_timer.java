package joe.findme;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;

import java.lang.reflect.Method;

/**
 * Polling service that waits for lkl's location callbacks to replace the "0" coordinates, copies
 * the result to other modules and then stops itself.
 */
public class lkl_timer extends Service {
    static lkl_timer mostCurrent;
	
    public static BA processBA;
    private ServiceHelper _service;
    /**
     * Set to the current time when the service is created, once per location round: the service
     * is stopped after each round.
     */
    public static long lastStartTime = 0;
    public Common __c = null;
    public joe.findme.main _mm = null;
    public joe.findme.about _about = null;
    public joe.findme.emg _ee = null;
    public joe.findme.timer _timer = null;
    public joe.findme.lkl _locationservice = null;
public static Class<?> getObject() {
    return lkl_timer.class;
  }

	public void onCreate() {
    super.onCreate();
    mostCurrent = this;
        if (processBA == null) {
            processBA = new BA(this, null, null, "joe.findme", "joe.findme.lkl_timer");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
            try {
				Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
        	processBA.raiseEvent2(null, true, "CREATE", true, "joe.findme.lkl_timer", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
        		
        }
        if (!ServiceHelper.StarterHelper.startFromServiceCreate(processBA, true)) {
			
		} else {
		    processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (lkl_timer) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);       
}
		@Override
	public void onStart(android.content.Intent intent, int startId) {
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	if (ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }
        }))
			;
		else {
			ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
				public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (lkl_timer) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
		}
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		return android.app.Service.START_NOT_STICKY;
    }
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (lkl_timer) Start **");
    	Method stmt = processBA.htSubs.get("service_start");
    	if (stmt != null) {
    		if (stmt.getParameterTypes().length > 0) {
                IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
    			processBA.raiseEvent(null, "service_start", iw);
                
    		} else
    		    processBA.raiseEvent(null, "service_start");
    	}
    }
	
	public void onDestroy() {
        super.onDestroy();
        BA.LogInfo("** Service (lkl_timer) Destroy **");
    	processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
    }

public android.os.IBinder onBind(android.content.Intent intent) {
		return null;
	}
public static class lkl_timer_BR extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            BA.LogInfo("** Receiver (lkl_timer) OnReceive **");
            android.content.Intent in = new android.content.Intent(context, lkl_timer.class);
            if (intent != null)
                in.putExtra("b4a_internal_intent", intent);
            ServiceHelper.StarterHelper.startServiceFromReceiver (context, in, false, BA.class);
        }
		
		
		
}

public static String  _process_globals() throws Exception{
lastStartTime = 0;
return "";
}
public static String  _service_create() throws Exception{
lastStartTime = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
return "";
}
/**
 * Stops both of lkl's listeners and cancels any pending scheduled start, so a destroyed timer is
 * not started again later. Listener errors are logged, not thrown.
 */
public static String  _service_destroy() throws Exception{
try {
mostCurrent._locationservice.gpsLocationManager.stopGPSListening();
mostCurrent._locationservice.mobileLocationManager.stopMobileListening();
} 
       catch (Exception e) {
			processBA.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("46488069","location manager error",0);
 };
anywheresoftware.b4a.keywords.Common.CancelScheduledService(processBA,"");
return "";
}
/**
 * Every scheduled run re-enters here until a location is found or the service is stopped.
 */
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper startingIntent) throws Exception{
 // no fix yet: give up after two minutes, otherwise check again in ten seconds
if (mostCurrent._locationservice.latitude.equals(BA.NumberToString(0)) && (mostCurrent._locationservice.longitude.equals(BA.NumberToString(0)) || anywheresoftware.b4a.keywords.Common.DateTime.getNow()>lastStartTime+2*anywheresoftware.b4a.keywords.Common.DateTime.TicksPerMinute)) { 
if (anywheresoftware.b4a.keywords.Common.DateTime.getNow()>lastStartTime+2*anywheresoftware.b4a.keywords.Common.DateTime.TicksPerMinute) { 
anywheresoftware.b4a.keywords.Common.LogImpl("46422543","location timeout,,",0);
anywheresoftware.b4a.keywords.Common.CancelScheduledService(processBA,"");
anywheresoftware.b4a.keywords.Common.StopService(processBA,"");
 }else {
anywheresoftware.b4a.keywords.Common.LogImpl("46422547","detecting location..",0);
// Checks again in 10000 ms, which is ten seconds. Each run schedules only the next one.
anywheresoftware.b4a.keywords.Common.StartServiceAtExact(processBA,"",anywheresoftware.b4a.keywords.Common.DateTime.getNow()+10000,anywheresoftware.b4a.keywords.Common.True);
mostCurrent._service.StopAutomaticForeground();
 };
 }else {
// Reached when latitude is no longer the string form of 0.
anywheresoftware.b4a.keywords.Common.LogImpl("46422531","location detected..",0);
mostCurrent._ee._msg = mostCurrent._locationservice.longitude;
mostCurrent._mm._lastlatitude = mostCurrent._locationservice.latitude;
mostCurrent._ee._msg1 = mostCurrent._locationservice.latitude;
mostCurrent._mm._lastlongitude = mostCurrent._locationservice.longitude;
mostCurrent._ee._starttime = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
// The date format is process-wide, so later DateTime.Date calls anywhere also use "MMM d
// HH:mm:ss".
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("MMM d HH:mm:ss");
mostCurrent._locationservice.dateString = anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow());
// The pending scheduled start is cancelled before stopping; otherwise the service would start
// again in up to ten seconds.
anywheresoftware.b4a.keywords.Common.CancelScheduledService(processBA,"");
anywheresoftware.b4a.keywords.Common.StopService(processBA,"");
 };
return "";
}
}
