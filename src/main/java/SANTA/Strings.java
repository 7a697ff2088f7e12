/*
 * Holds the game's fixed text in two parallel forms: English at index 0 and a second language at
 * index 1. Callers choose a language by indexing every array with the same number. Some labels are
 * char arrays rather than Strings so that their digit slots can be overwritten in place.
 */
package SANTA;

public final class Strings {
   /**
    * Indexed as [language][item]. Both rows list six items in the same order, so menu code can
    * select an entry by position whatever the language. Item 1 of the second row reads English.
    */
   public static final char[][][] menuText = new char[][][]{
      {
         {'N', 'e', 'w', ' ', 'g', 'a', 'm', 'e'},
         {'T', 'i', '\u1ebf', 'n', 'g', ' ', 'V', 'i', '\u1ec7', 't'},
         "Free games".toCharArray(),
         {'G', 'u', 'i', 'd', 'e'},
         {'S', 'e', 'l', 'e', 'c', 't', ' ', 'l', 'e', 'v', 'e', 'l'},
         {'Q', 'u', 'i', 't'}
      },
      {
         {' ', ' ', 'C', 'h', '\u01a1', 'i', ' ', ' '},
         {'E', 'n', 'g', 'l', 'i', 's', 'h'},
         "Game mi\u1ec5n ph\u00ed".toCharArray(),
         {'H', '\u01b0', '\u1edb', 'n', 'g', ' ', 'd', '\u1eab', 'n'},
         {'C', 'h', '\u1ecd', 'n', ' ', 'b', '\u00e0', 'i'},
         {'T', 'h', 'o', '\u00e1', 't'}
      }
   };
   /**
    * Both rows are 10 chars long with '0' placeholders at indexes 5, 6, 8 and 9; for example
    * "Turn:00/00" has ':' at 4 and '/' at 7. This lets callers write two two-digit counts into the
    * same slots for either language.
    */
   public static final char[][] turnLabels = new char[][]{
      {'T', 'u', 'r', 'n', ':', '0', '0', '/', '0', '0'},
      {'L', '\u01b0', '\u1ee3', 't', ':', '0', '0', '/', '0', '0'}
   };
   /**
    * Each of these String arrays is indexed by the same language number as the char arrays above.
    */
   public static final String[] highScoreMessages = new String[]{"YOU SET A NEW HIGH SCORE!!!", "B\u1ea0N \u0110\u1ea0T \u0110I\u1ec2M CAO M\u1edaI!!!"};
   public static final String[] yourScoreLabels = new String[]{"YOUR SCORE", "\u0110I\u1ec2M C\u1ee6A B\u1ea0N"};
   public static final String[] levelCompleteMessages = new String[]{"LEVEL COMPLETE!", "QUA M\u00c0N!"};
   public static final String[] pointLabels = new String[]{"POINT : ", "\u0110I\u1ec2M : "};
   public static final String[] turnsLeftLabels = new String[]{"TURN LEFT : ", "S\u1ed0 L\u01af\u1ee2T C\u00d2N : "};
   public static final String[] totalPointLabels = new String[]{"TOTAL POINT : ", "T\u1ed4NG \u0110I\u1ec2M : "};
   public static final String[] quitPrompts = new String[]{"DO YOU WANT TO QUIT?", "B\u1ea0N MU\u1ed0N THO\u00c1T?"};
   public static final String[] retryPrompts = new String[]{"DO YOU WANT TO RETRY?", "B\u1ea0N MU\u1ed0N TH\u1eec L\u1ea0I?"};
   public static final String[] levelSelectLabels = new String[]{"CHOOSE A LEVEL:", "CH\u1eccN B\u00c0N CH\u01a0I :"};
   /**
    * Both texts use the same key hints (4/6, 2/8 and 5), so the controls read the same in either
    * language.
    */
   public static final String[] helpTexts = new String[]{
      "Help the Santa Claus to collect gifts for Christmas. LEFT/RIGHT-4/6 : change the angle. UP/DOWN-2/8 : change the power. FIRE/5 : launch the Santa",
      "B\u1ea1n h\u00e3y gi\u00fap \u00f4ng gi\u00e0 Noel thu th\u1eadp c\u00e1c m\u00f3n qu\u00e0 \u0111\u1ec3 chu\u1ea9n b\u1ecb cho ng\u00e0y l\u1ec5 Gi\u00e1ng Sinh. LEFT/RIGHT-4/6 : thay \u0111\u1ed5i g\u00f3c b\u1eafn. UP/DOWN-2/8 : thay \u0111\u1ed5i l\u1ef1c b\u1eafn. FIRE/5 : B\u1eafn"
   };
   /**
    * Both rows are 10 chars long with '0' at indexes 7 to 9. The second row has an extra space
    * before the digits, so a three-digit score lands in the same positions in both languages.
    */
   public static final char[][] pointDisplay = new char[][]{{'P', 'o', 'i', 'n', 't', ':', ' ', '0', '0', '0'}, {'\u0110', 'i', '\u1ec3', 'm', ':', ' ', ' ', '0', '0', '0'}};

   static {
      // These labels are built but never used
      String[] viewLabels = {"View", "Xem"};
      String[] backLabels = {"Back", "Tr\u1edf v\u1ec1"};
      String[] nextLabels = {"Next", "Ti\u1ebfp"};
      String[] exitLabels = {"Exit", "Tho\u00e1t"};
      String[] yesLabels = {"YES", "C\u00d3"};
      String[] noLabels = {"NO", "KH\u00d4NG"};
   }

   /**
    * The class holds only static data, so it is never instantiated.
    */
   private Strings() {
   }
}
