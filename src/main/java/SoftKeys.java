import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Turns key events and LCDUI commands into bit flags and manages the two soft key labels. On a
 * press, handleKey maps the key code to a flag and ORs it into keysDown, heldKeys and
 * pendingPressed; on a release it adds the flag to pendingReleased. The soft keys also add their
 * own left or right flag, whose side follows the swapped setting. updateCommands picks labels from
 * a flag word and replaces the canvas commands when a label changes, and paintSoftKeys draws
 * matching columns of the font image in the bottom corners. initSoftKeys must run first, since it
 * sets the priorities and loads the font.
 */
public final class SoftKeys {
   public static int pressedKeys;
   public static int heldKeys;
   public static int keysDown;
   public static int softLeftKey;
   public static int softRightKey;
   public static int backKey;
   public static boolean softKeysSwapped;
   private static Command leftCommand;
   private static Command rightCommand;
   private static char[] leftLabel;
   private static char[] rightLabel;
   public static char[] leftLabelChars;
   public static char[] rightLabelChars;
   public static char[] okLabel;
   public static char[] cancelLabel;
   public static TileImage font;
   private static int leftIndex;
   private static int rightIndex;
   private static int leftPriority;
   private static int rightPriority;
   private static final char[] EMPTY_LABEL = "".toCharArray();
   public static int pendingPressed;
   public static int pendingReleased;

   /**
    * Swapped mode gives the left command priority 2 and the right one priority 1, and switches
    * music off. handleCommand matches against these priorities, so this must run before any
    * command arrives.
    */
   public static void initSoftKeys(boolean swapped) {
      softKeysSwapped = swapped;
      GameSettings.musicEnabled = !swapped;
      if (softKeysSwapped) {
         leftPriority = 2;
         rightPriority = 1;
      } else {
         leftPriority = 1;
         rightPriority = 2;
      }

      // The font must be loaded before paintSoftKeys runs, since that method reads its size on
      // every call.
      font = new TileImage(ResourceManager.getResource(33555037));
      okLabel = "OK".toCharArray();
   }

   public static void handleKey(int keyCode, boolean pressed) {
      int flag = mapKeyToFlag(keyCode);
      if (pressed) {
         // Soft key codes match in either sign, and the back key counts as the right soft key.
         // Unswapped, left gives 4194304 and right 2097152; swapped, the two flags trade places.
         if (keyCode == softLeftKey || keyCode == -softLeftKey) {
            if (!softKeysSwapped) {
               pendingPressed |= 4194304;
               orKeysDown(4194304);
               orHeld(4194304);
            } else {
               pendingPressed |= 2097152;
               orKeysDown(2097152);
               orHeld(2097152);
            }
         } else if (keyCode == softRightKey || keyCode == -softRightKey || keyCode == backKey) {
            if (softKeysSwapped) {
               pendingPressed |= 4194304;
               orKeysDown(4194304);
               orHeld(4194304);
            } else {
               pendingPressed |= 2097152;
               orKeysDown(2097152);
               orHeld(2097152);
            }
         }

         // The mapped flag is added as well, so a soft key whose code also maps to a game action
         // sets both bits.
         pendingPressed |= flag;
         orKeysDown(flag);
         orHeld(flag);
      } else {
         // Any release clears every bit in keysDown, not just the released key's flag.
         pendingReleased |= flag;
         clearKeysDown();
      }

   }

   /**
    * Codes 48 to 57, 35 and 42 are the MIDP number, pound and star keys and map to fixed flags.
    * Several of these also carry a game action's flag: key 2 gives 262400 = 262144 | 256, where
    * 256 is the UP flag below, and key 5 gives 32768 | 16777232, the FIRE flag.
    */
   private static int mapKeyToFlag(int keyCode) {
      int flag;
      switch(keyCode) {
      case 35:
         flag = 1024;
         break;
      case 42:
         flag = 512;
         break;
      case 48:
         flag = 1048576;
         break;
      case 49:
         flag = 524288;
         break;
      case 50:
         flag = 262400;
         break;
      case 51:
         flag = 131072;
         break;
      case 52:
         flag = 65600;
         break;
      case 53:
         flag = 16810000;
         break;
      case 54:
         flag = 16416;
         break;
      case 55:
         flag = 8192;
         break;
      case 56:
         flag = 4224;
         break;
      case 57:
         flag = 2048;
         break;
      default:
         flag = 0;

         int gameAction;
         // getGameAction throws for codes that are not valid keys; such codes, like unknown
         // actions, give flag 0.
         try {
            gameAction = ((Canvas)GameControl.canvas).getGameAction(keyCode);
         } catch (Exception e) {
            gameAction = 0;
         }

         // Game actions follow the MIDP Canvas constants: UP 256, LEFT 64, RIGHT 32, DOWN 128,
         // FIRE 16777232, and GAME_A to GAME_D 8, 4, 2 and 1.
         switch(gameAction) {
         case 1:
            flag = 256;
            break;
         case 2:
            flag = 64;
            break;
         case 3:
         case 4:
         case 7:
         default:
            flag = 0;
            break;
         case 5:
            flag = 32;
            break;
         case 6:
            flag = 128;
            break;
         case 8:
            flag = 16777232;
            break;
         case 9:
            flag = 8;
            break;
         case 10:
            flag = 4;
            break;
         case 11:
            flag = 2;
            break;
         case 12:
            flag = 1;
         }
      }

      return flag;
   }

   /**
    * True only when every bit of flags is set in pressedKeys, so isFlagSet(0) is always true.
    */
   public static boolean isFlagSet(int flags) {
      return (pressedKeys & flags) == flags;
   }

   private static void orHeld(int flags) {
      heldKeys |= flags;
   }

   /**
    * This ORs into keysDown, while pressedKeys is not written in this file.
    */
   private static void orKeysDown(int flags) {
      keysDown |= flags;
   }

   public static void clearKeysDown() {
      keysDown = 0;
   }

   /**
    * A command is matched to a side only by its priority, so both commands must keep the
    * priorities set in initSoftKeys. The right command also queues request 6 while the world is
    * frozen.
    */
   public static void handleCommand(Command command) {
      if (command != null) {
         int priority;
         if ((priority = command.getPriority()) == leftPriority) {
            orKeysDown(4194304);
            orHeld(4194304);
         } else if (priority == rightPriority) {
            orKeysDown(2097152);
            orHeld(2097152);
            if (GeometryUtil.worldFrozen) {
               GeometryUtil.pendingRequest = 6;
            }
         }
      }

   }

   /**
    * Bit 1 gives the left side the OK label and bit 4 the custom left label; bit 2 gives the right
    * side its custom label and bit 8 cancelLabel. Setting both bits of a side, or neither, leaves
    * that side empty with index -1, so flags 5 clear the left side.
    */
   public static void updateCommands(int flags) {
      switch(flags & 5) {
      case 1:
         leftLabel = okLabel;
         leftIndex = 0;
         break;
      case 4:
         leftLabel = leftLabelChars;
         leftIndex = 0;
         break;
      default:
         leftLabel = EMPTY_LABEL;
         leftIndex = -1;
      }

      switch(flags & 10) {
      case 2:
         rightLabel = rightLabelChars;
         rightIndex = 1;
         break;
      case 8:
         rightLabel = cancelLabel;
         rightIndex = 2;
         break;
      default:
         rightLabel = EMPTY_LABEL;
         rightIndex = -1;
      }

      int changed;
      // Commands are rebuilt only when none exists yet or a label's text differs; each old command
      // is removed before its replacement is added.
      if ((changed = leftCommand != null && new String(leftLabel).equals(leftCommand.getLabel()) && rightCommand != null && new String(rightLabel).equals(rightCommand.getLabel()) ? 0 : 1) != 0) {
         Command oldLeft = leftCommand;
         Command oldRight = rightCommand;
         leftCommand = new Command(new String(leftLabel), 1, leftPriority);
         rightCommand = new Command(new String(rightLabel), 1, rightPriority);
         if (oldLeft != null) {
            ((Displayable)GameControl.canvas).removeCommand(oldLeft);
         }

         ((Displayable)GameControl.canvas).addCommand(leftCommand);
         if (oldRight != null) {
            ((Displayable)GameControl.canvas).removeCommand(oldRight);
         }

         ((Displayable)GameControl.canvas).addCommand(rightCommand);
      }

   }

   public static void paintSoftKeys(Graphics g) {
      if (CommandTable.state > 3 && CommandTable.state < 100) {
         ScreenFill.resetClip(g);
         // The font image holds three label columns side by side, and each side shows one column
         // through a clip one column wide.
         int labelWidth = font.getWidth() / 3;
         int labelHeight = font.getHeight();
         int index;
         // When swapped, the right side's label is drawn at the left edge and the left side's at
         // the right edge, in line with the swapped priorities.
         if ((index = softKeysSwapped ? rightIndex : leftIndex) != -1) {
            g.setClip(0, GameControl.bufferHeight - labelHeight, labelWidth, labelHeight);
            // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT. The image is shifted left by
            // labelWidth * index, so with labelWidth 20 and index 2 it starts at -40 and column 2
            // shows in the clip.
            font.drawAt(g, -labelWidth * index, GameControl.bufferHeight, 36);
         }

         if ((index = softKeysSwapped ? leftIndex : rightIndex) != -1) {
            g.setClip(GameControl.bufferWidth - labelWidth, GameControl.bufferHeight - labelHeight, labelWidth, labelHeight);
            // Starting at bufferWidth - labelWidth * (index + 1) lines column index up with the
            // right-edge clip; index 1 with labelWidth 20 starts at bufferWidth - 40.
            font.drawAt(g, GameControl.bufferWidth - labelWidth * (index + 1), GameControl.bufferHeight, 36);
         }

         ScreenFill.resetClip(g);
      }

   }
}
