package UI;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Log;

/**
 * This class takes care of the icons and other similar
 * resources required for the UI components of the MidLet.
 * <li>
 * It helps in creating the background for UI panels, made of lightly
 * tinted tiles.
 * <li>
 * A number of icons are stored in the resources and their respective
 * getter functions are provided in this class. Each getter returns the
 * resource paths of an icon in three resolutions, say 16x16, 32x32 and
 * 48x48.
 */
public final class IconLibrary {
  Image background = null;

  /**
   * Creates the background image and stores it internally in the object
   * 
   * @param w Width of the image required
   * @param h Height of the image required
   */
  public final void createBackground(int w, int h) {
    try {
      
      int logoHeight = getScaleTriplet().loadImage(getTitleTriplet(),
                                                   w,
                                                   h).getHeight();

      this.background = Image.createImage(w, h);
      Graphics ga = this.background.getGraphics();

      int xSize = w / 5;
      int ySize = h / 5;

      Random rc1 = new Random(100);
      Random rc2 = new Random(200);
      Random rc3 = new Random(300);
      for (int x = 0; x <= 6; x++) {
        for (int y = 0; y <= 6; y++) {
          // Set the color for this fill box
          int r1 = 255 - rc1.nextInt(20);
          int g1 = 255 - rc2.nextInt(20);
          int b1 = 255 - rc3.nextInt(20);
          ga.setColor(r1, g1, b1);
          // Fill a rectangle the size of our fill box
          ga.fillRoundRect(x * xSize, y * ySize, xSize, ySize, 2, 2);
        }
      }

    } catch (Exception ex) {
      this.background = null;
    }
  }//end createBackground()

  /**
   * Returns a ScreenLayout object to determine the size of icon to be
   * used in the current environment.
   * @return A reference to the scaletriplet
   */
  public static ScreenLayout getScaleTriplet() {
    ScreenLayout triplet = null;

    try {
        triplet = new ScreenLayout(
                                   150,
                                   240,
                                   320);
    } catch (Exception ex) {
      Log.log("getScaleTriplet :: Exception thrown" + ex.toString());
    }

    return triplet;
  }

  /**
   * Returns a TitleSet object for the product logo
   * @return A reference to the TitleSet
   */
  public static TitleSet getTitleTriplet() {
    TitleSet triplet = null;
    try {
          triplet = new TitleSet("/UI/Images/wslogo_126x23.png",
                                "/UI/Images/wslogobig_200x41.png",
                                "/UI/Images/wslogobig_300x50.png");
    } catch (Exception ex) {
      Log.log("getTitleITriplet :: Exception thrown" + ex.toString());
    }
    return triplet;
  }
  
  /**
   * Returns a TitleSet object containing the name of contacts backup icons
   * @return A reference to the TitleSet
   */  
  public static TitleSet getContactsBackupTriplet() {
    TitleSet triplet = null;
    try {
          triplet = new TitleSet("/UI/Images/16x16-con-bkp.png",
                                "/UI/Images/32x32-con-bkp.png",
                                "/UI/Images/48x48-con-bkp.png");
    } catch (Exception ex) {
      Log.log("getContactsBackupITriplet :: Exception thrown" + ex.toString());
    }
    return triplet;
  }

  /**
   * Returns a TitleSet object containing the name of Calendar backup icons
   * @return A reference to the TitleSet
   */  
  public static TitleSet getCalendarBackupTriplet() {
    TitleSet triplet = null;
    try {
          triplet = new TitleSet("/UI/Images/16x16-cal-bkp.png",
                                "/UI/Images/32x32-cal-bkp.png",
                                "/UI/Images/48x48-cal-bkp.png");
    } catch (Exception ex) {
      Log.log("getCalendarBackupITriplet :: Exception thrown" + ex.toString());
    }
    return triplet;
  }  

  public static TitleSet getContactsRestoreTriplet() {
    TitleSet triplet = null;
    try {
          triplet = new TitleSet("/UI/Images/16x16-con-res.png",
                                "/UI/Images/32x32-con-res.png",
                                "/UI/Images/48x48-con-res.png");
    } catch (Exception ex) {
      Log.log("getContactsRestoreITriplet :: Exception thrown" + ex.toString());
    }
    return triplet;    
  }

  public static TitleSet getCalendarRestoreTriplet() {
    TitleSet triplet = null;
    try {
          triplet = new TitleSet("/UI/Images/16x16-cal-res.png",
                                "/UI/Images/32x32-cal-res.png",
                                "/UI/Images/48x48-cal-res.png");
    } catch (Exception ex) {
      Log.log("getCalendarRestoreITriplet :: Exception thrown" + ex.toString());
    }
    return triplet;    
    
  }

  public static TitleSet getHelpTriplet() {
    TitleSet triplet = null;
    try {
          triplet = new TitleSet("/UI/Images/16x16-help.png",
                                "/UI/Images/32x32-help.png",
                                "/UI/Images/48x48-help.png");
    } catch (Exception ex) {
      Log.log("getHelpITriplet :: Exception thrown" + ex.toString());
    }
    return triplet;    
  }

  public static TitleSet getLanguageTriplet() {
    TitleSet triplet = null;
    try {
          triplet = new TitleSet("/UI/Images/16x16-lang.png",
                                "/UI/Images/32x32-lang.png",
                                "/UI/Images/48x48-lang.png");
    } catch (Exception ex) {
      Log.log("getlangITriplet :: Exception thrown" + ex.toString());
    }
    return triplet;    
  }  
  
  public static TitleSet getBackupDataTriplet() {
    TitleSet triplet = null;
    try {
          triplet = new TitleSet("/UI/Images/16x16-all-bkp.png",
                                "/UI/Images/32x32-all-bkp.png",
                                "/UI/Images/48x48-all-bkp.png");
    } catch (Exception ex) {
      Log.log("getBackupDataITriplet :: Exception thrown" + ex.toString());
    }
    return triplet;    
  }
  
  public static TitleSet getPhotosBackupTriplet() {
    TitleSet triplet = null;
    try {
          triplet = new TitleSet("/UI/Images/16x16-photo-bkp.png",
                                "/UI/Images/32x32-photo-bkp.png",
                                "/UI/Images/48x48-photo-bkp.png");
    } catch (Exception ex) {
      Log.log("getPhotosBackupITriplet :: Exception thrown" + ex.toString());
    }
    return triplet;    
  }

  public static TitleSet getRestoreDataTriplet() {
    TitleSet triplet = null;
    try {
          triplet = new TitleSet("/UI/Images/16x16-all-res.png",
                                "/UI/Images/32x32-all-res.png",
                                "/UI/Images/48x48-all-res.png");
    } catch (Exception ex) {
      Log.log("getRestoreDataITriplet :: Exception thrown" + ex.toString());
    }
    return triplet;        
  }
  
  public static TitleSet getVideosBackupTriplet() {
    TitleSet triplet = null;
    try {
          triplet = new TitleSet("/UI/Images/16x16-video-bkp.png",
                                "/UI/Images/32x32-video-bkp.png",
                                "/UI/Images/48x48-video-bkp.png");
    } catch (Exception ex) {
      Log.log("getVideosBackupITriplet :: Exception thrown" + ex.toString());
    }
    return triplet;                
  }    
  
  public static TitleSet getSubscriptionTriplet() {
    TitleSet triplet = null;
    try {
          triplet = new TitleSet("/UI/Images/16x16-sub.png",
                                "/UI/Images/32x32-sub.png",
                                "/UI/Images/48x48-sub.png");
    } catch (Exception ex) {
      Log.log("getSubscriptionTriplet :: Exception thrown" + ex.toString());
    }
    return triplet;                
  }      
  
  public static TitleSet getSubscriptionInfoTriplet() {
    TitleSet triplet = null;
    try {
          triplet = new TitleSet("/UI/Images/16x16-sub-info.png",
                                "/UI/Images/32x32-sub-info.png",
                                "/UI/Images/48x48-sub-info.png");
    } catch (Exception ex) {
      Log.log("getSubscriptionInfoTriplet :: Exception thrown" + ex.toString());
    }
    return triplet;                
  }        

  public static TitleSet getSubscriptionUpdateTriplet() {
    TitleSet triplet = null;
    try {
          triplet = new TitleSet("/UI/Images/16x16-sub-update.png",
                                "/UI/Images/32x32-sub-update.png",
                                "/UI/Images/48x48-sub-update.png");
    } catch (Exception ex) {
      Log.log("getSubscriptionInfoTriplet :: Exception thrown" + ex.toString());
    }
    return triplet;                
  }          
  
  public static TitleSet getSplashTriplet() {
    TitleSet triplet = null;
    try {
          triplet = new TitleSet("/UI/Images/splash_background.png",
                                "/UI/Images/splash_background.png",
                                "/UI/Images/splash_background.png");
    } catch (Exception ex) {
      Log.log("getSubscriptionInfoTriplet :: Exception thrown" + ex.toString());
    }
    return triplet;                
  }          
}
