/*
 * Plays the menu and its rounds through key and pointer events on one MIDlet: option toggling,
 * pointer selection, the bounce scene's shuffled pictures and the answer band. Each test returns
 * to the menu. playRound sets the option, presses the left soft key and waits until the answer
 * band has opened.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** One MIDlet plays every round, each test starting and ending on the menu. */
public class PlayTest {
   /**
    * The selection mark's colour, which rowOf looks for to find the selected row.
    */
   private static final int MARK = 0xFFD040;

   @BeforeClass
   public static void start() {
      Phone.start();
   }

   private static void waitForBounce() {
      Phone.waitFor("the bounce scene", () -> Phone.current(BounceScene.sceneId));
   }

   private static Sprites playRound(int option) {
      TweenScreen.selectedIndex = option;
      Phone.key(Phone.LEFT_SOFT);
      Phone.waitFor("the answer", () -> Phone.current(Sprites.id));
      Sprites answer = (Sprites) Phone.screen(Sprites.id);
      Phone.waitFor("the band to open", () -> answer.arrived[2]);
      return answer;
   }

   @Test
   public void upAndDownToggleTheOptionAndFireOpensTheBounceScene() {
      int first = TweenScreen.selectedIndex;
      Phone.key(Phone.DOWN);
      assertEquals(1 - first, TweenScreen.selectedIndex);
      Phone.key(Phone.UP);
      assertEquals(first, TweenScreen.selectedIndex);
      Phone.key(Phone.FIRE);
      waitForBounce();
      Phone.key(Phone.RIGHT_SOFT);
      Phone.waitForMenu();
   }

   @Test
   public void aPressSelectsARowAndPressAndReleaseOnItConfirms() {
      TweenScreen.selectedIndex = 0;
      GameCanvas.sleep(200);
      int firstRow = Phone.rowOf(MARK);
      // The second row is expected 8 pixels plus 4% of the height below the first, so 20 pixels on
      // a 320-pixel screen. The press lands 4 pixels into that row.
      int secondRow = firstRow + 8 + GameCanvas.height * 4 / 100;
      int x = GameCanvas.width / 2;
      // The press alone moves the selection and the mark but keeps the menu current. Only the
      // release confirms.
      GameCanvas.instance.pointerPressed(x, secondRow + 4);
      GameCanvas.sleep(200);
      assertEquals(1, TweenScreen.selectedIndex);
      assertEquals("the mark moves to the pressed row", secondRow, Phone.rowOf(MARK));
      assertTrue(Phone.current(TweenScreen.stateId));
      GameCanvas.instance.pointerReleased(x, secondRow + 4);
      waitForBounce();
      Phone.key(Phone.RIGHT_SOFT);
      Phone.waitForMenu();
   }

   @Test
   public void theBarSweepsFiveTimesReleasingShuffledPicturesThenSettles() throws Exception {
      playRound(0);
      BounceScene scene = BounceScene.instance;
      // order is cloned so that sorting leaves the scene's own array shuffled. Sorted, it must
      // hold exactly the image indexes 7 to 16.
      int[] order = ((int[]) Phone.field(scene, "order")).clone();
      Arrays.sort(order);
      assertArrayEquals(new int[]{7, 8, 9, 10, 11, 12, 13, 14, 15, 16}, order);
      assertEquals(5, Phone.field(scene, "movedCount"));
      for (int n = 0; n < 5; n++) {
         // The released pictures sit at indexes 4 to 8, and each must aim at least 200 pixels
         // beyond the top or bottom.
         int y = scene.targetY[4 + n];
         assertTrue("picture " + n + " flies off the screen", y <= -200 || y >= GameCanvas.height + 200);
      }
      assertEquals(30, scene.posX[2]);
      assertEquals((GameCanvas.height - StateManager.softBarHeight) / 2, scene.posY[2]);
      Phone.key(Phone.FIRE);
      Phone.waitForMenu();
   }

   @Test
   public void theAnswerComesFromTheOptionsRangeInsideTheBandAndFireClosesIt() throws Exception {
      Sprites answer = playRound(1);
      // The first line must be text 20. The remaining lines, joined with spaces, must form one
      // whole text with an id from 37 to 116 for option 1.
      String[] lines = ((String) Phone.field(answer, "text")).split("\n");
      assertEquals(Assets.texts[20], lines[0]);
      String picked = String.join(" ", Arrays.copyOfRange(lines, 1, lines.length));
      int id = Arrays.asList(Assets.texts).indexOf(picked);
      assertTrue(picked, id >= 37 && id <= 116);
      // The margin is 12 pixels per 240 of width, so a 240-wide screen leaves 240 - 24 - 12 = 204
      // pixels per line.
      int margin = GameCanvas.width * 12 / 240;
      for (String line : lines) {
         assertTrue(line, Assets.textWidth(line) <= GameCanvas.width - margin * 2 - 12);
      }

      BounceScene scene = BounceScene.instance;
      // Pictures 4 to 8 must hold still while the band is open, and move on once FIRE closes it.
      int[] pictures = Arrays.copyOfRange(scene.posY, 4, 9);
      GameCanvas.sleep(300);
      assertArrayEquals("the pictures wait behind the open band", pictures, Arrays.copyOfRange(scene.posY, 4, 9));
      Phone.key(Phone.FIRE);
      Phone.waitFor("the pictures to fly on", () -> !Arrays.equals(pictures, Arrays.copyOfRange(scene.posY, 4, 9)));
      Phone.waitForMenu();
   }

   @Test
   public void rightSoftInTheBounceSceneGoesBackToTheMenu() {
      Phone.key(Phone.FIRE);
      waitForBounce();
      Phone.key(Phone.RIGHT_SOFT);
      Phone.waitForMenu();
      assertNotEquals(-1, Phone.rowOf(MARK));
   }
}
