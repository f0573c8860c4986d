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
 * Background service that, on each start, reads the license and trial state, posts the trial
 * notification, starts GPS and network location requests and schedules itself again. All state
 * lives in static fields shared through the process-wide processBA.
 */
public class lkl extends Service {
    static lkl mostCurrent;
	
    public static BA processBA;
    private ServiceHelper _service;
    public Common __c = null;
    public joe.findme.main _mm = null;
    public joe.findme.about _about = null;
    public joe.findme.emg _ee = null;
    public joe.findme.timer _timer = null;
    public joe.findme.lkl_timer _lkl_timer = null;
	public static com.rootsoft.locationmanager.LocationManager1 gpsLocationManager=null,mobileLocationManager=null;
	public static String latitude="",longitude="",dateString="";
    public static int licenseType = 0;
    public static boolean isFullVersion = false;
    public static boolean isTrialActive = false;
    public static anywheresoftware.b4a.objects.NotificationWrapper notification = null;
    public static long lastCheckTime = 0;

public static Class<?> getObject() {
    return lkl.class;
  }

	public void onCreate() {
    super.onCreate();
    mostCurrent = this;
        // processBA is static, so process-wide setup (globals, sub lookup table, helper init) runs
        // only on the first creation in a process. Later creations reuse it.
        if (processBA == null) {
            processBA = new BA(this, null, null, "joe.findme", "joe.findme.lkl");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
            try {
				// Every module's process globals are initialized through main via reflection. Any
				// failure is rethrown unchecked and aborts service creation.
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
        	processBA.raiseEvent2(null, true, "CREATE", true, "joe.findme.lkl", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
        		
        }
        // If startFromServiceCreate returns false, service_create is not raised here.
        // onStartCommand then queues it together with the first start.
        if (!ServiceHelper.StarterHelper.startFromServiceCreate(processBA, true)) {
			
		} else {
		    processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (lkl) Create ***");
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
    	// If the starter helper can run now, it calls handleStart. Otherwise service_create and
    	// the start are deferred until layout, so service_create still comes before service_start.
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
                    BA.LogInfo("** Service (lkl) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
		}
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		 // The system will not restart this service after killing it. The scheduled
		 // StartServiceAtExact at the end of service_start is what starts it again.
		 return android.app.Service.START_NOT_STICKY;
    }
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (lkl) Start **");
    	// service_start is found by name in the sub table. Its parameter count decides whether the
    	// start intent is wrapped and passed in.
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
        BA.LogInfo("** Service (lkl) Destroy **");
    	processBA.raiseEvent(null, "service_destroy");
        // service_destroy is raised before processBA.service and mostCurrent are cleared, because
        // its handlers still reach the service through them.
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
    }

public android.os.IBinder onBind(android.content.Intent intent) {
		return null;
	}
/**
 * Relays a broadcast by starting lkl, with the received intent stored under "b4a_internal_intent".
 * A null intent starts it without that extra.
 */
public static class lkl_BR extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            BA.LogInfo("** Receiver (lkl) OnReceive **");
            android.content.Intent in = new android.content.Intent(context, lkl.class);
            if (intent != null)
                in.putExtra("b4a_internal_intent", intent);
            ServiceHelper.StarterHelper.startServiceFromReceiver (context, in, false, BA.class);
        }
		
		
		
}

/**
 * The network (LocationC) and GPS (LocationG) callbacks write the same fields, so the latest
 * callback from either provider wins. Coordinates are kept as strings; lkl_timer compares them
 * with the string form of 0.
 */
public static String  _locationc_locationchanged(double latitude,double longitude,double altitude,float speed,float bearing,String address,float accuracy,long time) throws Exception{
lkl.longitude=BA.NumberToString(longitude);
 lkl.latitude=BA.NumberToString(latitude);
return "";
}
public static String  _locationg_locationchanged(double latitude,double longitude,double altitude,float speed,float bearing,String address,float accuracy,long time) throws Exception{
lkl.longitude=BA.NumberToString(longitude);
 lkl.latitude=BA.NumberToString(latitude);
return "";
}
/**
 * Only GPS listening is stopped when the GPS provider is disabled. Network listening goes on.
 */
public static String  _locationg_providerdisabled(String provider) throws Exception{
gpsLocationManager.stopGPSListening();
return "";
}
/**
 * Runs once per process. The managers must exist before service_create initializes them with the
 * LocationG and LocationC prefixes, which route events to the subs above.
 */
public static String  _process_globals() throws Exception{
gpsLocationManager = new com.rootsoft.locationmanager.LocationManager1();
mobileLocationManager = new com.rootsoft.locationmanager.LocationManager1();
longitude = "";
latitude = "";
dateString = "";
licenseType = (int) (0);
isFullVersion = anywheresoftware.b4a.keywords.Common.False;
isTrialActive = anywheresoftware.b4a.keywords.Common.False;
notification = new anywheresoftware.b4a.objects.NotificationWrapper();
lastCheckTime = (long) (0);
return "";
}
public static String  _service_create() throws Exception{
gpsLocationManager.Initialize(processBA,"LocationG");
mobileLocationManager.Initialize(processBA,"LocationC");
return "";
}
/**
 * Stop failures are recorded and logged, not thrown, so destroy always completes.
 */
public static String  _service_destroy() throws Exception{
try {
gpsLocationManager.stopGPSListening();
mobileLocationManager.stopMobileListening();
} 
       catch (Exception e) {
			processBA.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("46029318","can't stop location manager",0);
 };
return "";
}
/**
 * Order matters: license, then trial window, then reminder time, then notifications that depend on
 * all three.
 */
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper startingIntent) throws Exception{
anywheresoftware.b4a.randomaccessfile.RandomAccessFile _aa1 = null;
long _nd = 0L;
double _d = 0;
_aa1 = new anywheresoftware.b4a.randomaccessfile.RandomAccessFile();
_aa1.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"Set.gif",anywheresoftware.b4a.keywords.Common.False);
 // the license type is stored encrypted in Set.gif, after a "$"
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"Set.gif") && anywheresoftware.b4a.keywords.Common.File.Size(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"Set.gif")!=0) { 
// Parses the text after the first "$". With no "$", indexOf gives -1 and the whole string is
// parsed. A non-numeric tail throws out of service_start. A fraction is truncated, e.g. "x$1.9"
// gives 1.
mostCurrent._mm._alternatecode = BA.ObjectToString(_aa1.ReadEncryptedObject(mostCurrent._ee._encryptionkey,(long) (0)));
licenseType = (int) (Double.parseDouble(mostCurrent._mm._alternatecode.substring((int) (mostCurrent._mm._alternatecode.indexOf("$")+1))));
 }else {
licenseType = (int) (0);
 };
// Only licenseType 1 counts as full. Every other value, including 0 from a missing or empty file,
// does not.
if (licenseType==1) { 
isFullVersion = anywheresoftware.b4a.keywords.Common.True;
 }else {
isFullVersion = anywheresoftware.b4a.keywords.Common.False;
 };
 // the trial start time is kept in .logo.dat (7 days) or .logo256.dat (1 day)
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),".logo.dat")) { 
// The file holds a millisecond timestamp, and 86400000 ms is one day. For example, 734400000 ms
// elapsed is 8.5 days, which is over 7, so the trial is over. .logo.dat is checked first, so if
// both files exist the 7-day rule applies. If neither exists, isTrialActive keeps its current
// value.
_nd = (long) (Double.parseDouble(anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),".logo.dat")));
_d = anywheresoftware.b4a.keywords.Common.DateTime.getNow()-_nd;
anywheresoftware.b4a.keywords.Common.LogImpl("45963800","Date:"+BA.NumberToString((_d/(double)86400000)),0);
if ((anywheresoftware.b4a.keywords.Common.DateTime.getNow()-_nd)/(double)86400000>7) { 
isTrialActive = anywheresoftware.b4a.keywords.Common.False;
 }else {
isTrialActive = anywheresoftware.b4a.keywords.Common.True;
 };
 }else if(anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),".logo256.dat")) { 
_nd = (long) (Double.parseDouble(anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),".logo256.dat")));
_d = anywheresoftware.b4a.keywords.Common.DateTime.getNow()-_nd;
anywheresoftware.b4a.keywords.Common.LogImpl("45963809","Date:"+BA.NumberToString((_d/(double)86400000)),0);
if ((anywheresoftware.b4a.keywords.Common.DateTime.getNow()-_nd)/(double)86400000>1) { 
isTrialActive = anywheresoftware.b4a.keywords.Common.False;
 }else {
isTrialActive = anywheresoftware.b4a.keywords.Common.True;
 };
 };
// lastCheckTime defaults to now. It is written to .logo512.dat only when that file is missing;
// otherwise the stored value replaces it.
lastCheckTime = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
 // .logo512.dat holds the time of the last trial reminder
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"logo512.png")) { 
// A logo512.png is moved into .logo512.dat by copying and then deleting it, overwriting any
// existing .logo512.dat.
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"logo512.png",anywheresoftware.b4a.keywords.Common.File.getDirInternal(),".logo512.dat");
anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"logo512.png");
 };
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),".logo512.dat")==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),".logo512.dat",BA.NumberToString(lastCheckTime));
 }else {
lastCheckTime = (long) (Double.parseDouble(anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),".logo512.dat")));
 };
// Full version cancels notification id 2. A running 1-day trial shows no reminder. An expired
// trial shows the expired notice on every start.
if (isFullVersion==anywheresoftware.b4a.keywords.Common.False) { 
if (isTrialActive) { 
anywheresoftware.b4a.keywords.Common.LogImpl("45963831",BA.NumberToString(((anywheresoftware.b4a.keywords.Common.DateTime.getNow()-lastCheckTime)/(double)86400000)),anywheresoftware.b4a.keywords.Common.Colors.Blue);
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),".logo.dat")) { 
 // remind at most once a day
if ((anywheresoftware.b4a.keywords.Common.DateTime.getNow()-lastCheckTime)/(double)86400000>1) { 
notification.Initialize2(3);
notification.setIcon("icon");
notification.setOnGoingEvent(anywheresoftware.b4a.keywords.Common.False);
notification.setVibrate(anywheresoftware.b4a.keywords.Common.False);
notification.setSound(anywheresoftware.b4a.keywords.Common.False);
// Days left are rounded. For example, a trial started 5.4 days ago gives 7 - 5.4 = 1.6, shown as
// 2.
notification.SetInfoNew(processBA,BA.ObjectToCharSequence("Trial version"),BA.ObjectToCharSequence("Your trial period will expire in "+BA.NumberToString(anywheresoftware.b4a.keywords.Common.Round(7-(anywheresoftware.b4a.keywords.Common.DateTime.getNow()-_nd)/(double)86400000))+" days"),mostCurrent._mm.getObject());
notification.Notify((int) (2));
// Saving the reminder time makes the next reminder wait at least another day, even across process
// restarts.
lastCheckTime = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),".logo512.dat",BA.NumberToString(lastCheckTime));
 };
 };
 }else {
notification.Initialize2(3);
notification.setIcon("icon");
notification.setOnGoingEvent(anywheresoftware.b4a.keywords.Common.False);
notification.setVibrate(anywheresoftware.b4a.keywords.Common.False);
notification.setSound(anywheresoftware.b4a.keywords.Common.False);
// Uses the same id 2 as the reminder, so it replaces it rather than adding a second notification.
notification.SetInfoNew(processBA,BA.ObjectToCharSequence("Trial version expired!"),BA.ObjectToCharSequence("Keep protected by purchasing Full version.."),mostCurrent._mm.getObject());
notification.Notify((int) (2));
 };
 }else {
if (notification.IsInitialized()) { 
notification.Cancel((int) (2));
 };
 };
// Resets the coordinates to the string form of 0, so lkl_timer keeps waiting until a new location
// callback arrives.
latitude = BA.NumberToString(0);
longitude = BA.NumberToString(0);
// A new location round starts only when IsPaused is true for the timer module and
// _mm._locationtimer is disabled.
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,mostCurrent._timer.getObject()) && !mostCurrent._mm._locationtimer.getEnabled()) { 
// Each provider is requested, stopped and requested again, so both end up listening after a new
// request. lkl_timer is then started to wait for the result.
gpsLocationManager.requestGPSLocation();
mobileLocationManager.requestMobileLocation();
gpsLocationManager.stopGPSListening();
mobileLocationManager.stopMobileListening();
gpsLocationManager.requestGPSLocation();
mobileLocationManager.requestMobileLocation();
anywheresoftware.b4a.keywords.Common.StartService(processBA,mostCurrent._lkl_timer.getObject());
 };
 // run again in one hour
anywheresoftware.b4a.keywords.Common.StartServiceAtExact(processBA,"",anywheresoftware.b4a.keywords.Common.DateTime.getNow()+3600000L,anywheresoftware.b4a.keywords.Common.True);
mostCurrent._service.StopAutomaticForeground();
return "";
}
}
