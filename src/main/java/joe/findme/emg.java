package joe.findme;

/**
 * Process globals: the licence file's password, which this build does not hold, and the last fix
 * lkl_timer copies here.
 */
public class emg {
    public static String _encryptionkey = null;
    public static String _msg = "", _msg1 = "";
    public static long _starttime = 0L;

public static String  _process_globals() throws Exception{
_msg = "";
_msg1 = "";
_starttime = 0;
return "";
}
}
