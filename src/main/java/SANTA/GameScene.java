/*
 * Runs the title menu as a scene graph. The first update call while active is true builds every
 * sprite and label under one root layer. Each later call reads keys.keyBits and drives one of
 * three modes: the help page, the level chooser or the six-entry main menu. helpShown and
 * chooserOpen pick the mode, while row, levelIndex and the static variant pick which entry, level
 * and text set are shown. Starting a level sets state to 1 and writes SantaGameScene's level
 * fields, and both exit paths call releaseResources before setting exitRequested. attach, setFont
 * and setSaveData must be called before the first update, because the build reads host, keys, font
 * and saveData.
 */
package SANTA;

import java.io.IOException;

import unnamed.Bitmap;
import unnamed.BitmapFont;
import unnamed.AnimSprite;
import unnamed.Camera;
import unnamed.Display;
import unnamed.Layer;
import unnamed.Nodes;
import unnamed.SceneNode;
import unnamed.Sprite;
import unnamed.TextLabel;

public final class GameScene{
   private Display host;
   private com.spukmk2me.gameflow.GameInput keys;
   /**
    * Picks column 1 or 0 of cells, the index into the Strings text arrays and the button frames.
    * Main-menu entry 1 flips it with XOR, and because it is static the value carries over to a new
    * instance.
    */
   public static int variant = 1;
   /**
    * row is the highlighted main-menu entry, 0 to 5. state stays 0 until a level start sets it to
    * 1. levelIndex is the chooser's zero-based level.
    */
   private int row, state, levelIndex;
   private SaveData saveData;
   private SceneNode root;
   private ImageSet imageSet;
   private Camera panel;
   /**
    * Six entries by two variants. refreshCells keeps only the current variant's column visible.
    */
   private TextLabel[][] cells;
   private TextLabel counter, caption, helpLabel;
   /**
    * This same array is passed to counter.configure, and the chooser rewrites both chars on every
    * update to show levelIndex + 1 as two digits.
    */
   private char[] digits = {'0', '1'};
   private AnimSprite menuSheet;
   private byte[] frameBytes;
   /**
    * Holds the first slot of each saveData.levelLimits row. The chooser maps the values 1, 2 and 3
    * to a star group.
    */
   private short[] scores;



   /**
    * While true, the next update rebuilds the whole scene and then sets this back to false.
    */
   public boolean active = true;
   private boolean helpShown, chooserOpen;
   /**
    * Number of levels the chooser cycles through, set to SaveData.highestLevel + 1.
    */
   private int maxLevel;

   /**
    * offFrame is passed to configure for a plain entry and onFrame for the highlighted one.
    */
   private static final byte[] offFrame = {0};
   private static final byte[] onFrame = {1};

   public int getState() {
      return state;
   }
   /**
    * Viewport size captured at build time and used as the bounds of counter and helpLabel.
    */
   private int originX, originY;
   private byte[] keyFrames;
   private Sprite background, rightButton, leftButton, scrollBg;
   /**
    * Three star groups share one row: index 0 alone, 1 and 2 as a pair, and 3 to 5 as a triple.
    */
   private Sprite[] stars = new Sprite[6];
   /**
    * Releases the root node tree, drops the scene references and asks for garbage collection.
    * After this call, the mode code in update would read the cleared fields, so update needs
    * active to be true again, which triggers a rebuild.
    */
   private void releaseResources() {
      root.release();
      imageSet = null;
      panel = null;
      root = null;
      leftButton = null;
      cells = null;
      helpLabel = null;
      stars = null;
      background = null;
      scrollBg = null;
      menuSheet = null;
      Runtime.getRuntime().gc();
   }
   public void attach(Display host, com.spukmk2me.gameflow.GameInput keys) {
      this.keys = keys;
      this.host = host;
   }
   /**
    * Set to true only by the web-page and exit entries, right after releaseResources.
    */
   public static boolean exitRequested = false;
   private BitmapFont font;
   public void setFont(BitmapFont r) {
      font = r;
   }
   public void setSaveData(SaveData saveData) {
      this.saveData = saveData;
   }
   /**
    * With active set, this rebuilds everything once. After that, exactly one mode handles input,
    * checked in order: help page, level chooser, main menu. Key bits in keys.keyBits: 1 is previous, 4
    * is next, 0x10 selects a main-menu entry, 0x20 goes back, 0x40 starts the chosen level.
    */
   public void update() {
      // The build phase resets helpShown and state and ends by clearing active. The same call then
      // falls through to the mode handling below.
      if (active) {
         state = 0;
         helpShown = false;
         host.getStage().clear();
         host.getKeys().setFrameTime(100);
         originX = host.getViewport().getWidth();
         originY = host.getViewport().getHeight();
         keyFrames = new byte[]{-1, -1, 0, 0, 1};
         cells = new TextLabel[6][];
         imageSet = new ImageSet();
         root = new Layer();
         panel = new Camera();
         panel.setView((short) 106, (short) 146, (short) 0, (short) 0,
                      (short) 106, (short) 320, (short) 26, (short)
                      36, (short) 53, (short) 73, 0x280000, (byte) 1, null,
                      true);
         // Centers the 106 by 146 panel. Because >> binds looser than -, the difference is halved,
         // so on a 240 by 320 viewport the panel sits at (67, 87).
         panel.setPosition((short) (host.getViewport().getWidth() - 106 >> 1), (short) (host.getViewport().getHeight() - 146 >> 1));

         //Đặt các button vào panel
         for (int i = 0; i != 6; i++) {
            cells[i] = new TextLabel[2];
            for (int j = 0; j != 2; j++) {
               cells[i][j] = new TextLabel();
               cells[i][j].configure(imageSet, Strings.menuText[j][i], offFrame,
                                       0, (short) 0, (short) 0, false);
               //Canh button vào giữa panel
               cells[i][j].setPosition((short) (106 - cells[i][j].getWidth() >> 1),
                                     (short) (13 + (20 * i)));
               // Entry i sits at y = 13 + 20i inside the panel, so the rows fall at 13, 33, and so
               // on up to 113.
               Nodes.add(cells[i][j], panel.getLayer());
            }
         }
         // các đối tượng hình ảnh
         try{
         // An IOException from any load below skips the rest of this try block, including the
         // stars and buttons, and building then continues after the catch.
         background = new Sprite(host.getViewport().loadImage("/cay_to.png"));
         
         Bitmap bg=host.getViewport().loadImage("/nen_troi.png");
      
         // Places 108 copies of the sky image at 6 px steps, x = 0 to 642, all at y = -160. Only
         // the last copy stays in scrollBg; root holds the others.
         for (int i=0; i <108  ; i++) {
             scrollBg = new Sprite(bg);
             scrollBg.setPosition(( short) (i*6), (short)(-160));
             Nodes.add(scrollBg, root);
         }

         background.visible = true;
         background.setPosition((short) (host.getViewport().getWidth() - background.getWidth() >> 1),
                              (short) (host.getViewport().getHeight() - background.getHeight() >>
                               1));
         Nodes.add(background, root);
        //Khởi tạo sao sáng
        Bitmap star= host.getViewport().loadImage("/sao.png");
        for (int i=0; i<6; i++){
            stars[i]= new Sprite(star);
            stars[i].visible=false;
            Nodes.add(stars[i], root);
        }
        // Stars sit at y = (height / 5) << 2, which is four fifths of the height, for example 256
        // on a 320 px screen. With screen width w and star width s, the single star starts at (w -
        // s) / 2, the pair at (w - 2s) / 2 and the triple at (w - 3s) / 2, and each following star
        // is one s further right.
        stars[0].setPosition((short) ((host.getViewport().getWidth() - stars[0].getWidth()) / 2),(short) (host.getViewport().getHeight() / 5 << 2) );
        stars[1].setPosition((short) ((host.getViewport().getWidth() - (stars[1].getWidth()<<1)) / 2),(short) (host.getViewport().getHeight() / 5 << 2) );
        stars[2].setPosition((short) ((host.getViewport().getWidth() - (stars[2].getWidth()<<1)) / 2 + stars[1].getWidth()),(short) (host.getViewport().getHeight() / 5 << 2) );
        stars[3].setPosition((short) ((host.getViewport().getWidth() - stars[3].getWidth()*3) / 2 ),(short) (host.getViewport().getHeight() / 5 << 2) );
        stars[4].setPosition((short) ((host.getViewport().getWidth() - stars[3].getWidth()*3) / 2 + stars[4].getWidth() ),(short) (host.getViewport().getHeight() / 5 << 2) );
        stars[5].setPosition((short) ((host.getViewport().getWidth() - stars[3].getWidth()*3) / 2 + 2*stars[5].getWidth() ),(short) (host.getViewport().getHeight() / 5 << 2) );
         //Khởi tạo hình ảnh cho menu dưới
         menuSheet= new AnimSprite(host.getViewport().loadImages("/menu_duoi.png",(short)49,(short)17));
      
         leftButton = new Sprite(null);
         rightButton = new Sprite(null);
        
      if (variant == 1) {
            leftButton.setImage(menuSheet.getFrames()[0]);
            rightButton.setImage(menuSheet.getFrames()[4]);
      } else {
            leftButton.setImage(menuSheet.getFrames()[6]);
            rightButton.setImage(menuSheet.getFrames()[10]);
      }

      // Both buttons sit on the bottom 17 px row, the right one flush with the right edge and the
      // left one at x = 0. They stay hidden until the help page or the chooser shows them.
      rightButton.setPosition((short) (host.getViewport().getWidth() - rightButton.getWidth()),
                                    (short) (host.getViewport().getHeight() - 17));
      Nodes.add(rightButton, root);
      rightButton.visible = false;
         leftButton.setPosition((short) 0, (short) (host.getViewport().getHeight() - 17));
         Nodes.add(leftButton, root);
         leftButton.visible = false;}catch(IOException ioe){}
         frameBytes = new byte[]{-1, -1, -1, -1, 1};
         caption = new TextLabel();
         caption.configure(font, Strings.levelSelectLabels[variant],
                                       keyFrames, 20, host.getViewport().getWidth(),
                                       host.getViewport().getHeight(), false);

         //Vị trí hiển thị tiêu đề
         caption.setPosition((short) 0, (short) (host.getViewport().getHeight() / 4 ));
         Nodes.add(caption, root);
         caption.visible = false;

         counter = new TextLabel();
         counter.configure(font, digits, frameBytes, 1, (short) originX,
                                   (short) originY, false);
         // x is half the screen width minus the full width of the two-digit string, and y is half
         // the screen height.
         counter.setPosition((short) (host.getViewport().getWidth() / 2 -
                             font.getStringWidth(digits, 0, 2)),
                            (short) (host.getViewport().getHeight() / 2));
         Nodes.add(counter, root);
         counter.visible = false;

         Nodes.add(panel, root);
         Nodes.add(root, host.getStage().getLayer(0));
         
         // Every rebuild starts at menu entry 0 and level index 0.
         row = 0;
         levelIndex = 0;
         // Must load before reading highestLevel and levelLimits. maxLevel is highestLevel + 1, and
         // the chooser wraps within 0..maxLevel-1.
         saveData.load();
            //lấy ra số lượng level hiện có
            maxLevel = SaveData.highestLevel+1;
            //lấy số lượng sao của từng level, lưu vào mảng
            scores=new short[20];
         // Copies 20 rows of levelLimits. The chooser indexes this array with levelIndex, which
         // stays below maxLevel.
         for (int i=0; i<scores.length; i++) {
             scores[i]=saveData.levelLimits[i][0];
         }
            
         helpLabel = new TextLabel();
         helpLabel.configure(font, Strings.helpTexts[variant],
                                   frameBytes, 5, (short) originX, (short) originY, true);
         helpLabel.visible = false;
         Nodes.add(helpLabel, root);
         // Shows the current variant's column and highlights row 0 before active is cleared.
         refreshCells();
         active = false;
         Runtime.getRuntime().gc();
      }
      // In help mode the only key handled is 0x20, which hides the page and restores the menu. The
      // return means the chooser and menu code never see this call's keys.
      if (helpShown) {
         if ((keys.keyBits & 0x20) != 0) {
            helpShown = false;
            leftButton.visible = false;
            background.visible = true;
            helpLabel.visible = false;
            refreshCells();
            host.getKeys().sleep(500);
         }
         return;
      }
      /*
      *
      *MENU CHỌN CẤP ĐỘ
      *
      */
      if (chooserOpen) {
          //Thiet lap so thu tu cho cac man choi
          digits[0] = (char) (48 + (levelIndex + 1) / 10);
          digits[1] = (char) (48 + (levelIndex + 1) % 10);
          //Dieu khien sao sang
          switch (scores[levelIndex]){
              case 0:
                  {
                      stars[0].visible=false;
                      stars[1].visible=false;
                      stars[2].visible=false;
                      stars[3].visible=false;
                      stars[4].visible=false;
                      stars[5].visible=false;
                      break;
                  }
               case 1:
                  {
                      stars[0].visible=true;
                      stars[1].visible=false;
                      stars[2].visible=false;
                      stars[3].visible=false;
                      stars[4].visible=false;
                      stars[5].visible=false;
                      break;
                  }
               case 2:
                   { 
                      stars[0].visible=false;
                      stars[1].visible=true;
                      stars[2].visible=true;
                      stars[3].visible=false;
                      stars[4].visible=false;
                      stars[5].visible=false;
                      break;
                   }
               case 3:
                  {
                      stars[0].visible=false;
                      stars[1].visible=false;
                      stars[2].visible=false;
                      stars[3].visible=true;
                      stars[4].visible=true;
                      stars[5].visible=true;
                      break;
                  }
              
                
          }
         //TRỞ VỀ TỪ MENU LỰA CHỌN CẤP ĐỘ
         if ((keys.keyBits & 0x20) != 0) {

            // Leaving the chooser hides its labels, buttons and stars and redraws the menu. The
            // previous, next and start checks below still run on this same call.
            chooserOpen = false;
            caption.visible = false;
            counter.visible = false;
            rightButton.visible = false;
            leftButton.visible = false;

            //Vô hiệu hóa các sao
            background.visible = true;
            for (int i=0; i<6; i++){ stars[i].visible=false;}
            refreshCells();
            host.getKeys().sleep(500);
         }
         // Chọn level phía trước
         if ((keys.keyBits & 1) != 0) {
           
            // Previous wraps from index 0 to maxLevel - 1, for example to 4 when maxLevel is 5.
            if (levelIndex != 0){
                 levelIndex--;

            }else if(levelIndex==0){
                levelIndex= maxLevel-1;
            }
            
         }
         // Chọn level phía sau
         if ((keys.keyBits & 4) != 0) {
           // Next wraps from maxLevel - 1 back to 0.
           if (levelIndex != maxLevel-1){
              levelIndex++;
            }else if(levelIndex==maxLevel-1){
                levelIndex=0;
            }
         }
         // Bắt đầu Level
         if ((keys.keyBits & 0x40) != 0) {
              // Hands the zero-based index to SantaGameScene and raises its load flag. getState
              // then reports 1.
              state = 1;
              SantaGameScene.currentLevel = levelIndex;
              SantaGameScene.levelLoadFlag = 1;
              host.getKeys().sleep(500);
         }
         return;
      }
   // MENU CHÍNH
      if ((keys.keyBits & 1) != 0) {
//Chuyển đổi giữa các nút của menu
          if (row != 0) {
            // The old entry is reset to offFrame before row moves, because refreshCells only
            // highlights and never unhighlights. Row 0 wraps to 5.
            cells[row][variant].configure(imageSet,
                                          Strings.menuText[variant][row],
                                          offFrame, 0, (short) 0,
                                          (short) 0, false);
            row--;
            refreshCells();  
         } else if(row == 0) {
            cells[row][variant].configure(imageSet,
                                          Strings.menuText[variant][row],
                                          offFrame, 0, (short) 0,
                                          (short) 0, false);
            row = 5; 
            refreshCells();
         }
      }
      if ((keys.keyBits & 4) != 0) {
         // Mirrors previous, with row 5 wrapping to 0.
         if (row != 5) {
            cells[row][variant].configure(imageSet,
                                          Strings.menuText[variant][row],
                                          offFrame, 0, (short) 0,
                                          (short) 0, false);
            row++;
            refreshCells();
         } else if(row == 5) {
            cells[row][variant].configure(imageSet,
                                          Strings.menuText[variant][row],
                                          offFrame, 0, (short) 0,
                                          (short) 0, false);
            row = 0; 
            refreshCells();
         }
      }
//Các lựa chọn của menu
      if ((keys.keyBits & 0x10) != 0) {
         // This runs after the moves above, so a select pressed together with previous or next
         // acts on the new row.
         switch (row) {
            case 0: //Bắt đầu chơi
               // Starts a game with GameState.totalScore at 0 and does not set
               // SantaGameScene.currentLevel.
               state = 1;
               SantaGameScene.levelLoadFlag = 1;
               host.getKeys().sleep(500);
               GameState.gameStarted=true;
               GameState.totalScore=0;
               break;
            case 1: //Chuyển đổi chế độ
               // Flipping variant moves the visible column and the highlight to the same row in
               // the other variant. The button images, help text and caption are then reloaded for
               // the new variant.
               variant ^= 1;
               refreshCells();
               host.getKeys().sleep(500);
               if (variant == 1) {
                  leftButton.setImage(
                                        menuSheet.getFrames()[0]);
                  rightButton.setImage(
                                        menuSheet.getFrames()[4]);
               } else {
                  leftButton.setImage(
                                        menuSheet.getFrames()[6]);
                  rightButton.setImage(
                                        menuSheet.getFrames()[10]);
               }
               helpLabel.configure(font, Strings.helpTexts[variant],
                                                frameBytes, 5,
                                                (short)originX,
                                                (short)originY, true);
               caption.configure(font, Strings.levelSelectLabels[variant],
                                          keyFrames, 20,
                                          host.getViewport().getWidth(),
                                          host.getViewport().getHeight(), false);
               Runtime.getRuntime().gc();
               break;
            case 2:
               //Mở trang web
              try {
                  // If the request throws, releaseResources and exitRequested are skipped and the
                  // menu stays as it is.
                  GameState.midlet.platformRequest("http://m.gameportal.example"); 
                  releaseResources(); 
                  exitRequested = true; }
              catch (Exception ce) {}
               break;
            case 3:
               //Thông tin trợ giúp
               background.visible = false;
               helpLabel.visible = true;
               leftButton.visible = true;
               for (int i = 0; i != 6; i++) {
                  cells[i][variant].visible = false;
               }
               helpShown = true; 
               break;
            case 4:
               //Chọn cấp độ
               GameState.gameStarted=true;
               GameState.totalScore=0;
               background.visible = false;
               rightButton.visible = true;
               leftButton.visible = true;
               for (int i = 0; i != 6; i++) {
                  cells[i][variant].visible = false;
               }
               caption.visible = true;
               counter.visible = true;
               chooserOpen = true;
               break;
            case 5:
               //Thoát
               releaseResources();
               exitRequested = true;
               break;
         }
      }

   }
   /**
    * Makes only the current variant's column visible and reconfigures cells[row][variant] with
    * onFrame. Callers that move row must reset the old entry themselves first. cells must be built
    * and row must be in 0 to 5.
    */
   private void refreshCells() {
      boolean firstVariant = variant == 0;
      for (int i = 0; i != 6; i++) {
         cells[i][0].visible = firstVariant;
         cells[i][1].visible = !firstVariant;
      }
      cells[row][variant].configure(imageSet,
                                    Strings.menuText[variant][row],
                                    onFrame, 0, (short) 0, (short) 0,
                                    false);
   }
}
