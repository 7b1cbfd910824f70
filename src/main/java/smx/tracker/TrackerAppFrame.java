package smx.tracker;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ImageProducer;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**TrackerAppFrame is used as the canvas to show the GUI for smxTracker applications in viewer
mode and is used as the canvas for the floating application mode GUI*/

class TrackerAppFrame extends JFrame {

  private AddRemoveListener addRemoveListener;
  private Tracker trk;
  private String appName;
  private boolean frameAlwaysOnTop;
  
  /**
   * Implemented in native code; if the library is not loaded, the call throws
   * UnsatisfiedLinkError, which this_windowOpened catches.
   */
  public native void windowAlwaysOnTop ( String applicationName, boolean state );

  private void addCustomIcon(){
    try 
    {
      //Explicitly loads icon for all platforms including OSX
      Image image = createImage( (ImageProducer ) getClass().getResource("/smx/tracker/appsicon.gif").getContent() );
      this.setIconImage(image);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  private void setCenterLocation(){

    Dimension screenSize =Toolkit.getDefaultToolkit().getScreenSize();
    Dimension appSize = getSize();
    // Clamps the size to the screen so the frame never gets a negative offset; the checks below
    // also cover odd cases.
    if ( appSize.height > screenSize.height ) appSize.height = screenSize.height;
    if ( appSize.width > screenSize.width ) appSize.width = screenSize.width;
    // For example, a 1920 by 1080 screen and an 800 by 600 frame give a location of (560, 240).
    int x = ( screenSize.width - appSize.width ) / 2;
    int y = ( screenSize.height - appSize.height ) / 2; 
    if ( x < 0 ) x = 0;
    if ( y < 0 ) y = 0;
    setLocation(x, y);
  }
  
  JPanel appPanel = new JPanel();
  GridLayout grid1 = new GridLayout();

/** Sets up GUI environment for viewer mode application.
* @param appName name of application frame is created for.
* @param trk pointer to tracker object controlling the application.
* @param alwaysOnTop pointer to value determining whether application frame is
* always on top of the screen.
*/
  TrackerAppFrame(String appName, Tracker trk, boolean alwaysOnTop) {
    super(appName);  
    this.appName = appName;
    frameAlwaysOnTop = alwaysOnTop;
    // A failed layout setup is only printed, so the frame is still built, possibly without its
    // panel.
    try { jbInit(); } catch (Exception e) { e.printStackTrace(); }
    addRemoveListener = new AddRemoveListener();
    // The listener is added after jbInit, so adding the panel to the content pane does not trigger
    // appAdded.
    appPanel.addContainerListener(addRemoveListener);
    addCustomIcon();
    // Trk is set after pack; this_windowClosing uses it, so it must not be null when the window
    // closes.
    this.trk = trk;
    pack();
  }
/** Returns panel associated with the viewer mode application frame.
* @return view mode app panel.
*/
  JPanel getAppPanel() {
  	return appPanel;
  }
  /**
   * Called for each added component; the frame is shown only if no TrackerApp inside it is hidden.
   */
  private void appAdded() {
    pack();
    setCenterLocation();
    Component comps[] = appPanel.getComponents();
    for ( int i = 0 ; i < comps.length ; i++ ) {
      if ( ( comps[i] instanceof TrackerApp) && ( ! comps[i].isVisible() ) ) {
        this.setVisible( false );
        return;
      }
    }
    this.setVisible( true );
  }
  /**
   * Removes the listener first so that later removals from the disposed panel do not call this
   * again.
   */
  void appRemoved() {
    appPanel.removeContainerListener(addRemoveListener);
    this.setVisible( false );
    this.dispose();
  }
  private void jbInit() throws Exception {
    // Closing goes through this_windowClosing, which asks the tracker to stop the app; the frame
    // is disposed only when the panel loses the app.
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    this.setResizable(true);
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        this_windowClosing(e);
      }
      public void windowOpened(WindowEvent e) {
        this_windowOpened(e);
      }
    });
    appPanel.setLayout(grid1);
    this.getContentPane().add(appPanel);
    
  }
  void this_windowClosing(WindowEvent e) {
    // Any failure to stop is ignored, so the window stays open.
    try { trk.stopApplication(appName); }
    catch ( TrackerException te ) { }
  }
  
  void this_windowOpened(WindowEvent e) {  
  	try {
    		// Works only on platforms where the native method is present.
    		if ( frameAlwaysOnTop ) windowAlwaysOnTop(appName,true);
  	}
  	// Handle native function not found scenario
  	catch ( java.lang.UnsatisfiedLinkError ule ) { }
  }
  
  private class AddRemoveListener implements ContainerListener {
    public void componentAdded(ContainerEvent e) { appAdded(); }
    public void componentRemoved(ContainerEvent e) { appRemoved(); }
  }
}
