package UI;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.BackupClient;
import unnamed.CapabilityFlags;
import unnamed.Credentials;
import unnamed.Localization;
import unnamed.Log;
import unnamed.RecordStoreUtils;

/**
 * Entry point of the MIDlet. This class is 
 * basically the central point of control, responsibilities of this class
 * include
 * <ul>
 * <li>Startup display
 * <li>Managing the main menu
 * <li>Managing the back navigation between menus
 * <li>Launching individual tasks one after another
 * </ul>
 */
public class WSJava extends MIDlet implements AppNavigator, MenuListener, CommandListener {
  private Command exitCommand;
  private Command backCommand;
  private Command selectItemCommand;
  private Command backupCommand;
  private Command restoreCommand;
  private Command rebuildIndexCommand;
  private Command overwriteContentYesCommand;
  private Command overwriteContentNoCommand;
  private Command aboutCommand;
  private Command confirmLanguageCommand;
  private Command confirmLanguageNoCommand;
  
  private MenuCanvas menuScreen = null;
  private Credentials credentials;
  private int currentMenuType;
  private TaskController taskController = null;
  private SubMenu mainMenu;
  private SubMenu lastMenu;
  private IconLibrary splashIcons = null;
  
  private String[] languageCodes = {"en", "zh_CN", "zh_TW", "nl", "fr", "de", "id", "it", "ja", "ko", "pt", "pt_BR", "es", "sv"};
  private String[] languageNames = {"English", "ChineseSimplified",
                                    "ChineseTraditional", "Dutch",
                                    "French", "German", "BahasaIndonesia",
                                    "Italian", "Japanese", "Korean",
                                    "Portuguese", "BrazilianPortugese",
                                    "Spanish", "Swedish"};
  private String selectedLanguage = "en";

  /**
   * Initializes everything. Once initialize is called, all required
   * resources are loaded and the button commands are created, based
   * on the language preference.
   * If the request is for first time display, then a language selection
   * menu is displayed.
   * The main menu is created in addition. The splash screen is shown
   * to the user while the initialization takes place. However, always
   * a minimum duration is kept for the splash screen display.
   */
  private void initialize() {
    Log.log("initialize :: Going to display splash screen");
    splashIcons = new IconLibrary();
   
    long splashCreationTime = System.currentTimeMillis(); 
    
    getDisplay().setCurrent(new SplashCanvas(this, splashIcons));
    String language = "";

    try {
        language = RecordStoreUtils.getLanguage("MIDletLanguage");
        Log.log("initialize :: Initializing language :" + language);
        Localization.loadLocale(language);
        exitCommand = new Command(Localization.getString("Exit"), Command.BACK, 2);
        backCommand = new Command(Localization.getString("Back"), Command.BACK, 1);
        aboutCommand = new Command(Localization.getString("AboutString"), Command.HELP, 3);
        confirmLanguageCommand = new Command(Localization.getString("Yes"), Command.ITEM, 1);
        confirmLanguageNoCommand = new Command(Localization.getString("No"), Command.ITEM, 1);
        selectItemCommand = new Command(Localization.getString("Select"), Command.ITEM, 1);
        backupCommand = null;
        restoreCommand = null;
        rebuildIndexCommand = null;
        overwriteContentYesCommand = null;
        overwriteContentNoCommand = null;
    } catch (Exception e) {
        
    }
    initializeMainMenu();
    
    while (splashCreationTime + 3000 > System.currentTimeMillis()){
        try {
            // Keep the splash screen displayed for at least 3 seconds
            Thread.sleep(1000);
        } catch (Exception ex){
            
        }
        Log.logWithTag("WSJava", "Waiting for 3 second splash screen to finish " + System.currentTimeMillis());
    }
    
    if (language.equals("")) {
        displayLanguageMenu();
    } else {
        // Run the Activation Task
        runActivationTask();
    }
  }//end initialize()
  
  public void initializeMainMenu()
  {
      SubMenu backupMenu;
      SubMenu restoreMenu;
      SubMenu subscriptionMenu;
      SubMenu languageMenu;
      
      // Main
      mainMenu = new SubMenu(null, null, null, 1, 0);
      // level 1, first child - Backup
      backupMenu = new SubMenu(IconLibrary.getBackupDataTriplet(), Localization.getString("BackupData"),
                               mainMenu, 2, 0);
      backupMenu.open();
      
      backupMenu.addItem(IconLibrary.getContactsBackupTriplet(), Localization.getString("BackupContacts"), 2, 0);
      backupMenu.addItem(IconLibrary.getCalendarBackupTriplet(), Localization.getString("BackupCalendar"), 3, CapabilityFlags.FEATURE_ALPHA);
      if (CapabilityFlags.isAllowed(CapabilityFlags.FEATURE_HIGH))
        backupMenu.addItem(IconLibrary.getPhotosBackupTriplet(), Localization.getString("BackupPhotos"), 4, CapabilityFlags.FEATURE_BETA);
      if (CapabilityFlags.isAllowed(CapabilityFlags.FEATURE_HIGH))
        backupMenu.addItem(IconLibrary.getVideosBackupTriplet(), Localization.getString("BackupVideos"), 5, CapabilityFlags.FEATURE_GAMMA);      
      mainMenu.addItem(backupMenu);

      // Level 1 second child - Restore
      restoreMenu = new SubMenu(IconLibrary.getRestoreDataTriplet(), Localization.getString("RestoreData"),
                                mainMenu, 3, 0);
      restoreMenu.open();      
      restoreMenu.addItem(IconLibrary.getContactsRestoreTriplet(), Localization.getString("RestoreContacts"), 6, CapabilityFlags.FEATURE_DELTA);
      restoreMenu.addItem(IconLibrary.getCalendarRestoreTriplet(), Localization.getString("RestoreCalendar"), 7, CapabilityFlags.FEATURE_EPSILON);
      mainMenu.addItem(restoreMenu);
      
      // Subscription
      subscriptionMenu = new SubMenu(IconLibrary.getSubscriptionTriplet(),
                                     Localization.getString("Subscription"),
                                     mainMenu,
                                     5,
                                     0);
      subscriptionMenu.addItem(IconLibrary.getSubscriptionInfoTriplet(),
                               Localization.getString("Information"),
                               12,
                               0);
      subscriptionMenu.addItem(IconLibrary.getSubscriptionUpdateTriplet(),
                               Localization.getString("Update"),
                               13,
                               0);
      mainMenu.addItem(subscriptionMenu);
      
      // Change Language; language items start at type 16
      languageMenu = new SubMenu(IconLibrary.getLanguageTriplet(),
                                 Localization.getString("ChangeLanguage"),
                                 mainMenu,
                                 6, 0);
      
      for (int i = 0; i < languageCodes.length; i++) {
          languageMenu.addItem(IconLibrary.getLanguageTriplet(), 
                                       Localization.getString(languageNames[i]),
                                       16 + i,
                                       0);
      }
      mainMenu.addItem(languageMenu);
      
      mainMenu.addItem(IconLibrary.getHelpTriplet(), Localization.getString("Help"), 9, 0);
  }
  
  
  public void runActivationTask() {
      // Start the Activation Task
      if (credentials == null) {
          credentials = new Credentials();
      }
      
      if (taskController == null) {
          taskController = new TaskController(this, credentials, splashIcons);
      }
      taskController.clearTasks();
      taskController.addTask(1);
      taskController.runNextTask();          
  }

  public Display getDisplay() {
    return Display.getDisplay(this);
  }

  public void exitMIDlet() {
    getDisplay().setCurrent(null);
    this.destroyApp(true);
    notifyDestroyed();
  }

  /**
   * This function is the actual method which 
   * is invoked when the Midlet is launched. 
   */
  public void startApp() {
    if (splashIcons != null) {
      // resumed after pauseApp: the screen shown stays as it was
      return;
    }
    BackupClient.serverUrl = getAppProperty("WSJava-Server");
    initialize();
  }//end startApp();

  /**
   * Pause the application
   */
  public void pauseApp() {
  }

  /**
   * Destroy the application
   */
  public void destroyApp(boolean flag) {
  }

  public void displayMainMenu() {
    displayMenu(mainMenu);
  }

  public void displayLastMenu() {
    displayMenu(lastMenu);
  }

  
  public void displayMenu(SubMenu menu) {
    try {
        // If last menu was opened reset the selections before navigating forward
        if (menu == null) {
            displayMenu(mainMenu);
        } else {
            if (menu.isOpened()) {
                for (int index = 0; index < menu.items.size(); index++) {
                    MenuItem item;
                    item = (MenuItem)(menu.items.elementAt(index));
                    item.selected = false;
                }
            }
            currentMenuType = menu.menuType;
            lastMenu = menu;
            menuScreen = new MenuCanvas(this, splashIcons, menu);
            
            if (menu.menuType == 1) {
                menuScreen.addCommand(get_selectItemCommand());
                menuScreen.addCommand(get_aboutCommand());
                menuScreen.addCommand(get_exitCommand());
            } else if (menu.menuType == 2) {
                menuScreen.addCommand(get_backupCommand());
                menuScreen.addCommand(get_backCommand());
                menuScreen.addCommand(get_selectItemCommand());
                menuScreen.addCommand(get_rebuildIndexCommand());
            } else if (menu.menuType == 3) {
                menuScreen.addCommand(get_restoreCommand());
                menuScreen.addCommand(get_backCommand());
                menuScreen.addCommand(get_selectItemCommand());
            } else if (menu.menuType == 5) {
                // Subscription menu
                menuScreen.addCommand(get_backCommand());
                menuScreen.addCommand(get_selectItemCommand());      
            } else if (menu.menuType == 6) {
                // Language menu
                menuScreen.addCommand(get_backCommand());
                menuScreen.addCommand(get_selectItemCommand());                
            }
            getDisplay().setCurrent(menuScreen);
        }
    } catch (Exception ex) {
        Log.log("displayMenu :: Exception" + ex.toString());
    }
  }
  
  public void displayLanguageMenu() {
     SubMenu languageMenu = new SubMenu(null, null, null, 
            6, 0);
      
      for (int i = 0; i < languageCodes.length; i++) {
          languageMenu.addItem(IconLibrary.getLanguageTriplet(), 
                                       Localization.getString(languageNames[i]),
                                       16 + i,
                                       0);
      }
      
      displayMenu(languageMenu);
  }
  
  public Command get_exitCommand() {
      if (exitCommand == null) {
          exitCommand = new Command(Localization.getString("Exit"), Command.BACK, 2);
      }
      return exitCommand;
  }

  public Command get_selectItemCommand() {
      if (selectItemCommand == null) {
          selectItemCommand = new Command(Localization.getString("Select"), Command.ITEM, 1);
      }
      return selectItemCommand;     
  }

  public Command get_backupCommand() {
      if (backupCommand == null) {
          backupCommand = new Command(Localization.getString("Backup"), Command.ITEM, 2);
      }
      return backupCommand;
  }

  public Command get_restoreCommand() {
      if (restoreCommand == null) {
          restoreCommand = new Command(Localization.getString("Restore"), Command.ITEM, 2);
      }
      return restoreCommand;
  }

  public Command get_rebuildIndexCommand() {
      if (rebuildIndexCommand == null) {
          rebuildIndexCommand = new Command(Localization.getString("RebackupMedia"), Command.ITEM, 2);
      }
      return rebuildIndexCommand;
  }
  
  public Command get_aboutCommand() {
      if (aboutCommand == null) {
          aboutCommand = new Command(Localization.getString("Help"), Command.HELP, 3);
      }
      return aboutCommand;
  }

  public Command get_backCommand() {
      if (backCommand == null) {
          backCommand = new Command(Localization.getString("Back"), Command.BACK, 1);
      }
      return backCommand;    
  }

  public Command get_overwriteContentYesCommand() {
      if (overwriteContentYesCommand == null) {
          overwriteContentYesCommand = new Command(Localization.getString("Yes"), Command.ITEM, 1);
      }
      return overwriteContentYesCommand;
  }

  public Command get_overwriteContentNoCommand() {
      if (overwriteContentNoCommand == null) {
          overwriteContentNoCommand = new Command(Localization.getString("Yes"), Command.ITEM, 1);
      }
      return overwriteContentNoCommand;
  }

  public Command get_confirmLanguageCommand() {
      if (confirmLanguageCommand == null) {
          confirmLanguageCommand = new Command(Localization.getString("Yes"), Command.ITEM, 1);
      }
      return confirmLanguageCommand;
  }

  public Command get_confirmLanguageNoCommand() {
      if (confirmLanguageNoCommand == null) {
          confirmLanguageNoCommand = new Command(Localization.getString("No"), Command.ITEM, 1);
      }
      return confirmLanguageNoCommand;
  }
  
  public void itemAction(MenuItem item, Displayable source) {
      if (item instanceof SubMenu) {
          SubMenu tempMenu = (SubMenu)item;
          
          currentMenuType = tempMenu.menuType;

          displayMenu((SubMenu)item);
      }
    
      switch (item.type) {
          // Help, subscription information and subscription update
          case 9:
          case 12:
          case 13:
              startSelectedTasks(item.type);
              break;
          case 15:
              displayLanguageMenu();
              break;
          // Language items
          case 16:
          case 17:
          case 18:
          case 19:
          case 20:
          case 21:
          case 22:
          case 23:
          case 24:
          case 25:
          case 26:
          case 27:
          case 28:
          case 29:
          case 30:
          case 31:
          case 32:
          case 33:
          case 34:
          case 35:
            int languageIndex = item.type - 16;
            // Record the language selection and ask for confirmation
            try {
                selectedLanguage = languageCodes[languageIndex];
                
                String[] arguments = {""};
                
                arguments[0] = Localization.getString(languageNames[languageIndex]);

                String message = Localization.format("ConfirmLanguage", arguments);
                
                Command selectedCommand = get_confirmLanguageCommand();
                
                // Display confirmation screen
                NotificationCanvas canvas = new NotificationCanvas
                        (this, IconLibrary.getScaleTriplet(), IconLibrary.getTitleTriplet(), 
                        message, 0);
                canvas.addCommand(selectedCommand);
                canvas.addCommand(get_confirmLanguageNoCommand());
                
                getDisplay().setCurrent(canvas);
                
            } catch (IOException e) {
                
            }
            break;
          default:
            break;
      }
  }//end itemAction()
  
  public void featureNotSupported(Displayable source) {
    startSelectedTasks(14);
  }

  public void commandAction(Command command, Displayable source) {
      if (command == get_selectItemCommand()) {
          MenuCanvas sourceCanvas = menuScreen;
          // Call itemAction on the selected item
          itemAction(sourceCanvas.menu.getItem(sourceCanvas.selectedIndex),
                     source);
      } else if (command == get_exitCommand()) {
          exitMIDlet();
      } else if (command == get_aboutCommand()) {
          showMessage(Localization.format("AboutText", 
                      new String[] {Localization.getString("AppName"),
                           "4.0.5"}), 
                      get_backCommand());
      } else if (command == get_backCommand()) {
          handleBack();
      } else if (command == get_overwriteContentYesCommand()) {
          
      } else if (command == get_backupCommand()) {
          startSelectedTasks();
      } else if (command == get_restoreCommand()) {
          startSelectedTasks();
      } else if (command == get_rebuildIndexCommand()) {
          taskController.clearTasks();
          taskController.addTask(10);
          taskController.runNextTask();
      } else if (command == get_confirmLanguageCommand()) {
          try {
            RecordStoreUtils.setLanguage("MIDletLanguage", selectedLanguage);
          } catch (Exception e) {}
          // initialize keeps the splash up for 3 seconds: not on the event thread
          new Thread() {
              public void run() {
                  initialize();
              }
          }.start();
      } else if (command == get_confirmLanguageNoCommand()) {
          displayLanguageMenu();
      }
  }

  private void showMessage(String message, Command command) {
      // Message screen
      currentMenuType = 4;
      try {
          NotificationCanvas screen = new NotificationCanvas(this, IconLibrary.getScaleTriplet(), IconLibrary.getTitleTriplet(), 
                  message, 0);
          if (command != null) {
              screen.addCommand(command);
          }
          
          getDisplay().setCurrent(screen);
          screen.repaint();
      } catch (IOException e) {}
  }

  public void startSelectedTasks() {
      // Iterate through the items of the last menu
      // to determine the tasks to be performed
      boolean atLeastOneTaskSelected = false;
      taskController.clearTasks();
      if (!lastMenu.isOpened()) {
        displayMenu(lastMenu);
      }
      for (int index = 0; index < lastMenu.items.size(); index++) {
          if (lastMenu.getItem(index).selected) {
              MenuItem item = lastMenu.getItem(index);
              taskController.addTask(item.type);
              atLeastOneTaskSelected = true;
          }
      }
      
      if ((currentMenuType == 2) || (currentMenuType == 3)) {
          if (!atLeastOneTaskSelected) {
              if (currentMenuType == 2) {
                showMessage(Localization.getString("BackupNoItems"), get_backCommand());
              } else if (currentMenuType == 3) {
                showMessage(Localization.getString("RestoreNoItems"), get_backCommand());
              }             
              return;
          }
          // Put task 11 first in the queue
          taskController.insertTask(11, 0);
      }
      taskController.runNextTask();
  }//end startSelectedTasks()

  public void startSelectedTasks(int task) {
    taskController.clearTasks();
    switch (task) {
        case 9:
            // Help
            taskController.addTask(9);
            break;
        case 12:
            // Subscription information
            taskController.addTask(12);
            break;
        case 13:
            // Subscription update, preceded by task 11
            taskController.addTask(13);
            taskController.insertTask(11, 0);
            break;
        case 14:
            // Feature not supported
            taskController.addTask(14);
            break;
    }
    taskController.runNextTask();
  }
  
  public void handleBack() {
      if (currentMenuType == 4) {
          displayMenu(lastMenu);
      } else {
          if (currentMenuType == 1) {
            // Exit this program
            exitMIDlet();
          } else {
              if (lastMenu.parentItem == null) {
                // Exit this program
                exitMIDlet();
              } else {
                // Go back to the parent menu
                if (lastMenu.parentItem != null) {
                    displayMenu((SubMenu) lastMenu.parentItem);
                } else {
                    displayMenu(mainMenu);
                }
              }          
          }
      }
  }//end handleBack()
  
  public void setCurrentDisplay(Displayable canvas) {
    getDisplay().setCurrent(canvas);
  }

  public void tasksCompleted() {
      displayMainMenu();
  }   
 
}//end MIDlet
