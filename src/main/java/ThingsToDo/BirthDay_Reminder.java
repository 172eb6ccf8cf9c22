package ThingsToDo;

import javax.microedition.midlet.MIDlet;

    /*-
     *	The MIDlet: starts with the list of birthdays
     */
public class BirthDay_Reminder extends MIDlet {

    public void startApp() {
        // The list makes itself the current screen.
        new BirthDayList(this);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean Unconditional) {
    }
}
