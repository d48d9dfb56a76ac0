import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Mahjong extends MIDlet {
    
    // -------------------------------------------------------------------------
    //  Singleton accessor
    // -------------------------------------------------------------------------
    
    public static Mahjong instance = null;
    
    // -------------------------------------------------------------------------
    //  Core subsystem references
    // -------------------------------------------------------------------------
    
    public Display display = null;
    public GameCanvas canvas = null;
    public GameState gameState = null;
    public Settings settings = null;
    
    // -------------------------------------------------------------------------
    //  Runtime configuration
    // -------------------------------------------------------------------------
    
    public static long timeoutMs = 80;
    
    /** MIDlet description property */
    String description = null;
    
    /** Device code taken from the last 2 chars of the MIDlet description */
    public static String deviceCode = null;
    
    // -------------------------------------------------------------------------
    //  Constructor
    // -------------------------------------------------------------------------
    
    public Mahjong() {
        // Set before anything else so static helpers such as openUrl can reach this MIDlet.
        instance = this;
        display = Display.getDisplay(this);
        
        // Device identifier is the last two characters of the description
        description = getAppProperty("MIDlet-Description");
        // Throws StringIndexOutOfBoundsException if the description is shorter than two
        // characters, and NullPointerException if the property is absent; both abort construction.
        deviceCode = description.substring(description.length() - 2, description.length());
        System.out.println("deviceStr=" + deviceCode);
    }
    
    // -------------------------------------------------------------------------
    //  Application start
    // -------------------------------------------------------------------------
    
    protected void startApp() throws MIDletStateChangeException {
        // startApp runs again after every resume from pause, so existing state and canvas are
        // reused rather than rebuilt.
        if (gameState == null) {
            gameState = new GameState();
        }
        if (settings == null) {
            settings = new Settings();
        }
        if (canvas == null) {
            canvas = new GameCanvas();
            // Only a newly built canvas gets start state 7; a resumed canvas keeps whatever state
            // it reached.
            canvas.startState = 7;
        }
        display.setCurrent(canvas);
    }
    
    // -------------------------------------------------------------------------
    //  Required MIDlet lifecycle methods
    // -------------------------------------------------------------------------
    
    protected void pauseApp() {
        // Platform event hook -- called when the app is moved to the background
    }
    
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // Platform event hook -- called when the app is terminated
    }
    
    // -------------------------------------------------------------------------
    //  External browser integration
    // -------------------------------------------------------------------------
    
    /**
     * Asks the platform to open the given URL.
     * 
     * @param url  The target URL to open
     */
    public static void openUrl(String url) {
        // Failures from platformRequest, including an unsupported URL, are printed and swallowed
        // so the caller keeps running.
        try {
            System.out.println(url);
            // Throws NullPointerException, caught below, if no Mahjong has been constructed yet.
            Mahjong.instance.platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
