/*
 * Starts the game and offers to send the player's score by text message. upScore pauses the game,
 * remembers the screen to return to, builds a form with the score and a name field, waits 500 ms
 * and shows it. commandAction then either sends the message on a new thread or just goes back.
 * Either way it clears GameState.paused and restores the saved screen. upScore must run before
 * commandAction, because commandAction reads the form fields that upScore creates.
 */
package SANTA;

import com.spukmk2me.gameflow.GameMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class TubloodMidlet extends GameMIDlet implements CommandListener {
   private Form resultForm;
   private Command saveCommand, cancelCommand;
   private TextField nameField;
   private String playerName;
   private int score;
   private Command backCommand = new Command("Back", Command.BACK, 1);
   private Displayable returnScreen;
   /**
    * Stores itself in GameState.midlet, which GameScene uses for its web-page request.
    */
   public TubloodMidlet () {
        super(new SantaGameScene());
        GameState.midlet = this;
    }

   public void commandAction(Command command,
                              Displayable displayable) {
      try {
         // Back or dismiss restores returnScreen here and then also falls into the else branch
         // below, which restores it again and unpauses the game.
         if(command == backCommand || command == Alert.DISMISS_COMMAND){
            // back to the previous screen
            Display.getDisplay(this).setCurrent(returnScreen);
         }
         if (command == saveCommand) {
            // the player agreed to send the score
            playerName = nameField.getString();
            // '+' separates the fields of the outgoing text, so '+' and spaces in the name become
            // '_'; for example, "A+B C" turns into "A_B_C".
            if (playerName.length() > 0) {
               playerName = playerName.replace('+', '_');
               playerName = playerName.replace(' ', '_');
            }

            SmsSender smsThread = new SmsSender();
            // The text is a fixed prefix followed by the name, 20 and the score, each ending in
            // '+'. For name An and score 150 the text ends in "An+20+150+".
            String fullSMS = "HCJ " + playerName + "+";
            String service = "0000"; // service short code

            fullSMS += 20 + "+";  //mã game

            // score:
            fullSMS += score + "+";

            smsThread.address = service;
            smsThread.text = fullSMS;
            System.out.println("fullSMS: " + smsThread.text);

            // Sending runs on its own thread, and any failure there is caught inside SmsSender and
            // never reported back here.
            Thread t = new Thread(smsThread);
            t.start(); // send the message
            GameState.paused = false;
            Display.getDisplay(this).setCurrent(returnScreen);    //quay ve man hinh lenh
        } else {
            GameState.paused = false;
            Display.getDisplay(this).setCurrent(returnScreen);    //quay ve man hinh lenh
        }
      } catch (Exception ex) {
      }
   }

   public void upScore(String playerID, int _score, Displayable screen)
   {
      // pause the game
      GameState.paused = true;
      // screen to return to
      returnScreen = screen;
      playerName = playerID;
      score = _score;

      resultForm = new Form("So s\u00e1nh k\u1ef7 l\u1ee5c");
      saveCommand = new Command("L\u01b0u", Command.OK, 0);
      cancelCommand = new Command("H\u1ee7y", Command.CANCEL, 0);
      nameField = new TextField("T\u00ean:", "", 30, 0);
      resultForm.append(new String("\u0110i\u1ec3m c\u1ee7a b\u1ea1n l\u00e0 " + score +
                                   ". B\u1ea1n c\u00f3 mu\u1ed1n so s\u00e1nh k\u1ef7 l\u1ee5c c\u1ee7a b\u1ea1n v\u1edbi c\u1ed9ng \u0111\u1ed3ng game Santa " +
                                   "kh\u00f4ng? N\u1ebfu \u0111\u1ed3ng \u00fd ch\u00fang t\u00f4i s\u1ebd g\u1eedi tin nh\u1eafn th\u00f4ng b\u00e1o v\u1ecb tr\u00ed " +
                                   "c\u1ee7a b\u1ea1n. Gi\u00e1: 5.000VN\u0110"));
      // MicroEmulator's TextField refuses null, which every caller passes for "no name yet".
      nameField.setString(playerName == null ? "" : playerName);
      resultForm.append(nameField);
      resultForm.addCommand(saveCommand);
      resultForm.addCommand(cancelCommand);
      resultForm.setCommandListener(this);

      // Waits 500 ms before showing the form. An interrupt only ends the wait early.
      try {
        Thread.sleep(500);
      }
      catch (InterruptedException ie) {

      }

      // show the form
      Display.getDisplay(this).setCurrent(resultForm);
   }


}
